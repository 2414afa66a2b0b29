/*
 * Chooses which installed sharing app acts as leader and keeps that app's synchronized data. init
 * runs the election once. With one app nothing is chosen, and with two the other app is taken.
 * With three or more, a cached leader package name is tried first; if that fails, the remaining
 * apps are ranked by the version each reports through SyncDataHelper. Each chosen leader's data
 * goes to SynchronizedManager.synchronize, and getLeader falls back to the manager's local data
 * when no leader is set or the leader is uninstalled.
 */
package com.jalnoren.sharedspace.votel;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.jalnoren.sharedspace.SharedSpaceManager;
import com.jalnoren.sharedspace.base.SharedSpaceConfig;
import com.jalnoren.sharedspace.synchronizedlogic.SynchronizedData;
import com.jalnoren.sharedspace.synchronizedlogic.SynchronizedManager;
import com.jalnoren.sharedspace.util.LogUtil;
import com.jalnoren.sharedspace.util.ProcessHelper;
import com.jalnoren.sharedspace.util.SharedSpaceUtil;
import com.jalnoren.sharedspace.util.ValidateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Describe:智能组的选举者，用于选举出leader，提供leader的访问
 */
public class LeaderElector {
    //==当前智能组的leader
    private SynchronizedData leader;
    private static LeaderElector instance = new LeaderElector();

    private LeaderElector() {

    }

    public static LeaderElector getInstance() {
        return instance;
    }

    /**
     * 选举leader
     */
    private void electLeader(Context context) {
        // A null context ends the election and leaves leader as it was.
        if (context == null) {
            return;
        }
        List<String> packageNames = SharedSpaceUtil.getSharedSpaceApps(context);
        int size = packageNames.size();
        String tips = "";
        // With one app or none, leader stays null, so getLeader returns the local data.
        if (size <= 1) {
            //==一个应用的情况，选举完成
            tips = "只有一个应用，选举完成";
        } else if (size == 2) {
            //==两个应用，强制指定leader，不需要做多余的操作
            selectOther(packageNames);
            tips = "只有两个应用，选举完成";
        } else if (restoreLeaderFromCache()) {
            tips = "从缓存中获取，选举完成，leader为：" + leader.packageName;
            //==启用缓存，提交信息
        } else {
            //==如果多个并且没有缓存启用
            //==多个智能组
            //多个选举策略
            electComplex(packageNames);
            tips = "多个选举，选举完成";
        }

        LogUtil.log("=====VotelManager===", tips);
    }

    /**
     * Compares names against the context's package name. If several names differ from it, the last
     * of them is kept.
     */
    private void selectOther(List<String> packageNames) {
        String otherPackageName = "";
        for (String name : packageNames) {
            //==选举出非自己的那个人来
            if (SharedSpaceConfig.context.getPackageName().equals(name) == false) {
                otherPackageName = name;
            }
        }
        if (TextUtils.isEmpty(otherPackageName)) {
            return;
        } else {
            //==获取到对方的共享数据，它是leader，所以共享数据以它的为准
            SynchronizedData data = SyncDataHelper.fetchSyncInfo(otherPackageName);
            // A null result, for an empty or uninstalled package, leaves leader unchanged and
            // skips synchronization.
            if (data != null) {
                leader = data;
                SynchronizedManager.getInstance().synchronize(leader);
            }
        }
    }

    /**
     * 复杂选举，哪个应用的版本号高，leader就是谁
     */
    private void electComplex(List<String> packageNames) {
        LogUtil.log("=====VotelManager===", "开始复杂选举");
        if (packageNames == null) {
            return;
        }
        // Below three apps nothing happens. Past this check, this app's own package is removed
        // from the list in place, so the caller's list changes too.
        if (packageNames.size() < 3) {
            return;
        }
        //==应该过滤自己这个包
        packageNames.remove(SharedSpaceConfig.packageName);
        //==1.同步包里面挨个获取
        List<SynchronizedData> synchronizedDataList = sortCandidates(packageNames);
        //==2.从候选者中选举出新的leader
        if (synchronizedDataList.size() > 0) {
            // After sortCandidates, index 0 has the highest version; for example, reported
            // versions 5, 9 and 7 make the app with 9 the leader.
            leader = synchronizedDataList.get(0);
            SynchronizedManager.getInstance().synchronize(leader);
            //==选举完成,将leader缓存下来
            if (ValidateUtil.isAllNonEmpty(leader.packageName)) {
                //==在1秒钟后执行
                SharedSpaceConfig.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.log("=====VotelManager===", "当前选举出的leader是" + leader.packageName);
                        // Runs on the configured handler about a second later and reads leader at
                        // that moment. The name is written to the shared space only when it
                        // differs from the cached one, so a repeat election writes nothing.
                        String cacheLeaderName = SharedSpaceUtil.getLeaderPackageName();
                        if (leader.packageName.equals(cacheLeaderName) == false) {
                            //==将LeaderPackageName数据写入共享空间
                            SharedSpaceManager.getInstance().put("leader_packagename", leader.packageName);
                            LogUtil.log("=====VotelManager===", "保存新Leader到共享空间：" + leader.packageName);
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * 填充排序候选集合，版本号高的排在前面
     */
    private List<SynchronizedData> sortCandidates(List<String> packageNames) {
        List<SynchronizedData> receiveDatas = new ArrayList<>();
        // Installed packages are queried one by one, each through a provider call.
        for (String packageName : packageNames) {
            if (ProcessHelper.isPackageInstalled(SharedSpaceConfig.context, packageName) == false) {
                continue;
            }
            SynchronizedData data = SyncDataHelper.fetchSyncInfo(packageName);
            receiveDatas.add(data);
        }
        // Returns 1 when the first version is lower, so higher versions come first.
        // Collections.sort is stable, so equal versions keep their query order.
        Collections.sort(receiveDatas, new Comparator() {
            public int compareVersions(SynchronizedData data1, SynchronizedData data2) {
                if (data1.version < data2.version) {
                    return 1;
                } else if (data1.version > data2.version) {
                    return -1;
                } else {
                    return 0;
                }
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareVersions((SynchronizedData) o1, (SynchronizedData) o2);
            }
        });


        return receiveDatas;
    }

    /**
     * 从缓存中取到当前leader的包名，如果app没有删除的话//==可能不是最新版本的，这没关系
     */
    private boolean restoreLeaderFromCache() {
        String packageName = SharedSpaceUtil.getLeaderPackageName();
        // The cache is used only when it names another app, never this one, and that app is still
        // installed.
        if (TextUtils.isEmpty(packageName) == false && packageName.equals(SharedSpaceConfig.packageName) == false) {
            //==如果缓存的leader不为空，并且不是本身，并且这个app没有被卸载。
            if (ProcessHelper.isPackageInstalled(SharedSpaceConfig.context, packageName)) {
                //==执行选举
                SynchronizedData data = SyncDataHelper.fetchSyncInfo(packageName);
                // A reply version of 0, which is also what getLocalVersion gives when it has no
                // usable version, rejects the cache and leads to the full ranking.
                if (data != null && data.version != 0) {
                    leader = data;
                    SynchronizedManager.getInstance().synchronize(leader);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 执行选举
     */
    public void init(Application context) {
        // Runs on the caller's thread and queries other apps' providers, possibly starting their
        // activities first.
        electLeader(context);
    }

    /**
     * 设置leader的信息
     */
    public void setLeader(SynchronizedData synchronizedData) {
        // Null is ignored, so an existing leader is never cleared through this method.
        if (synchronizedData == null) {
            return;
        } else {
            this.leader = synchronizedData;
        }
    }

    /**
     * 返回leader的信息，如果leader为空或被卸载了，则返回本地存储的信息
     */
    public SynchronizedData getLeader() {
        // Installation is checked again on every call, so uninstalling the leader switches callers
        // to local data without a new election.
        if (leader == null || ProcessHelper.isPackageInstalled(SharedSpaceConfig.context, leader.packageName) == false) {
            //==leader 被卸载掉了，leader的信息就空了，告诉本地自己储存的信息
            return SynchronizedManager.getInstance().getLocalData();
        } else {
            return leader;
        }
    }
}
