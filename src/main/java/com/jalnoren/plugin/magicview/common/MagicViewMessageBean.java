package com.jalnoren.plugin.magicview.common;

/**
 * 发给 MagicView 的消息（RxBus 标签 "MAGIC_VIEW"）：动效类型与参数，13 为推荐应用
 */
public class MagicViewMessageBean {

    /**
     * Type 13 also triggers an app recommendation before the animation plays.
     */
    public final int type;
    public final String value;

    public MagicViewMessageBean(int type, String value) {
        this.type = type;
        this.value = value;
    }
}
