/*
 * Runs every Runnable queued in the given b's list c in order on the current thread, then calls
 * b.access$2200 on it even if a task throws.
 */
package com.alipay.apmobilesecuritysdk.f;

public final class c implements Runnable {
    c(
            final b taskQueue) {
        this.a = taskQueue;
    }

    public final void run() {
        try {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
            // run the queued tasks one by one until the list is empty
            for (; ; ) {
                if (this.a.c.isEmpty()) {
                    break;
                }
                // Reads the head before removing it, so tasks run first-in first-out; null entries
                // are dropped, and an exception from any task ends the loop silently.
                Runnable task = this.a.c.get(0);
                this.a.c.remove(0);
                if (task != null) {
                    task.run();
                }
            }
        } catch (final Exception ignored) {
        } finally {
            b.access$2200(this.a);
        }
    }
    final b a;
}
