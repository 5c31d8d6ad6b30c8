/*
 * Checks that ConfigUtils.getConfig asks a locally started back end for the caller's address and
 * country and hands both to its callback.
 */
package com.fenranix.auth.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenranix.auth.Logger;
import com.fenranix.auth.backend.FenranixBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ConfigUtilsTest {

    @Test
    public void getConfigDeliversIpAndCountry() throws Exception {
        FenranixBackend backend = new FenranixBackend("key").start();
        try {
            backend.setCountry("JP");
            // A two-slot array lets the lambda store its results, since captured locals must be
            // effectively final; result[1] stays null until the callback runs.
            String[] result = new String[2];
            new ConfigUtils(RuntimeEnvironment.getApplication(), new Logger()).getConfig((ip, country) -> {
                result[0] = ip;
                result[1] = country;
            });
            // Polls for up to 20 seconds, idling the main looper on each pass so that a callback
            // posted to the main thread can run under Robolectric.
            long deadline = System.currentTimeMillis() + 20_000;
            while (result[1] == null) {
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            // the caller's own address, and the country the back end places it in
            assertEquals("127.0.0.1", result[0]);
            assertEquals("JP", result[1]);
        } finally {
            backend.stop();
        }
    }
}
