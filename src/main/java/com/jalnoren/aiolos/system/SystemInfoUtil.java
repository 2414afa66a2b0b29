/*
 * Reads hardware and platform identifiers. The telephony and Wi-Fi lookups return an empty string
 * on any exception, such as a missing permission.
 */
package com.jalnoren.aiolos.system;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备标识：IMEI、MAC、ANDROID_ID，取不到时为空串
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class SystemInfoUtil {

    public static String getDeviceId(Context context) {
        try {
            // TelephonyManager.getDeviceId can also return null without throwing, and that null is
            // passed back unchanged.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // On Android 6 and later this call gives apps a fixed placeholder address rather than
            // the real one.
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes an empty string.
        return id == null ? "" : id;
    }
}
