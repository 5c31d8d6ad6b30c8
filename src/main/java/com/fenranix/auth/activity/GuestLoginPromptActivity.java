/*
 * Warns a guest player before continuing as guest and offers three ways out. Continuing sends a
 * guest login request signed from the game ID, installation ID and optional IP. On success it
 * stores the session and guest state in shared preferences, logs analytics events, passes the
 * account to the SDK's login manager, reports a "Guest" result with the session to the SDK
 * callback, and closes. Registering opens the login center on its register page. Backing out, by
 * button or system back, reopens the main login screen only when the launching intent carried no
 * login type.
 */
package com.fenranix.auth.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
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
import com.fenranix.auth.utils.SharedPreferencesUtils;

import net.garrimex.config.LoginConfig;

public class GuestLoginPromptActivity extends BaseActivity{
    private static final String LOGIN_TYPE = "login_type";
    private static final String EXTRA_REGISTER_PAGE = "extra_register_pge";
    private TextView tvTitle;
    private TextView tvContentOne;
    private TextView tvContentTwo;
    private TextView tvContentThree;
    private Button btnOk;
    private Button btnRegister;
    private Logger mLogger;
    /**
     * Login type from the launching intent, or null when absent. Null sends back navigation to
     * LoginMainActivity and leaves the register intent without a login type.
     */
    private String loginType;
    private long mLastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView looks up views. init runs first so mLogger
        // and loginType are set before any listener can use them.
        setContentView();
        init();
        initView();
        setText();
    }

    private void init() {
        mLogger = SuperSDKManager.mLogger;
        loginType = getIntent().getStringExtra(LOGIN_TYPE);
    }

    private void setContentView(){
        if(SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.LANDSCAPE){
            if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            setContentView(R.layout.fragment_guset_loginprompt_landscape);
        }else if(SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.PORTRAIT){
            if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            setContentView(R.layout.fragment_guset_loginprompt_portrait);
        }else{
            setContentView(R.layout.fragment_guset_loginprompt_portrait);
        }
    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvContentOne = findViewById(R.id.tv_content_one);
        tvContentTwo = findViewById(R.id.tv_content_two);
        tvContentThree = findViewById(R.id.tv_content_three);

        btnRegister = findViewById(R.id.iv_regist);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuestLoginPromptActivity.this, WecanLoginCenterActivity.class);
                // Asks the login center to open on its register page. The prompt then finishes, so
                // it is not left underneath.
                intent.putExtra(EXTRA_REGISTER_PAGE, true);
                if (loginType != null) {
                    intent.putExtra(LOGIN_TYPE, loginType);
                }
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(Logger.DEBUG, "Click cancel");
                // Mirrors onBackPressed: only a screen opened without a login type hands back to
                // the main login screen.
                if (loginType == null) {
                    Intent intent = new Intent(GuestLoginPromptActivity.this, LoginMainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
        btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //prevent quick connection
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // The callback is read from static state at tap time, unlike the logger, which is
                // copied once in init.
                SuperSDKCallback superSDKCallback = SuperSDKManager.mSuperSDKCallback;
                if (!ICanUtil.isGooglePlayServicesAvailable(superSDKCallback, GuestLoginPromptActivity.this)) {
                    return;
                }
                // Held in a final local so the ID that is signed and sent is the same one saved to
                // preferences on success.
                final String uuid = ICanUtil.firebaseInstallationID;
                MapComponent mapComponent = new MapComponent();
                mapComponent.setGameId(SuperSDKManager.gameID);
                mapComponent.setUuid(uuid);
                if(SuperSDKManager.ip != null){
                    mapComponent.setIp(SuperSDKManager.ip);
                }
                // The signature covers the game ID, uuid and, when known, IP. Fields set after
                // this line would not be covered.
                mapComponent.setVerify(EncryptionUtils.md5VerifyCode2(mapComponent.getMap()));
                final LoadingDialog dialog = DialogUtil.getLoadingDialog(GuestLoginPromptActivity.this,
                        getString(R.string.loading));
                dialog.show();
                new ApiComponent(GuestLoginPromptActivity.this, mLogger).loginApi(mapComponent.getMap(), new HttpCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        dialog.dismiss();
                        mLogger.showLog(Logger.VERBOSE, "Call guest login api success");
                        LoginResponse loginResponse = (LoginResponse) object;
                        if (loginResponse.getInfoData() == null) {
                            // A response without info data becomes a "-3" server error. The dialog
                            // is already dismissed and the prompt stays open.
                            superSDKCallback.onFail(new ErrorInfo("-3", getString(R.string.server_error), GuestLoginPromptActivity.this));
                            return;
                        }
                        String session = loginResponse.getResponseSession();
                        String decryptAccount = loginResponse.getInfoData().getMemberAccount();
                        //Save guest login state to SharedPreferences
                        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getBaseContext());
                        sharedPreferencesUtils.setDecryptAccount(decryptAccount);
                        sharedPreferencesUtils.setLoginType("Guest");
                        sharedPreferencesUtils.setSignInType("normal");
                        sharedPreferencesUtils.setUuid(uuid);
                        sharedPreferencesUtils.setIsAutoLogin(true);
                        sharedPreferencesUtils.setSession(session);
                        sharedPreferencesUtils.setGuestFirst("complete");
                        LogEventManager eventManager = new LogEventManager(GuestLoginPromptActivity.this);
                        eventManager.logUserId(decryptAccount);
                        eventManager.loginEvent("Guest");
                        eventManager.registerEvent("Guest");
                        // The login manager receives a config whose only field set here is the
                        // user ID, taken from the account in the response.
                        SuperSDKManager.instance(GuestLoginPromptActivity.this).getGarriMexManager()
                                .login(getLoginConfig(decryptAccount));
                        // The callback receives the session and the account as the debug whitelist
                        // entry. This happens only after preferences and events are written, and
                        // just before the prompt closes.
                        superSDKCallback.onSuccess(Info.newBuilder()
                                .setCallbackType("Guest")
                                .setSession(session)
                                .setDebugWhitelist(decryptAccount)
                                .build());
                        finish();
                    }

                    @Override
                    public void onFail(String code, String errorMsg) {
                        dialog.dismiss();
                        mLogger.showLog(Logger.ERROR, "Call guest login api fail : " + errorMsg);
                        ErrorInfo errorInfo = new ErrorInfo(code, errorMsg, GuestLoginPromptActivity.this);
                        superSDKCallback.onFail(errorInfo);
                        // The alert is skipped once the activity is finishing, because a dialog
                        // needs a live window. The callback has already been told either way.
                        if (SuperSDKManager.instance(GuestLoginPromptActivity.this).isShowAlert() && !isFinishing()) {
                            showErrorMessage(errorInfo.getErrorMessage(), GuestLoginPromptActivity.this, CustomAlertDialog.STYLE_SERVER_ERROR);
                        }
                    }
                });
            }
        });
    }

    private void setText() {
        final Resources localizedResources = LocaleManager.getLocalizedResources(this);
        tvTitle.setText(localizedResources.getString(R.string.guest_prompt_login_alert));
        tvContentOne.setText(localizedResources.getString(R.string.guest_prompt_content));
        tvContentTwo.setText(localizedResources.getString(R.string.guest_prompt_not_found));
        tvContentThree.setText(localizedResources.getString(R.string.guest_prompt_protect));
        btnRegister.setText(localizedResources.getString(R.string.account_resigster_bar));
        btnOk.setText(localizedResources.getString(R.string.login_continue_btn));
    }

    /**
     * Builds a login config with only the user ID set, using the account returned by the server.
     */
    private LoginConfig getLoginConfig(String decryptAccount) {
        return new LoginConfig.Builder()
                .setUserId(decryptAccount)
                .build();
    }

    /**
     * Same routing as the back button, so system back and the on-screen button behave alike.
     */
    @Override
    public void onBackPressed() {
        if (loginType == null) {
            Intent intent = new Intent(this, LoginMainActivity.class);
            startActivity(intent);
        }
        finish();
    }

}
