package com.fenranix.auth.utils;

import android.content.Context;

import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.installations.FirebaseInstallations;

public class ICanUtil {

    /**
     * This device's installation id, sent as device id / uuid. Filled by getFirebaseInstallationID;
     * "" until then.
     */
    public static String firebaseInstallationID = "";

    private ICanUtil() {
    }

    /**
     * Fetches this device's Firebase installation id into firebaseInstallationID (asynchronously).
     */
    public static void getFirebaseInstallationID(Context context) {
        // Asynchronous: code that reads firebaseInstallationID right after this call may still see
        // "".
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> {
            // A failed task leaves the previous value in place, and nothing retries.
            if (task.isSuccessful()) {
                firebaseInstallationID = task.getResult();
            }
        });
    }

    /**
     * Returns true when Google Play services are available (go on).
     * Otherwise the callback gets onFail with the services' status code and message, and false
     * is returned.
     */
    public static boolean isGooglePlayServicesAvailable(SuperSDKCallback superSDKCallback, Context context) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(context);
        // Any status other than SUCCESS counts as unavailable, including states the user could
        // resolve by updating Play services.
        if (result == ConnectionResult.SUCCESS) {
            return true;
        }
        // With a null callback the method still returns false, but nobody is told why.
        if (superSDKCallback != null) {
            superSDKCallback.onFail(new ErrorInfo(String.valueOf(result), availability.getErrorString(result), context));
        }
        return false;
    }

    /**
     * A string setting looked up by its resource name (e.g. "client_id"); "" when there is none.
     */
    public static String getStringFromXml(Context context, String resName) {
        int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        // getIdentifier returns 0 for an unknown name. That maps to "" instead of throwing
        // Resources.NotFoundException.
        return id == 0 ? "" : context.getString(id);
    }
}
