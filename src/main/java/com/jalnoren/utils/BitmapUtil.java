package com.jalnoren.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片
 */
public class BitmapUtil {

    /** 文件中的图片，读不出时为 null */
    public static Bitmap getBitmapFromPath(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
