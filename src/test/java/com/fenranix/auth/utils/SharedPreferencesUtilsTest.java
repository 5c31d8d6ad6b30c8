/*
 * Checks that SharedPreferencesUtils instances built from the application and from an activity
 * read and write one shared store. It also checks that unset text values read as empty strings,
 * and which values clear removes.
 */
package com.fenranix.auth.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilsTest {

    @Test
    public void oneFileNeverNullAndLogoutClearsTheLogin() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(app);
        // A fresh store answers "" for the unset session and login type, not null.
        assertEquals("", prefs.getSession());
        assertEquals("", prefs.getLoginType());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferencesUtils fromActivity = new SharedPreferencesUtils(activity);
        fromActivity.setSid("sid1");
        fromActivity.setDecryptAccount("100001");
        fromActivity.setSession("s1");
        fromActivity.setLoginType("Guest");
        fromActivity.setIsAutoLogin(true);
        fromActivity.setGuestFirst("complete");
        fromActivity.setLastLoginAccount("100001");
        fromActivity.setSdkLanguage(2);
        // Written through the activity's instance and read through the application's, so both
        // reach the same file.
        assertEquals("s1", prefs.getSession());
        assertTrue(prefs.isAutoLogin());

        // clear drops the login state (sid, account, session, login type and auto-login) but keeps
        // the guest-first flag, the last login account and the SDK language.
        prefs.clear();
        assertEquals("", prefs.getSid());
        assertEquals("", prefs.getDecryptAccount());
        assertEquals("", prefs.getSession());
        assertEquals("", prefs.getLoginType());
        assertFalse(prefs.isAutoLogin());
        assertEquals("complete", prefs.getGuestFirst());
        assertEquals("100001", prefs.getLastLoginAccount());
        assertEquals(2, prefs.getSdkLanguage());
    }
}
