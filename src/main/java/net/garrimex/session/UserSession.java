/*
 * Process-wide static session state with helpers that turn a raw user id into the stored identity
 * key. A valid id is trimmed and percent-escaped, and it is prefixed with the device id and "|"
 * when AppConfig.prefixDeviceId is set. Setting a new identity flags AppConfig.userIdentityChanged
 * when the resulting key differs from the previous one. initDeviceIdentity falls back to the bare
 * device id and resets the per-user fields.
 */
package net.garrimex.session;

import android.content.Context;
import android.text.TextUtils;

import net.garrimex.config.GarriMexContext;
import net.garrimex.utils.DeviceUuidFactory;

public class UserSession {

    public static String userIdentity = "";
    public static String sessionId = "";
    public static String userType = "";
    public static String pendingTag = "";
    public static String channelId = "";
    public static String customMetadata = "{\"elva-custom-metadata\":{}}";
    public static String extraInfo = "";
    public static int sessionVersion = 0;
    public static String pendingToken = "";

    public static boolean enterpriseAuth = false;

    public static void updateUserIdentity(String userIdentity, boolean enterpriseAuth) {
        String preUserId = UserSession.userIdentity;
        // An invalid id leaves userIdentity unchanged, because buildUserKey then returns the
        // current value.
        UserSession.userIdentity = buildUserKey(userIdentity);
        UserSession.enterpriseAuth = enterpriseAuth;

        // The raw id is rebuilt into a key and compared with the previous key, not with the raw
        // id.
        if (hasIdentityChanged(preUserId, userIdentity)) AppConfig.userIdentityChanged = true;
    }

    public static String buildUserKey(String id) {
        // Invalid ids do not produce an error. They resolve to whatever identity is currently
        // stored.
        if (!isValidId(id)) return UserSession.userIdentity;

        String encodedId = encodeIdentity(id);
        if (AppConfig.prefixDeviceId) {
            Context context = GarriMexContext.getInstance().getContext();
            String deviceId = DeviceUuidFactory.id(context);
            // With device id "d1" and user id "u 1", the key is "d1|u%201".
            return String.format("%s|%s", deviceId, encodedId);
        }
        return encodedId;
    }

    public static boolean isValidId(String id) {
        // Rejects null, "", "0" and "-1". Whitespace-only ids pass this check.
        return !TextUtils.isEmpty(id) && !"0".equals(id) && !"-1".equals(id);
    }

    public static void initDeviceIdentity(Context context) {
        UserSession.userIdentity = DeviceUuidFactory.id(context);
        UserSession.sessionId = "";
        resetUserData();
    }

    public static void resetUserData() {
        // These reset values differ from the static initial values, for example userType
        // "anonymous" here against "" at class load.
        userType = "anonymous";
        channelId = "-1";
        customMetadata = "{\"elva-custom-metadata\":{}}";
        pendingTag = "";
        extraInfo = "";
        sessionVersion = 0;
        pendingToken = "";
    }

    public static boolean hasIdentityChanged(String oldId, String newId) {
        String newUserId = buildUserKey(newId);
        return !TextUtils.equals(oldId, newUserId);
    }

    /**
     * Escaping "|" keeps a user id from introducing an extra separator into the "deviceId|id"
     * form. For example, " a b|c " becomes "a%20b%7Cc".
     */
    private static String encodeIdentity(String id) {
        return id.trim()
                .replace("/", "%2F")
                .replace("+", "%2B")
                .replace("#", "%23")
                .replace(" ", "%20")
                .replace("|", "%7C");
    }
}
