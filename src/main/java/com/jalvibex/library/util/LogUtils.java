package com.jalvibex.library.util;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    // Logs an error under the given tag.
    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
