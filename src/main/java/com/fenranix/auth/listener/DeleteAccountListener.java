package com.fenranix.auth.listener;

import com.fenranix.auth.model.callback.ErrorInfo;

/**
 * Three outcomes: done, failed, or cancelled by the member.
 */
public interface DeleteAccountListener {
    void onComplete();

    void onFail(ErrorInfo errorInfo);

    void onCancel();
}
