/*
 * Presents an account-and-password login form, checks the input locally, sends the credentials to
 * the login API and completes the sign-in. onAttach takes the shared SDK callback, logger and host
 * activity, onCreateView picks a layout from the SDK's orientation setting, and onViewCreated
 * wires the widgets, prefills the last account and applies localized text. A login click passes a
 * one-second debounce, then startAccountLogin validates the fields and callLoginApi builds a
 * signed parameter map, shows a loading dialog and calls the API. A successful response either
 * completes directly or first goes through an SMS one-time-code dialog; both paths save the same
 * session data, report success through the callback and finish the activity.
 */
package com.fenranix.auth.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranix.auth.LoadingDialog;
import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.activity.MemberArticleActivity;
import com.fenranix.auth.activity.SmsOtpDialog;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.api.response.SmsOtpResponse;
import com.fenranix.auth.event.LogEventManager;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.SmsOtpListener;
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

public class AccountLoginFragment extends BaseFragment {
    private Logger mLogger;
    private Activity mActivity;
    private Context mContext;
    private EditText etAccount;
    private EditText etPwd;
    private Button btnLogin;
    /**
     * Elapsed-realtime timestamp of the last accepted login click; it starts at 0, so the first
     * click passes once the device has been up for more than a second.
     */
    private long mLastClickTime;
    private TextView forgetPwd;
    private CheckBox checkBox;
    /**
     * The length bounds are inclusive: accounts must have 5 to 20 characters and passwords 6 to
     * 20, so a 4-character account or a 21-character password is rejected.
     */
    private static final int MINIMUM_LENGTH_BY_ACCOUNT = 5;
    private static final int MINIMUM_LENGTH_BY_PW = 6;
    private static final int MAXIMUM_LENGTH = 20;

    /**
     * Page opened by the forgot-password link; it is passed to MemberArticleActivity under the
     * INTENT_URL key.
     */
    private static final String FIND_PW_URL = "https://passport.example/findPwd/index";
    /**
     * These extra keys must match the ones the receiving activity reads, or it gets no URL or
     * title.
     */
    private static final String INTENT_URL = "INTENT_URL";
    private static final String EXTRA_TITLE = "extra_title";

    /**
     * Taken from SuperSDKManager in onAttach; it receives validation and API failures and the
     * final success.
     */
    private SuperSDKCallback superSDKCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        superSDKCallback = SuperSDKManager.mSuperSDKCallback;
        mLogger = SuperSDKManager.mLogger;
        mContext = context;
        // The cast requires an Activity host, and the static SDK callback and logger must already
        // be set before this fragment attaches.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Orientation comes from the SDK setting, not the device configuration; both layouts must
        // contain every view ID looked up in onViewCreated.
        if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.LANDSCAPE) {
            return inflater.inflate(R.layout.fragment_login_landscape, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_login_portrait, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(mContext);
        String lastLoginAccount = sharedPreferencesUtils.getLastLoginAccount();
        checkBox = view.findViewById(R.id.checkBox);
        // The checkbox is reset to checked each time the view is created, and its state at login
        // success is stored as the auto-login flag.
        checkBox.setChecked(true);
        etAccount = view.findViewById(R.id.et_account);
        if (!StringUtils.isEmpty(lastLoginAccount)) {
            etAccount.setText(lastLoginAccount);
        }
        etPwd = view.findViewById(R.id.et_pwd);
        ImageView ivEye = view.findViewById(R.id.iv_eye);
        // The password is shown only while a finger is held on the eye icon; CANCEL is handled
        // like UP so an interrupted gesture still masks it again, and returning true consumes the
        // DOWN so the UP reaches this listener.
        ivEye.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            mLogger.showLog(Logger.VERBOSE, "Action event : " + action);
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    mLogger.showLog(Logger.VERBOSE, "ACTION_DOWN");
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivEye.setBackground(getResources().getDrawable(R.drawable.ic_eye_focused));
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    mLogger.showLog(Logger.VERBOSE, "ACTION_UP");
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivEye.setBackground(getResources().getDrawable(R.drawable.ic_eye_default));
                    break;
                }
            }
            return true;
        });
        btnLogin = view.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Double click detection
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                mLogger.showLog(Logger.DEBUG, "Click login");
                startAccountLogin();
            }
        });
        forgetPwd = view.findViewById(R.id.forget_pwd);

        forgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(Logger.DEBUG, "Click Forget password");
                Intent intent = new Intent(mActivity, MemberArticleActivity.class);
                // The title is read from the localized resources so it matches the rest of the
                // form's text.
                intent.putExtra(EXTRA_TITLE, LocaleManager.getLocalizedResources(getActivity()).getString(R.string.title_forgot_pw));
                intent.putExtra(INTENT_URL, FIND_PW_URL);
                startActivity(intent);
            }
        });
        // Runs after every view has been found, since it writes text to each of them.
        setText();
    }


    private void setText(){
        // Strings come from LocaleManager's localized resources instead of the fragment's default
        // resources, so the form follows the SDK's language setting.
        Resources res = LocaleManager.getLocalizedResources(getActivity());
        etAccount.setHint(res.getString(R.string.input_account_hint));
        etPwd.setHint(res.getString(R.string.input_password_hint));
        checkBox.setText(res.getString(R.string.auto_login));
        btnLogin.setText(res.getString(R.string.login_btn));
        forgetPwd.setText(res.getString(R.string.forget_password));
    }


    private void startAccountLogin() {
        mLogger.showLog(Logger.DEBUG, "startAccountLogin method");
        // Checks run in order (empty account, account length, empty password, password length) and
        // the first failure stops the method. For example, the account "abc" has length 3, below
        // 5, and gets the account-range message. Each failure either shows an input-error dialog
        // when alerts are enabled or reports code "-1" to the callback, never both.
        String account = etAccount.getText().toString();
        String password = etPwd.getText().toString();
        if (StringUtils.isEmpty(account)) {
            if (SuperSDKManager.instance(mContext).isShowAlert())
                showErrorMessage(new ErrorInfo("-1", mContext.getString(R.string.please_input_account), mContext).getErrorMessage(), CustomAlertDialog.STYLE_INPUT_ERROR);
            else
                superSDKCallback.onFail(new ErrorInfo("-1", mActivity.getString(R.string.please_input_account), mContext));
            return;
        } else if (account.length() < MINIMUM_LENGTH_BY_ACCOUNT || account.length() > MAXIMUM_LENGTH) {
            if (SuperSDKManager.instance(mContext).isShowAlert())
                showErrorMessage(new ErrorInfo("-1", mContext.getString(R.string.input_account_range), mContext).getErrorMessage(), CustomAlertDialog.STYLE_INPUT_ERROR);
            else
                superSDKCallback.onFail(new ErrorInfo("-1", mActivity.getString(R.string.input_account_range), mContext));
            return;
        }

        if (StringUtils.isEmpty(password)) {
            if (SuperSDKManager.instance(mContext).isShowAlert())
                showErrorMessage(new ErrorInfo("-1", mContext.getString(R.string.please_input_password), mContext).getErrorMessage(), CustomAlertDialog.STYLE_INPUT_ERROR);
            else
                superSDKCallback.onFail(new ErrorInfo("-1", mActivity.getString(R.string.please_input_password), mContext));
            return;
        } else if (password.length() < MINIMUM_LENGTH_BY_PW || password.length() > MAXIMUM_LENGTH) {
            if (SuperSDKManager.instance(mContext).isShowAlert())
                showErrorMessage(new ErrorInfo("-1", mContext.getString(R.string.input_password_range), mContext).getErrorMessage(), CustomAlertDialog.STYLE_INPUT_ERROR);
            else
                superSDKCallback.onFail(new ErrorInfo("-1", mActivity.getString(R.string.input_password_range), mContext));
            return;
        }

        // Reached only when both fields pass all four checks.
        callLoginApi(account, password);

    }

    private void callLoginApi(String inputAccount, String password) {
        // When this check fails the method returns without a loading dialog or an API call.
        if (!ICanUtil.isGooglePlayServicesAvailable(superSDKCallback, mContext)) {
            return;
        }
        MapComponent mapComponent = new MapComponent();
        // Pack send parameters
        mapComponent.setGameId(SuperSDKManager.gameID);
        mapComponent.setAccount(inputAccount);
        mapComponent.setPassword(password);
        mapComponent.setDeviceId(ICanUtil.firebaseInstallationID);
        if (SuperSDKManager.ip != null) {
            mapComponent.setIp(SuperSDKManager.ip);
        }
        // The verify code is computed over the map before the verify entry is added, so it does
        // not cover itself; any parameter that must be covered has to be set above this line.
        String verify = EncryptionUtils.md5VerifyCode2(mapComponent.getMap());
        mapComponent.setVerify(verify);
        LoadingDialog loadingDialog = DialogUtil.getLoadingDialog(mContext, getString(R.string.loading));
        // Both onSuccess and onFail dismiss this dialog first, so it does not stay on screen
        // whichever way the call ends.
        loadingDialog.show();
        ApiComponent apiComponent = new ApiComponent(mContext, mLogger);
        //call api
        apiComponent.loginApi(mapComponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object o) {
                loadingDialog.dismiss();
                mLogger.showLog(Logger.VERBOSE, "Call iCan login api success");
                // The cast relies on loginApi passing a LoginResponse to onSuccess. A response
                // with no info data is reported as code "-3" through the callback only, with no
                // alert.
                LoginResponse response = (LoginResponse) o;
                if (response.getInfoData() == null) {
                    superSDKCallback.onFail(new ErrorInfo("-3", mActivity.getString(R.string.server_error), mContext));
                    return;
                }
                // For the SMS-OTP status, the dialog receives the same signed map and the returned
                // info. The session and account saved afterwards come from the OTP response, not
                // from this login response.
                if (response.getResponseStatus() == ApiComponent.API_RESPONSE_SMS_OTP) {
                    SmsOtpDialog smsOtpDialog = new SmsOtpDialog(getContext(), mapComponent, response.getInfoData());
                    smsOtpDialog.setSmsOtpListener(new SmsOtpListener<SmsOtpResponse>() {
                        @Override
                        public void onComplete(SmsOtpResponse data) {
                            SharedPreferencesUtils sharedPreferencesUtils;
                            String decryptAccount;
                            String session = data.getSession();
                            decryptAccount = data.getInfoData().getMemberAccount();
                            // This block repeats the storage and reporting of the direct branch
                            // below; the two must be changed together or OTP and direct logins
                            // will save different state.
                            sharedPreferencesUtils = new SharedPreferencesUtils(mContext);
                            sharedPreferencesUtils.setDecryptAccount(decryptAccount);
                            sharedPreferencesUtils.setPassword(password);
                            sharedPreferencesUtils.setGameAccount(inputAccount);
                            sharedPreferencesUtils.setLoginType("wecan");
                            sharedPreferencesUtils.setSignInType("normal");
                            sharedPreferencesUtils.setIsAutoLogin(checkBox.isChecked());
                            // The last-login account saved here is the server's member account,
                            // not the typed input, and it is what prefills the account field next
                            // time.
                            sharedPreferencesUtils.setLastLoginAccount(decryptAccount);
                            sharedPreferencesUtils.setSession(session);
                            LogEventManager logEventManager = new LogEventManager(mContext);
                            logEventManager.logUserId(decryptAccount);
                            logEventManager.loginEvent("Wecan");
                            // Order here: save preferences, log analytics, log in to the GarriMex
                            // manager, report success, dismiss the dialog and then finish the
                            // activity.
                            SuperSDKManager.instance(mActivity).getGarriMexManager()
                                    .login(getLoginConfig(decryptAccount));
                            superSDKCallback.onSuccess(Info.newBuilder().setCallbackType("Wecan").setSession(session)
                                    .setDebugWhitelist(decryptAccount)
                                    .build());
                            smsOtpDialog.dismiss();
                            mActivity.finish();
                        }

                        @Override
                        public void onFail(ErrorInfo info) {
                            // An OTP failure is forwarded to the callback without dismissing the
                            // dialog.
                            superSDKCallback.onFail(info);
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling only closes the dialog; no callback fires and the user
                            // stays on the login form.
                            smsOtpDialog.dismiss();
                        }
                    }).show();
                } else {
                    String session;
                    String decryptAccount;
                    // On the direct path the session comes from the login response itself.
                    session = response.getResponseSession();
                    decryptAccount = response.getInfoData().getMemberAccount();
                    SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(mContext);
                    sharedPreferencesUtils.setDecryptAccount(decryptAccount);
                    sharedPreferencesUtils.setPassword(password);
                    sharedPreferencesUtils.setGameAccount(inputAccount);
                    sharedPreferencesUtils.setLoginType("wecan");
                    sharedPreferencesUtils.setSignInType("normal");

                    // The auto-login flag reflects the checkbox at the moment the response
                    // arrives, not at the moment of the click.
                    sharedPreferencesUtils.setIsAutoLogin(checkBox.isChecked());
                    sharedPreferencesUtils.setLastLoginAccount(decryptAccount);
                    sharedPreferencesUtils.setSession(session);
                    LogEventManager logEventManager = new LogEventManager(mContext);
                    logEventManager.logUserId(decryptAccount);
                    logEventManager.loginEvent("Wecan");
                    SuperSDKManager.instance(mActivity).getGarriMexManager()
                            .login(getLoginConfig(decryptAccount));
                    superSDKCallback.onSuccess(Info.newBuilder().setCallbackType("Wecan").setSession(session)
                            .setDebugWhitelist(decryptAccount)
                            .build());
                    // Finishing the host activity closes the whole login screen once success has
                    // been reported.
                    mActivity.finish();
                }
            }

            @Override
            public void onFail(String code, String message) {
                // API failures always reach the callback, and an alert with the server-error style
                // is shown as well when alerts are enabled.
                loadingDialog.dismiss();
                mLogger.showLog(Logger.ERROR, "Call iCan login api fail : " + message);
                ErrorInfo errorInfo = new ErrorInfo(code, message, mContext);
                superSDKCallback.onFail(errorInfo);
                if (SuperSDKManager.instance(mContext).isShowAlert())
                    showErrorMessage(errorInfo.getErrorMessage(), CustomAlertDialog.STYLE_SERVER_ERROR);
            }
        });
    }

    /**
     * The config carries only the user id, which is the server's member account passed in by both
     * success paths.
     */
    private LoginConfig getLoginConfig(String decryptAccount) {
        return new LoginConfig.Builder()
                .setUserId(decryptAccount).build();
    }
}
