package com.alipay.apmobilesecuritysdk.f;

public final class c implements Runnable {
    c(
            final b taskQueue) {
        this.a = taskQueue;
        return;
    }

    public final void run() {
        try {
            android.os.Process.setThreadPriority(0);
            // run the queued tasks one by one until the list is empty
            for (; ; ) {
                if (this.a.c.isEmpty()) {
                    break;
                }
                Runnable task = (Runnable) this.a.c.get(0);
                this.a.c.remove(0);
                if (task != null) {
                    task.run();
                }
            }
        } catch (final Exception ignored) {
        } finally {
            b.access$2200(this.a);
        }
        return;
    }
    final b a;
}
