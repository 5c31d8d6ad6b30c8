package com.fenranix.auth;

import android.util.Log;

/**
 * The SDK's log. Nothing is written until the game turns it on with setLogEnable(true). Levels:
 * 0 error, 1 info, 2 verbose, 3 debug; a message is written when its level is not above the level
 * set with setLogLevel (all levels by default). Each line carries the time it was logged.
 */
public class Logger {

    private static final String TAG = "SuperSDK";
    public static final int ERROR = 0;
    public static final int INFO = 1;
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;

    private boolean logEnable = false;
    private int logLevel = DEBUG;

    public void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public boolean isLogEnable() {
        return logEnable;
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public void showLog(int level, String msg) {
        // For example, with setLogLevel(INFO), ERROR (0) and INFO (1) are written, while VERBOSE
        // (2) and DEBUG (3) are dropped.
        if (!logEnable || level > logLevel) {
            return;
        }
        String line = System.currentTimeMillis() + " " + msg;
        switch (level) {
            case ERROR:
                Log.e(TAG, line);
                break;
            case INFO:
                Log.i(TAG, line);
                break;
            case VERBOSE:
                Log.v(TAG, line);
                break;
            // Any other level that passes the check, such as a negative one, is written as debug.
            default:
                Log.d(TAG, line);
                break;
        }
    }
}
