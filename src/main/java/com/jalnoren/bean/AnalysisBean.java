package com.jalnoren.bean;

/**
 * 一步打点记录：status 为步骤，apiTag 为上报通道，str1、str2、str3 为事件与标签
 */
public class AnalysisBean implements Cloneable {

    public String status;
    public String apiTag;
    public String str1;
    public String str2;
    public String str3;

    @Override
    public AnalysisBean clone() throws CloneNotSupportedException {
        return (AnalysisBean) super.clone();
    }
}
