package com.jalvibex.library.util;

import android.util.Log;

public final class g {
    private g() {
    }

    // Logs an error under the given tag.
    public static void a(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
