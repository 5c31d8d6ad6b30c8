/*
 * Obtains and caches the user's auth token. login reuses a cached, unexpired token, or else
 * fetches one from the auth endpoint; in enterprise mode it first dispatches ENTERPRISE_AUTH, and
 * onAuthReady supplies the enterprise token for that fetch. A successful fetch stores the token
 * and its expiry in SpUtil under user- and mode-specific keys, sets UserSession.sessionId and
 * reports code 1. Failures are passed to the retry handler, whose onRetry and onRetryComplete
 * callbacks refetch or report code -2. The shared RefreshTokenHandler is started on login, stopped
 * on logout, and re-enters login through onRefreshToken.
 */
package net.garrimex.data.logic.auth;

import android.text.TextUtils;
import android.util.Log;

import net.garrimex.core.net.http.retry.BaseRequestHelper;
import net.garrimex.core.net.http.retry.RetryHandler;
import net.garrimex.core.net.http.crypto.CryptoUtils;
import net.garrimex.core.net.http.sign.ServerClock;
import net.garrimex.session.ApiEndpoints;
import net.garrimex.session.AppConfig;
import net.garrimex.session.UserSession;
import net.garrimex.config.GarriMexContext;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.core.util.crash.logger.GarriMexCrashLogger;
import net.garrimex.data.event.AuthTokenReadyEvent;
import net.garrimex.event.Dispatcher;
import net.garrimex.event.EventType;
import net.garrimex.utils.DeviceUuidFactory;
import net.garrimex.utils.SpUtil;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * An auth manager that handles user login related requests.
 */
public class AuthTokenHelper extends BaseRequestHelper implements RefreshTokenHandler.IOnRefreshTokenListener {

    private static AuthTokenHelper sInstance;
    private final RetryHandler retryHandler;
    private final RefreshTokenHandler refreshTokenHandler;
    /**
     * Holds the most recent auth call so that a new fetch or a logout can cancel it, leaving at
     * most one in flight.
     */
    private Call lastRequest;
    /**
     * When true, the next login result is also dispatched as USER_LOGIN, after which the flag is
     * cleared.
     */
    public boolean requireCallback;

    private AuthTokenHelper() {
        retryHandler = new RetryHandler(this, 10);
        refreshTokenHandler = RefreshTokenHandler.getInstance();
        // Registering this instance as the listener routes refresh events to onRefreshToken.
        refreshTokenHandler.setOnTokenRefreshHandler(this);
    }

    private static String getCachedToken() {
        return SpUtil.getInstance().getString(spk("sp_token"));
    }

    private static String getDeviceKey() {
        String concat = String.format("deviceId=%s&appId=%s",
                DeviceUuidFactory.id(GarriMexContext.getInstance().getContext()),
                AppConfig.appId);
        return CryptoUtils.md5Hex(CryptoUtils.base64Encode(CryptoUtils.encrypt(concat.getBytes())));
    }

    public static AuthTokenHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AuthTokenHelper();
        }
        return sInstance;
    }

    private static JSONObject getRequestParams(String enterpriseToken) {
        JSONObject jsonObject = JsonHelper.getJsonObject();
        JsonHelper.put(jsonObject, "appId", AppConfig.appId);
        JsonHelper.put(jsonObject, "deviceKey", getDeviceKey());
        JsonHelper.put(jsonObject, "userId", UserSession.userIdentity);
        JsonHelper.put(jsonObject, "serverToken", enterpriseToken);
        return jsonObject;
    }

    /**
     * @return true if now use (need to use) enterprise API key for auth
     */
    private static boolean isEnterpriseAuth() {
        return UserSession.enterpriseAuth
                && Dispatcher.getInstance().hasListener(EventType.ENTERPRISE_AUTH);
    }

    public static boolean isTokenAvailable() {
        long expireAt = SpUtil.getInstance().getLong(spk("sp_expire_at"), 0L);
        // A missing expiry reads as 0, so the token counts as unavailable. The stored expiresAt is
        // compared directly with ServerClock.currentTime(), so both must use the same units.
        return !TextUtils.isEmpty(getCachedToken())
                && ServerClock.currentTime() < expireAt;
    }

    private void onLoginResultCallback(int code, String msg) {
        if (code == 1) {
            EventBus.getDefault().post(new AuthTokenReadyEvent());
        }
        // If no USER_LOGIN listener is registered, the flag stays set, and a later result is
        // delivered once a listener exists.
        if (requireCallback &&
                Dispatcher.getInstance().hasListener(EventType.USER_LOGIN)) {
            Dispatcher.getInstance().dispatch(EventType.USER_LOGIN, code, msg);
            requireCallback = false;
        }
    }

    public void prepare() {

    }

    private static String spk(String key) {
        // For key "sp_token" and user "42", this gives "auth_sp_token_42" in enterprise mode and
        // "garrimex_sp_token_42" otherwise. Switching either the user or the mode therefore reads
        // a separate cache entry.
        return String.format("%s_%s_%s",
                isEnterpriseAuth() ? "auth" : "garrimex",
                key,
                UserSession.userIdentity);
    }

    public void fetchToken() {
        // On enterprise API request present
        if (isEnterpriseAuth()) {
            fetchTokenFromEnterprise();
        } else {
            fetchTokenFromServer("");
        }
    }

    public void fetchTokenFromEnterprise() {
        Dispatcher.getInstance().dispatch(EventType.ENTERPRISE_AUTH);
    }

    public void fetchTokenFromServer(String enterpriseToken) {
        if (lastRequest != null)
            lastRequest.cancel();
        // The enterprise token is sent as serverToken; the non-enterprise path passes an empty
        // string.
        lastRequest = GarriMexRequest.getInstance().requestPostByJson(
                ApiEndpoints.AUTH_TOKEN, getRequestParams(enterpriseToken),
                new ReqCallback<String>() {
                    @Override
                    public void onReqSuccess(String s) {
                        retryHandler.resetRetry();
                        JSONObject data = JsonHelper.getJsonObject(s);
                        String token = JsonHelper.optString(data, "userToken");
                        // A missing expiresAt stores 0, which makes isTokenAvailable report false
                        // on the next login.
                        long expireAt = data.optLong("expiresAt", 0L);
                        SpUtil.getInstance().put(spk("sp_token"), token);
                        SpUtil.getInstance().put(spk("sp_expire_at"), expireAt);
                        UserSession.sessionId = token;
                        onLoginResultCallback(1, "Success");
                    }

                    @Override
                    public void onFailure(String response, int code, String errorMsg) {
                        retryHandler.retryOnError(code, errorMsg);
                        // the enterprise token is left out of the crash report
                        JSONObject loggedParams = getRequestParams(enterpriseToken);
                        loggedParams.remove("serverToken");
                        GarriMexCrashLogger.warn(errorMsg,
                                new UnknownError(loggedParams.toString()));
                    }
                });
    }

    public void login() {
        // The refresh handler is started on every call, including calls made from onRefreshToken.
        refreshTokenHandler.start();
        // A valid cached token skips the network and reports success at once, so a refresh fetches
        // only when the cached entry is missing or expired.
        if (isTokenAvailable()) {
            UserSession.sessionId = getCachedToken();
            onLoginResultCallback(1, "Success");
        } else {
            fetchToken();
        }
    }

    public void logout() {
        if (lastRequest != null) {
            lastRequest.cancel();
        }
        retryHandler.resetRetry();
        UserSession.initDeviceIdentity(GarriMexContext.getInstance().getContext());
        refreshTokenHandler.stop();
    }

    /**
     * On enterprise auth ready to retrieve GarriMex auth token
     */
    public void onAuthReady(String enterpriseToken) {
        // An empty enterprise token is only logged; the request still goes out with it as
        // serverToken.
        if (TextUtils.isEmpty(enterpriseToken)) {
            Log.e("GarriMex", "Enterprise token is empty, generating auth token on our own.");
        }
        fetchTokenFromServer(enterpriseToken);
    }

    // IOnRefreshTokenListener
    @Override
    public void onRefreshToken() {
        login();
    }

    @Override
    public void onRetry() {
        // Re-enters fetchToken, so a retry in enterprise mode asks the enterprise listener again
        // instead of reusing the previous enterprise token.
        fetchToken();
    }

    @Override
    public void onRetryComplete(int code, String message) {
        GarriMexCrashLogger.warn("auth-token retry complete", new UnknownError(message));
        // Code -2 skips the AuthTokenReadyEvent and reaches USER_LOGIN only if requireCallback is
        // set.
        onLoginResultCallback(-2, message);
    }

    public void setRequireCallback(boolean requireCallback) {
        this.requireCallback = requireCallback;
    }
}
