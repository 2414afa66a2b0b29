/*
 * Reads and writes one SharedPreferences file, "jalnoren_sp", in private mode, fetched through the
 * app context on every call. Writes use apply(), so memory changes at once and the disk write
 * happens in the background. Only strings can be written here; the typed getters return their
 * default when the key is missing.
 */
package com.jalnoren.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnoren.app.App;

/**
 * SharedPreferences 存取
 */
public class SpUtil {

    private static final String NAME = "jalnoren_sp";

    private static SharedPreferences sp() {
        return App.get().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return sp().getFloat(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }

    public static void removeKeys(String... keys) {
        SharedPreferences.Editor editor = sp().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        // All removals go into one apply, so they are committed as a single batch.
        editor.apply();
    }
}
