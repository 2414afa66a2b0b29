/*
 * Builds the analysis steps for a box install: one step with status "3", API tag "1" and event
 * "BOX_INSTALL".
 */
package com.jalnoren.plugin.box.analysis;

import com.jalnoren.bean.AnalysisBean;
import com.jalnoren.bean.OpenAppBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 盒子中安装已下载应用（0 流量安装）的打点步骤：3 请求安装（友盟，标签为包名与网络）
 */
public class BeanAnalysisUtil {

    public static List<AnalysisBean> analysis(OpenAppBean openAppBean) {
        List<AnalysisBean> list = new ArrayList<>();
        AnalysisBean bean = new AnalysisBean();
        bean.status = "3";
        bean.apiTag = "1";
        bean.eventId = "BOX_INSTALL";
        // The label is appKey, a comma, then describe; string concatenation writes a null value as
        // the text null.
        bean.label = openAppBean.appKey + "," + openAppBean.describe;
        list.add(bean);
        return list;
    }
}
