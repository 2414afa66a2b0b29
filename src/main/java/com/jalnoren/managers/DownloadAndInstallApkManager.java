/*
 * Singleton that downloads a recommended app's installer and then installs it, firing the bean's
 * analytics steps at each stage. downloadApk records step 1 and starts the download. On completion
 * it records step 2 and calls installPublicApk, which records step 3 before installing. A failed
 * download only shows a toast.
 */
package com.jalnoren.managers;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.bean.AnalysisBean;
import com.jalnoren.bean.BaseDownloadInfo;
import com.jalnoren.bean.OpenAppBean;
import com.jalnoren.listeners.DownloadListener;
import com.jalnoren.plugins.pao.DownloadManagerPao;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.PathUtil;
import com.jalnoren.utils.ToastUtil;

/**
 * 下载推荐应用的安装包（到 PathUtil.getApkPath）并安装；按 OpenAppBean 的打点步骤记录
 * （1 请求下载、2 下载完成、3 请求安装；apiTag "1" 记到友盟，其余记到 Aiolos）
 */
public class DownloadAndInstallApkManager {

    private static DownloadAndInstallApkManager instance;

    public static synchronized DownloadAndInstallApkManager get() {
        if (instance == null) {
            instance = new DownloadAndInstallApkManager();
        }
        return instance;
    }

    /** 安装已下载的安装包 */
    public void installPublicApk(OpenAppBean bean) {
        record(bean, "3");
        ApkUtil.installApk(bean.appKey);
    }

    /** 下载 bean.url 的安装包，下完后安装 */
    public void downloadApk(final OpenAppBean bean) {
        record(bean, "1");
        DownloadManagerPao.startSimpleDownload(bean.url, PathUtil.getApkPath(bean.appKey), false, new DownloadListener() {
            @Override
            public void onStart(BaseDownloadInfo downloadInfo) {
            }

            @Override
            public void onDownloading(BaseDownloadInfo downloadInfo) {
            }

            @Override
            public void onPause(BaseDownloadInfo downloadInfo) {
            }

            @Override
            public void onCompleted(BaseDownloadInfo downloadInfo) {
                record(bean, "2");
                // Installation starts straight from the completion callback, with no further call
                // needed.
                installPublicApk(bean);
            }

            @Override
            public void onFailed(BaseDownloadInfo downloadInfo, int errorCode, String message) {
                // No step is recorded for a failure, and the bean can be passed to downloadApk
                // again.
                ToastUtil.showToastShort("下载失败，请稍后重试");
            }
        });
    }

    /**
     * Fires every step whose status matches, so several steps can share one stage; a null list
     * means no tracking.
     */
    public static void record(OpenAppBean bean, String status) {
        if (bean.analysisBeanList == null) {
            return;
        }
        for (AnalysisBean step : bean.analysisBeanList) {
            if (status.equals(step.status)) {
                // An apiTag of "1" goes to Umeng; any other value, including null, goes to Aiolos.
                if ("1".equals(step.apiTag)) {
                    UmengAnalytics.get().sendEvent(step.eventId, step.label);
                } else {
                    AiolosAnalytics.get().recordEvent(step.eventId, step.label);
                }
            }
        }
    }
}
