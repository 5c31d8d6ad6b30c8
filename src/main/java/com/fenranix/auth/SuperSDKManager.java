/*
 * Singleton entry point a game uses for login, purchases, account screens, sharing, rewarded ads,
 * surveys and event logging. instance(context) has to be called first: it builds the logger, the
 * GarriMex manager, the sign-in manager and the preference store, and it starts the config request
 * that later fills the static ip and country. initialize then stores the game id, key and
 * orientation in static fields, applies the language, subscribes to deep links and sets up
 * billing. Most public methods read the stored login state (sid, account, login type, session) to
 * choose between failing through the caller's callback and starting an activity. Several of them
 * drop a repeat of the same call made within one second.
 */
package com.fenranix.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.Patterns;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkResult;
import com.google.firebase.FirebaseApp;
import com.fenranix.auth.garriMex.GarriMexManager;
import com.fenranix.auth.activity.AnnouncementActivity;
import com.fenranix.auth.activity.DebugModeActivity;
import com.fenranix.auth.activity.FacebookSharing;
import com.fenranix.auth.activity.GooglePlayServiceActivity;
import com.fenranix.auth.activity.GuestBindingActivity;
import com.fenranix.auth.activity.ImageSharing;
import com.fenranix.auth.activity.LoginMainActivity;
import com.fenranix.auth.activity.MemberCenterActivity;
import com.fenranix.auth.activity.PaymentListActivity;
import com.fenranix.auth.activity.QuestionnaireActivity;
import com.fenranix.auth.ad.AdMobManager;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.manager.MemberVerificationApiManager;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.api.response.PaymentItem;
import com.fenranix.auth.api.response.PaymentResponse;
import com.fenranix.auth.api.response.ValidationStatusResponse;
import com.fenranix.auth.billing.BillingServices;
import com.fenranix.auth.event.LogEventManager;
import com.fenranix.auth.listener.AutoLoginApiManagerListener;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.MemberVerificationApiManagerListener;
import com.fenranix.auth.listener.OnInitializationListener;
import com.fenranix.auth.listener.OnRewardedAdLoadListener;
import com.fenranix.auth.listener.OnRewardedAdShowListener;
import com.fenranix.auth.listener.PurchaseCallback;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.login.AutoLoginManager;
import com.fenranix.auth.model.IabModel;
import com.fenranix.auth.model.PaymentParcelable;
import com.fenranix.auth.model.RewardedAdModel;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.signIn.SignIn;
import com.fenranix.auth.signIn.SignInManager;
import com.fenranix.auth.utils.ConfigUtils;
import com.fenranix.auth.utils.CustomAlertDialog;
import com.fenranix.auth.utils.DialogUtil;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.ICanUtil;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapComponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.StringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;

/**
 * One process-wide instance holds the managers and preference store. Game id, key, orientation,
 * ip, country, logger and the latest callback are static fields, so every caller shares them.
 */
public class SuperSDKManager {

    //set screen orientation
    public static int screenOrientation = SuperSDKManager.Orientation.NONE;
    /**
     * Overwritten by startLogin, showGuestBinding, showMemberCenter, showAnnouncement, the sharing
     * methods and others before they start an activity, so it holds only the callback from the
     * most recent of those calls.
     */
    public static SuperSDKCallback mSuperSDKCallback;
    //logger can set log time
    public static Logger mLogger;
    /**
     * Set by initialize. checkInitArgument fails with code -2 while it is empty, and it is put
     * into every signed request map built here.
     */
    public static String gameID;
    /**
     * Checked by checkInitArgument after gameID. It is not added to any request map in this class.
     */
    public static String gameKey;
    //get from config api
    public static String country;
    /**
     * Stays null until the config callback fires. sendSidToServer adds it to its request only when
     * it is non-null.
     */
    public static String ip;
    /**
     * The context given to the first instance call; later instance calls ignore their argument.
     * initialize casts it to Activity for billing setup, so that first call must pass an Activity.
     */
    private final Context mContext;
    private static SuperSDKManager instance;
    private static final String EXTRA_MODEL = "extra_model";
    /**
     * Key for the stored sid that showMemberCenter puts on the MemberCenterActivity intent.
     */
    private static final String EXTRA_SID = "extra_sid";
    /**
     * Key for the PaymentParcelable that callPaymentListApi puts on the PaymentListActivity
     * intent.
     */
    private static final String EXTRA_PAYMENT = "extra_payment";
    /**
     * Persistent store for sid, decrypted account, login type, session and language. Nearly every
     * login check in this class reads from it.
     */
    private final SharedPreferencesUtils sharedPreferencesUtils;
    /**
     * Replaced on each autoLogin call. The listener inside autoLogin reads this field when the
     * response arrives, not a local copy.
     */
    private AutoLoginManager autoLoginManager;
    private GarriMexManager garriMexManager;
    private SignInManager mSignInManager;
    /**
     * Defaults to true. Here it is only stored and returned by isShowAlert.
     */
    private boolean alertEnable = true;
    /**
     * Defaults to false. Here it is only stored and returned by isCCBMode.
     */
    private boolean ccbModeEnable = false;
    /**
     * Set by shareImage and kept until clearSharedBitmap sets it back to null.
     */
    private Bitmap bitmapToShare;
    /**
     * mLogger is assigned first because GarriMexManager and ConfigUtils are both constructed with
     * it. The config result arrives through a callback, so ip and country stay null until it
     * fires.
     */
    private SuperSDKManager(Context context) {
        //Initialize logger process.
        mLogger = new Logger();
        garriMexManager = new GarriMexManager(context, mLogger);
        mSignInManager = new SignInManager();
        /*
         * Initialize SharedPreferencesUtils for afterward storing "sid" and "account" using.
         */
        sharedPreferencesUtils = new SharedPreferencesUtils(context);
        // mContext is assigned after this call. The config callback touches only the static ip,
        // country and mLogger, so it does not depend on mContext.
        initConfig(new ConfigUtils(context, mLogger));
        mContext = context;
    }

    /**
     * Synchronized so that two threads making the first call concurrently still build only one
     * instance. The Firebase setup and version logging run once, on that first call only.
     */
    public static synchronized SuperSDKManager instance(Context context) {
        Log.d("SuperSDK","instance method");
        if (instance == null) {
            instance = new SuperSDKManager(context);
            mLogger.showLog(Logger.VERBOSE,"instance init");
            mLogger.showLog(Logger.VERBOSE,"SDK Version= 1.1.25");
            ICanUtil.getFirebaseInstallationID(context);
            FirebaseApp.initializeApp(context);
        }
        return instance;
    }

    public void initialize(@Orientation int orientation, String gameId, String gameKey, @SuperSdkLanguage int language) {
        mLogger.showLog(Logger.DEBUG,"initialize method");

        if (instance == null) {
            mLogger.showLog(Logger.ERROR,"you need instance first");
            return;
        }
        // The installation ID is requested again on every initialize, not only in the first
        // instance call.
        ICanUtil.getFirebaseInstallationID(mContext);
        SuperSDKManager.gameID = gameId;
        SuperSDKManager.gameKey = gameKey;
        SuperSDKManager.screenOrientation = orientation;
        setLanguage(language);
        appsflyerDeeplink();
        // The int language is mapped by LocaleManager before GarriMex sees it. The same mapping is
        // used in setLanguage, so both calls receive the same GarriMex value.
        getGarriMexManager().initialize(LocaleManager.getGarriMexLanguage(language));
        // Casts mContext to Activity; see the precondition on mContext. resendPurchase is chained
        // on the object that setup returns.
        BillingServices.getInstance().setup((Activity) mContext).resendPurchase();
        mLogger.showLog(Logger.VERBOSE,"initialize finish language is: " + language);
    }

    /**
     * The subscription only logs the result for each status. Nothing here routes the user or
     * stores the deep-link value.
     */
    private void appsflyerDeeplink() {
        // Get DeepLink data and route
        AppsFlyerLib.getInstance().subscribeForDeepLink(deepLinkResult -> {
            DeepLinkResult.Status status = deepLinkResult.getStatus();
            if (status == DeepLinkResult.Status.FOUND) {
                mLogger.showLog(Logger.VERBOSE, "Deep link found");
                DeepLink deepLinkObj = deepLinkResult.getDeepLink();
                // An exception thrown while reading the deep-link value is caught and logged, so
                // it does not escape the listener.
                try {
                    String afInfo = deepLinkObj.getDeepLinkValue();
                    mLogger.showLog(Logger.VERBOSE, "The DeepLink will route to: " + afInfo);
                } catch (Exception e) {
                    mLogger.showLog(Logger.ERROR, "Custom param fruit_name was not found " + "in DeepLink data");
                }

            } else if (status == DeepLinkResult.Status.NOT_FOUND) {
                mLogger.showLog(Logger.VERBOSE, "Deep link not found");

            } else { // status is ERROR.

                // Reached for any status other than FOUND and NOT_FOUND.
                DeepLinkResult.Error dlError = deepLinkResult.getError();
                mLogger.showLog(Logger.ERROR, "There was an error getting Deep Link data: " + dlError.toString());

            }
        });
    }

    public GarriMexManager getGarriMexManager() {
        return garriMexManager;
    }

    public void setLogEnable(boolean enable) {
        //是否開啟SDK LOG
        mLogger.setLogEnable(enable);
    }

    public void setLogLevel(int level) {
        mLogger.setLogLevel(level);
    }

    public void setAlertEnable(boolean enable) {
        alertEnable = enable;
    }

    public boolean isShowAlert() {
        return alertEnable;
    }

    public void setCCBModeEnable(boolean enable) {
        ccbModeEnable = enable;
    }

    public boolean isCCBMode() {
        return ccbModeEnable;
    }

    /**
     * The lambda parameters shadow the static fields, so the assignments go through the class name
     * to reach them.
     */
    private void initConfig(ConfigUtils configUtils) {
        configUtils.getConfig((ip, country) -> {
            SuperSDKManager.ip = ip;
            SuperSDKManager.country = country;
            mLogger.showLog(Logger.VERBOSE,ip + "." + country);
        });
    }

    public Bitmap getBitmapToShare() {
        return bitmapToShare;
    }

    public void clearSharedBitmap() {
        bitmapToShare = null;
    }

    /**
     * Public route for changing the language after initialize. Unlike initialize, it only updates
     * GarriMex's language and does not initialize GarriMex again.
     */
    public void setSdkLanguage(@SuperSdkLanguage int language) {
        setLanguage(language);
        mLogger.showLog(Logger.VERBOSE,"call setSdkLanguage : " + language);
    }

    /**
     * The language is persisted, applied to the device locale and passed on to GarriMex, in that
     * order. initialize() calls this before GarriMex's own initialize.
     */
    private void setLanguage(@SuperSdkLanguage int language) {
        sharedPreferencesUtils.setSdkLanguage(language);
        LocaleManager.setDeviceLanguage(mContext, LocaleManager.selectLocale(language));
        getGarriMexManager().updateLanguage(LocaleManager.getGarriMexLanguage(language));
    }

    /**
     * 登入 login
     */
    public void startLogin(Context context, SuperSDKCallback superSDKCallback) {
        mLogger.showLog(Logger.DEBUG,"Call start login method");
        // checkInitArgument has already reported the problem through the callback's onFail, so
        // this branch only logs and returns.
        if (!checkInitArgument(superSDKCallback)) {
            mLogger.showLog(Logger.ERROR,"Parameter error");
            return;
        }
        // Auto-login needs both the stored auto-login flag and a non-empty session; see
        // isAutoLogin.
        if (isAutoLogin()) {
            mLogger.showLog(Logger.VERBOSE,"Is auto login");
            // The callback is stored in both branches before any work starts.
            mSuperSDKCallback = superSDKCallback;
            autoLogin(context, mSuperSDKCallback);
        } else {
            mLogger.showLog(Logger.VERBOSE, "open login view");
            mSuperSDKCallback = superSDKCallback;
            Intent intent = new Intent(context, LoginMainActivity.class);
            // Starting an activity from a Context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK on Android, so this flag lets the method accept any Context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Shows a loading dialog and creates a fresh AutoLoginManager. If Play services are available,
     * it requests auto-login; otherwise it goes straight to the failure path. Every path dismisses
     * the dialog. The failure paths call logout, which casts context to Activity, so context must
     * be an Activity whenever auto-login can fail.
     */
    private void autoLogin(final Context context, final SuperSDKCallback superSDKCallback) {

        final LoadingDialog dialog = DialogUtil.getLoadingDialog(context, LocaleManager.getLocalizedResources(context).getString(R.string.loading));
        dialog.show();
        autoLoginManager = new AutoLoginManager(context);

        if (ICanUtil.isGooglePlayServicesAvailable(superSDKCallback, mContext)) {
            autoLoginManager.autoLogin(new AutoLoginApiManagerListener<LoginResponse>() {
                @Override
                public void onComplete(LoginResponse response) {

                    // The session is saved, then the login event and GarriMex login are recorded,
                    // the dialog is dismissed, and only after that does the game receive
                    // onSuccess.
                    autoLoginManager.setSession(response.getResponseSession());
                    autoLoginManager.setLoginLogEvent();
                    autoLoginManager.setGarriMexLogin();

                    dialog.dismiss();
                    superSDKCallback.onSuccess(autoLoginManager.getSuccessLoginInfo());
                }

                public void onFail(ErrorInfo errorInfo) {

                    // The login screen is started first, then logout clears the provider sign-in,
                    // the stored preferences and the GarriMex user, and only then is the game told
                    // of the failure.
                    autoLoginManager.startLoginMainActivity();
                    logout((Activity) context);

                    dialog.dismiss();
                    // 若失敗則開啟登入頁面
                    superSDKCallback.onFail(errorInfo);
                }

            });
        }else {
            // This branch calls no callback method itself; isGooglePlayServicesAvailable was
            // handed the callback when it was checked.
            autoLoginManager.startLoginMainActivity();
            logout((Activity) context);
            dialog.dismiss();
        }
    }

    /**
     * Each guarded method keeps its own timestamp for its one-second throttle, so only a repeat of
     * the same call is dropped. They start at 0, so the first guarded call passes as long as
     * elapsedRealtime is at least 1000.
     */
    private long mLastSignInTime = 0, mLastPurchaseTime = 0, mLastShareLinkTime = 0, mLastQuestionnaireTime = 0,
            mLastAdInitTime = 0, mLastAdLoadTime = 0, mLastAdShowTime = 0, mLastShareImageTime = 0, mLastUnreadTime = 0;

    /**
     * 單一登入
     *
     * @param type           {@link SingleSignInType}
     * @param activity
     * @param superSDKCallback
     */
    @Deprecated
    public void startSingleSignIn(@SingleSignInType String type, final Activity activity, final SuperSDKCallback superSDKCallback) {
        // 使用 SystemClock.elapsedRealtime() 的方式防止快速點擊
        if (SystemClock.elapsedRealtime() - mLastSignInTime < 1000) {
            // A throttled call returns without calling any callback. Example: the last call was at
            // 4500 ms and this one is at 5000 ms, so 5000 − 4500 = 500 < 1000 and the call is
            // dropped; a call at 5600 ms gives 1100 and passes.
            return;
        }
        // The timestamp is updated before the argument check, so a call that fails validation
        // still starts the one-second window.
        mLastSignInTime = SystemClock.elapsedRealtime();
        if (!checkInitArgument(superSDKCallback)) {
            mLogger.showLog(Logger.ERROR, "Parameter error");
        } else if (isAutoLogin()) {
            mLogger.showLog(Logger.VERBOSE, "Is auto login");
            mSuperSDKCallback = superSDKCallback;
            autoLogin(activity, superSDKCallback);
        } else {
            // The type string comes from SingleSignInType. Auto-login, when active, takes
            // precedence over the requested provider.
            SignIn signIn = mSignInManager.createSignIn(type);
            signIn.signIn(activity, superSDKCallback);
        }
    }

    /**
     *  此方法為重新實作 google,facebook ,line 登入的callback及過程
     * @param requestCode
     * @param resultCode
     * @param data
     * @param context
     * @param superSDKCallback
     */
    public void handleSingleSignIn(int requestCode, int resultCode, Intent data, Context context, SuperSDKCallback superSDKCallback)
    {
        // Request code 1001 goes to the Google handler and 1002 to the Line handler. Every other
        // code, including ones unrelated to sign-in, goes to the Facebook handler, which receives
        // resultCode but neither the context nor the callback.
        if (requestCode == 1001)  // Google login return code
        {
            mSignInManager.handleGoogleSignIn(data,context,superSDKCallback);
        } else if (requestCode == 1002) // Line login return code
        {
            mSignInManager.handleLineSignIn(data,context,superSDKCallback);
        } else                                                  // Facebook login return code
        {
            mSignInManager.handleFacebookSignIn(requestCode,resultCode,data);
        }

    }

    /**
     * 綁定 bindAccount
     *
     * @param context
     * @param superSDKCallback
     */
    public void showGuestBinding(final Context context, SuperSDKCallback superSDKCallback) {
        mLogger.showLog(Logger.DEBUG,"Call bindAccount method");
        // Only the stored type equal to "Guest" opens binding. "Visitors" is a separate constant,
        // so that login type would take the failure branch.
        String loginType = sharedPreferencesUtils.getLoginType();
        if (SingleSignInType.GUEST.equals(loginType)) {
            mLogger.showLog(Logger.VERBOSE,"login type is guest");
            mSuperSDKCallback = superSDKCallback;
            // The intent is built with mContext but started from the caller's context.
            Intent intent = new Intent(mContext, GuestBindingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // Failure code -1, with a localized message chosen through the caller's context.
            superSDKCallback.onFail(new ErrorInfo("-1", LocaleManager.getLocalizedResources(context).getString(R.string.guest_need_bind), context));
            mLogger.showLog(Logger.VERBOSE,"login type is other else");
        }


    }

    /**
     * 購買 startPurchase
     *
     * @param activity
     * @param iabModel
     * @param purchaseCallback
     */

    public void startPurchase(Activity activity, IabModel iabModel, PurchaseCallback purchaseCallback) {
        // 使用 SystemClock.elapsedRealtime() 的方式防止快速點擊
        if (SystemClock.elapsedRealtime() - mLastPurchaseTime < 1000) {
            return;
        }
        mLastPurchaseTime = SystemClock.elapsedRealtime();
        mLogger.showLog(Logger.DEBUG,"Call startPurchase method");
        // The purchase listener is registered before the login checks, so the early failures below
        // report through noticePurchaseCallback to this same listener.
        BillingServices.getInstance().setPurchaseCallbackListener(purchaseCallback);

        String loginType = sharedPreferencesUtils.getLoginType();
        /**
         * 判斷是否有sid來判斷是否已登入
         */
        if (StringUtils.isEmpty(sharedPreferencesUtils.getSid()) || StringUtils.isEmpty(sharedPreferencesUtils.getDecryptAccount())) {
            BillingServices.getInstance().noticePurchaseCallback("-1", LocaleManager.getLocalizedResources(activity).getString(R.string.uninitialization), activity);
        } else if (StringUtils.isEmpty(loginType)) {
            mLogger.showLog(Logger.VERBOSE,"請先登入");
            BillingServices.getInstance().noticePurchaseCallback("-1", LocaleManager.getLocalizedResources(activity).getString(R.string.please_login_first), activity);

        } else if (SingleSignInType.GUEST.equals(loginType)) {
            mLogger.showLog(Logger.VERBOSE,"遊客不可內購");
            BillingServices.getInstance().noticePurchaseCallback("-1", LocaleManager.getLocalizedResources(activity).getString(R.string.guest_not_purchase), activity);
            // A guest is notified through the purchase callback and also shown alert style 1,
            // provided the activity is not finishing.
            showErrorMessage(LocaleManager.getLocalizedResources(activity).getString(R.string.guest_not_purchase),activity,1);
        } else {

            // The model carries the game id from initialize before it is sent on to the payment
            // list request.
            iabModel.setGameId(gameID);
            callPaymentListApi(activity, iabModel);
        }
    }

    public void finishBilling() {
        // Guards against getInstance returning null before finish is called.
        if(BillingServices.getInstance() != null){
            BillingServices.getInstance().finish();
        }
    }

    public void showMemberCenter(final Context context, SuperSDKCallback superSDKCallback) {
        mLogger.showLog(Logger.DEBUG,"Call showMemberCenter method");
        String sid = sharedPreferencesUtils.getSid();
        final String loginType = sharedPreferencesUtils.getLoginType();
        // The callback is stored before the checks, unlike startLogin, so it is replaced even when
        // this call fails.
        mSuperSDKCallback = superSDKCallback;

        // Only the login type is checked here. The sid put on the intent is not validated before
        // MemberCenterActivity starts.
        if (StringUtils.isEmpty(loginType)) {
            superSDKCallback.onFail(new ErrorInfo("-1", LocaleManager.getLocalizedResources(context).getString(R.string.please_login_first), context));
        } else if (SingleSignInType.GUEST.equals(loginType)) {
            superSDKCallback.onFail(new ErrorInfo("-1", LocaleManager.getLocalizedResources(context).getString(R.string.guest_not_use), context));
        } else {
            Intent intent = new Intent(context, MemberCenterActivity.class);
            intent.putExtra(EXTRA_SID, sid);
            // No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity for this start
            // to succeed on Android.
            context.startActivity(intent);
        }
    }

    /**
     * Show Mall list API
     */
    private void callPaymentListApi(final Activity activity, final IabModel iabModel) {
        final LoadingDialog dialog = DialogUtil.getLoadingDialog(activity, LocaleManager.getLocalizedResources(activity).getString(R.string.loading));
        dialog.show();
        String sid = sharedPreferencesUtils.getSid();
        String decryptAccount = sharedPreferencesUtils.getDecryptAccount();
        HashMap<String, String> data = new HashMap<>();
        // Unix time in seconds, as the millisecond value is divided by 1000.
        data.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        data.put("platform", "G");
        data.put("account", decryptAccount);
        data.put("game_id", gameID);
        data.put("network", "w");
        data.put("product_id", iabModel.getProductId());
        data.put("sid", sid);
        data.put("standalone", iabModel.getStandAlone());
        data.put("to_account", decryptAccount);
        data.put("extra", iabModel.getExtra());
        // The verify code is computed from every entry already in the map, so it must be put last;
        // a field added after this line would not be covered by the signature.
        data.put("verify", EncryptionUtils.md5VerifyCode2(data));
        mLogger.showLog(Logger.VERBOSE,"data : " + data.toString());

        new ApiComponent(activity, mLogger).paymentListApi(data, new HttpCallBack() {

            @Override
            public void onSuccess(Object data) {
                dialog.dismiss();
                // 如果有回傳購買列表，則顯示我方購買列表；若無，則直接進行 google 購買
                List<PaymentItem> paymentItemList = ((PaymentResponse) data).getPaymentList();
                // A null list means no in-house payment choices, so Google billing starts directly
                // with the model.
                if (paymentItemList == null) {
                    BillingServices.getInstance().setIabModel(iabModel).setup(activity).startPurchase();
                } else {
                    // Only a standalone value of "0" adds the Google Play entry, at index 0. For
                    // example, the list [A, B] becomes [Google Play, A, B]; any other value leaves
                    // it as [A, B].
                    if (iabModel.getStandAlone().equals("0")) {
                        PaymentItem item = new PaymentItem();
                        item.setPaymentName("Google Play");
                        item.setIabModel(iabModel);
                        // This mutates the list returned by the response, so that list must allow
                        // adds.
                        paymentItemList.add(0, item);
                    }
                    PaymentParcelable paymentParcelable = new PaymentParcelable();
                    paymentParcelable.setPaymentItemList(paymentItemList);
                    Intent intent = new Intent(activity, PaymentListActivity.class);
                    intent.putExtra(EXTRA_PAYMENT, paymentParcelable);
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                dialog.dismiss();
                mLogger.showLog(Logger.ERROR,"Call PaymentList api fail : " + errorMsg);
                ErrorInfo errorInfo = new ErrorInfo(errorCode,errorMsg,activity);
                BillingServices.getInstance().noticePurchaseCallback(errorInfo.getErrorCode(), errorInfo.getErrorMessage(), activity);
            }
        });
    }
    /**
     * 最新訊息 showAnnouncement
     *
     * @param context
     * @param superSDKCallback
     */

    public void showAnnouncement(final Context context, SuperSDKCallback superSDKCallback) {
        // Has no login check and no throttle, and it adds no FLAG_ACTIVITY_NEW_TASK.
        mSuperSDKCallback = superSDKCallback;
        Intent intent = new Intent(context, AnnouncementActivity.class);
        context.startActivity(intent);
    }

    /**
     * 檢測初始化時的參數 checkInitArgument
     *
     * @param superSDKCallback
     */
    private boolean checkInitArgument(SuperSDKCallback superSDKCallback) {


        // gameID is checked before gameKey, so when both are empty only the game-id error (-2) is
        // reported. The ErrorInfo uses mContext, not the caller's context.
        if (StringUtils.isEmpty(gameID)) {
            superSDKCallback.onFail(new ErrorInfo("-2", "GAME ID 參數錯誤", mContext));
            return false;
        }
        if (StringUtils.isEmpty(gameKey)) {
            superSDKCallback.onFail(new ErrorInfo("-2", "GAME KEY 參數錯誤", mContext));
            return false;
        }
        return true;
    }

    /**
     * 登出 logOut
     */
    public void logout(Activity activity) {
        mLogger.showLog(Logger.DEBUG,"callLogOut method");
        // The provider is looked up from the stored login type before the preferences are cleared;
        // clearing first would lose the type. createSignIn may return null, for example when no
        // type is stored, hence the check.
        SignIn signIn = mSignInManager.createSignIn(sharedPreferencesUtils.getLoginType());
        if(signIn != null){
            signIn.logout(activity);
        }
        sharedPreferencesUtils.clear();
        // A new installation ID lookup runs after the stored state is cleared.
        ICanUtil.getFirebaseInstallationID(activity);
        // GarriMex user info is cleared before the GarriMex logout call.
        getGarriMexManager().clearUserInfo();
        getGarriMexManager().logout();
    }

    public boolean isAutoLogin() {
        // Both conditions must hold. A stored auto-login flag with an empty session still leads to
        // the login screen.
        return sharedPreferencesUtils.isAutoLogin() && !sharedPreferencesUtils.getSession().isEmpty();
    }

    public void getProductList(SuperSDKCallback superSDKCallback) {
        // The map holds only the game id, and the verify code is computed over it. There is no
        // login check or throttle here.
        MapComponent mapComponent = new MapComponent();
        mapComponent.setGameId(SuperSDKManager.gameID);
        mapComponent.setVerify(EncryptionUtils.md5VerifyCode2(mapComponent.getMap()));
        new ApiComponent(mContext, mLogger).callProductListApi(mapComponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object data) {
                mLogger.showLog(Logger.VERBOSE,"Call Wecan API Product list success");
                // The response is passed through as a raw List inside Info, without checking its
                // element type.
                List productDetailsList = (List) data;
                superSDKCallback.onSuccess(Info.newBuilder().setData(productDetailsList).build());
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                superSDKCallback.onFail(new ErrorInfo(errorCode, errorMsg, mContext));
                mLogger.showLog(Logger.ERROR,"Call Wecan API Product list fail : " + errorMsg);
            }
        });
    }

    /**
     * 登入
     */
    @Deprecated
    public void startGooglePlayService(final Context context, SuperSDKCallback superSDKCallback) {
        mLogger.showLog(Logger.VERBOSE, "startGooglePlayService method");
        if (!checkInitArgument(superSDKCallback)) return;
        // Unlike startLogin, this checks only the stored flag and not the session.
        if (sharedPreferencesUtils.isAutoLogin()) {
            mLogger.showLog(Logger.VERBOSE, "Is auto login");
            mSuperSDKCallback = superSDKCallback;
            autoLogin(context, superSDKCallback);
        } else {
            mLogger.showLog(Logger.VERBOSE, "start google play login view");
            mSuperSDKCallback = superSDKCallback;
            Intent intent = new Intent(context, GooglePlayServiceActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


    public void sendSidToServer(String account, String sid, final SuperSDKCallback superSDKCallback) {
        // check google gms is available
        if(!ICanUtil.isGooglePlayServicesAvailable(superSDKCallback,mContext)) return;

        MapComponent mapComponent = new MapComponent();
        mapComponent.setGameId(gameID);
        mapComponent.setAccount(account);
        mapComponent.setSid(sid);
        mapComponent.setDeviceId(ICanUtil.firebaseInstallationID);
        // If the config request has not returned yet, ip is omitted from the map, and the verify
        // code covers only the fields that are present.
        if (ip != null) {
            mapComponent.setIp(ip);
        }

        mapComponent.setVerify(EncryptionUtils.md5VerifyCode2(mapComponent.getMap()));
        // The sid and account are stored locally before the request, so they stay saved even if
        // the server call fails.
        sharedPreferencesUtils.setSid(sid);
        sharedPreferencesUtils.setDecryptAccount(account);
        new ApiComponent(mContext, mLogger).callSendServer(mapComponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object data) {
                mLogger.showLog(Logger.INFO, "Send Sid To Server Success");
                superSDKCallback.onSuccess(Info.newBuilder().build());
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                mLogger.showLog(Logger.ERROR,"errorCode = " + errorCode + "errorMsg = " + errorMsg);
                superSDKCallback.onFail(new ErrorInfo(errorCode, errorMsg, mContext));
            }
        });
    }

    public void logEvent(Context context, String eventName, Bundle bundle) {
        mLogger.showLog(Logger.DEBUG,"logEvent method : " + eventName);
        // A new LogEventManager is built for each event.
        new LogEventManager(context).event(eventName, bundle);
    }

    public void debugMode(Context context) {
        Intent intent = new Intent(context, DebugModeActivity.class);
        context.startActivity(intent);
    }

    public void getLoginStatus(Context context, SuperSDKCallback superSDKCallback) {
        // Uses the same stored-sid-and-account test as the first check in startPurchase. On
        // success, Info carries the login type and decrypted account.
        if (StringUtils.isEmpty(sharedPreferencesUtils.getSid()) || StringUtils.isEmpty(sharedPreferencesUtils.getDecryptAccount())) {
            superSDKCallback.onFail(new ErrorInfo("-1", LocaleManager.getLocalizedResources(context).getString(R.string.uninitialization), context));
        } else
        {
            superSDKCallback.onSuccess(Info.newBuilder()
                                           .setCallbackType(sharedPreferencesUtils.getLoginType())
                                           .setDecryptAccount(sharedPreferencesUtils.getDecryptAccount())
                                           .build());
        }
    }

    public void accountVerification(Context context,SuperSDKCallback superSDKCallback)
    {
        // Same gate as showMemberCenter: no stored login type, or the guest type, fails with -1.
        final String loginType = sharedPreferencesUtils.getLoginType();
        if (StringUtils.isEmpty(loginType)) {
            superSDKCallback.onFail(new ErrorInfo("-1", LocaleManager.getLocalizedResources(context).getString(R.string.please_login_first), context));
        } else if (SingleSignInType.GUEST.equals(loginType)) {
            superSDKCallback.onFail(new ErrorInfo("-1", LocaleManager.getLocalizedResources(context).getString(R.string.guest_not_use), context));
        } else {
            MemberVerificationApiManager memberVerificationApiManager = new MemberVerificationApiManager(context);
            // The listener is set before callVerificationStatusApi runs, so the response can reach
            // the game's callback.
            memberVerificationApiManager.setVerificationStatusListener(new MemberVerificationApiManagerListener<ValidationStatusResponse>() {
                @Override
                public void onComplete(ValidationStatusResponse response) {
                    // Mobile and email auth values are read from nested response data and returned
                    // together in one Info.
                    superSDKCallback.onSuccess(Info.newBuilder()
                                                   .setMobileValidation(response.getData().getMobile().getAuth())
                                                   .setEmailValidation(response.getData().getEmail().getAuth())
                                                   .build());
                }

                @Override
                public void onFail(ErrorInfo errorInfo) {
                    superSDKCallback.onFail(errorInfo);
                }
            });
            MapComponent component = new MapComponent();
            component.setGameId(gameID);
            component.setAccount(sharedPreferencesUtils.getDecryptAccount());
            // Verify is computed after the game id and account are set, so both are covered.
            component.setVerify(EncryptionUtils.md5VerifyCode2(component.getMap()));
            memberVerificationApiManager.callVerificationStatusApi(component.getMap());
        }
    }

    private void showErrorMessage(String message, Context context,int status) {
        // Casts context to Activity, and skips the dialog when the activity is finishing. The
        // status value selects the dialog style; startPurchase passes 1. The size is 320 by 207
        // dp.
        if (!((Activity) context).isFinishing()) {

            new CustomAlertDialog.Builder(context)
                    .setCustomAlertDialogStyle(status)
                    .setWidthInDp(320)
                    .setHeightInDp(207)
                    .setMessage(message)
                    .build()
                    .show();
        }
    }
    public void facebookShareLink(Context context, String link, SuperSDKCallback superSDKCallback) {
        // 使用 SystemClock.elapsedRealtime() 的方式防止快速點擊
        if (SystemClock.elapsedRealtime() - mLastShareLinkTime < 1000) {
            return;
        }
        mLastShareLinkTime = SystemClock.elapsedRealtime();

        mSuperSDKCallback = superSDKCallback;

        // The link must be non-empty and match Android's Patterns.WEB_URL; a string containing
        // spaces, for instance, fails and is reported with code -1.
        if (!StringUtils.isEmpty(link) && (Patterns.WEB_URL.matcher(link)).matches()) {
            Intent intent = new Intent(context, FacebookSharing.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url",link);
            context.startActivity(intent);
        } else {
            superSDKCallback.onFail(new ErrorInfo("-1","無效的連結",context));
            mLogger.showLog(Logger.ERROR, "無效的連結");
        }
    }

    public void showQuestionnaire(Context context, String cid, SuperSDKCallback superSDKCallback) {
        // 使用 SystemClock.elapsedRealtime() 的方式防止快速點擊
        if (SystemClock.elapsedRealtime() - mLastQuestionnaireTime < 1000) {
            return;
        }
        mLastQuestionnaireTime = SystemClock.elapsedRealtime();

        mSuperSDKCallback = superSDKCallback;

        // Requires a stored sid and session, not the account that startPurchase checks.
        if (StringUtils.isEmpty(sharedPreferencesUtils.getSid()) || StringUtils.isEmpty(sharedPreferencesUtils.getSession())) {
            superSDKCallback.onFail(new ErrorInfo("-1", LocaleManager.getLocalizedResources(context).getString(R.string.uninitialization), context));
        }
        else{
            Intent intent = new Intent(context, QuestionnaireActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A null cid becomes an empty string, so the extra is always present on the intent.
            if (cid == null) cid = "";
            intent.putExtra("cid", cid);
            context.startActivity(intent);
        }

    }

    /**
     * 廣告相關
     */

    public void initializeAd(List<String> deviceIds, OnInitializationListener listener) {
        // 使用 SystemClock.elapsedRealtime() 的方式防止快速點擊
        if (SystemClock.elapsedRealtime() - mLastAdInitTime < 1000) return;
        mLastAdInitTime = SystemClock.elapsedRealtime();

        // Test device ids are set before initialize runs, on the same AdMobManager singleton.
        AdMobManager.getInstance(mContext).setTestDeviceIds(deviceIds);
        AdMobManager.getInstance(mContext).initialize(listener);
    }

    public void rewardedAdLoad(String adUnitID, OnRewardedAdLoadListener onRewardedAdLoadListener) {
        // 使用 SystemClock.elapsedRealtime() 的方式防止快速點擊
        if (SystemClock.elapsedRealtime() - mLastAdLoadTime < 1000) return;
        mLastAdLoadTime = SystemClock.elapsedRealtime();

        // Loading has no login check; only showing the ad requires a stored sid and session.
        AdMobManager.getInstance(mContext).rewardedAdLoad(adUnitID, onRewardedAdLoadListener);
    }

    public void rewardedAdShow(Activity activity, RewardedAdModel model, OnRewardedAdShowListener onRewardedAdShowListener) {
        // 使用 SystemClock.elapsedRealtime() 的方式防止快速點擊
        if (SystemClock.elapsedRealtime() - mLastAdShowTime < 1000) return;
        mLastAdShowTime = SystemClock.elapsedRealtime();

        // Failure is reported through onAdFailedToShow with a localized message string, not an
        // ErrorInfo.
        if (StringUtils.isEmpty(sharedPreferencesUtils.getSid()) || StringUtils.isEmpty(sharedPreferencesUtils.getSession())) {
            onRewardedAdShowListener.onAdFailedToShow(LocaleManager.getLocalizedResources(mContext).getString(R.string.uninitialization));
            return;
        }else{
            AdMobManager.getInstance(mContext).rewardedAdShow(activity, model, onRewardedAdShowListener);
        }
    }

    public void shareImage(Context context, Bitmap bitmap,SuperSDKCallback superSDKCallback) {
        // 使用 SystemClock.elapsedRealtime() 的方式防止快速點擊
        if (SystemClock.elapsedRealtime() - mLastShareImageTime < 1000) {
            return;
        }
        mLastShareImageTime = SystemClock.elapsedRealtime();
        mSuperSDKCallback = superSDKCallback;

        // A null bitmap fails with -1 and starts nothing.
        if(bitmap == null){
            superSDKCallback.onFail(new ErrorInfo("-1","無效的圖片",context));
            mLogger.showLog(Logger.ERROR, "無效的圖片");
        }else {
            // The bitmap is not put on the intent. It stays in bitmapToShare, readable through
            // getBitmapToShare, until clearSharedBitmap is called.
            bitmapToShare = bitmap;
            Intent intent = new Intent(context, ImageSharing.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


    public void getUnreadMessage(Context context, SuperSDKCallback callback) {
        // 使用 SystemClock.elapsedRealtime() 的方式防止快速點擊
        if (SystemClock.elapsedRealtime() - mLastUnreadTime < 1000) {
            return;
        }
        mLastUnreadTime = SystemClock.elapsedRealtime();
        if (StringUtils.isEmpty(sharedPreferencesUtils.getSid()) || StringUtils.isEmpty(sharedPreferencesUtils.getSession())) {
            callback.onFail(new ErrorInfo("-1", LocaleManager.getLocalizedResources(context).getString(R.string.uninitialization), context));
        }else {
            // The listener is registered before the fetch so that it is in place when the count is
            // delivered.
            getGarriMexManager().setSDKAIHelpUnreadMessageCountListener(callback);
            getGarriMexManager().fetchUnreadMessageCount();
        }
    }


    /**
     * Choose one listed type from {@link SuperSdkLanguage}
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SuperSdkLanguage {
        /**
         * Values are TW 0, EN 1, JP 2. With SOURCE retention the annotation is only a compile-time
         * hint, so any int still reaches LocaleManager at runtime.
         */
        int TW = 0, JP = 2, EN = 1;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Orientation {
        /**
         * Each value is the matching ActivityInfo constant. NONE (unspecified) is the default held
         * in screenOrientation.
         */
        int PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                NONE = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * Choose one listed type from {@link SingleSignInType}
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SingleSignInType {
        /**
         * These strings are compared against the login type stored in preferences. The guest
         * checks in this class match only GUEST ("Guest").
         */
        String FACEBOOK = "Facebook";
        String GOOGLE = "Google";
        String VISITORS = "Visitors";
        String LINE = "Line";
        String GUEST = "Guest";
        String ICAN = "ICan";
    }


}
