/*
 * Keeps a list of installed package names, loaded from PackageManager and then kept current by a
 * receiver for package-added and package-removed broadcasts on the application context. init
 * registers once per App object, and destory unregisters. While no receiver is registered,
 * getInstalledApps reloads the full list on each call. Callers always get a copy, so later changes
 * never reach lists already handed out.
 */
package com.jalnoren.utils.downloadutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.jalnoren.app.App;
import com.jalnoren.umeng.UmengAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * 安装相关：监听应用安装、卸载，保持已安装应用列表
 */
public class InstallUtil {

    private static InstallUtil instance;

    private final List<String> installedApps = new ArrayList<>();
    private BroadcastReceiver packageReceiver;
    private Context registeredOn;

    public static synchronized InstallUtil get() {
        if (instance == null) {
            instance = new InstallUtil();
        }
        return instance;
    }

    /** 注册安装、卸载广播；已注册时不重复注册 */
    public synchronized void init() {
        // Returns early only when a receiver exists for this same App object; otherwise the list
        // is reloaded and a new receiver is registered.
        if (packageReceiver != null && registeredOn == App.get()) {
            return;
        }
        loadInstalledApps();
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getData() == null) {
                    return;
                }
                String packageName = intent.getData().getSchemeSpecificPart();
                // Broadcasts arrive on the main thread while readers may be on other threads, so
                // this takes the same monitor as the synchronized methods.
                synchronized (InstallUtil.this) {
                    // Removing before adding keeps a package listed at most once, even if ADDED
                    // arrives for one already known.
                    installedApps.remove(packageName);
                    if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                        installedApps.add(packageName);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registeredOn = App.get();
        registeredOn.registerReceiver(packageReceiver, filter);
    }

    /** 注销广播；未注册时不做任何事 */
    public synchronized void destory() {
        if (packageReceiver == null) {
            return;
        }
        registeredOn.unregisterReceiver(packageReceiver);
        packageReceiver = null;
    }

    public synchronized List<String> getInstalledApps() {
        if (packageReceiver == null) {
            loadInstalledApps();
        }
        return new ArrayList<>(installedApps);
    }

    /** 用户取消了安装 */
    public void analytics4InstallCancel() {
        // The event carries App.get().packName as its value.
        UmengAnalytics.get().sendEvent("INSTALL_CANCEL", App.get().packName);
    }

    private void loadInstalledApps() {
        installedApps.clear();
        for (PackageInfo info : App.get().getPackageManager().getInstalledPackages(0)) {
            installedApps.add(info.packageName);
        }
    }
}
