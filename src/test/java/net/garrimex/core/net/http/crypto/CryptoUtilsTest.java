/*
 * Checks CryptoUtils' block encryption, trailing-zero trimming on decryption, and its MD5 hex
 * helper, with a key set directly on the shared TeaCipher instance.
 */
package net.garrimex.core.net.http.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // For a Byte argument Formatter adds 256 to a negative value, so 0xFF prints as "ff"
        // rather than "-1".
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    @Test
    public void zeroKeyEncryptsZeroBlockToKnownAnswerAndRoundTrips() {
        TeaCipher.getInstance().setKey(new String(new char[16])); // all-zero key, whatever ran before
        // Eight input bytes give one 8-byte block back, hence 16 hex digits.
        assertEquals("0a3aea4140a9ba94", hex(CryptoUtils.encrypt(new byte[8])));
        byte[] json = "{\"a\":1}".getBytes(StandardCharsets.UTF_8);
        byte[] enc = CryptoUtils.encrypt(json);
        // The 7-byte JSON is padded up to one 8-byte block.
        assertEquals(8, enc.length);
        assertEquals("{\"a\":1}", CryptoUtils.decryptToString(enc));
        // trailing zero bytes are trimmed on the way back
        assertArrayEquals(new byte[]{1, 2, 3},
                CryptoUtils.decryptToString(CryptoUtils.encrypt(new byte[]{1, 2, 3, 0, 0})).getBytes());
    }

    @Test
    public void md5HexIsLowercaseHexAndEmptyForNoInput() {
        // "abc" is the standard MD5 test vector; empty and null inputs give "" rather than any
        // digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptoUtils.md5Hex("abc"));
        assertEquals("", CryptoUtils.md5Hex(""));
        assertEquals("", CryptoUtils.md5Hex(null));
    }
}
