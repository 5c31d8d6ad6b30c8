package com.fenranix.auth.listener;

import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;

/**
 * Unlike the API-level listener, this passes Info and also reports a cancel.
 */
public interface MemberVerificationListener {
    void onComplete(Info info);

    void onFail(ErrorInfo errorInfo);

    void onCancel();
}
