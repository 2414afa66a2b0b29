package com.jalnoren.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalnoren.app.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取图片
 */
public class BitmapUtil {

    /** assets 中的图片，没有时为 null */
    public static Bitmap getBitmapFromAssets(String path) {
        try (InputStream in = App.get().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            LogUtil.e(e);
            return null;
        }
    }

    /** 文件中的图片，没有时为 null */
    public static Bitmap getBitmapFromPath(String path) {
        if (!new File(path).isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            LogUtil.e(e);
            return null;
        }
    }
}
