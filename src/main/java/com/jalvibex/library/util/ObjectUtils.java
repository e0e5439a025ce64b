/*
 * Null-safe equality: null equals only null; otherwise first.equals(second) decides.
 */
package com.jalvibex.library.util;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean equals(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
