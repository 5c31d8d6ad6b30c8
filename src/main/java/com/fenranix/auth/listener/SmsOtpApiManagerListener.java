package com.fenranix.auth.listener;

import com.fenranix.auth.api.response.Info;
import com.fenranix.auth.model.callback.ErrorInfo;

public interface SmsOtpApiManagerListener<T> {
    void onComplete(T o);

    /**
     * The code is "-1" for SDK-side errors, otherwise the server's status.
     */
    void onFail(ErrorInfo errorInfo);

    void onRefresh(Info info);

    void onRefreshFail(ErrorInfo errorInfo);
}
