/*
 * A dialog that cannot be cancelled collects a six-character SMS code, submits it, and lets the
 * user request a new code after a 30-second countdown. The caller supplies a MapComponent holding
 * the resend request, the Info whose member account goes into submits, and a SmsOtpListener that
 * receives completion, failure and cancel. Button clicks call SmsOtpApiManager, whose listener
 * dismisses the loading dialog and forwards results to the caller. The countdown is a main-thread
 * Runnable that reposts itself each second and shares the time field with the resend button and
 * the resend-failure handler.
 */
package com.fenranix.auth.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.fenranix.auth.LoadingDialog;
import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.api.manager.SmsOtpApiManager;
import com.fenranix.auth.api.response.Info;
import com.fenranix.auth.api.response.SmsOtpResponse;
import com.fenranix.auth.listener.SmsOtpApiManagerListener;
import com.fenranix.auth.listener.SmsOtpListener;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.utils.CustomAlertDialog;
import com.fenranix.auth.utils.DialogUtil;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapComponent;
import com.fenranix.auth.utils.StringUtils;

public class SmsOtpDialog extends Dialog {
    private LoadingDialog loadingDialog;
    private final Context context;
    private final MapComponent mapComponent;
    /**
     * Not final: a successful resend replaces it, and each submit reads its member account.
     */
    private Info info;
    private final SmsOtpApiManager smsOtpApiManager;
    /**
     * Must be set before any button or API result fires; only onBackPressed guards against it
     * being null.
     */
    private SmsOtpListener<SmsOtpResponse> smsOtpCallBack;
    private TextView tvTitle;
    private EditText etOtp;
    private Button btnResubmit;
    private Button btnBack;
    private Button btnSubmit;
    private String resubmitHint;
    private String resubmit;
    /**
     * Shared by the back, resend and submit buttons and the back key, so a single 1000 ms window
     * covers all of them.
     */
    private long lastClickTime = 0;
    /**
     * Seconds left before resend is enabled; it is 30 at start and after each resend, and set to 0
     * when a resend fails.
     */
    private int time = 30;
    private Handler timeHandler;

    public SmsOtpDialog(@NonNull Context context, MapComponent mapComponent, Info info) {
        super(context, R.style.IcanDialogTheme);
        this.context = context;
        this.mapComponent = mapComponent;
        this.info = info;
        smsOtpApiManager = new SmsOtpApiManager(context);
    }

    /**
     * Returns this so the listener can be set in the same expression that creates the dialog.
     */
    public SmsOtpDialog setSmsOtpListener(SmsOtpListener<SmsOtpResponse> smsOtpCallBack) {
        this.smsOtpCallBack = smsOtpCallBack;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views exist only after the content view is set, so the steps that follow depend on
        // this order.
        setContentView(getLayout());
        initView();
        initViewText();
        initDialog();
        init();
        setListener();
    }

    private int getLayout() {
        // SDK orientation setting: 0 = landscape
        if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.LANDSCAPE) {
            return R.layout.activity_sms_otp_landscape;
        }
        return R.layout.activity_sms_otp_portrait;

    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        btnResubmit = findViewById(R.id.btn_resubmit);
        btnBack = findViewById(R.id.btn_back);
        btnSubmit = findViewById(R.id.btn_submit);
        etOtp = findViewById(R.id.et_otp);
    }

    private void initViewText() {
        tvTitle.setText(LocaleManager.getLocalizedResources(context).getString(R.string.text_sms_verify));
        etOtp.setHint(LocaleManager.getLocalizedResources(context).getString(R.string.text_sms_verify_hint));
        btnSubmit.setText(LocaleManager.getLocalizedResources(context).getString(R.string.text_submit));
    }

    private void initDialog() {
        // With cancelable false, back presses and outside touches do not dismiss the dialog;
        // onBackPressed still reports a cancel.
        setCancelable(false);
    }

    private void init() {
        resubmitHint = LocaleManager.getLocalizedResources(context).getString(R.string.text_sms_resubmit_hint);
        resubmit = LocaleManager.getLocalizedResources(context).getString(R.string.text_sms_resubmit);
        timeHandler = new Handler(Looper.getMainLooper());
        // Posting right away starts the countdown, so resend stays disabled for the first 30
        // seconds after the dialog opens.
        timeHandler.post(countdownRunnable);
    }

    private void setListener() {
        smsOtpApiManager.setSmsOtpApiManagerListener(smsOtpApiManagerListener);

        btnBack.setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            smsOtpCallBack.onCancel();
            SuperSDKManager.mLogger.showLog(Logger.VERBOSE, "sms otp cancel");
        });

        btnResubmit.setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            loadingDialogShow();
            // Resetting time to 30 and posting the runnable greys the button again and restarts
            // the countdown while the request is in flight.
            time = 30;
            timeHandler.post(countdownRunnable);
            // Re-signs the map given to the constructor, so each resend sends that same request
            // with a fresh time and verify value.
            smsOtpApiManager.callResubmitApi(getResubmitRequest().getMap());
            SuperSDKManager.mLogger.showLog(Logger.VERBOSE, "resubmit sms otp");
        });

        btnSubmit.setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            loadingDialogShow();
            String otp = etOtp.getText().toString();
            // Invalid input closes the loading dialog at once and shows an input-error alert
            // instead of calling the API.
            if (isSmsOtpValid(otp)) {
                smsOtpApiManager.callSmsOtpApi(getSubmitRequest(otp).getMap());
                SuperSDKManager.mLogger.showLog(Logger.VERBOSE, "submit sms otp");
            } else {
                loadingDialogDismiss();
                showErrorMessage(
                        LocaleManager.getLocalizedResources(context).getString(R.string.error_code_two),
                        context,
                        CustomAlertDialog.STYLE_INPUT_ERROR);
                SuperSDKManager.mLogger.showLog(Logger.ERROR, "sms otp error");
            }
        });
    }

    private final SmsOtpApiManagerListener<SmsOtpResponse> smsOtpApiManagerListener = new SmsOtpApiManagerListener<SmsOtpResponse>() {
        @Override
        public void onComplete(SmsOtpResponse smsOtpResponse) {
            // Every callback first dismisses the loading dialog that the button click showed.
            loadingDialogDismiss();
            smsOtpCallBack.onComplete(smsOtpResponse);
        }

        @Override
        public void onFail(ErrorInfo errorInfo) {
            loadingDialogDismiss();
            smsOtpCallBack.onFail(errorInfo);
        }

        @Override
        public void onRefresh(Info info) {
            loadingDialogDismiss();
            // The fresh Info supplies the member account for later submits; the caller's listener
            // is not told.
            SmsOtpDialog.this.info = info;
        }

        @Override
        public void onRefreshFail(ErrorInfo errorInfo) {
            loadingDialogDismiss();
            // Zeroing time makes the next countdown tick re-enable resend, so the user can retry
            // after a failed resend.
            time = 0;
            smsOtpCallBack.onFail(errorInfo);
        }
    };

    private final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (time > 0) {
                btnResubmit.setClickable(false);
                btnResubmit.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.bg_btn_gray, null));
                // The label shows the value after this tick: with time 30 the hint is formatted
                // with 29, and the last grey tick shows 0, so the text runs from 29 down to 0 over
                // 30 seconds.
                String text = String.format(resubmitHint, time - 1);
                btnResubmit.setText(text);
                time--;
                // The runnable reposts itself one second later until time reaches zero.
                timeHandler.postDelayed(countdownRunnable, 1000);
            } else {
                // Once time is zero, the button is restored to clickable and green with the plain
                // resend label.
                btnResubmit.setClickable(true);
                btnResubmit.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.bg_btn_green, null));
                btnResubmit.setText(resubmit);
            }
        }
    };

    private MapComponent getResubmitRequest() {
        // The previous verify entry is removed first, so the new md5VerifyCode2 value is computed
        // over the remaining fields with the refreshed time.
        mapComponent.removeKey("verify");
        mapComponent.setTime();
        mapComponent.setVerify(EncryptionUtils.md5VerifyCode2(mapComponent.getMap()));
        return mapComponent;
    }

    private MapComponent getSubmitRequest(String sms) {
        // A new map is built for each submit with the game id, the current member account, the
        // code and, if known, the ip; signing comes last so that verify covers every field set
        // before it.
        MapComponent mapComponent = new MapComponent();
        mapComponent.setGameId(SuperSDKManager.gameID);
        mapComponent.setAccount(info.getMemberAccount());
        mapComponent.setCode(sms);
        if (SuperSDKManager.ip != null)
            mapComponent.setIp(SuperSDKManager.ip);
        mapComponent.setVerify(EncryptionUtils.md5VerifyCode2(mapComponent.getMap()));
        return mapComponent;
    }

    private boolean isSmsOtpValid(String sms) {
        // Passes only a non-empty string of exactly six characters: "12345" and "1234567" fail,
        // and the characters are not checked for being digits.
        if (!(StringUtils.isEmpty(sms)))
            return sms.length() == 6;
        return false;
    }

    private void showErrorMessage(String msg, Context context, int dialogStyle) {
        SuperSDKManager.mLogger.showLog(Logger.DEBUG, "Show error message method");
        // The context is cast to an Activity, and the alert is skipped when that activity is
        // finishing.
        if (!((Activity) context).isFinishing()) {
            new CustomAlertDialog.Builder(context)
                    .setCustomAlertDialogStyle(dialogStyle)
                    .setWidthInDp(320)
                    .setHeightInDp(207)
                    .setMessage(msg)
                    .build()
                    .show();
        }
    }

    private void loadingDialogShow() {
        // A new loading dialog is created on each show, and the field keeps only the latest one
        // for dismissal.
        loadingDialog = DialogUtil.getLoadingDialog(context, context.getString(R.string.loading));
        loadingDialog.show();
    }

    private void loadingDialogDismiss() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // super runs on every press, but onCancel is reported only when no click was accepted in
        // the last 1000 ms.
        super.onBackPressed();
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (smsOtpCallBack != null)
            smsOtpCallBack.onCancel();
        SuperSDKManager.mLogger.showLog(Logger.VERBOSE, "sms otp cancel");
    }
}
