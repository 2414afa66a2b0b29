/*
 * Holds one analytics step as public string fields that callers read directly.
 */
package com.jalnoren.bean;

/**
 * 一步打点记录：status 为步骤，apiTag 为上报通道，eventId 为事件，label 与 appKeyOrId 为标签
 */
public class AnalysisBean implements Cloneable {

    public String status;
    public String apiTag;
    public String eventId;
    public String label;
    public String appKeyOrId;

    /**
     * Copies field by field; because every field is a string, changing the copy leaves the
     * original unchanged.
     */
    @Override
    public AnalysisBean clone() throws CloneNotSupportedException {
        return (AnalysisBean) super.clone();
    }
}
