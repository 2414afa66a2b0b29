package com.alipay.apmobilesecuritysdk.f;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (part of the Alipay SDK, not served): the security SDK's task queue. a(task) queues a task;
 * when the queue is idle its runner c (src/main, com/alipay/apmobilesecuritysdk/f/c) runs the queued
 * tasks on the calling thread until the queue is empty, then access$2200 marks the queue idle again.
 */
public final class b {

    final List<Runnable> c = new ArrayList<>();
    private boolean running;

    public void a(Runnable task) {
        c.add(task);
        if (!running) {
            running = true;
            new c(this).run();
        }
    }

    static void access$2200(b queue) {
        queue.running = false;
    }
}
