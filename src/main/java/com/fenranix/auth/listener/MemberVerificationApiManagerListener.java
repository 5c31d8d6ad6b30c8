package com.fenranix.auth.listener;

import com.fenranix.auth.model.callback.ErrorInfo;

/**
 * T is the reply type of the verification call.
 */
public interface MemberVerificationApiManagerListener<T> {
    void onComplete(T o);

    void onFail(ErrorInfo errorInfo);
}
