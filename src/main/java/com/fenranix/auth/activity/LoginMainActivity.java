/*
 * Presents the login choice screen and runs four paths: Facebook, Google, a separate account
 * center, and guest. Facebook and Google first obtain an identity from their SDK. They and the
 * returning guest path then build a signed parameter map, send it through loginApi, and on success
 * store the account and session in SharedPreferencesUtils. They then log events, pass the member
 * account to the GarriMex manager, report to SuperSDKCallback and close. The Google result comes
 * back through onActivityResult under request code 1001, and every other result code is handed to
 * the Facebook CallbackManager. One shared lastClickTime debounces all four buttons together.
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
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.fenranix.auth.LoadingDialog;
import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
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
import com.fenranix.auth.utils.JsonComponent;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapComponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.StringUtils;

import java.util.Arrays;

import net.garrimex.config.LoginConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads its logger, callback, game ID, game key and IP from static fields on SuperSDKManager, so
 * those must be set before this activity is started.
 */
public class LoginMainActivity extends BaseActivity {
    /************
     * Property *
     ************/
    private ApiComponent apiComponent;

    // Facebook
    private LoginManager loginManager;
    /**
     * Receives the Facebook login result; onActivityResult forwards every non-Google result here.
     */
    private CallbackManager callbackManager;

    // Google
    private GoogleSignInOptions googleSignInOptions;
    /**
     * Built in initGoogle from options that request the email and an ID token for clientID, so
     * clientID must be loaded before initGoogle runs.
     */
    private GoogleSignInClient googleSignInClient;
    private String clientID;

    // Log
    private Logger logger;

    // Callback
    private SuperSDKCallback superSDKCallback;

    // Copyright URL
    private static final String COPYRIGHT_URL = "https://www.sdk-vendor.example/m_services";

    // Widget
    private TextView tvTitle;
    /**
     * Holds the terms sentence whose middle part is a clickable span that opens the member article
     * page.
     */
    private TextView terms;
    private Button facebookLogin;
    private Button googleLogin;
    private Button iCanLogin;
    private Button guestLogin;
    private TextView version;

    // Intent
    private static final String EXTRA_TITLE = "extra_title";
    /**
     * Extra keys read by MemberArticleActivity for the page title and the URL it loads.
     */
    private static final String INTENT_URL = "INTENT_URL";

    // Others
    private long lastClickTime;

    /******************
     * Initialization *
     ******************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Step order matters: init loads clientID before initGoogle uses it, and initView must
        // find the widgets before the title, terms and click listeners are applied to them.
        super.onCreate(savedInstanceState);

        setContentView();

        init();

        checkParameter();

        initFacebook();

        initGoogle();

        initView();

        setTitleText();

        setTermsText();

        setClickListener();
    }

    /**
     * 0 selects the landscape layout; 1 and any other value (NONE) the portrait one.
     */
    private void setContentView() {
        // screenOrientation: 0 = landscape, 1 = portrait
        if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.LANDSCAPE) {
            // On API level 26 the requested orientation is left unset; only the landscape layout
            // is applied.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            setContentView(R.layout.activity_main_login_landscape);
        } else if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.PORTRAIT) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            setContentView(R.layout.activity_main_login_portrait);
        } else {
            // Any orientation value other than LANDSCAPE or PORTRAIT falls back to the portrait
            // layout without requesting an orientation.
            setContentView(R.layout.activity_main_login_portrait);
        }
    }

    /**
     * Copies shared state from SuperSDKManager into fields; checkParameter tests two of them right
     * after.
     */
    private void init() {
        logger = SuperSDKManager.mLogger;
        superSDKCallback = SuperSDKManager.mSuperSDKCallback;
        // The client ID comes from an XML resource and becomes the server client ID for the Google
        // ID token request.
        clientID = ICanUtil.getStringFromXml(this, "client_id");
        apiComponent = new ApiComponent(this, logger);
    }

    private void checkParameter() {
        // finish() only schedules the activity to close; onCreate still runs the remaining setup
        // steps after this returns.
        if (logger == null || superSDKCallback == null) {
            finish();
        }
    }

    /**
     * A fresh CallbackManager per activity instance ties Facebook results to this screen.
     */
    private void initFacebook() {
        loginManager = LoginManager.getInstance();
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Default sign-in plus email and ID token; callGoogleLoginApi later sends the ID token and
     * stores the email.
     */
    private void initGoogle() {
        googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(clientID)
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions);
    }

    /**
     * Every view ID must exist in both the portrait and landscape layouts, because either one may
     * be inflated.
     */
    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        terms = findViewById(R.id.tv_terms);
        facebookLogin = findViewById(R.id.btn_facebook_login);
        googleLogin = findViewById(R.id.btn_google_login);
        iCanLogin = findViewById(R.id.btn_iCan_login);
        guestLogin = findViewById(R.id.btn_guest_login);
        version = findViewById(R.id.tv_version);
        // The version label is formatted from a fixed string, so "1.1.25" displays as "v1.1.25".
        version.setText(String.format("v%s", "1.1.25"));

        // In CCB mode only the Facebook button is hidden; its listener is still attached in
        // setClickListener.
        if (SuperSDKManager.instance(this).isCCBMode()) {
            facebookLogin.setVisibility(View.GONE);
        }

    }

    /**
     * Uses locale-adjusted resources so the title follows the language chosen through
     * LocaleManager rather than the system locale.
     */
    private void setTitleText() {
        Resources resources = LocaleManager.getLocalizedResources(this);
        tvTitle.setText(resources.getString(R.string.loginMode));
    }

    private void setTermsText() {
        Resources resources = LocaleManager.getLocalizedResources(this);

        String frontText = resources.getString(R.string.terms_front);
        String linkText = resources.getString(R.string.terms_link);
        String backText = resources.getString(R.string.terms_back);

        // The three localized parts are joined so that the link text sits at a known offset for
        // the span below.
        String content = frontText + linkText + backText;
        SpannableString spannableString = new SpannableString(content);

        // Clicking the span opens the terms page; the draw state drops the underline and colours
        // the link text.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openMemberArticle();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(getAdjustColor(R.color.urlBlue));
            }
        };
        // For example, with a 10-character front text and a 6-character link, the span covers
        // indexes 10 to 15. Exclusive bounds keep text inserted at either edge out of the link.
        spannableString.setSpan(clickableSpan, frontText.length(), frontText.length() + linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        terms.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        terms.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Context.getColor exists from API 23; older devices use the Resources call instead.
     */
    private int getAdjustColor(int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getColor(colorId);
        } else {
            return getResources().getColor(colorId);
        }
    }

    /**
     * All four listeners share lastClickTime, so a tap on one button also blocks taps on the
     * others for one second.
     */
    private void setClickListener() {
        facebookLogin.setOnClickListener(facebookLoginClick);
        googleLogin.setOnClickListener(googleLoginClick);
        iCanLogin.setOnClickListener(iCanLoginClick);
        guestLogin.setOnClickListener(guestLoginClick);
    }

    /***********
     * Setting *
     ***********/
    private void openMemberArticle() {
        // Passes the localized page title and the language-specific URL to MemberArticleActivity.
        Intent intent = new Intent(this, MemberArticleActivity.class);
        intent.putExtra(EXTRA_TITLE, getResources().getString(R.string.member_article));
        intent.putExtra(INTENT_URL, getTermsOfServiceURL());
        startActivity(intent);
    }

    /**
     * Picks the language code in order: TW, then JP, and anything else gets "en".
     */
    private String getTermsOfServiceURL() {
        String ln = "";
        if (LocaleManager.isTWLanguage()) {
            ln = "tw";
        } else if (LocaleManager.isJPLanguage()) {
            ln = "jp";
        } else {
            ln = "en";
        }

        // For example, a Japanese locale yields the base URL with "?lan=jp" appended.
        return COPYRIGHT_URL + "?lan=" + ln;
    }


    /*************
     * Click Lab *
     *************/
    private View.OnClickListener facebookLoginClick = (view) -> {
        // Debounce: with a click accepted at 5000 ms, a click at 5600 ms (600 < 1000) is ignored
        // and one at 6100 ms (1100) goes through.
        if (SystemClock.elapsedRealtime() - this.lastClickTime < 1000L) {
            return;
        }
        // The time is recorded only for accepted clicks, so ignored taps do not extend the
        // one-second window.
        this.lastClickTime = SystemClock.elapsedRealtime();

        facebookLogin();
    };

    private View.OnClickListener googleLoginClick = (view) -> {
        if (SystemClock.elapsedRealtime() - this.lastClickTime < 1000L) {
            return;
        }
        this.lastClickTime = SystemClock.elapsedRealtime();

        googleLogin();
    };

    private View.OnClickListener iCanLoginClick = (view) -> {
        if (SystemClock.elapsedRealtime() - this.lastClickTime < 1000L) {
            return;
        }
        this.lastClickTime = SystemClock.elapsedRealtime();

        iCanLogin();
    };

    private View.OnClickListener guestLoginClick = (view) -> {
        if (SystemClock.elapsedRealtime() - this.lastClickTime < 1000L) {
            return;
        }
        this.lastClickTime = SystemClock.elapsedRealtime();

        guestLogin();
    };

    /*******
     * Lab *
     *******/
    private void facebookLogin() {
        // Clears any current Facebook session first, so the permission request below starts
        // without a cached token.
        LoginManager.getInstance().logOut();
        // Requests email and public_profile; the result reaches registerCallback through
        // onActivityResult and callbackManager.
        loginManager.logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
        // The callback is registered on each button press, after the login request has been
        // issued.
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // Fetches the user's profile with the current access token; the JSON object is
                // handed on to callFacebookLoginApi.
                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                        (object, response) -> {
                            // The token sent to the server comes from the LoginResult, not from
                            // the Graph response.
                            String token = result.getAccessToken().getToken();

                            logger.showLog(Logger.VERBOSE, "Facebook login success");
                            callFacebookLoginApi(object, token);
                        });

                Bundle parameters = new Bundle();
                // Only id and email are read from the response, in callFacebookLoginApi.
                parameters.putString("fields", "id,name,email,picture");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                logger.showLog(Logger.ERROR, "Facebook 登入失敗 result = CANCEL");
                // A cancelled Facebook dialog is reported with code "-1", and the screen stays
                // open.
                superSDKCallback.onFail(new ErrorInfo("-1", "Facebook 登入失敗", LoginMainActivity.this));
            }

            @Override
            public void onError(FacebookException error) {
                superSDKCallback.onFail(new ErrorInfo("-1", "Facebook 登入失敗", LoginMainActivity.this));
                logger.showLog(Logger.ERROR, "FacebookException : 登入失敗 error = " + error.toString());

                // An authorization error while a token is still present logs out of Facebook, so
                // the next attempt starts without that token.
                if ((error instanceof FacebookAuthorizationException) && (AccessToken.getCurrentAccessToken() != null)) {
                    loginManager.logOut();
                    logger.showLog(Logger.VERBOSE, "Facebook error logout");
                }
            }
        });
    }

    /**
     * Turns the Facebook profile JSON and token into a login request and completes login, going
     * through the SMS OTP dialog when the server asks for it.
     */
    private void callFacebookLoginApi(JSONObject json, String token) {
        // Login continues only when Google Play services are available, and a false return stops
        // before any request is built.
        if (!ICanUtil.isGooglePlayServicesAvailable(superSDKCallback, LoginMainActivity.this)) { return; }
        // Both values start empty, so a missing key still leaves a usable string for the request
        // and the stored account.
        String fbId = "";
        String fbEmail = "";

        // If "id" is missing, both stay empty; if only "email" is missing, fbId is kept and
        // fbEmail stays empty.
        try {
            fbId = json.getString("id");
            fbEmail = json.getString("email");
        } catch (JSONException ee) {
            ee.printStackTrace();
            logger.showLog(Logger.ERROR, "JSONException : 解析失敗 error = " + ee.toString());
        }
        // Final copies let the anonymous HTTP and OTP callbacks below capture the values.
        final String facebookId = fbId;
        final String facebookEmail = fbEmail;

        logger.showLog(Logger.VERBOSE, "Facebook id =" + facebookId + " Facebook Email =" + facebookEmail);
        logger.showLog(Logger.VERBOSE, "Facebook call login api");

        MapComponent mapComponent = new MapComponent();
        // Only the ID and token are sent to the server; the email is only logged and stored
        // locally.
        mapComponent.setGameId(SuperSDKManager.gameID);
        mapComponent.setFbId(facebookId);
        mapComponent.setFbToken(token);
        mapComponent.setDeviceId(ICanUtil.firebaseInstallationID);
        // The IP field is added only when SuperSDKManager holds one.
        if (SuperSDKManager.ip != null) {
            mapComponent.setIp(SuperSDKManager.ip);
        }

        // The verify code is computed from the map after every other field is set. It is added
        // afterwards, so it is not part of its own input, and any field set after this call is not
        // covered by it.
        String verify2 = EncryptionUtils.md5VerifyCode2(mapComponent.getMap());
        mapComponent.setVerify(verify2);

        // The loading dialog stays up until the request ends; both onSuccess and onFail dismiss it
        // first.
        LoadingDialog dialog = DialogUtil.getLoadingDialog(this, getString(R.string.loading));
        dialog.show();

        apiComponent.loginApi(mapComponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object obj) {
                logger.showLog(Logger.VERBOSE, "Call facebook login api success");
                dialog.dismiss();

                if (superSDKCallback == null) {
                    finish();
                }

                // loginApi is expected to deliver a LoginResponse here; the cast fails on any
                // other type.
                LoginResponse loginResponse = (LoginResponse) obj;

                // A response with no info data is reported as "-3" with the localized server error
                // text, and the activity stays open for another try.
                if (loginResponse.getInfoData() == null) {
                    Resources resources = LocaleManager.getLocalizedResources(LoginMainActivity.this);
                    superSDKCallback.onFail(new ErrorInfo("-3", resources.getString(R.string.server_error), LoginMainActivity.this));
                } else {

                    // An SMS OTP status defers the login: the dialog gets the same request map and
                    // info data, and the session comes from the OTP response instead.
                    if (loginResponse.getResponseStatus() == ApiComponent.API_RESPONSE_SMS_OTP) {
                        SmsOtpDialog smsOtpDialog = new SmsOtpDialog(LoginMainActivity.this, mapComponent, loginResponse.getInfoData());

                        smsOtpDialog.setSmsOtpListener(new SmsOtpListener<SmsOtpResponse>() {
                            @Override
                            public void onComplete(SmsOtpResponse smsOtpResponse) {
                                String session = smsOtpResponse.getSession();
                                String newAccount = smsOtpResponse.getInfoData().getMemberAccount();

                                // Stores the account, Facebook ID, token, email, login type and
                                // session, and enables auto login with normal sign-in type.
                                SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getBaseContext());
                                sharedPreferencesUtils.setDecryptAccount(newAccount);
                                sharedPreferencesUtils.setFacebookId(facebookId);
                                sharedPreferencesUtils.setFacebookToken(token);
                                sharedPreferencesUtils.setGameAccount(facebookEmail);
                                sharedPreferencesUtils.setLoginType("Facebook");
                                sharedPreferencesUtils.setSignInType("normal");
                                sharedPreferencesUtils.setIsAutoLogin(true);
                                sharedPreferencesUtils.setSession(session);

                                LogEventManager logEventManager = new LogEventManager(LoginMainActivity.this);
                                logEventManager.logUserId(newAccount);
                                logEventManager.loginEvent("Facebook");
                                logEventManager.registerEvent("Facebook");

                                // Hands the member account to the GarriMex manager as its user ID
                                // through getLoginConfig.
                                SuperSDKManager.instance(LoginMainActivity.this).getGarriMexManager().login(getLoginConfig(newAccount));

                                superSDKCallback.onSuccess(Info.newBuilder()
                                        .setCallbackType("Facebook")
                                        .setSession(session)
                                        .setDebugWhitelist(newAccount)
                                        .build());
                                // The OTP dialog is dismissed before finish() closes the activity
                                // that owns it.
                                smsOtpDialog.dismiss();

                                finish();
                            }

                            @Override
                            public void onFail(ErrorInfo errorInfo) {
                                // An OTP failure is passed on to the caller while the dialog stays
                                // open for another code.
                                superSDKCallback.onFail(errorInfo);
                            }

                            @Override
                            public void onCancel() {
                                // Cancelling the OTP dialog only closes it; no callback is sent,
                                // so the user can pick another login method.
                                smsOtpDialog.dismiss();
                            }
                        }).show();
                    } else {

                        // Without OTP, the session comes straight from the login response.
                        String session = loginResponse.getResponseSession();
                        String newAccount = loginResponse.getInfoData().getMemberAccount();


                        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getBaseContext());
                        sharedPreferencesUtils.setDecryptAccount(newAccount);
                        sharedPreferencesUtils.setFacebookId(facebookId);
                        sharedPreferencesUtils.setFacebookToken(token);
                        sharedPreferencesUtils.setGameAccount(facebookEmail);
                        sharedPreferencesUtils.setLoginType("Facebook");
                        sharedPreferencesUtils.setSignInType("normal");
                        sharedPreferencesUtils.setIsAutoLogin(true);
                        sharedPreferencesUtils.setSession(session);

                        LogEventManager logEventManager = new LogEventManager(LoginMainActivity.this);
                        logEventManager.logUserId(newAccount);
                        logEventManager.loginEvent("Facebook");
                        logEventManager.registerEvent("Facebook");

                        SuperSDKManager.instance(LoginMainActivity.this).getGarriMexManager().login(getLoginConfig(newAccount));

                        superSDKCallback.onSuccess(Info.newBuilder()
                                .setCallbackType("Facebook")
                                .setSession(session)
                                .setDebugWhitelist(newAccount)
                                .build());

                        // finish() runs only on success; failure paths leave the login screen
                        // visible.
                        finish();
                    }
                }
            }

            @Override
            public void onFail(String errorCode, String error) {
                // On failure the error code and message from the API are passed to the caller
                // unchanged.
                dialog.dismiss();

                logger.showLog(Logger.ERROR, "Call facebook login api fail : " + error);
                ErrorInfo errorInfo = new ErrorInfo(errorCode, error, LoginMainActivity.this);
                superSDKCallback.onFail(errorInfo);

                // The alert is shown only when SuperSDKManager has alerts turned on; the callback
                // is sent either way.
                if (SuperSDKManager.instance(LoginMainActivity.this).isShowAlert()) {
                    showErrorMessage(errorInfo.getErrorMessage(), LoginMainActivity.this, CustomAlertDialog.STYLE_SERVER_ERROR);
                }
            }
        });
    }

    private void googleLogin() {
        // The sign-in intent uses the options built in initGoogle. Request code 1001 must match
        // the check in onActivityResult.
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // 透過 startActivityForResult 的方法來獲得登入之後的資訊
        startActivityForResult(signInIntent, 1001);
    }

    /**
     * Sends the Google account ID and ID token to the login API and completes login the same way
     * as the Facebook path, with Google stored as the login type.
     */
    private void callGoogleLoginApi(GoogleSignInAccount account) {
        if (!ICanUtil.isGooglePlayServicesAvailable(superSDKCallback, LoginMainActivity.this)) { return; }
        // verifyContent joins key=value pairs with "&", and the game key is appended straight
        // after the time value with no separator.
        String verifyContent = "";

        final String google_id = account.getId();
        final String google_token = account.getIdToken();
        final String google_email = account.getEmail();


        JsonComponent jsonComponent = new JsonComponent();
        // For example, game ID 7 gives "game_id=7&google_id=…&google_token=…&platform=G&time="
        // followed by the current time and then the game key.
        verifyContent = "game_id=" + SuperSDKManager.gameID +
                "&google_id=" + google_id +
                "&google_token=" + google_token +
                "&platform=G" +
                "&time=" + jsonComponent.getCurrentTime() + SuperSDKManager.gameKey;
        // This hash is only logged; the request's verify field comes from md5VerifyCode2 below.
        String verify = EncryptionUtils.md5(verifyContent);

        if (logger != null) {
            logger.showLog(Logger.VERBOSE, "MD5 : " + verify);
        }

        // The map holds the same kinds of fields as the Facebook request, with the Google ID and
        // ID token in place of the Facebook ones.
        MapComponent mapComponent = new MapComponent();
        mapComponent.setGameId(SuperSDKManager.gameID);
        mapComponent.setGoogleId(google_id);
        mapComponent.setGoogleToken(google_token);
        mapComponent.setDeviceId(ICanUtil.firebaseInstallationID);
        if (SuperSDKManager.ip != null) {
            mapComponent.setIp(SuperSDKManager.ip);
        }

        // As in the Facebook path, verify is computed after the other fields are set and before it
        // is added.
        String verify2 = EncryptionUtils.md5VerifyCode2(mapComponent.getMap());
        mapComponent.setVerify(verify2);

        LoadingDialog dialog = DialogUtil.getLoadingDialog(this, getString(R.string.loading));
        dialog.show();

        apiComponent.loginApi(mapComponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object obj) {
                dialog.dismiss();
                logger.showLog(Logger.VERBOSE, "Call google login api success");

                if (superSDKCallback == null) {
                    finish();
                }

                LoginResponse loginResponse = (LoginResponse) obj;

                // This path reads the error text through getString rather than the LocaleManager
                // resources used in the Facebook path.
                if (loginResponse.getInfoData() == null) {
                    superSDKCallback.onFail(new ErrorInfo("-3", getString(R.string.server_error), LoginMainActivity.this));
                } else {

                    // The OTP branch mirrors the Facebook one, storing the Google ID, token and
                    // email instead.
                    if (loginResponse.getResponseStatus() == ApiComponent.API_RESPONSE_SMS_OTP) {
                        SmsOtpDialog smsOtpDialog = new SmsOtpDialog(LoginMainActivity.this, mapComponent, loginResponse.getInfoData());

                        smsOtpDialog.setSmsOtpListener(new SmsOtpListener<SmsOtpResponse>() {
                            @Override
                            public void onComplete(SmsOtpResponse smsOtpResponse) {
                                String session = smsOtpResponse.getSession();
                                String newAccount = smsOtpResponse.getInfoData().getMemberAccount();

                                SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getBaseContext());
                                sharedPreferencesUtils.setDecryptAccount(newAccount);
                                sharedPreferencesUtils.setGoogleId(google_id);
                                sharedPreferencesUtils.setGoogleToken(google_token);
                                sharedPreferencesUtils.setGameAccount(google_email);
                                sharedPreferencesUtils.setLoginType("Google");
                                sharedPreferencesUtils.setSignInType("normal");
                                sharedPreferencesUtils.setIsAutoLogin(true);
                                sharedPreferencesUtils.setSession(session);

                                LogEventManager logEventManager = new LogEventManager(LoginMainActivity.this);
                                logEventManager.logUserId(newAccount);
                                logEventManager.loginEvent("Google");
                                logEventManager.registerEvent("Google");

                                SuperSDKManager.instance(LoginMainActivity.this).getGarriMexManager().login(getLoginConfig(newAccount));

                                superSDKCallback.onSuccess(Info.newBuilder()
                                        .setCallbackType("Google")
                                        .setSession(session)
                                        .setDebugWhitelist(newAccount)
                                        .build());
                                smsOtpDialog.dismiss();

                                finish();
                            }

                            @Override
                            public void onFail(ErrorInfo errorInfo) {
                                superSDKCallback.onFail(errorInfo);
                            }

                            @Override
                            public void onCancel() {
                                smsOtpDialog.dismiss();
                            }
                        }).show();
                    } else {
                        // The direct branch stores the same values as the OTP branch, with the
                        // session taken from the login response.
                        String session = loginResponse.getResponseSession();
                        String newAccount = loginResponse.getInfoData().getMemberAccount();

                        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getBaseContext());
                        sharedPreferencesUtils.setDecryptAccount(newAccount);
                        sharedPreferencesUtils.setGoogleId(google_id);
                        sharedPreferencesUtils.setGoogleToken(google_token);
                        sharedPreferencesUtils.setGameAccount(google_email);
                        sharedPreferencesUtils.setLoginType("Google");
                        sharedPreferencesUtils.setSignInType("normal");
                        sharedPreferencesUtils.setIsAutoLogin(true);
                        sharedPreferencesUtils.setSession(session);

                        LogEventManager logEventManager = new LogEventManager(LoginMainActivity.this);
                        logEventManager.logUserId(newAccount);
                        logEventManager.loginEvent("Google");
                        logEventManager.registerEvent("Google");

                        SuperSDKManager.instance(LoginMainActivity.this).getGarriMexManager().login(getLoginConfig(newAccount));

                        superSDKCallback.onSuccess(Info.newBuilder()
                                .setCallbackType("Google")
                                .setSession(session)
                                .setDebugWhitelist(newAccount)
                                .build());

                        finish();
                    }
                }
            }

            @Override
            public void onFail(String errorCode, String error) {
                dialog.dismiss();

                // The login type is set to Google before SuperSDKManager.logout runs, so logout
                // sees Google as the stored type.
                SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getBaseContext());
                sharedPreferencesUtils.setLoginType("Google");
                SuperSDKManager.instance(LoginMainActivity.this).logout(LoginMainActivity.this);

                logger.showLog(Logger.ERROR, "Call google login api fail : " + error);
                ErrorInfo errorInfo = new ErrorInfo(errorCode, error, LoginMainActivity.this);
                superSDKCallback.onFail(errorInfo);

                if (SuperSDKManager.instance(LoginMainActivity.this).isShowAlert()) {
                    showErrorMessage(errorInfo.getErrorMessage(), LoginMainActivity.this, CustomAlertDialog.STYLE_SERVER_ERROR);
                }
            }
        });
    }

    /**
     * Hands control to WecanLoginCenterActivity and closes this screen, so that flow does not
     * return here.
     */
    private void iCanLogin() {
        Intent intent = new Intent();
        intent.setClass(this, WecanLoginCenterActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * An empty guest-first value sends the user to GuestLoginPromptActivity. A stored value skips
     * the prompt and logs in directly.
     */
    private void guestLogin() {
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getBaseContext());
        String guestFirst = sharedPreferencesUtils.getGuestFirst();

        if (StringUtils.isEmpty(guestFirst)) {
            logger.showLog(Logger.VERBOSE, "Guest is first login");
            Intent intent = new Intent();
            intent.setClass(this, GuestLoginPromptActivity.class);
            startActivity(intent);
            finish();
        } else {
            logger.showLog(Logger.VERBOSE, "Guest is not first login");
            callGuestLoginApi();
        }
    }

    /**
     * Logs in the guest identified by the Firebase installation ID; unlike the other paths it has
     * no OTP branch.
     */
    private void callGuestLoginApi() {
        if (!ICanUtil.isGooglePlayServicesAvailable(superSDKCallback, LoginMainActivity.this)) { return; }
        // The same installation ID serves as both the UUID and the device ID, and it is stored as
        // the guest UUID on success.
        final String finalUuid = ICanUtil.firebaseInstallationID;

        MapComponent mapComponent = new MapComponent();
        mapComponent.setGameId(SuperSDKManager.gameID);
        mapComponent.setUuid(finalUuid);
        mapComponent.setDeviceId(ICanUtil.firebaseInstallationID);
        if (SuperSDKManager.ip != null) {
            mapComponent.setIp(SuperSDKManager.ip);
        }

        String verify2 = EncryptionUtils.md5VerifyCode2(mapComponent.getMap());
        mapComponent.setVerify(verify2);

        LoadingDialog dialog = DialogUtil.getLoadingDialog(this, getString(R.string.loading));
        dialog.show();

        // A new ApiComponent is created here instead of using the field set in init.
        new ApiComponent(this, logger).loginApi(mapComponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object obj) {
                dialog.dismiss();
                logger.showLog(Logger.VERBOSE, "Call guest login api success");

                LoginResponse loginResponse = (LoginResponse) obj;

                // Missing info data is reported as "-3" with the server error text, and the
                // activity stays open.
                if (loginResponse.getInfoData() == null) {
                    superSDKCallback.onFail(new ErrorInfo("-3", getString(R.string.server_error), LoginMainActivity.this));
                } else {

                    String session = loginResponse.getResponseSession();
                    String guestAccount = loginResponse.getInfoData().getMemberAccount();

                    SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getBaseContext());
                    sharedPreferencesUtils.setDecryptAccount(guestAccount);
                    // The guest path stores no email or provider token, only the account, UUID,
                    // type and session.
                    sharedPreferencesUtils.setIsAutoLogin(true);
                    sharedPreferencesUtils.setUuid(finalUuid);
                    sharedPreferencesUtils.setLoginType("Guest");
                    sharedPreferencesUtils.setSignInType("normal");
                    sharedPreferencesUtils.setSession(session);

                    LogEventManager logEventManager = new LogEventManager(LoginMainActivity.this);
                    logEventManager.logUserId(guestAccount);
                    logEventManager.loginEvent("Guest");
                    logEventManager.registerEvent("Guest");

                    SuperSDKManager.instance(LoginMainActivity.this).getGarriMexManager().login(getLoginConfig(guestAccount));

                    superSDKCallback.onSuccess(Info.newBuilder()
                            .setCallbackType("Guest")
                            .setSession(session)
                            .setDebugWhitelist(guestAccount)
                            .build());
                    finish();
                }
            }

            @Override
            public void onFail(String errorCode, String error) {
                dialog.dismiss();

                logger.showLog(Logger.ERROR, "Call guest login api fail : " + error);
                ErrorInfo errorInfo = new ErrorInfo(errorCode, error, LoginMainActivity.this);
                superSDKCallback.onFail(errorInfo);

                if (SuperSDKManager.instance(LoginMainActivity.this).isShowAlert()) {
                    showErrorMessage(errorInfo.getErrorMessage(), LoginMainActivity.this, CustomAlertDialog.STYLE_SERVER_ERROR);
                }
            }
        });
    }

    /**
     * Builds the GarriMex config whose only field is the member account as user ID.
     */
    private LoginConfig getLoginConfig(String memberAccount) {
        return new LoginConfig.Builder().setUserId(memberAccount).build();
    }

    /**
     * The empty override does not call super, so the back key never closes this screen.
     */
    @Override
    public void onBackPressed() {
        // 不要按返回鍵
    }

    /**
     * Routes activity results: request code 1001 goes to Google handling, and every other code to
     * the Facebook CallbackManager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            // A failed sign-in is reported with code "-1" and its status is logged.
            if (result.isSuccess()) {

                // On success the account is read back with getLastSignedInAccount rather than
                // taken from the result; a null account is reported as "-1" and stops here.
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getBaseContext());
                if (account == null) {
                    logger.showLog(Logger.ERROR, "onActivityResult : Google 帳號異常");
                    superSDKCallback.onFail(new ErrorInfo("-1", "Google 帳號異常", LoginMainActivity.this));
                    return;
                } else {
                    logger.showLog(Logger.VERBOSE, "Google login success");
                }

                callGoogleLoginApi(account);
            } else {
                logger.showLog(Logger.ERROR, "onActivityResult : Google 登入失敗 result = " + result.getStatus());
                superSDKCallback.onFail(new ErrorInfo("-1", "Google 登入失敗", LoginMainActivity.this));
            }
        } else {
            // Facebook SDK results reach the callback registered in facebookLogin only through
            // this forward.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
