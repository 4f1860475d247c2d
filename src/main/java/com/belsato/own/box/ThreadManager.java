package com.belsato.own.box;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's pool for background work such as connecting to a camera.
 */
public class ThreadManager {
    private static ExecutorService pool;

    public static synchronized ExecutorService getThreadPollProxy() {
        if (pool == null) {
            pool = Executors.newCachedThreadPool();
        }
        return pool;
    }
}
