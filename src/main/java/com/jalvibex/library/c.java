package com.jalvibex.library;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class c {
    private static c instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private c() {
    }

    // The library's one instance.
    public static synchronized c t() {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    // The library's background executor: one thread.
    public ExecutorService C() {
        return executor;
    }
}
