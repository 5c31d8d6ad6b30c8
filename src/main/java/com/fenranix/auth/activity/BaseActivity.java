package com.fenranix.auth.activity;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.utils.CustomAlertDialog;
import com.fenranix.auth.wrapper.SuperSDKBaseContextWrapper;

/**
 * Base of the SDK screens: the base context is in the SDK language, and errors are shown in a
 * CustomAlertDialog when the game has alerts on.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every SDK screen reads its resources through this wrapped context.
        super.attachBaseContext(SuperSDKBaseContextWrapper.wrap(newBase));
    }

    /**
     * @param style 1 = server/API error, 2 = input validation, 3 = completion
     */
    public void showErrorMessage(String msg, Context context, int style) {
        // Nothing is shown when alerts are off. Nothing is shown on a finishing screen either,
        // which a dialog can no longer attach to.
        if (SuperSDKManager.instance(context).isShowAlert() && !isFinishing()) {
            new CustomAlertDialog.Builder(context)
                    .setCustomAlertDialogStyle(style)
                    .setWidthInDp(320)
                    .setHeightInDp(207)
                    .setMessage(msg)
                    .build()
                    .show();
        }
    }
}
