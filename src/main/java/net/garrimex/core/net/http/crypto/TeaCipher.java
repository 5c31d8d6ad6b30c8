/*
 * Encrypts and decrypts byte arrays with the TEA block cipher, 32 rounds on 8-byte blocks, through
 * one lazily created instance for the whole process. setKey packs a 16-character string into four
 * little-endian 32-bit words held in key, and every later encrypt and decrypt reads them, so all
 * callers share one key. encrypt zero-pads the input to whole blocks, and decrypt strips trailing
 * zero bytes to undo that padding.
 */
package net.garrimex.core.net.http.crypto;

import android.os.Build;

import java.nio.charset.StandardCharsets;

public class TeaCipher {

    /**
     * TEA's round constant; sums of it wrap modulo 2^32 through Java int overflow, and the rounds
     * rely on that wrap.
     */
    private static final int DELTA = 0x9e3779b9;

    private final int[] key = new int[4];

    private static volatile TeaCipher instance = null;

    private TeaCipher() {
    }

    /**
     * Double-checked locking; the volatile field makes the built instance visible to other threads
     * once it is published.
     */
    public static TeaCipher getInstance() {
        if (instance == null) {
            synchronized (TeaCipher.class) {
                if (instance == null) {
                    instance = new TeaCipher();
                }
            }
        }
        return instance;
    }

    public TeaCipher setKey(String secretKey) {
        if (secretKey.length() != 16) {
            throw new IllegalArgumentException("Key length must be 16 bytes.");
        }

        // The key is lowercased first, so keys that differ only in case give the same words; only
        // the first 16 bytes are read, even when a multibyte UTF-8 character makes the array
        // longer.
        byte[] keyBytes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? secretKey.toLowerCase().getBytes(StandardCharsets.UTF_8)
                : secretKey.toLowerCase().getBytes();

        for (int i = 0; i < 4; i++) {
            // Little-endian packing: bytes 0x61, 0x62, 0x63, 0x64 give key[0] = 0x64636261.
            key[i] = (keyBytes[i * 4] & 0xFF) |
                    ((keyBytes[i * 4 + 1] & 0xFF) << 8) |
                    ((keyBytes[i * 4 + 2] & 0xFF) << 16) |
                    ((keyBytes[i * 4 + 3] & 0xFF) << 24);
        }

        return instance;
    }

    public byte[] decrypt(byte[] encryptedData) {
        // Bytes past the last whole block stay zero in result: a 13-byte input decrypts one block
        // and leaves five zeros.
        int numBlocks = encryptedData.length / 8;
        byte[] result = new byte[encryptedData.length];

        for (int i = 0; i < numBlocks; i++) {
            int[] block = new int[2];
            block[0] = (encryptedData[i * 8] & 0xFF) |
                    ((encryptedData[i * 8 + 1] & 0xFF) << 8) |
                    ((encryptedData[i * 8 + 2] & 0xFF) << 16) |
                    ((encryptedData[i * 8 + 3] & 0xFF) << 24);
            block[1] = (encryptedData[i * 8 + 4] & 0xFF) |
                    ((encryptedData[i * 8 + 5] & 0xFF) << 8) |
                    ((encryptedData[i * 8 + 6] & 0xFF) << 16) |
                    ((encryptedData[i * 8 + 7] & 0xFF) << 24);

            decryptBlock(block);

            for (int j = 0; j < 4; j++) {
                result[i * 8 + j] = (byte) (block[0] >>> (j * 8));
                result[i * 8 + j + 4] = (byte) (block[1] >>> (j * 8));
            }
        }
        // Removes the padding that encrypt adds, and also any zero bytes the plaintext itself
        // ended with.
        return trimTrailingZeros(result);
    }

    private void decryptBlock(int[] block) {
        int y = block[0], z = block[1];
        // Starts at DELTA times 32 modulo 2^32, the sum encryptBlock ends with, and runs the
        // rounds in reverse order, updating z before y.
        int sum = DELTA << 5;
        for (int i = 0; i < 32; i++) {
            z -= ((y << 4) + key[2]) ^ (y + sum) ^ ((y >>> 5) + key[3]);
            y -= ((z << 4) + key[0]) ^ (z + sum) ^ ((z >>> 5) + key[1]);
            sum -= DELTA;
        }
        block[0] = y;
        block[1] = z;
    }

    public byte[] encrypt(byte[] input) {
        // Rounds up to a multiple of 8: 13 bytes becomes 16 with three zero bytes added, and an
        // empty array gives an empty result.
        int paddedLength = ((input.length + 7) / 8) * 8;
        byte[] paddedInput = new byte[paddedLength];
        System.arraycopy(input, 0, paddedInput, 0, input.length);

        int numBlocks = paddedLength / 8;
        byte[] result = new byte[paddedLength];

        for (int i = 0; i < numBlocks; i++) {
            int[] block = new int[2];
            block[0] = (paddedInput[i * 8] & 0xFF) |
                    ((paddedInput[i * 8 + 1] & 0xFF) << 8) |
                    ((paddedInput[i * 8 + 2] & 0xFF) << 16) |
                    ((paddedInput[i * 8 + 3] & 0xFF) << 24);
            block[1] = (paddedInput[i * 8 + 4] & 0xFF) |
                    ((paddedInput[i * 8 + 5] & 0xFF) << 8) |
                    ((paddedInput[i * 8 + 6] & 0xFF) << 16) |
                    ((paddedInput[i * 8 + 7] & 0xFF) << 24);

            encryptBlock(block);

            for (int j = 0; j < 4; j++) {
                result[i * 8 + j] = (byte) (block[0] >>> (j * 8));
                result[i * 8 + j + 4] = (byte) (block[1] >>> (j * 8));
            }
        }
        return result;
    }

    private void encryptBlock(int[] block) {
        int y = block[0], z = block[1];
        int sum = 0;
        for (int i = 0; i < 32; i++) {
            sum += DELTA;
            // The unsigned shift >>> keeps the sign bit out of the high bits, and y and z feed
            // each other within each round.
            y += ((z << 4) + key[0]) ^ (z + sum) ^ ((z >>> 5) + key[1]);
            z += ((y << 4) + key[2]) ^ (y + sum) ^ ((y >>> 5) + key[3]);
        }
        block[0] = y;
        block[1] = z;
    }

    private byte[] trimTrailingZeros(byte[] array) {
        int lastNonZero = array.length - 1;
        // An all-zero array leaves lastNonZero at -1 and yields an empty array.
        while (lastNonZero >= 0 && array[lastNonZero] == 0) {
            lastNonZero--;
        }
        byte[] trimmedArray = new byte[lastNonZero + 1];
        System.arraycopy(array, 0, trimmedArray, 0, trimmedArray.length);
        return trimmedArray;
    }
}
