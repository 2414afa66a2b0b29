package com.alipay.security.mobile.module.d;

/**
 * Stand-in (part of the Alipay SDK, not served): the security module's guarded worker. b() does the
 * work; a() gives the runner c (src/main, com/alipay/security/mobile/module/d/c) that calls it and hands
 * any exception to d.a.
 */
public abstract class b {

    public abstract void b() throws Exception;

    public Runnable a() {
        return new c(this);
    }
}
