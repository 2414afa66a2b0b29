/*
 * Runs tasks on two lazily created single-thread pools. Tasks sent to the same pool run one at a
 * time in submission order, and the two pools run independently of each other.
 */
package com.jalnoren.sharedspace.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Describe:两个线程池
 */
public class TaskExecutor {
    private static ExecutorService firstExecutor = null;
    private static ExecutorService secondExecutor = null;

    /**
     * Synchronized so that two first calls arriving at once create only one pool, and the tasks
     * still share a single thread.
     */
    public static synchronized void executeOnFirst(Runnable runnable) {
        if (firstExecutor == null) {
            firstExecutor = Executors.newFixedThreadPool(1);
        }
        firstExecutor.execute(runnable);
    }

    public static synchronized void executeOnSecond(Runnable runnable) {
        if (secondExecutor == null) {
            secondExecutor = Executors.newFixedThreadPool(1);
        }
        secondExecutor.execute(runnable);
    }
}
