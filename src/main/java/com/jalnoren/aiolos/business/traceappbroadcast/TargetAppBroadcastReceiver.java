/*
 * Acts on a broadcast only when its target package extra equals this application's package name.
 * It copies the broadcast's String extras into a map and hands the map to
 * AppTraceManager.markTargetApp.
 */
package com.jalnoren.aiolos.business.traceappbroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalnoren.aiolos.event.AppTraceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 收到 targetapp 广播：目标是本应用时，把来源应用发来的数据交给 AppTraceManager 标记本应用
 */
public class TargetAppBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // equals is called on this app's own package name, so a missing extra (null) simply fails
        // the match instead of throwing.
        if (extras == null || !context.getPackageName().equals(extras.getString("EXTRA_TARGET_APP_PACKAGENAME"))) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        for (String key : extras.keySet()) {
            // Extras that are not Strings are dropped, so only text values reach markTargetApp.
            if (extras.get(key) instanceof String) {
                params.put(key, extras.getString(key));
            }
        }
        AppTraceManager.getInstance().markTargetApp(params, context);
    }
}
