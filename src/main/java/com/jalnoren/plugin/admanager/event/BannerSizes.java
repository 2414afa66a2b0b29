/*
 * Builds bottom-centred FrameLayout params for a banner whose height in dp is its width times
 * 50/320, converted to pixels. For example, LARGE 468 gives 73 dp because integer division drops
 * the fraction, and DEFAULT gives 50.
 */
package com.jalnoren.plugin.admanager.event;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnoren.utils.UIUtil;

/**
 * Banner 尺寸（宽度，dp；高宽比 50:320），横幅放在界面底部居中
 */
public class BannerSizes {

    public static final int DEFAULT = 320;
    public static final int LARGE = 468;

    public static ViewGroup.LayoutParams createLayoutParams(int size) {
        return new FrameLayout.LayoutParams(UIUtil.dip2Px(size), UIUtil.dip2Px(size * 50 / 320),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }
}
