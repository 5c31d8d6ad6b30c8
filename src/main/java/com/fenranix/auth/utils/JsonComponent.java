package com.fenranix.auth.utils;

/**
 * Values for request fields: the current time as the server takes it, in seconds.
 */
public class JsonComponent {

    public String getCurrentTime() {
        // Milliseconds are cut down to whole seconds, so 12345678 ms gives "12345".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
