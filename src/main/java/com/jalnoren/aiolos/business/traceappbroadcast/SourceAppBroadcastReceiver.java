/*
 * Receives a broadcast that names a target package. If TrackLogic's removeRecord returns a track
 * record for that package, the record is passed to AppTraceManager, which sends it back as a
 * target-app broadcast.
 */
package com.jalnoren.aiolos.business.traceappbroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnoren.aiolos.data.TrackRecord;
import com.jalnoren.aiolos.event.AppTraceManager;
import com.jalnoren.aiolos.event.TrackLogic;

/**
 * 收到新装应用的 sourceapp 广播：本应用记录过跳往该应用的轨迹时，回发 targetapp 广播标记它
 */
public class SourceAppBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String targetPackage = intent.getStringExtra("EXTRA_TARGET_APP_PACKAGENAME");
        // A broadcast without the target package extra is ignored, and no record is looked up.
        if (targetPackage == null) {
            return;
        }
        TrackRecord record = TrackLogic.getInstance().removeRecord(targetPackage);
        if (record != null) {
            AppTraceManager.getInstance().sendTargetAppBroadcast(record, context);
        }
    }
}
