package com.fenranix.auth.listener;

import com.fenranix.auth.model.callback.ErrorInfo;

/**
 * Result of the delete-account call itself; the member-facing DeleteAccountListener adds a cancel.
 */
public interface DeleteAccountApiManagerListener {
    void onComplete();

    void onFail(ErrorInfo errorInfo);
}
