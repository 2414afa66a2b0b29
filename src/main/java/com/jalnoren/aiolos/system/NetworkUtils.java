/*
 * Reports whether the device has a usable network by asking ConnectivityManager for the active
 * network and whether it is available. A null context, a missing service or no active network all
 * give false.
 */
package com.jalnoren.aiolos.system;

import android.content.Context;
import android.net.ConnectivityManager;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class NetworkUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static boolean isNetworkAvailable(Context context) {
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, "do(Context)", new Class[]{Context.class}, Boolean.TYPE);
        if (localPatchProxyResult.isSupported) {
            return ((Boolean) localPatchProxyResult.result).booleanValue();
        }
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The null check covers both a missing ConnectivityManager and no active network, so both
        // fall through to false.
        if ((cm != null ? cm.getActiveNetworkInfo() : null) != null) {
            return cm.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }
}
