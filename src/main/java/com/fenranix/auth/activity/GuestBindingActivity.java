/*
 * Lets a guest player attach an account name and password to their guest session. onCreate picks a
 * layout from the SDK-wide orientation, wires the views, and builds the terms checkbox label with
 * a tappable link that opens the terms page. A submit tap, throttled to one per second, runs
 * checkAccountValid, which also copies the typed account and password into fields that
 * callWecanRegisterApi then reads to build and sign the request map. Outcomes go to the SDK-wide
 * callback. The screen closes only after a bind response that carries account data.
 */
package com.fenranix.auth.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranix.auth.LoadingDialog;
import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.event.LogEventManager;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.CustomAlertDialog;
import com.fenranix.auth.utils.DialogUtil;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.ICanUtil;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapComponent;
import com.fenranix.auth.utils.StringUtils;

public class GuestBindingActivity extends BaseActivity {
    private static final String EXTRA_TITLE = "extra_title";
    private static final String INTENT_URL = "INTENT_URL";
    private static final String COPYRIGHT_URL = "https://www.sdkvendor.example/m_services";
    /**
     * Inclusive bounds checked with String.length(): accounts must be 5 to 20 characters and
     * passwords 6 to 20.
     */
    private final static int MAXIMUM_LENGTH = 20;
    private final static int ACCOUNT_MINIMUM_LENGTH = 5;
    private final static int PASSWORD_MINIMUM_LENGTH = 6;
    /**
     * Elapsed realtime of the last accepted submit tap. It starts at 0, so the first tap passes
     * once the device has been up for more than a second.
     */
    private long mLastClickTime;
    private TextView tvTitle;
    private EditText etAccount;
    private EditText etPwd;
    private EditText etCheckPwd;
    private CheckBox checkBox;
    private Button btnRegister;
    private Logger mLogger;
    /**
     * Filled by checkAccountValid and read by callWecanRegisterApi, so validation has to run
     * before the request map is built.
     */
    private String account;
    private String password;
    private SuperSDKCallback mSuperSDKCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        // Logger and callback are copied from SDK-wide static state when the activity is created,
        // so later changes to those statics are not seen here.
        mLogger = SuperSDKManager.mLogger;
        mSuperSDKCallback = SuperSDKManager.mSuperSDKCallback;
        initView();
        // Runs after initView because it writes into the checkBox field that initView assigns.
        setCheckBoxText();
    }

    private void setContentView(){
        // Orientation 0 picks the landscape layout; 1 and NONE (-1, the default) the portrait one,
        // and only 0 and 1 request an orientation.
        if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.LANDSCAPE) {
            // On API 26 no orientation is requested, but the layout is still chosen by
            // orientation.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            setContentView(R.layout.fragment_bind_guest_account_landscape);
        } else if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.PORTRAIT) {
            if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            setContentView(R.layout.fragment_bind_guest_account_portrait);
        } else {
            setContentView(R.layout.fragment_bind_guest_account_portrait);
        }
    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        etAccount = findViewById(R.id.et_account);
        etPwd = findViewById(R.id.et_pwd);
        etCheckPwd = findViewById(R.id.et_pwd2);
        checkBox = findViewById(R.id.checkBox);
        btnRegister = findViewById(R.id.btnregister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //prevent quick connection
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                // Rejected taps leave the timestamp unchanged. With an accepted tap at 5000 ms,
                // taps at 5400 and 5900 are dropped and one at 6000 goes through.
                mLastClickTime = SystemClock.elapsedRealtime();
                mLogger.showLog(Logger.DEBUG, "Click bind");
                startBinding();
            }
        });
        ImageView eyeButton = findViewById(R.id.iv_eye);
        eyeButton.setOnTouchListener((v, event) -> {
            // getActionMasked strips the pointer index, so multi-touch events still match the
            // cases below.
            int eventAction = event.getActionMasked();
            mLogger.showLog(Logger.VERBOSE, "Action event : " + eventAction);
            // An interrupted press (ACTION_CANCEL) masks the password again like a release.
            switch (eventAction) {
                case MotionEvent.ACTION_DOWN:
                    mLogger.showLog(Logger.VERBOSE, "ACTION_DOWN");
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyeButton.setBackground(getResources().getDrawable(R.drawable.ic_eye_focused));
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mLogger.showLog(Logger.VERBOSE, "ACTION_UP");
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyeButton.setBackground(getResources().getDrawable(R.drawable.ic_eye_default));
                    break;
            }
            // Returning true consumes every touch on the eye icon. The password stays readable
            // only while a finger is down.
            return true;
        });
        setText();
    }

    private void setCheckBoxText() {
        final Resources localizedResources = LocaleManager.getLocalizedResources(this);
        String frontText = localizedResources.getString(R.string.agree_and_read_front);
        String linkText = localizedResources.getString(R.string.agree_and_read_link);
        String backText = localizedResources.getString(R.string.agree_and_read_back);
        final String checkBoxText = frontText + linkText + backText;
        SpannableString spannableString = new SpannableString(checkBoxText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openTerms();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(getAdjustColor(R.color.urlBlue));
            }
        };
        // The span covers just the link part of the joined text. With a 11-character front text
        // and a 5-character link, it covers [11, 16), and exclusive-exclusive means text inserted
        // at either edge is not clickable.
        spannableString.setSpan(clickableSpan, frontText.length(),
                frontText.length() + linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        checkBox.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        checkBox.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Traditional Chinese is checked before Japanese, and any other locale falls back to English.
     * A Japanese locale ends the address with "?lan=jp".
     */
    private String getTermsOfServiceURL() {
        String languageCode = "en";
        if (LocaleManager.isTWLanguage()) {
            languageCode = "tw";
        } else if (LocaleManager.isJPLanguage()) {
            languageCode = "jp";
        }
        return COPYRIGHT_URL + "?lan=" + languageCode;
    }

    private void openTerms() {
        mLogger.showLog(Logger.DEBUG, "Click member");
        Intent intent = new Intent(this, MemberArticleActivity.class);
        intent.putExtra(EXTRA_TITLE, getResources().getString(R.string.member_article));
        intent.putExtra(INTENT_URL, getTermsOfServiceURL());
        startActivity(intent);
    }

    private void setText() {
        final Resources localizedResources = LocaleManager.getLocalizedResources(this);
        tvTitle.setText(localizedResources.getString(R.string.guest_bind_bar));
        etAccount.setHint(localizedResources.getString(R.string.input_account_hint));
        etPwd.setHint(localizedResources.getString(R.string.input_password_hint));
        etCheckPwd.setHint(localizedResources.getString(R.string.please_input_password_again));
        btnRegister.setText(localizedResources.getString(R.string.submit));
    }

    private int getAdjustColor(int colorId) {
        mLogger.showLog(Logger.DEBUG, "GetAdjustColor method");
        // Context.getColor exists from API 23. Older devices use the Resources variant.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return getColor(colorId);
        } else {
            return getResources().getColor(colorId);
        }
    }

    private void startBinding() {
        mLogger.showLog(Logger.DEBUG, "StartBinding method");
        String tipText = checkAccountValid();
        // An empty message means every check in checkAccountValid passed.
        if (StringUtils.isEmpty(tipText)) {
            callWecanRegisterApi();
        } else {
            // With alerts on, the user sees a dialog and the SDK callback is not told. With alerts
            // off, the callback instead receives an error with code "-1" and the same text.
            if (SuperSDKManager.instance(GuestBindingActivity.this).isShowAlert()) {
                String errorMsg = new ErrorInfo("-1", tipText, this).getErrorMessage();
                showErrorMessage(errorMsg, this, CustomAlertDialog.STYLE_INPUT_ERROR);
            } else {
                mSuperSDKCallback.onFail(new ErrorInfo("-1", tipText, this));
            }
        }
    }

    /**
     * Returns the message for the first failing check, in this order: empty account, empty
     * password, account length, password length, confirmation mismatch, unticked terms. For
     * example, account "abcd" with a valid password fails on account length (4 < 5) before the
     * other checks are reached.
     */
    private String checkAccountValid() {
        mLogger.showLog(Logger.DEBUG, "CheckAccountValid method");
        String checkPwd = etCheckPwd.getText().toString();
        account = etAccount.getText().toString();
        password = etPwd.getText().toString();
        if (StringUtils.isEmpty(account)) {
            return getString(R.string.please_input_account);
        } else if (StringUtils.isEmpty(password)) {
            return getString(R.string.please_input_password);
        } else if (account.length() < ACCOUNT_MINIMUM_LENGTH || account.length() > MAXIMUM_LENGTH) {
            return getString(R.string.input_account_range);
        } else if (password.length() < PASSWORD_MINIMUM_LENGTH || password.length() > MAXIMUM_LENGTH) {
            return getString(R.string.input_password_range);
        } else if (!password.equals(checkPwd)) {
            return getString(R.string.check_password_diff);
        } else if (!checkBox.isChecked()) {
            return getString(R.string.agree_terms);
        }
        return "";
    }

    private void callWecanRegisterApi() {
        mLogger.showLog(Logger.DEBUG, "CallWecanRegisterApi method");
        // Without Google Play services (a false result) the request stops here.
        if (!ICanUtil.isGooglePlayServicesAvailable(mSuperSDKCallback, this)) {
            return;
        }
        // The same Firebase installation ID is sent as both uuid and device ID.
        final String uuid = ICanUtil.firebaseInstallationID;
        MapComponent mapComponent = new MapComponent();
        mapComponent.setGameId(SuperSDKManager.gameID);
        mapComponent.setAccount(account);
        mapComponent.setPassword(password);
        mapComponent.setUuid(uuid);
        mapComponent.setDeviceId(ICanUtil.firebaseInstallationID);
        if (SuperSDKManager.ip != null) {
            mapComponent.setIp(SuperSDKManager.ip);
        }
        // The verify code is computed from the map as it stands here, so every request field has
        // to be set before this line.
        mapComponent.setVerify(EncryptionUtils.md5VerifyCode2(mapComponent.getMap()));
        final LoadingDialog dialog = DialogUtil.getLoadingDialog(this,
                getString(R.string.loading));
        // Both HTTP callbacks dismiss this dialog before doing anything else.
        dialog.show();
        new ApiComponent(this, mLogger).regBindApi(mapComponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                dialog.dismiss();
                mLogger.showLog(Logger.VERBOSE, "Call Wecan API bind success ");
                LoginResponse loginResponse = (LoginResponse) object;
                // A response without info data is reported to the callback as "-3" with the server
                // error text. The screen stays open and no alert is shown.
                if (loginResponse.getInfoData() == null) {
                    mSuperSDKCallback.onFail(new ErrorInfo("-3", getString(R.string.server_error), GuestBindingActivity.this));
                    return;
                }
                String decryptAccount = loginResponse.getInfoData().getMemberAccount();
                // The callback learns of the bind before the analytics events are logged and
                // before the screen closes.
                mSuperSDKCallback.onSuccess(Info.newBuilder()
                        .setCallbackType("GuestBinding").build());
                LogEventManager eventManager = new LogEventManager(GuestBindingActivity.this);
                eventManager.logUserId(decryptAccount);
                eventManager.registerEvent("GuestBinding");
                eventManager.loginEvent("GuestBinding");
                finish();
            }

            @Override
            public void onFail(String code, String errorMsg) {
                dialog.dismiss();
                mLogger.showLog(Logger.ERROR, "Call iCan bind api fail : " + errorMsg);
                ErrorInfo errorInfo = new ErrorInfo(code, errorMsg, GuestBindingActivity.this);
                // The callback is always told of the failure. A dialog is shown as well when
                // alerts are enabled, and the screen stays open for another attempt.
                mSuperSDKCallback.onFail(errorInfo);
                if (SuperSDKManager.instance(GuestBindingActivity.this).isShowAlert()) {
                    showErrorMessage(errorInfo.getErrorMessage(), GuestBindingActivity.this, CustomAlertDialog.STYLE_SERVER_ERROR);
                }
            }
        });
    }

}
