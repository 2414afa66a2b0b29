/*
 * Singleton entry point for a key-value store shared between processes. init fills
 * SharedSpaceConfig and starts version tracking. put, remove and get go through CacheManager's
 * in-memory JSON, flush hands pending changes to SynchronizedManager, and refresh pulls newer data
 * from the current leader on a background executor. Each public method first offers the call to
 * the Robust PatchProxy hook and returns early if a patch handles it. Until initialized is true,
 * writes are dropped, get returns the default and getFileData returns an empty string; put and
 * remove set the dirty flag that flush consumes.
 */
package com.jalnoren.sharedspace;

import android.app.Application;
import android.os.Handler;

import com.jalnoren.sharedspace.base.SharedSpaceConfig;
import com.jalnoren.sharedspace.votel.LeaderElector;
import com.jalnoren.sharedspace.votel.SyncDataHelper;
import com.jalnoren.sharedspace.leader.CacheManager;
import com.jalnoren.sharedspace.synchronizedlogic.SynchronizedData;
import com.jalnoren.sharedspace.synchronizedlogic.SynchronizedManager;
import com.jalnoren.sharedspace.util.LogUtil;
import com.jalnoren.sharedspace.util.ProcessHelper;
import com.jalnoren.sharedspace.util.TaskExecutor;
import com.jalnoren.sharedspace.util.ValidateUtil;
import com.jalnoren.sharedspace.version.LocalVersionManager;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 共享空间的对外调用接口
 */
public class SharedSpaceManager {
    /**
     * Robust patch slot; when it is set, each method's PatchProxy.proxy call can route execution
     * to patched code instead of the body below.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static SharedSpaceManager instance = new SharedSpaceManager();

    public static SharedSpaceManager getInstance() {
        return instance;
    }

    private SharedSpaceManager() {
    }

    /**
     * Gate read by every public method; it stays false until one of the two process branches in
     * init completes.
     */
    private Boolean initialized = false;

    /**
     * Set by put and remove and cleared only after flush has called syncSharedData, so a flush
     * with no write since the last one does nothing.
     */
    private boolean dirty = false;

    /**
     * 需要在Application中初始化
     * <p>
     * 文件存储方案
     * 1.内存中构造json结构，在本地存储时按照json格式来进行存储
     * 2.每次修改内存化json结构时，需要标记为脏数据，由用户决定什么时候进行写缓存
     * 3.每次存储时，还需要更新版本信息
     * 4.一个共享空间只允许保留一份文本信息
     */
    public void init(Application application) {
        if (PatchProxy.proxy(new Object[]{application}, this, changeQuickRedirect, false, "a(Application)", new Class[]{Application.class}, Void.TYPE).isSupported) {
            return;
        }
        // This returns only once initialized is true; in the main process that happens later on
        // the background task, so a second init before then repeats the setup below.
        if (initialized) {
            return;
        }
        // Global config is filled before the process check so later helpers can read the context
        // and package name; new Handler() binds to the calling thread's Looper, so init must run
        // on a thread that has one, such as the main thread.
        SharedSpaceConfig.context = application;
        SharedSpaceConfig.packageName = application.getPackageName();
        SharedSpaceConfig.handler = new Handler();
        //这里是初始化的根本逻辑了
        synchronized (initialized) {
            // A process that is neither the main process nor the shared-space process sets up
            // nothing and stays uninitialized, so every later call there is a no-op.
            if (ProcessHelper.isMainProcess(application)) {
                //如果当前是主进程，执行的初始化
                //初始化本地版本管理器
                LocalVersionManager.getInstance().init(application);
                //通过任务执行器初始化多进程选取使用的管道组件
                TaskExecutor.executeOnFirst(new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "run()", new Class[0], Void.TYPE).isSupported) {
                            return;
                        }
                        // Leader election runs off the calling thread, and initialized flips only
                        // after it returns, so calls made right after init in the main process may
                        // still be ignored.
                        LeaderElector.getInstance().init(application);
                        //提示初始化完成
                        LogUtil.log("=====SharedSpace===", SharedSpaceConfig.packageName + "主进程共享空间初始化完成");
                        //更新初始化状态
                        initialized = true;
                    }
                });
            } else if (ProcessHelper.isSharedSpaceProcess(application)) {
                //如果当前是其他的进程，仅作一个初始化版本号就好了
                //初始化本地版本管理器
                LocalVersionManager.getInstance().init(application);
                //提示初始化完成
                LogUtil.log("=====SharedSpace===", application.getPackageName() + "共享空间进程初始化完成");
                //更新初始化状态
                initialized = true;
            }
        }
    }

    public void put(String key, String value) {
        if (PatchProxy.proxy(new Object[]{key, value}, this, changeQuickRedirect, false, "a(String,String)", new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (!initialized) {
            return;
        }
        // The key is checked before dirty is set, so an empty key never causes a later flush.
        if (!ValidateUtil.isAllNonEmpty(key)) {
            return;
        }
        // Set even when MemoryCache later drops the write (it ignores a null value), so the next
        // flush still syncs.
        dirty = true;
        //添加进内存中
        CacheManager.getInstance().put(key, value);
    }

    public void remove(String key) {
        if (PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, "a(String)", new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (!initialized) {
            return;
        }
        if (!ValidateUtil.isAllNonEmpty(key)) {
            return;
        }
        dirty = true;
        //移除内存中的数据
        CacheManager.getInstance().remove(key);
    }

    public String get(String key, String defaultValue) {
        // When a patch handles the call, its result is returned instead of the cached value.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key, defaultValue}, this, changeQuickRedirect, false, "b(String,String)", new Class[]{String.class, String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        if (!initialized) {
            return defaultValue;
        }
        if (!ValidateUtil.isAllNonEmpty(key)) {
            return defaultValue;
        }
        //从内存中拿取数据
        return CacheManager.getInstance().get(key, defaultValue);
    }

    //有脏数据时才进行同步
    public void flush() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "b()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (!initialized) {
            return;
        }
        //如果没有脏数据，则不需要进行数据同步
        if (!dirty) {
            return;
        }
        // If syncSharedData throws, the next line is skipped and dirty stays true, so the next
        // flush tries again.
        SynchronizedManager.getInstance().syncSharedData();
        dirty = false;
    }

    //这个是为了异步获取最新数据
    public void refresh() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "c()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (!initialized) {
            return;
        }
        // The cross-process fetch runs on the second executor, so refresh returns at once and its
        // result shows up only in later reads.
        TaskExecutor.executeOnSecond(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "run()", new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                //先找出最新的包名管道
                SynchronizedData leader = LeaderElector.getInstance().getLeader();
                // If this package is itself the leader nothing is fetched; in both cases the
                // memory cache is then checked against the local version.
                if (!SharedSpaceConfig.packageName.equals(leader.packageName)) {
                    //去管道中申请最新数据
                    SynchronizedData data = SyncDataHelper.fetchSyncInfo(leader.packageName);
                    //直接赋予当前的同步数据，完成被动的同步操作
                    SynchronizedManager.getInstance().synchronize(data);
                    //变更新的管道名称，从而使用最新包名的
                    LeaderElector.getInstance().setLeader(data);
                }

                //这里将内存数据再从文件中进行同步一次，其实也不一定是进行一次同步
                //当前主要是针对文件版本来的
                CacheManager.getInstance().syncIfStale();

            }
        });
    }

    //外部专用接口，返回解密后的文件数据
    public String getFileData() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "d()", new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // An empty string here looks the same to callers as a missing or unreadable file.
        if (!initialized) {
            return "";
        }
        return CacheManager.getInstance().loadFileData(SharedSpaceConfig.context);
    }

}
