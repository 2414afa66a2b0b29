/*
 * Calls b() on the given b, passing any Exception it throws to d.a rather than propagating it.
 */
package com.alipay.security.mobile.module.d;

public final class c implements Runnable {
    c(
        b worker
    ) {
        this.a = worker;
    }

    /**
     * @see Runnable#run()
     */
    public final void run() {
        try {
            this.a.b();
        } catch (final Exception e) {
            d.a(e);
        }
    }

    final b a;
}
