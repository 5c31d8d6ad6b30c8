/*
 * Runs NativeBootstrap on a Robolectric app, where the native library libunisec cannot be loaded,
 * and checks how far it gets. With the app's own APK it leaves an empty per-version directory and
 * logs the failed load, then throws UnsatisfiedLinkError. On an x86 device whose library directory
 * is an arm one, construction alone ends in the same error.
 */
package com.netease.android.protect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import util.Logger;

@RunWith(RobolectricTestRunner.class)
public class NativeBootstrapTest {

    @Test
    public void withoutProtectedAssetsMakesItsVersionDirAndStopsAtTheNativeLoad() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's mutable package info lets the test fix versionName and versionCode, which
        // name the directory checked below: "2.1.0" and 21 give "2.1.0_21".
        PackageInfo pi = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        pi.versionName = "2.1.0";
        pi.versionCode = 21;
        // the app's own apk, as the shell passes it: it holds no assets/_ntcfg_.data
        String apk = app.getApplicationInfo().sourceDir;
        try {
            new NativeBootstrap(app, app, apk).getConfig();
            fail("libunisec is not here");
        } catch (UnsatisfiedLinkError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("unisec"));
        }
        // The version directory sits under the app's private "ntp0" directory and is expected to
        // exist but stay empty.
        File versionDir = new File(app.getDir("ntp0", 0), "2.1.0_21");
        assertTrue(versionDir.isDirectory());
        assertEquals(0, versionDir.list().length);
        // The last line logged under Logger.TAG must report the failed load.
        String lastLog = ShadowLog.getLogsForTag(Logger.TAG).get(ShadowLog.getLogsForTag(Logger.TAG).size() - 1).msg;
        assertTrue(lastLog, lastLog.startsWith("load libunisec.so failed"));
    }

    @Test
    public void onX86WithoutTheLibraryAssetLoadsThePackagedLibraryByName() throws Exception {
        // Reports an x86-only device, so the arm library directory set below does not match any
        // supported ABI.
        ShadowBuild.setSupportedAbis(new String[]{"x86_64", "x86"});
        Application app = RuntimeEnvironment.getApplication();
        // an APK with arm libraries alone, installed on an x86 host
        app.getApplicationInfo().nativeLibraryDir = "/data/app/game/lib/arm";
        try {
            new NativeBootstrap(app, app, app.getApplicationInfo().sourceDir);
            fail("libunisec is not here");
        } catch (UnsatisfiedLinkError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("unisec"));
        }
    }
}
