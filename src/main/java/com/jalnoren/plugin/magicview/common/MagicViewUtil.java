/*
 * Decides whether the little friends show: mode is not 0 and no game is running.
 */
package com.jalnoren.plugin.magicview.common;

import com.jalnoren.plugin.magicview.PluginMagicView;

/**
 * MagicView 工具
 */
public class MagicViewUtil {

    /** 显示小伙伴：模式不为 0，且不在游戏中 */
    public static boolean isShowMagicView() {
        return MagicViewConfig.getMode() != 0 && !PluginMagicView.isAtGame;
    }
}
