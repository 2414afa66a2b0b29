/*
 * Returns App.notchHeight in pixels. When the context is an Activity, App refreshes the value from
 * it first; other contexts get the stored value. hasNotch means the height is above 0. The unit
 * form divides by AutoLayout.getUnitSize(), so 90 px at 3 px per unit gives 30.
 */
package com.jalnoren.utils;

import android.app.Activity;
import android.content.Context;

import com.jalnoren.app.App;
import com.superdo.magina.autolayout.AutoLayout;

/**
 * 刘海屏
 */
public class NotchScreenUtil {

    /** 刘海高度（像素），无刘海时为 0 */
    public static float getNotchSize(Context context) {
        if (context instanceof Activity) {
            App.get().updateNotchHeighByGoogle((Activity) context);
        }
        return App.get().notchHeight;
    }

    public static boolean hasNotch(Context context) {
        return getNotchSize(context) > 0;
    }

    /** 刘海高度（设计尺寸单位，供 LayoutUtil 使用） */
    public static float getNotchUnitSize(Context context) {
        return getNotchSize(context) / AutoLayout.getUnitSize();
    }
}
