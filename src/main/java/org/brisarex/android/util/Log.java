package org.brisarex.android.util;

/**
 * The library's error log: writes to android.util.Log under one fixed tag.
 */
public final class Log {
    private static final String TAG = "brisarex";

    private Log() {
    }

    public static void e(String msg, Throwable tr) {
        android.util.Log.e(TAG, msg, tr);
    }
}
