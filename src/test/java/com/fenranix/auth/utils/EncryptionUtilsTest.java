/*
 * Checks that md5VerifyCode2 signs a map by joining its entries in key order as key=value pairs
 * with '&', appending SuperSDKManager.gameKey and taking the MD5 hex digest; HashMap's own order
 * does not affect the result.
 */
package com.fenranix.auth.utils;

import static org.junit.Assert.assertEquals;

import com.fenranix.auth.SuperSDKManager;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class EncryptionUtilsTest {

    @Test
    public void md5VerifyCode2SignsSortedFieldsWithGameKey() {
        // gameKey is a static field, so it must be set before hashing and stays set for later
        // tests in the same JVM.
        SuperSDKManager.gameKey = "K1";
        Map<String, String> map = new HashMap<>();
        map.put("time", "1700000000");
        map.put("game_id", "game01");
        map.put("platform", "G");
        map.put("account", "player01");
        // MD5 of "account=player01&game_id=game01&platform=G&time=1700000000K1"
        assertEquals("f8b0c944374555d5c3c70c8f542b43a4", EncryptionUtils.md5VerifyCode2(map));
        assertEquals(EncryptionUtils.md5("account=player01&game_id=game01&platform=G&time=1700000000K1"),
                EncryptionUtils.md5VerifyCode2(map));

        // A new MapComponent already holds time and platform, which the hash covers.
        MapComponent request = new MapComponent();
        request.setGameId("game01");
        request.setAccount("player01");
        request.getMap().put("time", "1700000000");
        // verify is put into the map only after hashing, so the digest covers just the four
        // fields; getting the same digest as the hand-built map requires the component's own
        // platform value to be "G".
        request.setVerify(EncryptionUtils.md5VerifyCode2(request.getMap()));
        assertEquals("f8b0c944374555d5c3c70c8f542b43a4", request.getMap().get("verify"));
    }
}
