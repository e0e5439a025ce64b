/*
 * Keeps one lazily created, process-wide instance, made under the class lock, that owns a
 * single-thread executor, so tasks submitted through it run one at a time in submission order.
 */
package com.jalvibex.library;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Library {
    private static Library instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Library() {
    }

    // The library's one instance.
    public static synchronized Library getInstance() {
        if (instance == null) {
            instance = new Library();
        }
        return instance;
    }

    // The library's background executor: one thread.
    public ExecutorService getExecutor() {
        return executor;
    }
}
