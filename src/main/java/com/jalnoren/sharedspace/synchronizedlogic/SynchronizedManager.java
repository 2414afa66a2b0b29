/*
 * Keeps this app's shared data in step with the elected leader's. synchronize compares version
 * numbers and either pulls the leader's newer content into the local cache file or pushes its own
 * newer content to the leader, then reloads the cache. syncSharedData saves the cache and passes
 * the current version and leader package to SynchronizedSharedSpaceDataService. getLocalData
 * builds this app's SynchronizedData once and reuses it until clearCache drops it.
 */
package com.jalnoren.sharedspace.synchronizedlogic;

import android.content.Intent;
import android.text.TextUtils;

import com.jalnoren.sharedspace.base.SharedSpaceConfig;
import com.jalnoren.sharedspace.votel.LeaderElector;
import com.jalnoren.sharedspace.leader.CacheManager;
import com.jalnoren.sharedspace.util.CryptoUtil;
import com.jalnoren.sharedspace.util.LogUtil;
import com.jalnoren.sharedspace.version.LocalVersionManager;

public class SynchronizedManager
{
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static SynchronizedManager instance = new SynchronizedManager();

    private SynchronizedManager()
    {

    }

    public static SynchronizedManager getInstance()
    {
        return instance;
    }

    //=========与管理者进行数据比对，取各自最新的数据================

    public void synchronize(SynchronizedData leader)
    {
        // A null argument means comparing against the leader that LeaderElector currently holds.
        LogUtil.log("===SynchronizedManager===", "开始初始化同步数据");
        if (leader == null)
        {
            leader = LeaderElector.getInstance().getLeader();
        }
        if (SharedSpaceConfig.context.getPackageName().equals(leader.packageName))
        {   //如果自己就是管理者，不需要进行比对
            return;
        }
        SynchronizedData data = getLocalData();
        // For example, local 3 with leader 5 writes file "5" with the leader's content, and local
        // 7 with leader 5 sends version 7 to the leader. Equal versions return before the reload
        // below.
        if (data.version == leader.version)
        {
            LogUtil.log("===SynchronizedManager===", "自己的版本和管理者版本相同，不需要同步，版本为：" + leader.version);
            return;
        }
        else if (data.version < leader.version)
        {
            //同步给自己
            CacheManager.getInstance().writeFile(leader.version + "", leader.content);
            // The cached object is updated too, so later getLocalData calls see the pulled
            // version.
            data.version = leader.version;
            data.content = leader.content;
            LogUtil.log("===SynchronizedManager===", "管理者数据同步给自己");
        }
        else if (data.version > leader.version)
        {
            //同步给管理者
            SynchronizedDataSender.syncToApp(SharedSpaceConfig.packageName, leader.packageName, data.version, data.content);
            LogUtil.log("===SynchronizedManager===", "自己数据同步给管理者");
        }
        // Runs after both the pull branch and the push branch.
        CacheManager.getInstance().loadFromFile();
    }

    //================同步功效数据文件给管理者==========================

    public void syncSharedData()
    {
        LogUtil.log("===SynchronizedManager===", "开始同步共享数据");
        CacheManager.getInstance().saveToFile();//先保存数据
        final SynchronizedData leader = LeaderElector.getInstance().getLeader();
        if (leader == null || TextUtils.isEmpty(leader.packageName) || SharedSpaceConfig.packageName
                .equals(leader.packageName))
        {
            LogUtil.log("===SynchronizedManager===", "synchronizedSharedSpaceData===leader是自己,不同步");
            return;
        }

        // Version 0 covers both a stored zero and a failed read, and in either case nothing is
        // sent.
        int version = 0;
        try
        {
            version = LocalVersionManager.getInstance().getLocalVersion();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (version == 0)
        {
            LogUtil.log("===SynchronizedManager===", "synchronizedSharedSpaceData===版本号为0，不同步");
            return;
        }
        Intent intent = new Intent();
        intent.setClass(SharedSpaceConfig.context, SynchronizedSharedSpaceDataService.class);
        intent.putExtra("SynchronizedContentVersion", version);
        intent.putExtra("LEADER_PACKAGENAME", LeaderElector.getInstance().getLeader().packageName);
        try
        {
            SharedSpaceConfig.context.startService(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //=============获取本地数据===================

    private SynchronizedData cachedData;

    /**
     * The first call reloads the cache file, then reads version and content. If the version read
     * throws, version stays 0, and verified is set true without any check.
     */
    public SynchronizedData getLocalData()
    {
        if (cachedData != null)
        {
            return cachedData;
        }
        CacheManager.getInstance().loadFromFile();
        cachedData = new SynchronizedData();
        cachedData.packageName = SharedSpaceConfig.context.getPackageName();
        try
        {
            cachedData.version = LocalVersionManager.getInstance().getLocalVersion();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        cachedData.content = CacheManager.getInstance().loadFileContent(SharedSpaceConfig.context);
        cachedData.verified = true;
        LogUtil.log("===SynchronizedManager===", cachedData.packageName + "获取到自己的数据：" + CryptoUtil.decryptWithDefaultKey(cachedData.content));
        return cachedData;
    }

    //=============清除缓存===============

    public void clearCache()
    {
        // The next getLocalData call rebuilds the data from the file and the version store.
        cachedData = null;
    }
}
