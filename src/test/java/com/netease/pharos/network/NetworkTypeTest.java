/*
 * Checks that NetworkType.getNetwork maps names case-insensitively and numeric codes to constants,
 * with NONE for an unknown name, a null name or an unknown code.
 */
package com.netease.pharos.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTypeTest {

    @Test
    public void parsesByNameIgnoringCaseAndUnknownGivesNone() {
        assertEquals(NetworkType.WIFI, NetworkType.getNetwork("WiFi"));
        assertEquals(NetworkType.MOBILE, NetworkType.getNetwork("mobile"));
        assertEquals(NetworkType.INIT, NetworkType.getNetwork("INIT"));
        assertEquals(NetworkType.NONE, NetworkType.getNetwork("5g"));
        assertEquals(NetworkType.NONE, NetworkType.getNetwork((String) null));
        // The int overload maps code 2 to MOBILE, while 7 matches no constant and falls back to
        // NONE.
        assertEquals(NetworkType.MOBILE, NetworkType.getNetwork(2));
        assertEquals(NetworkType.NONE, NetworkType.getNetwork(7));
    }
}
