/*
 * Shows short or long toasts through the app context, so no Activity is needed. Toast.makeText
 * needs a thread with a Looper, such as the main thread.
 */
package com.jalnoren.utils;

import android.widget.Toast;

import com.jalnoren.app.App;

/**
 * 提示
 */
public class ToastUtil {

    public static void showToastShort(String msg) {
        Toast.makeText(App.get(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(String msg) {
        Toast.makeText(App.get(), msg, Toast.LENGTH_LONG).show();
    }
}
