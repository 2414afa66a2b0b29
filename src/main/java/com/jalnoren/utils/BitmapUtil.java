/*
 * Loads bitmaps from assets or files, returning null when the source is missing or unreadable, and
 * writes scaled copies. Both public scaleImage methods decode through decode, which turns a null
 * bitmap into IOException. They then share one private writer that resizes with filtering and
 * picks the compression format from the output extension.
 */
package com.jalnoren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalnoren.app.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 读取与缩放图片
 */
public class BitmapUtil {

    /** assets 中的图片，没有时为 null */
    public static Bitmap getBitmapFromAssets(String path) {
        try (InputStream in = App.get().getAssets().open(path)) {
            // decodeStream returns null for data that is not an image, and that null is passed
            // straight back.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            LogUtil.e(e);
            return null;
        }
    }

    /** 文件中的图片，没有时为 null */
    public static Bitmap getBitmapFromPath(String path) {
        // Checking isFile first returns null for a missing path or a directory without opening a
        // stream.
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

    /** 按比例缩放图片文件，存到 pathOut（.png 为 PNG，其余为 JPEG） */
    public static void scaleImage(Context context, String pathIn, String pathOut, float scale) throws IOException {
        Bitmap bitmap = decode(pathIn);
        // Sizes are rounded to the nearest pixel: a 333x200 image at scale 0.5 becomes 167x100.
        scaleImage(bitmap, pathOut, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
    }

    /** 把图片文件缩放为 width x height，存到 pathOut */
    public static void scaleImage(Context context, String pathIn, String pathOut, int width, int height) throws IOException {
        scaleImage(decode(pathIn), pathOut, width, height);
    }

    private static Bitmap decode(String path) throws IOException {
        Bitmap bitmap = getBitmapFromPath(path);
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }
        return bitmap;
    }

    private static void scaleImage(Bitmap bitmap, String pathOut, int width, int height) throws IOException {
        // Math.max(1, …) keeps each side at least one pixel, since createScaledBitmap throws on
        // zero sizes; for example, a 400-pixel side at scale 0.001 rounds to 0 and is raised to 1.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
        try (OutputStream out = new FileOutputStream(pathOut)) {
            // Only a lower-case .png suffix selects PNG. The quality of 90 affects only JPEG,
            // since PNG is lossless.
            scaled.compress(pathOut.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
