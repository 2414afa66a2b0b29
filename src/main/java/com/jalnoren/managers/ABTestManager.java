/*
 * Lazily created singleton that reads A/B groups from preferences.
 */
package com.jalnoren.managers;

import com.jalnoren.utils.SpUtil;

/**
 * A/B 测试分组
 */
public class ABTestManager {

    public enum ABType {
        MediaTest
    }

    private static ABTestManager instance;

    public static synchronized ABTestManager getInstance() {
        if (instance == null) {
            instance = new ABTestManager();
        }
        return instance;
    }

    /** 分组：开关接口给出的 ab_<类型>，未给出时为 "" */
    public String getABResult(ABType type) {
        return SpUtil.getString("ab_" + type.name(), "");
    }
}
