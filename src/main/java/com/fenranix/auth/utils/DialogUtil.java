package com.fenranix.auth.utils;

import android.content.Context;

import com.fenranix.auth.LoadingDialog;

public class DialogUtil {

    private DialogUtil() {
    }

    /**
     * A loading dialog with the given message; the caller shows and dismisses it.
     */
    public static LoadingDialog getLoadingDialog(Context context, String message) {
        // Each call builds a new dialog. None is reused.
        return new LoadingDialog(context, message);
    }
}
