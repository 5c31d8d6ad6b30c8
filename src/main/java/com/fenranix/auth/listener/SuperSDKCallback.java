package com.fenranix.auth.listener;

import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;

public interface SuperSDKCallback {
    void onSuccess(Info info);

    /**
     * The code is "-1" for SDK-side errors, the server status, or the Play services status from
     * ICanUtil.
     */
    void onFail(ErrorInfo errorInfo);
}
