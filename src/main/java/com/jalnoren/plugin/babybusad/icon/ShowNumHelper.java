/*
 * Static helpers for per-app show counts. They filter app keys down to installed apps with
 * complete icons, create a count record that starts at one, and check whether every eligible app
 * has reached a show limit.
 */
package com.jalnoren.plugin.babybusad.icon;

import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.plugin.babybusad.bean.ShowNumBean;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.IntegerUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.PathUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:展示次数数据处理辅助
 */

public class ShowNumHelper {

    /**
     * 根据包名列表过滤掉未安装或图标不完整的应用
     */
    public static List<String> filterInstalledApps(List<String> originList) {
        List<String> resultList = new ArrayList<>();
        for (String appKey : originList) {
            // Keeps non-empty keys whose icon is complete, that are not this app's own package and
            // that are installed. Input order is kept, and originList must not be null.
            if (!TextUtils.isEmpty(appKey) && PathUtil.iconIsComplete(appKey)
                    && !TextUtils.equals(appKey, App.get().packName)
                    && ApkUtil.isInstalled(appKey)) {
                resultList.add(appKey);
            }
        }
        return resultList;
    }

    /**
     * 创建展示次数Bean对象
     */
    public static ShowNumBean createShowNumBean(String appKey, String localApkType) {
        ShowNumBean numBean = new ShowNumBean();
        numBean.setAppKey(appKey);
        // The count is stored as text and starts at "1", so a new record stands for the first
        // show.
        numBean.setCurShowNum("1");
        numBean.setLocalApkType(localApkType);
        return numBean;
    }

    /**
     * 检查应用列表中每个应用的展示次数是否达到限制
     */
    public static boolean checkShowNumLimit(List<String> appKeyList, 
                                           List<ShowNumBean> showNumBeans, 
                                           int maxShowNum) {
        // An empty list leaves nothing to show, so the limit counts as reached. An empty record
        // list counts as not reached.
        if (appKeyList == null || appKeyList.size() == 0) {
            return true;
        }
        
        if (showNumBeans == null || showNumBeans.size() == 0) {
            return false;
        }

        for (String appKey : appKeyList) {
            // Apps without a complete icon are ignored and can never make the result false.
            if (!PathUtil.iconIsComplete(appKey)) {
                continue;
            }
            
            boolean found = false;
            // Every record is scanned, and any record for this key below maxShowNum returns false.
            // For example, with maxShowNum 3 and records A=3 and B=2, the list [A, B] returns
            // false at B, while [A] returns true.
            for (ShowNumBean curBean : showNumBeans) {
                if (TextUtils.equals(appKey, curBean.getAppKey())) {
                    found = true;
                    int showNum = IntegerUtil.str2Int(curBean.getCurShowNum());
                    if (showNum < maxShowNum) {
                        LogUtil.e("本地数据", "in list appKey = " + appKey);
                        return false;
                    }
                }
            }
            
            // An eligible app with no record at all counts as not having reached the limit.
            if (!found) {
                return false;
            }
        }

        // True is also returned when every key was skipped for an incomplete icon.
        return true;
    }

}
