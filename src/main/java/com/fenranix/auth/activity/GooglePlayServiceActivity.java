package com.fenranix.auth.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.TextView;

import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.signIn.SdkGoogleSignIn;
import com.fenranix.auth.signIn.SignInManager;
import com.fenranix.auth.utils.CustomAlertDialog;
import com.fenranix.auth.utils.LocaleManager;

/**
 * Google-only login screen opened by startGooglePlayService. The Google account goes to the login
 * API like a Google single sign-in, and the result is reported to SuperSDKManager.mSuperSDKCallback;
 * the screen closes once the login succeeds.
 */
public class GooglePlayServiceActivity extends BaseActivity {
    private Logger logger;
    private SuperSDKCallback superSDKCallback;
    private long mLastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SDK orientation setting: 0 = landscape, 1 = portrait
        if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_google_play_service);
        logger = SuperSDKManager.mLogger;
        superSDKCallback = SuperSDKManager.mSuperSDKCallback;
        // Without the shared logger and callback there is nowhere to report, so the screen closes
        // at once.
        if (logger == null || superSDKCallback == null) {
            finish();
            return;
        }
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(LocaleManager.getLocalizedResources(this).getString(R.string.google_play_login_title));
        Button googleLogin = findViewById(R.id.btn_google_login);
        googleLogin.setText(LocaleManager.getLocalizedResources(this).getString(R.string.google_play_login_btn));
        googleLogin.setOnClickListener(v -> {
            // A tap within 1000 ms of the last accepted tap is ignored, so one sign-in runs per
            // double tap.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            logger.showLog(Logger.VERBOSE, "Click google login");
            SdkGoogleSignIn.getInstance().signIn(this, googleCallback);
        });
    }

    /**
     * Reports to the shared callback; a success closes the screen, a failure keeps it open for
     * another try.
     */
    private final SuperSDKCallback googleCallback = new SuperSDKCallback() {
        @Override
        public void onSuccess(Info info) {
            // The game hears the result before the screen closes.
            superSDKCallback.onSuccess(info);
            finish();
        }

        @Override
        public void onFail(ErrorInfo errorInfo) {
            // The game hears the failure first. The screen stays open so the button can be pressed
            // again.
            superSDKCallback.onFail(errorInfo);
            if (SuperSDKManager.instance(GooglePlayServiceActivity.this).isShowAlert()) {
                showErrorMessage(errorInfo.getErrorMessage(), GooglePlayServiceActivity.this, CustomAlertDialog.STYLE_SERVER_ERROR);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1001 go to the Google sign-in handling. Other results are
        // ignored here.
        if (requestCode == 1001) {
            new SignInManager().handleGoogleSignIn(data, this, googleCallback);
        }
    }

    /**
     * Like the login screen, this one can only be left through a login.
     */
    @Override
    public void onBackPressed() {
    }
}
