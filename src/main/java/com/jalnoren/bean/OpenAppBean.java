package com.jalnoren.bean;

import java.util.List;

/**
 * 打开（下载）一个推荐应用所需的信息与其打点步骤
 */
public class OpenAppBean {

    public String adId;
    public List<AnalysisBean> analysisBeanList;
}
