/*
 * Finds and contacts other apps that ship the shared-space content provider. getLeaderPackageName
 * reads the leader package from the JSON cached by DataFileCache. getSharedSpaceApps lists the
 * packages that declare the provider class; when there are more than SharedSpaceConfig.maxCount,
 * it pings each one and fills the list from the failures by install age, using
 * getSortedPackageInfos. ping queries another app's provider at the URI from
 * ProcessHelper.getProviderUri, and startNoDisplayActivity launches that app's NoDisplayActivity
 * at most once per second per package. ping, getSortedPackageInfos and startNoDisplayActivity call
 * methods on SharedSpaceConfig.context, so it must be set before they run.
 */
package com.jalnoren.sharedspace.util;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.jalnoren.sharedspace.base.SharedSpaceConfig;
import com.jalnoren.sharedspace.leader.DataFileCache;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SharedSpaceUtil {
    public static ChangeQuickRedirect changeQuickRedirect;
    public static String getLeaderPackageName() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "a()", new Class[0], String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        String cacheData = new DataFileCache().readData(SharedSpaceConfig.context);
        // Missing or empty cached data gives "" before any JSON parsing.
        if (TextUtils.isEmpty(cacheData))
            return "";

        try {
            JSONObject jsonObject = new JSONObject(cacheData);
            // optString returns "" when the key is absent, so a missing key, a parse error and an
            // empty cache all end in "".
            return jsonObject.optString("leader_packagename");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    //获取共享空间中所有支持该共享空间的应用
    public static List<String> getSharedSpaceApps(Context context) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, "a(Context)", new Class[]{Context.class}, List.class);
        if (proxyResult.isSupported) {
            return (List) proxyResult.result;
        }
        List<String> result = new ArrayList<>();
        if (context == null)
            return result;

        ArrayList<String> sharedSpaceApps = new ArrayList<>();
        try {
            PackageManager packageManager = context.getPackageManager();
            // Lists providers from all packages; the match below is by provider class name, not by
            // authority.
            List<ProviderInfo> providers = packageManager.queryContentProviders(null, 0, PackageManager.MATCH_ALL);
            for (ProviderInfo info : providers) {
                if ("com.jalnoren.sharedspace.base.MainContentProvider".equals(info.name)) {
                    if (!TextUtils.isEmpty(info.packageName)) {
                        sharedSpaceApps.add(info.packageName);
                        LogUtil.log("=====SharedSpaceUtil===", info.packageName + "===" + info.authority);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On a query error the apps collected so far are returned without the maxCount
            // trimming.
            return sharedSpaceApps;
        }

        LogUtil.log("=====SharedSpaceUtil===", "======共找到" + sharedSpaceApps.size() + "个支持共享空间的应用！");
        // Up to maxCount apps are returned as found, with no ping.
        if (sharedSpaceApps.size() <= SharedSpaceConfig.maxCount) {
            result.addAll(sharedSpaceApps);
            return result;
        } else {
            ArrayList<String> pingFailedApps = new ArrayList<>();
            for (String app : sharedSpaceApps) {
                // Each candidate is pinged in turn, one content-provider query per app, on the
                // calling thread.
                if (ping(app)) {
                    result.add(app);
                } else {
                    pingFailedApps.add(app);
                }
            }

            LogUtil.log("=====SharedSpaceUtil===", "===通过联通性检测：" + result.size() + "====未通过检测：" + pingFailedApps.size());
            // Apps that failed the ping become PackageInfos sorted oldest install first; apps that
            // PackageManager cannot resolve are dropped.
            List<PackageInfo> packageInfos = getSortedPackageInfos(pingFailedApps);
            // When more than maxCount apps answered, only the oldest failed app is added, so the
            // list stays above maxCount.
            if (result.size() > SharedSpaceConfig.maxCount) {
                if (packageInfos.size() >= 1)
                    result.add(packageInfos.get(0).packageName);
                return result;
            } else {
                // Otherwise failed apps fill the list up to maxCount + 1: with maxCount 3, six
                // apps found and two answering, count is 3 - 2 + 1 = 2, so the two oldest failed
                // apps are added and four are returned.
                int count = SharedSpaceConfig.maxCount - result.size() + 1;

                //注意：List的subList中fromIndex、toIndex是前闭后开区间
                if (packageInfos.size() > count)
                    packageInfos = packageInfos.subList(0, count);

                for (PackageInfo info : packageInfos) {
                    result.add(info.packageName);
                }

                LogUtil.log("=====SharedSpaceUtil===", "===最终返回：" + result.size() + "个应用！");
                return result;
            }
        }
    }

    private static List<PackageInfo> getSortedPackageInfos(ArrayList<String> pingFailedApps) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{pingFailedApps}, null, changeQuickRedirect, true, "a(ArrayList)", new Class[]{ArrayList.class}, List.class);
        if (proxyResult.isSupported) {
            return (List) proxyResult.result;
        }
        List<PackageInfo> packageInfos = new ArrayList<>();
        // Failed apps are resolved through the configured context's PackageManager; each lookup
        // that throws is printed and skipped.
        PackageManager packageManager = SharedSpaceConfig.context.getPackageManager();
        for (String failedApp : pingFailedApps) {
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(failedApp, 0);
                packageInfos.add(packageInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 按首次安装时间升序排列
        Collections.sort(packageInfos, new Comparator() {
            public ChangeQuickRedirect changeQuickRedirect;
            // Compares with branches rather than by subtracting the long times, giving 1, -1 or 0;
            // installs at 100 and 200 give -1, so the earlier install sorts first.
            public int compareFirstInstallTime(PackageInfo first, PackageInfo second) {
                if (first.firstInstallTime > second.firstInstallTime) {
                    return 1;
                } else {
                    return first.firstInstallTime < second.firstInstallTime ? -1 : 0;
                }
            }

            // The raw Comparator passes Objects; both are cast to PackageInfo, the only type the
            // list holds.
            public int compare(Object first, Object second) {
                return this.compareFirstInstallTime((PackageInfo) first, (PackageInfo) second);
            }
        });

        return packageInfos;
    }

    /**
     * 联通性检测.
     */
    public static boolean ping(String packageName) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{packageName}, null, changeQuickRedirect, true, "a(String)", new Class[]{String.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        LogUtil.log("=====SharedSpaceUtil===", "======开始ping===" + packageName);
        String uriPrefix = ProcessHelper.getProviderUri(packageName);
        if (TextUtils.isEmpty(uriPrefix)) {
            LogUtil.log("=====SharedSpaceUtil===", "======ping失败===" + packageName);
            return false;
        }
        Uri uri = Uri.parse(uriPrefix + "ping");
        ContentResolver contentResolver = SharedSpaceConfig.context.getContentResolver();
        try {
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            // Success only means the provider returned a cursor; its rows are ignored and it is
            // closed at once.
            if (cursor == null) {
                LogUtil.log("=====SharedSpaceUtil===", "======ping失败===" + packageName);
                return false;
            } else {
                cursor.close();
                LogUtil.log("=====SharedSpaceUtil===", "======ping成功===" + packageName);
                return true;
            }
        } catch (Exception e) {
            // Any exception from the query, such as a SecurityException from the other app's
            // provider, counts as a failed ping.
            e.printStackTrace();
            LogUtil.log("=====SharedSpaceUtil===", "======ping失败===" + packageName);
            return false;
        }
    }

    /**
     * Last launch time in milliseconds per package, guarded by synchronizing on the map itself;
     * this class only adds entries and never removes them.
     */
    private static Map<String, Long> lastStartTimes = new HashMap<>();

    public static void startNoDisplayActivity(final String packageName) {
        if (PatchProxy.proxy(new Object[]{packageName}, null, changeQuickRedirect, true, "b(String)", new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // 一秒内对同一个应用只拉起一次
        synchronized (lastStartTimes) {
            Long lastStartTime = lastStartTimes.get(packageName);
            // A call at t=5000 after one at t=4400 is skipped because 600 < 1000; a call at t=5400
            // goes ahead.
            if (lastStartTime != null && System.currentTimeMillis() - lastStartTime < 1000L) {
                return;
            }

            // The time is recorded before the launch, so a failed send still blocks another
            // attempt for a second.
            lastStartTimes.put(packageName, System.currentTimeMillis());
        }

        Intent intent = new Intent();
        // Targets the NoDisplayActivity class explicitly inside the given package; the action is
        // set to the same string.
        intent.setClassName(packageName, "com.jalnoren.sharedspace.versionadapter.NoDisplayActivity");
        intent.setAction("com.jalnoren.sharedspace.versionadapter.NoDisplayActivity");
        // NEW_TASK lets the activity start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_ONE_SHOT lets the PendingIntent be sent once, and FLAG_IMMUTABLE stops the intent
        // being filled in when it is sent.
        PendingIntent pendingIntent = PendingIntent.getActivity(SharedSpaceConfig.context, 120, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        try {
            LogUtil.log("=====SharedSpaceUtil===", "======拉起startNoDisplayActivity===" + packageName);
            pendingIntent.send();
            // The calling thread then blocks for 500 ms, so each launch takes at least that long
            // for the caller.
            Thread.sleep(500L);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("=====SharedSpaceUtil===", "======startNoDisplayActivity失败===" + packageName);
        }
    }
}
