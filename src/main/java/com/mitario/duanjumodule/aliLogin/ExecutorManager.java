/*
 * Hands each task to one shared cached thread pool, which reuses idle threads and adds new ones
 * when all are busy.
 */
package com.mitario.duanjumodule.aliLogin;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the UI thread.
 */
public class ExecutorManager {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void run(Runnable task) {
        EXECUTOR.execute(task);
    }
}
