/*
 * Two string checks used by the other utilities: whether a string holds only ASCII digits, and
 * whether every argument in a varargs list is non-null and non-empty. Both first let
 * PatchProxy.proxy supply the result when the redirect reports it supported.
 */
package com.jalnoren.sharedspace.util;

import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Describe: 验证工具类.
 */
public class ValidateUtil {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * 判断字符串是否是纯数字(0-9).
     */
    public static boolean isDigitsOnly(String str) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{str}, null, changeQuickRedirect, true, "a(String)", new Class[]{String.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        if (!isAllNonEmpty(str))
            return false;

        // matches() must cover the whole string, and empty input was rejected above, so "123"
        // passes while "12a" and "-1" fail.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher matcher = pattern.matcher(str);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isAllNonEmpty(String... params){
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{params}, null, changeQuickRedirect, true, "a(String[])", new Class[]{String[].class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        // Any null or empty element gives false, and a call with no arguments gives true; a null
        // array throws NullPointerException in the loop.
        for(String param:params){
            if(param==null || TextUtils.isEmpty(param))
                return false;
        }
        return true;
    }
}
