package com.jalnoren.utils;

import android.app.Activity;
import android.content.Context;

import com.jalnoren.app.App;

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
}
