/*
 * Runs tasks off the calling thread through one lazily created singleton that owns a cached thread
 * pool. The pool reuses idle threads and creates new ones as needed.
 */
package com.jalnoren.managers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程管理：在后台线程执行任务
 */
public class ThreadManager {

    private static ThreadManager instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized ThreadManager getInstance() {
        if (instance == null) {
            instance = new ThreadManager();
        }
        return instance;
    }

    public void run(Runnable task) {
        executor.execute(task);
    }
}
