/*
 * Static helpers for the HTTP layer: an MD5 hex digest of a string, Base64 without line breaks,
 * and byte encryption and decryption through the shared TeaCipher instance, which use whatever key
 * was last set on it.
 */
package net.garrimex.core.net.http.crypto;

import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;

public class CryptoUtils {

    public static String md5Hex(String content) {
        if (!TextUtils.isEmpty(content)) {
            byte[] md5Bytes = new byte[2];
            try {
                md5Bytes = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
            } catch (Exception e) {
                // keep the two zero bytes as fallback digest
            }

            // Each byte becomes two hex digits: -12 masks to 244 and prints "f4", while 5 gets the
            // leading zero and prints "05".
            StringBuilder md5HexWrapper = new StringBuilder(2 * md5Bytes.length);
            for (byte b : md5Bytes) {
                int i = b & 0xFF;
                if (i < 0x10)
                    md5HexWrapper.append("0");
                md5HexWrapper.append(Integer.toHexString(i));
            }
            return md5HexWrapper.toString().toLowerCase();
        } else {
            // Both null and empty input return here without hashing.
            return "";
        }
    }

    public static String decryptToString(byte[] encryptedData) {
        // The decrypted bytes are decoded with the platform default charset.
        return new String(TeaCipher.getInstance().decrypt(encryptedData));
    }

    public static byte[] encrypt(byte[] requestBytes) {
        return TeaCipher.getInstance().encrypt(requestBytes);
    }

    public static String base64Encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
