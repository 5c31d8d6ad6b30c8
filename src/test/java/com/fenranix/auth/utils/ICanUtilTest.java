/*
 * Tests two ICanUtil helpers on a Robolectric app. One is the Play services check, which returns
 * false and reports through the callback's onFail when the service is missing. The other looks up
 * a string resource by its name.
 */
package com.fenranix.auth.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.google.android.gms.common.ConnectionResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ICanUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set only by onFail; null means no failure was reported.
     */
    private ErrorInfo failure;

    private final SuperSDKCallback callback = new SuperSDKCallback() {
        @Override
        public void onSuccess(Info info) {
        }

        @Override
        public void onFail(ErrorInfo errorInfo) {
            failure = errorInfo;
        }
    };

    @After
    public void tearDown() {
        // The availability lives in a static field of the shadow, so resetting it keeps
        // SERVICE_MISSING from leaking into the next test.
        ShadowGoogleApiAvailability.reset();
    }

    @Test
    public void playServicesCheckIsTrueWhenAvailable() {
        assertTrue(ICanUtil.isGooglePlayServicesAvailable(callback, context));
        assertNull(failure);

        ShadowGoogleApiAvailability.setAvailability(ConnectionResult.SERVICE_MISSING);
        assertFalse(ICanUtil.isGooglePlayServicesAvailable(callback, context));
        // On failure the error code is the ConnectionResult number as a string, and the message is
        // the constant's name.
        assertEquals(String.valueOf(ConnectionResult.SERVICE_MISSING), failure.getErrorCode());
        assertEquals("SERVICE_MISSING", failure.getErrorMessage());
    }

    @Test
    public void settingsByName() {
        assertEquals("0000000000", ICanUtil.getStringFromXml(context, "line_channel_id"));
        // An unknown name yields an empty string rather than an exception.
        assertEquals("", ICanUtil.getStringFromXml(context, "no_such_setting"));
    }
}
