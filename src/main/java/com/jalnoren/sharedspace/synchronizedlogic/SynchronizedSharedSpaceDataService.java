/*
 * Reads the locally cached shared content in a task run through TaskExecutor. It sends that
 * content, with the version and leader package from the start intent, through
 * SynchronizedDataSender, then stops itself by start id.
 */
package com.jalnoren.sharedspace.synchronizedlogic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalnoren.sharedspace.base.SharedSpaceConfig;
import com.jalnoren.sharedspace.leader.CacheManager;
import com.jalnoren.sharedspace.util.TaskExecutor;

/**
 * Describe:flush 后启动，在共享空间进程中把本地共享数据同步给管理者
 */
public class SynchronizedSharedSpaceDataService extends Service {

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // Extras are read before the task is queued; a missing version becomes 0 and a missing
        // leader becomes null.
        final int version = intent.getIntExtra("SynchronizedContentVersion", 0);
        final String leader = intent.getStringExtra("LEADER_PACKAGENAME");
        TaskExecutor.executeOnFirst(new Runnable() {
            @Override
            public void run() {
                String content = CacheManager.getInstance().loadFileContent(SynchronizedSharedSpaceDataService.this);
                SynchronizedDataSender.syncToApp(SharedSpaceConfig.packageName, leader, version, content);
                // stopSelf(startId) ends the service only if this was the latest start request, so
                // a newer pending sync keeps it running.
                stopSelf(startId);
            }
        });
        // START_NOT_STICKY means the service is not restarted if its process is killed, so an
        // interrupted sync is not retried by the system.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
