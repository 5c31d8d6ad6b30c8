package com.fenranix.auth.garriMex;

import android.content.Context;
import android.text.TextUtils;

import com.fenranix.auth.Logger;
import com.fenranix.auth.listener.GarriMexUnreadMessageCountListener;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;

import net.garrimex.config.GarriMexContext;
import net.garrimex.config.LoginConfig;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.http.crypto.TeaCipher;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.logic.auth.AuthTokenHelper;
import net.garrimex.session.ApiEndpoints;
import net.garrimex.session.AppConfig;
import net.garrimex.session.UserSession;
import net.garrimex.utils.GarriMexLog;
import net.garrimex.utils.ResResolver;

import org.json.JSONObject;

/**
 * The bridge from the SDK to the GarriMex help desk (net.garrimex). Its settings (URLs, app id and
 * key, cipher key) are the string resources of settings_garrimex.xml, read by name.
 */
public class GarriMexManager {

    private final Context context;
    private final Logger logger;
    private String language = "";
    private SuperSDKCallback unreadMessageCountCallback;

    public GarriMexManager(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
        // Set before anything else of net.garrimex runs, since the later calls here read their
        // settings from resources.
        GarriMexContext.getInstance().setContext(context);
        ApiEndpoints.load();
    }

    /**
     * Loads the app's help-desk credentials and starts the cipher and the log. Call on the main
     * thread: the auth token's retry handler is made here.
     */
    public void initialize(String language) {
        // The credentials and cipher key are set before prepare and before any login that uses
        // them.
        AppConfig.appId = ResResolver.getString("garrimex_app_id");
        AppConfig.appKey = ResResolver.getString("garrimex_app_key");
        TeaCipher.getInstance().setKey(ResResolver.getString("garrimex_cipher_key"));
        // Anything but "true" in any letter case, including a missing value, turns the debug log
        // off.
        GarriMexLog.initLog(Boolean.parseBoolean(ResResolver.getString("garrimex_debug_log")));
        // Must run on the main thread, since the retry handler is made here.
        AuthTokenHelper.getInstance().prepare();
        // Sets the language too, so no separate updateLanguage is needed after initialize.
        updateLanguage(language);
        logger.showLog(Logger.INFO, "GarriMex initialized, language " + language);
    }

    /**
     * Only keeps the language (sent with the help-desk requests), so it works before initialize.
     */
    public void updateLanguage(String language) {
        this.language = language;
    }

    public void login(LoginConfig config) {
        // LoginConfig's default id is UserSession's key, already built: building it again would
        // encode and prefix it a second time
        if (TextUtils.equals(config.getUserId(), UserSession.userIdentity)) {
            // Only the auth flag changes; the stored identity is kept as it is.
            UserSession.enterpriseAuth = config.isEnterpriseAuth();
        } else {
            UserSession.updateUserIdentity(config.getUserId(), config.isEnterpriseAuth());
        }
        // The token login uses the identity set just above.
        AuthTokenHelper.getInstance().login();
    }

    public void clearUserInfo() {
        // Clears the stored help-desk user only; ending the token is logout's job.
        UserSession.resetUserData();
    }

    public void logout() {
        AuthTokenHelper.getInstance().logout();
    }

    public void setSDKAIHelpUnreadMessageCountListener(SuperSDKCallback callback) {
        unreadMessageCountCallback = callback;
    }

    /**
     * Asks the help desk how many messages the logged-in user has not read; the count goes to the
     * callback set with setSDKAIHelpUnreadMessageCountListener.
     */
    public void fetchUnreadMessageCount() {
        // Read once, so a callback replaced mid-request still gets this answer. With no callback
        // set, no request is made.
        final SuperSDKCallback callback = unreadMessageCountCallback;
        if (callback == null) return;
        final GarriMexUnreadMessageCountListener listener = new GarriMexUnreadMessageCountListener() {
            @Override
            public void onComplete(int number) {
                callback.onSuccess(Info.newBuilder().setUnreadMessageCount(number).build());
            }
        };
        JSONObject params = JsonHelper.getJsonObject();
        // Uses the identity set by login; before any login it is whatever UserSession holds.
        JsonHelper.put(params, "userId", UserSession.userIdentity);
        JsonHelper.put(params, "language", language);
        GarriMexRequest.getInstance().requestPostByJson(ApiEndpoints.UNREAD_MESSAGE_COUNT, params,
                new ReqCallback<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        // A reply without a count reports 0 unread.
                        listener.onComplete(JsonHelper.getJsonObject(result).optInt("count", 0));
                    }

                    @Override
                    public void onFailure(String response, int code, String errorMsg) {
                        logger.showLog(Logger.ERROR, "GarriMex unread count failed: " + code + " " + errorMsg);
                        // The numeric failure code is passed on as the error code in text form.
                        callback.onFail(new ErrorInfo(String.valueOf(code), errorMsg, context));
                    }
                });
    }
}
