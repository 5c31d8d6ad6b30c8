package com.fenranix.auth.listener;

import com.fenranix.auth.model.callback.ErrorInfo;

public interface PurchaseCallback {
    void onSuccess();

    /**
     * The code is "-1" for SDK-side errors, otherwise the server's status.
     */
    void onFail(ErrorInfo errorInfo);
}
