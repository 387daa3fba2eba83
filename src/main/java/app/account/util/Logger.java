/*
 * Writes every message to the Android log under one tag, at debug, info or error level.
 */
package app.account.util;

import android.util.Log;

public final class Logger {

    private static final String TAG = "optwan";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
