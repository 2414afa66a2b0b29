package com.jalnoren.plugin.admanager.event;

import com.jalnoren.utils.SpUtil;

/**
 * 广告开关（开关接口的返回由 SwitchRepository 存下；"1" 开，"0" 关）
 */
public class AdSwitches {

    /** 第三方 Banner 开关，未取到时为开 */
    public static boolean isBannerSwitchOn() {
        return isOpen("thirdad_banner_state", "1");
    }

    /** Banner 上的关闭按钮，未取到时为关 */
    public static boolean isCloseButtonEnabled() {
        return isOpen("banner_close_state", "0");
    }

    /** 开关 name 是否为开，未取到时按 def */
    public static boolean isOpen(String name, String def) {
        // Any value other than exactly "1" counts as off, including an empty stored string.
        return "1".equals(SpUtil.getString(name, def));
    }
}
