package com.fenranix.auth.model.callback;

import android.content.Context;

import com.fenranix.auth.R;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.StringUtils;

/**
 * The failure handed to the game's callbacks: a code ("-1" for SDK-side errors, otherwise the
 * server's status) and a message. A failure without a message gets the localized "server_error"
 * text of the SDK language.
 */
public class ErrorInfo {

    private final String errorCode;
    private final String errorMessage;

    public ErrorInfo(String errorCode, String errorMessage, Context context) {
        this.errorCode = errorCode;
        // With no context there are no resources to look up, so a missing message stays exactly as
        // passed.
        if (StringUtils.isEmpty(errorMessage) && context != null) {
            this.errorMessage = LocaleManager.getLocalizedResources(context).getString(R.string.server_error);
        } else {
            this.errorMessage = errorMessage;
        }
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
