/*
 * Runs the account-registration screen. It inflates a landscape or portrait layout and wires a
 * press-and-hold password reveal, a terms checkbox whose middle phrase opens a terms page, and a
 * debounced submit button. On submit, checkAccountValid reads the three fields and stores account
 * and password in fields, which callRegisterApi and its response handler then use. A valid form
 * goes to the registration API as a signed parameter map while a loading dialog shows. Success
 * saves credentials and session, logs analytics, starts the third-party login, reports to the SDK
 * callback and finishes the host activity; failures go to the callback or an error dialog.
 */
package com.fenranix.auth.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenranix.auth.LoadingDialog;
import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.activity.MemberArticleActivity;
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
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.StringUtils;

import net.garrimex.config.LoginConfig;

public class AccountRegisterFragment extends BaseFragment {
    private Activity mActivity;
    private Context mContext;
    private CheckBox checkBox;
    private EditText etAccount, etPwd, etCheckPwd;
    private Logger mLogger;
    private SuperSDKCallback superSDKCallback;
    private Button btnRegister;
    private String account, password;
    /**
     * Elapsed-realtime milliseconds of the last accepted register click, used to drop repeat taps;
     * it starts at 0, so a first click normally passes.
     */
    private long mLastClickTime;
    /**
     * Terms page address with a language query, built once in onViewCreated and read by openTerms.
     */
    private String url;
    private static final String EXTRA_TITLE = "extra_title";
    private static final String INTENT_URL = "INTENT_URL";
    private static final String COPYRIGHT_URL = "https://www.publisher.example/m_services";
    private static final String TW = "tw";
    private static final String JP = "jp";
    private static final String EN = "en";

    /**
     * Both bounds are inclusive, so accounts may be 5 to 20 characters long and passwords 6 to 20.
     */
    private static final int ACCOUNT_MINIMUM_LENGTH = 5;
    private static final int PASSWORD_MINIMUM_LENGTH = 6;
    private static final int MAXIMUM_LENGTH = 20;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The callback and logger are copied from static SDK manager fields at attach time, so
        // they must be set before this fragment attaches.
        superSDKCallback = SuperSDKManager.mSuperSDKCallback;
        mContext = context;
        mLogger = SuperSDKManager.mLogger;
        // The cast requires the host context to be an Activity, otherwise attaching throws
        // ClassCastException.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout follows the SDK-wide orientation setting rather than the current rotation;
        // any value other than the landscape constant gives the portrait layout.
        return SuperSDKManager.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ?
                inflater.inflate(R.layout.fragment_register_landscape, container, false) :
                inflater.inflate(R.layout.fragment_register_portrait, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // For example, a Japanese locale appends "?lan=jp" to the base address.
        url = String.format("%s?lan=%s", COPYRIGHT_URL, getLanguageCode());
        checkBox = view.findViewById(R.id.checkBox);
        // Pre-checked, so the terms rule in checkAccountValid fails only when the user unticks it.
        checkBox.setChecked(true);
        setCheckBoxText();

        etAccount = view.findViewById(R.id.et_account);
        etPwd = view.findViewById(R.id.et_pwd);
        etCheckPwd = view.findViewById(R.id.et_pwd2);
        ImageView ivEye = view.findViewById(R.id.iv_eye);
        //click and hold to show plain text of password
        ivEye.setOnTouchListener((v, event) -> {
            int eventAction = event.getActionMasked();
            mLogger.showLog(Logger.VERBOSE, "Action event : " + eventAction);
            switch (eventAction) {
                case MotionEvent.ACTION_DOWN:
                    mLogger.showLog(Logger.VERBOSE, "ACTION_DOWN");
                    //Show as plain text
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivEye.setBackground(getResources().getDrawable(R.drawable.ic_eye_focused));
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mLogger.showLog(Logger.VERBOSE, "ACTION_UP");
                    //Hide plain and show password text
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivEye.setBackground(getResources().getDrawable(R.drawable.ic_eye_default));
                    break;
            }
            return true;
        });

        btnRegister = view.findViewById(R.id.btnregister);

        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clicks within 1000 ms of the last accepted one are ignored: accepted at 5000, a
                // tap at 5800 is dropped, and a tap at 6000 is accepted because 1000 is not below
                // 1000.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000L) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                mLogger.showLog(Logger.DEBUG, "Click register");
                startRegister();

            }
        });

        // Runs after btnRegister is looked up, since it overwrites the hints and the button label
        // with localized strings.
        setText();
    }

    private void setCheckBoxText() {
        Resources resource = LocaleManager.getLocalizedResources(getActivity());
        String firstHalf = resource.getString(R.string.agree_and_read_front);
        String word = resource.getString(R.string.agree_and_read_link);
        String secondHalf = resource.getString(R.string.agree_and_read_back);
        String wholeString = firstHalf + word + secondHalf;

        SpannableString linkSpannable = new SpannableString(wholeString);

        // The span covers only the link phrase: a 8-character front and a 5-character link give
        // characters 8 through 12.
        linkSpannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View currentView) {
                openTerms();
            }

            @Override
            public void updateDrawState(TextPaint currentTextPaint) {
                // Draws the link in the blue colour with no underline, so it differs from the
                // surrounding checkbox text.
                currentTextPaint.setUnderlineText(false);
                currentTextPaint.setColor(getAdjustColor(R.color.urlBlue));
            }
        }, firstHalf.length(), firstHalf.length() + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        checkBox.setText(linkSpannable);
        // Without LinkMovementMethod the clickable span would not receive taps.
        checkBox.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void openTerms() {
        mLogger.showLog(Logger.DEBUG, "Click member");
        // Title and terms address are passed under the EXTRA_TITLE and INTENT_URL keys.
        Intent intent = new Intent(getActivity(), MemberArticleActivity.class);
        intent.putExtra(EXTRA_TITLE, getResources().getString(R.string.member_article));
        intent.putExtra(INTENT_URL, url);
        startActivity(intent);
    }

    /**
     * Traditional Chinese is checked before Japanese; any other locale falls back to "en".
     */
    private String getLanguageCode() {
        if (LocaleManager.isTWLanguage()) {
            return TW;
        } else if (LocaleManager.isJPLanguage()) {
            return JP;
        } else {
            return EN;
        }
    }

    private void setText() {
        Resources resource = LocaleManager.getLocalizedResources(getActivity());

        etAccount.setHint(resource.getString(R.string.input_account_hint));
        etPwd.setHint(resource.getString(R.string.input_password_hint));
        etCheckPwd.setHint(resource.getString(R.string.please_input_password_again));
        btnRegister.setText(resource.getString(R.string.submit));
    }

    private void startRegister() {
        mLogger.showLog(Logger.DEBUG, "StartRegister method");
        // An empty result means every rule passed; any other string is the message of the first
        // rule that failed.
        if (StringUtils.isEmpty(checkAccountValid())) {
            callRegisterApi(account, password);
        } else {
            // isShowAlert picks one reporting path: an input-error dialog, or the callback's
            // onFail with code "-1".
            if (SuperSDKManager.instance(mContext).isShowAlert()) {
                showErrorMessage(new ErrorInfo("-1", checkAccountValid(), mContext).getErrorMessage(), CustomAlertDialog.STYLE_INPUT_ERROR);
            } else {
                superSDKCallback.onFail(new ErrorInfo("-1", checkAccountValid(), mContext));
            }
        }
    }

    /**
     * Rules run in a fixed order and return at the first failure: empty account, empty password,
     * account length, password length, mismatch, unticked terms. For example, a 4-character
     * account with any non-empty password reports the account range message. As a side effect it
     * refreshes the account and password fields.
     */
    private String checkAccountValid() {
        mLogger.showLog(Logger.DEBUG, "CheckAccountValid method");
        String checkPassword = etCheckPwd.getText().toString();
        account = etAccount.getText().toString();
        password = etPwd.getText().toString();

        if (StringUtils.isEmpty(account)) {
            return getString(R.string.please_input_account);
        }

        if (StringUtils.isEmpty(password)) {
            return getString(R.string.please_input_password);
        }

        // Lengths count UTF-16 characters of the untrimmed text, so spaces count.
        if (account.length() < ACCOUNT_MINIMUM_LENGTH || account.length() > MAXIMUM_LENGTH) {
            return getString(R.string.input_account_range);
        }

        if (password.length() < PASSWORD_MINIMUM_LENGTH || password.length() > MAXIMUM_LENGTH) {
            return getString(R.string.input_password_range);
        }

        // Compared only after the range checks, so a too-short password reports the range message
        // even if the confirmation differs.
        if (!password.equals(checkPassword)) {
            return getString(R.string.check_password_diff);
        }
        if (!checkBox.isChecked()) {
            return getString(R.string.agree_terms);
        }
        return "";
    }

    private void callRegisterApi(String account, String password) {
        mLogger.showLog(Logger.DEBUG, "CallRegisterApi method");
        // When Play services are unavailable the method returns before any dialog or request; the
        // callback is handed to the check.
        if (!ICanUtil.isGooglePlayServicesAvailable(superSDKCallback, mContext)) {
            return;
        }
        MapComponent mParam = new MapComponent();
        mParam.setGameId(SuperSDKManager.gameID);
        mParam.setAccount(account);
        mParam.setPassword(password);
        mParam.setDeviceId(ICanUtil.firebaseInstallationID);
        // The IP is added only when the manager has one.
        if (SuperSDKManager.ip != null) {
            mParam.setIp(SuperSDKManager.ip);
        }
        // Must stay after every set call so the verify code is computed over the complete map.
        mParam.setVerify(EncryptionUtils.md5VerifyCode2(mParam.getMap()));
        final LoadingDialog loadingDialog = DialogUtil.getLoadingDialog(mContext, getString(R.string.loading));
        // The dialog is dismissed in both onSuccess and onFail.
        loadingDialog.show();
        new ApiComponent(mContext, mLogger).regBindApi(mParam.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object result) {
                loadingDialog.dismiss();
                mLogger.showLog(Logger.VERBOSE, "Call Acme API Register success ");

                // Assumes regBindApi delivers a LoginResponse; any other type throws
                // ClassCastException.
                LoginResponse loginResponse = (LoginResponse) result;

                // Missing info data counts as a server error with code "-3", and the activity
                // stays open.
                if (loginResponse.getInfoData() != null) {
                    String session = loginResponse.getResponseSession();
                    String decryptAccount = loginResponse.getInfoData().getMemberAccount();
                    SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(mContext);
                    sharedPreferencesUtils.setDecryptAccount(decryptAccount);
                    // The password and game account stored are the ones typed and captured during
                    // validation, while the last-login account, the analytics user id and the
                    // login config use the account returned by the server.
                    sharedPreferencesUtils.setPassword(password);
                    sharedPreferencesUtils.setGameAccount(account);
                    sharedPreferencesUtils.setIsAutoLogin(true);
                    sharedPreferencesUtils.setLastLoginAccount(decryptAccount);
                    sharedPreferencesUtils.setLoginType("wecan");
                    sharedPreferencesUtils.setSignInType("normal");
                    sharedPreferencesUtils.setSession(session);

                    /* Analytics events */
                    LogEventManager logEventManager = new LogEventManager(mContext);
                    logEventManager.logUserId(decryptAccount);
                    logEventManager.registerEvent("wecan");
                    logEventManager.loginEvent("wecan");

                    /* GarriMex login */
                    SuperSDKManager.instance(mActivity).getGarriMexManager()
                            .login(getLoginConfig(decryptAccount));

                    // The callback receives the session with type "Register", then finishing the
                    // host activity closes the registration screen.
                    superSDKCallback.onSuccess(Info.newBuilder()
                            .setCallbackType("Register")
                            .setSession(session)
                            .setDebugWhitelist(decryptAccount)
                            .build());
                    mActivity.finish();
                } else {
                    superSDKCallback.onFail(new ErrorInfo("-3", mActivity.getString(R.string.server_error), mContext));
                    mLogger.showLog(Logger.ERROR, "Json info data is null !!");
                }
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                loadingDialog.dismiss();
                mLogger.showLog(Logger.ERROR, "Call Acme API" + "Register fail : " + errorMsg);
                // Unlike validation errors, server failures always reach the callback, and an
                // alert is shown in addition when alerts are enabled.
                ErrorInfo error = new ErrorInfo(errorCode, errorMsg, mContext);
                superSDKCallback.onFail(error);
                if (SuperSDKManager.instance(mContext).isShowAlert()) {
                    showErrorMessage(error.getErrorMessage(), CustomAlertDialog.STYLE_SERVER_ERROR);
                }
            }
        });
    }

    private int getAdjustColor(int colorId) {
        mLogger.showLog(Logger.DEBUG, "GetAdjustColor method");
        // From API 23 the activity's themed getColor is used; older versions use the Resources
        // getColor.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getActivity().getColor(colorId) : getResources().getColor(colorId);
    }

    /**
     * The login config carries only the user id.
     */
    private LoginConfig getLoginConfig(String decryptAccount) {
        return new LoginConfig.Builder()
                .setUserId(decryptAccount)
                .build();
    }
}
