/*
 * Gives wall-clock time in two units: currentTimeSeconds truncates milliseconds to whole seconds
 * and may be replaced by the PatchProxy hook, while currentTime returns raw milliseconds with no
 * hook.
 */
package com.jalnoren.aiolos.system;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class TimeUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static long currentTimeSeconds() {
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "do()", new Class[0], Long.TYPE);
        // Integer division drops the fraction rather than rounding, so 12999 ms becomes 12 s.
        return localPatchProxyResult.isSupported ? (Long)localPatchProxyResult.result : System.currentTimeMillis() / 1000L;
    }

    /**
     * Milliseconds since the epoch.
     */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

}
