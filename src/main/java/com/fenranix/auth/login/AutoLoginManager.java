/*
 * Restores a login from the session saved in shared preferences. It signs a request with that
 * session, the device and game ids and an optional IP, then sends it through AutoLoginApiManager.
 * After success, the caller uses the other methods to log analytics events, log in to GarriMex and
 * build the Info reply, all from values already saved in preferences. The two helpers are created
 * once in the constructor and reused by every call.
 */
package com.fenranix.auth.login;

import android.content.Context;
import android.content.Intent;

import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.activity.LoginMainActivity;
import com.fenranix.auth.api.manager.AutoLoginApiManager;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.event.LogEventManager;
import com.fenranix.auth.listener.AutoLoginApiManagerListener;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.ICanUtil;
import com.fenranix.auth.utils.MapComponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;

import net.garrimex.config.LoginConfig;

public class AutoLoginManager {

    private final Context context;
    private final SharedPreferencesUtils sharedPreferencesUtils;
    private final AutoLoginApiManager autoLoginApiManager;

    public AutoLoginManager(Context context) {
        this.context = context;
        this.sharedPreferencesUtils = new SharedPreferencesUtils(context);
        this.autoLoginApiManager = new AutoLoginApiManager(context);
    }

    /**
     * Fields are set first and the verify code last, because md5VerifyCode2 is computed from
     * getMap() as filled so far; a field set after it would not be covered. The IP is added only
     * when SuperSDKManager.ip is non-null, so otherwise the map has no IP entry.
     */
    private MapComponent getAutoLoginMapComponent() {
        MapComponent mapComponent = new MapComponent();
        mapComponent.setSession(sharedPreferencesUtils.getSession());
        mapComponent.setDeviceId(ICanUtil.firebaseInstallationID);
        mapComponent.setGameId(SuperSDKManager.gameID);
        if (SuperSDKManager.ip != null) {
            mapComponent.setIp(SuperSDKManager.ip);
        }
        mapComponent.setVerify(EncryptionUtils.md5VerifyCode2(mapComponent.getMap()));
        return mapComponent;
    }

    /**
     * The listener is set before the call so that the response has a receiver when it arrives.
     */
    public void autoLogin(AutoLoginApiManagerListener<LoginResponse> autoLoginApiManagerListener) {
        autoLoginApiManager.setAutoLoginApiManagerListener(autoLoginApiManagerListener);
        autoLoginApiManager.callAutoLoginApi(getAutoLoginMapComponent());
    }

    public void setSession(String session) {
        sharedPreferencesUtils.setSession(session);
    }

    /**
     * Both events use values that the sign-in flows saved in preferences, so they describe the
     * account of the most recent stored login.
     */
    public void setLoginLogEvent() {
        LogEventManager logEventManager = new LogEventManager(context);
        logEventManager.logUserId(sharedPreferencesUtils.getDecryptAccount());
        logEventManager.loginEvent(sharedPreferencesUtils.getLoginType());
    }

    public void setGarriMexLogin() {
        SuperSDKManager.instance(context).getGarriMexManager().login(getLoginConfig(sharedPreferencesUtils.getDecryptAccount()));
    }

    private LoginConfig getLoginConfig(String userId) {
        return new LoginConfig.Builder()
                .setUserId(userId)
                .build();
    }

    public Info getSuccessLoginInfo() {
        // The account is the decrypted account; debugWhitelist carries it too, as in the answer of
        // every other login.
        return Info.newBuilder()
                .setCallbackType(sharedPreferencesUtils.getLoginType())
                .setSession(sharedPreferencesUtils.getSession())
                .setDecryptAccount(sharedPreferencesUtils.getDecryptAccount())
                .setDebugWhitelist(sharedPreferencesUtils.getDecryptAccount())
                .build();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start the activity even when context is not an Activity,
     * such as an application context.
     */
    public void startLoginMainActivity() {
        Intent intent = new Intent(context, LoginMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
