/*
 * Tells whether an asset path exists by trying to open it. Try-with-resources closes the stream,
 * and any IOException counts as missing.
 */
package com.jalnoren.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * assets 中的文件
 */
public class AssetsUtil {

    public static boolean checkFileExist(Context context, String assetPath) {
        try (InputStream ignored = context.getAssets().open(assetPath)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
