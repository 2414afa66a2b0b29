package com.alipay.security.mobile.module.d;

import android.util.Log;

/**
 * Stand-in (part of the Alipay SDK, not served): the security module's error report, written to the
 * log.
 */
public final class d {

    public static void a(Exception e) {
        Log.e("msp", "security module", e);
    }
}
