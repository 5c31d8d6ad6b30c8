/*
 * Every setter writes one key through apply(), which updates the in-memory values at once and
 * writes to disk in the background, so a getter called right after a setter already sees the new
 * value. Every instance opens the same named file, so separately built instances share all values.
 * Some keys have only a setter here and are never read back through this class.
 */
package com.fenranix.auth.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored state, in one preferences file whatever Context it is built with. String
 * getters never return null ("" when unset). clear() (logout) wipes the login: sid, account,
 * session, login type, auto-login, the provider ids and tokens, game account, password, sign-in
 * type and uuid; the guest-first flag, the last login account and the SDK language stay.
 */
public class SharedPreferencesUtils {

    /**
     * Renaming the file would leave every stored value behind in the old file.
     */
    private static final String PREFS_NAME = "fenranix_auth_sdk";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_SID = "sid";
    private static final String KEY_SESSION = "session";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_GUEST_FIRST = "guest_first";
    private static final String KEY_LAST_LOGIN_ACCOUNT = "last_login_account";
    private static final String KEY_FACEBOOK_ID = "facebook_id";
    private static final String KEY_FACEBOOK_TOKEN = "facebook_token";
    private static final String KEY_GOOGLE_ID = "google_id";
    private static final String KEY_GOOGLE_TOKEN = "google_token";
    private static final String KEY_LINE_ID = "line_id";
    private static final String KEY_LINE_TOKEN = "line_token";
    private static final String KEY_GAME_ACCOUNT = "game_account";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_SIGN_IN_TYPE = "sign_in_type";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_IS_AUTO_LOGIN = "is_auto_login";
    private static final String KEY_SDK_LANGUAGE = "sdk_language";

    private final SharedPreferences preferences;

    public SharedPreferencesUtils(Context context) {
        // Falls back to the given context when it has no application context; either way, the same
        // name and mode open the same per-package file.
        Context appContext = context.getApplicationContext();
        preferences = (appContext != null ? appContext : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setDecryptAccount(String value) {
        preferences.edit().putString(KEY_ACCOUNT, value).apply();
    }

    public String getDecryptAccount() {
        return preferences.getString(KEY_ACCOUNT, "");
    }

    public void setSid(String value) {
        preferences.edit().putString(KEY_SID, value).apply();
    }

    public String getSid() {
        return preferences.getString(KEY_SID, "");
    }

    public void setSession(String value) {
        preferences.edit().putString(KEY_SESSION, value).apply();
    }

    public String getSession() {
        return preferences.getString(KEY_SESSION, "");
    }

    public void setLoginType(String value) {
        preferences.edit().putString(KEY_LOGIN_TYPE, value).apply();
    }

    public String getLoginType() {
        return preferences.getString(KEY_LOGIN_TYPE, "");
    }

    /**
     * Stored as a String, not a boolean.
     */
    public void setGuestFirst(String value) {
        preferences.edit().putString(KEY_GUEST_FIRST, value).apply();
    }

    public String getGuestFirst() {
        return preferences.getString(KEY_GUEST_FIRST, "");
    }

    public void setLastLoginAccount(String value) {
        preferences.edit().putString(KEY_LAST_LOGIN_ACCOUNT, value).apply();
    }

    public String getLastLoginAccount() {
        return preferences.getString(KEY_LAST_LOGIN_ACCOUNT, "");
    }

    public void setFacebookId(String value) {
        preferences.edit().putString(KEY_FACEBOOK_ID, value).apply();
    }

    public void setFacebookToken(String value) {
        preferences.edit().putString(KEY_FACEBOOK_TOKEN, value).apply();
    }

    public void setGoogleId(String value) {
        preferences.edit().putString(KEY_GOOGLE_ID, value).apply();
    }

    public void setGoogleToken(String value) {
        preferences.edit().putString(KEY_GOOGLE_TOKEN, value).apply();
    }

    public void setLineId(String value) {
        preferences.edit().putString(KEY_LINE_ID, value).apply();
    }

    public void setLineToken(String value) {
        preferences.edit().putString(KEY_LINE_TOKEN, value).apply();
    }

    public void setGameAccount(String value) {
        preferences.edit().putString(KEY_GAME_ACCOUNT, value).apply();
    }

    public void setPassword(String value) {
        preferences.edit().putString(KEY_PASSWORD, value).apply();
    }

    public void setSignInType(String value) {
        preferences.edit().putString(KEY_SIGN_IN_TYPE, value).apply();
    }

    public void setUuid(String value) {
        preferences.edit().putString(KEY_UUID, value).apply();
    }

    public void setIsAutoLogin(boolean value) {
        preferences.edit().putBoolean(KEY_IS_AUTO_LOGIN, value).apply();
    }

    /**
     * False when never set, and again after clear().
     */
    public boolean isAutoLogin() {
        return preferences.getBoolean(KEY_IS_AUTO_LOGIN, false);
    }

    public void setSdkLanguage(int language) {
        // LocaleManager maps any stored value of 0 or more through selectLocale, so a value such
        // as 5 ends in Locale.getDefault().
        preferences.edit().putInt(KEY_SDK_LANGUAGE, language).apply();
    }

    /**
     * The stored SDK language, -1 when none was set.
     */
    public int getSdkLanguage() {
        // LocaleManager.getLocale treats any value below LANGUAGE_TW (0), including this -1, as
        // unset and falls back to the context's locale.
        return preferences.getInt(KEY_SDK_LANGUAGE, -1);
    }

    public void clear() {
        // All removals go through one editor, so they take effect together in memory; a key added
        // to this class is only wiped at logout if it is also listed here.
        preferences.edit()
                .remove(KEY_ACCOUNT)
                .remove(KEY_SID)
                .remove(KEY_SESSION)
                .remove(KEY_LOGIN_TYPE)
                .remove(KEY_FACEBOOK_ID)
                .remove(KEY_FACEBOOK_TOKEN)
                .remove(KEY_GOOGLE_ID)
                .remove(KEY_GOOGLE_TOKEN)
                .remove(KEY_LINE_ID)
                .remove(KEY_LINE_TOKEN)
                .remove(KEY_GAME_ACCOUNT)
                .remove(KEY_PASSWORD)
                .remove(KEY_SIGN_IN_TYPE)
                .remove(KEY_UUID)
                .remove(KEY_IS_AUTO_LOGIN)
                .apply();
    }
}
