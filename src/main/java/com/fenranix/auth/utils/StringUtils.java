package com.fenranix.auth.utils;

public class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String str) {
        // Checks null first, so a null str never reaches length().
        return str == null || str.length() == 0;
    }
}
