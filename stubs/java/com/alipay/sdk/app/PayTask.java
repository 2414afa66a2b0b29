package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk is not served; a billing service is not
 * rebuilt). payV2 runs its work through the SDK's security task queue (apmobilesecuritysdk.f.b and its
 * runner c) and guarded worker (security.mobile.module.d.b and its runner c) and answers the
 * resultStatus "6001" (not paid), or "9000" only after a test's own call to setPaid(true).
 */
public class PayTask {

    private static volatile boolean paid;

    public static void setPaid(boolean value) {
        paid = value;
    }

    public PayTask(Activity activity) {
    }

    /**
     * isShowPayLoading is ignored here; Alipay shows a loading view for true.
     */
    public Map<String, String> payV2(final String orderInfo, boolean isShowPayLoading) {
        final Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        com.alipay.security.mobile.module.d.b work = new com.alipay.security.mobile.module.d.b() {
            @Override
            public void b() {
                if (orderInfo == null || orderInfo.isEmpty()) {
                    throw new IllegalArgumentException("empty order");
                }
                result.put("resultStatus", paid ? "9000" : "6001");
                result.put("result", paid ? orderInfo : "");
            }
        };
        new com.alipay.apmobilesecuritysdk.f.b().a(work.a());
        return result;
    }
}
