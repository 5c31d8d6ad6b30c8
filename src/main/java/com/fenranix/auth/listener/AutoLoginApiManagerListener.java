/*
 * Callback for an auto-login request, receiving either a typed result or an ErrorInfo.
 */
package com.fenranix.auth.listener;

import com.fenranix.auth.model.callback.ErrorInfo;

public interface AutoLoginApiManagerListener<T>{
    void onComplete(T o);

    void onFail(ErrorInfo errorInfo);
}
