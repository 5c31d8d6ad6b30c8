package com.fenranix.auth.utils;

import com.fenranix.auth.SuperSDKManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * The request signature. md5VerifyCode2 signs every entry of a request map: the entries sorted by
 * key as "k=v" joined with "&", the game key appended, then MD5 in lower-case hex. For example
 * {game_id=g1, time=100} with key "K" hashes "game_id=g1&time=100K".
 */
public class EncryptionUtils {

    private EncryptionUtils() {
    }

    public static String md5VerifyCode2(Map<String, String> map) {
        // Uses SuperSDKManager.gameKey as it is at call time.
        return md5VerifyCode2(map, SuperSDKManager.gameKey);
    }

    public static String md5VerifyCode2(Map<String, String> map, String gameKey) {
        StringBuilder content = new StringBuilder();
        // TreeMap sorts keys in case-sensitive String order ("Z" before "a"), so the result does
        // not depend on the map's order. A null key throws NullPointerException. A null value is
        // written as "null".
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            if (content.length() > 0) {
                content.append('&');
            }
            content.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // The key follows the last value with no separator.
        content.append(gameKey);
        return md5(content.toString());
    }

    public static String md5(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns negative bytes into 00-ff, and %02x keeps leading zeros. The
                // result is always 32 hex characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
