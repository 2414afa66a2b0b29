/*
 * Wraps one private SharedPreferences file, named by prefsName, with static typed getters and
 * setters. Every writer does nothing for a null context or an empty key, and every reader returns
 * the caller's default in those cases, so callers need no null checks of their own. Writes use
 * commit(), which stores the change synchronously on the calling thread. Each method first
 * consults the PatchProxy hook, whose result, when supported, replaces the body.
 */
package com.jalnoren.aiolos.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class PreferenceHelper {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * File name passed to getSharedPreferences; because it is public and not final, changing it
     * sends every later read and write to a different file.
     */
    public static String prefsName = "jalnoren_aiolos";
    public static String operationDaysTimeKey = "operation_days_time";
    public static String offsetTimeKey = "OFFSET_TIME";

    private static SharedPreferences getPreferences(Context context) {
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, "do(Context)", new Class[]{Context.class}, SharedPreferences.class);
        // MODE_PRIVATE keeps the file readable only by this app's uid. A null context yields null
        // here, so the public methods check context before calling this.
        return localPatchProxyResult.isSupported ? (SharedPreferences)localPatchProxyResult.result : (context == null ? null : context.getSharedPreferences(prefsName, Context.MODE_PRIVATE));
    }

    public static void putString(Context context, String k, String v) {
        if (PatchProxy.proxy(new Object[]{context, k, v}, null, changeQuickRedirect, true, "do(Context,String,String)", new Class[]{Context.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        } else if (context != null && !TextUtils.isEmpty(k) && v != null) {
            SharedPreferences sp = getPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(k, v);
            // commit() persists the change before returning, unlike apply(), which returns at
            // once.
            editor.commit();
        }
    }

    public static String getString(Context context, String k, String def) {
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[]{context, k, def}, null, changeQuickRedirect, true, "if(Context,String,String)", new Class[]{Context.class, String.class, String.class}, String.class);
        // getString returns def when the key is absent, and SharedPreferences throws
        // ClassCastException if the key holds a value of another type.
        return localPatchProxyResult.isSupported ? (String)localPatchProxyResult.result : (context != null && !TextUtils.isEmpty(k) ? getPreferences(context).getString(k, def) : def);
    }

    public static void putLong(Context context, String k, long v) {
        if (PatchProxy.proxy(new Object[]{context, k, v}, null, changeQuickRedirect, true, "do(Context,String,long)", new Class[]{Context.class, String.class, Long.TYPE}, Void.TYPE).isSupported) {
            return;
        } else if (context != null && !TextUtils.isEmpty(k)) {
            SharedPreferences sp = getPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(k, v);
            editor.commit();
        }
    }

    public static long getLong(Context context, String k, long def) {
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[]{context, k, new Long(def)}, null, changeQuickRedirect, true, "if(Context,String,long)", new Class[]{Context.class, String.class, Long.TYPE}, Long.TYPE);
        // Example: getLong(ctx, "x", 5L) with nothing stored returns 5, and with a null context it
        // also returns 5 without touching storage.
        return localPatchProxyResult.isSupported ? (Long)localPatchProxyResult.result : (context != null && !TextUtils.isEmpty(k) ? getPreferences(context).getLong(k, def) : def);
    }

    public static void putBoolean(Context context, String k, Boolean v) {
        if (PatchProxy.proxy(new Object[]{context, k, v}, null, changeQuickRedirect, true, "do(Context,String,Boolean)", new Class[]{Context.class, String.class, Boolean.class}, Void.TYPE).isSupported) {
            return;
        } else if (context != null && !TextUtils.isEmpty(k)) {
            SharedPreferences sp = getPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(k, v);
            editor.commit();
        }
    }

    public static boolean getBoolean(Context context, String k, boolean def) {
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[]{context, k, new Byte(def ? (byte)1 : (byte)0)}, null, changeQuickRedirect, true, "do(Context,String,boolean)", new Class[]{Context.class, String.class, Boolean.TYPE}, Boolean.TYPE);
        // Reads back what putBoolean stored under the same key in the same file.
        return localPatchProxyResult.isSupported ? (Boolean)localPatchProxyResult.result : (context != null && !TextUtils.isEmpty(k) ? getPreferences(context).getBoolean(k, def) : def);
    }

}
