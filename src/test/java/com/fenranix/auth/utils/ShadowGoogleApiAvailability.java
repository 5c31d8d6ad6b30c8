package com.fenranix.auth.utils;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Test-side answer of Google Play services, which a Robolectric device does not have: "available"
 * unless a test sets another ConnectionResult code. Registered for every com.fenranix.auth test by
 * src/test/resources/com/fenranix/auth/robolectric.properties; other tests add
 * {@code @Config(shadows = ShadowGoogleApiAvailability.class)}.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    /**
     * Static, so a code set by one test applies to every GoogleApiAvailability instance.
     */
    private static int availability = ConnectionResult.SUCCESS;

    public static void setAvailability(int connectionResult) {
        availability = connectionResult;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return availability;
    }

    /**
     * Both overloads are shadowed, so the minimum APK version never changes the answer.
     */
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return availability;
    }

    @Resetter
    public static void reset() {
        // Run by Robolectric between tests and by ICanUtilTest's tearDown.
        availability = ConnectionResult.SUCCESS;
    }
}
