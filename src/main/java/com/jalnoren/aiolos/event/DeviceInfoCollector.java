/*
 * Builds a DeviceInfo snapshot from Build fields, AiolosConstants values, the default display, the
 * default locale and SystemInfoUtil lookups. init must run first to supply the Context used by the
 * display, configuration and SystemInfoUtil calls. collectDeviceInfo then calls the private
 * helpers and returns a new object on each call.
 */
package com.jalnoren.aiolos.event;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.jalnoren.aiolos.AiolosConstants;
import com.jalnoren.aiolos.data.DeviceInfo;
import com.jalnoren.aiolos.system.SystemInfoUtil;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.Locale;

/**
 * 设备信息采集管理器<br>
 * 负责采集各类设备信息
 */
public class DeviceInfoCollector {
    /**
     * PatchProxy.proxy checks this at the start of collectDeviceInfo and each helper; an
     * isSupported result is returned instead of running the body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;


    private static final DeviceInfoCollector instance = new DeviceInfoCollector();
    private Context context;
    private String packageName;
    private String appVersion;

    public static synchronized DeviceInfoCollector getInstance() {
        return instance;
    }

    private DeviceInfoCollector() {
    }

    /**
     * Not routed through PatchProxy; later calls here read only the stored context.
     */
    public void init(Context context, String appVer, String pkgName) {
        this.context = context;
        this.appVersion = appVer;
        this.packageName = pkgName;
    }

    public DeviceInfo collectDeviceInfo() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "if()", new Class[0], DeviceInfo.class);
        if (result.isSupported) {
            return (DeviceInfo) result.result;
        }
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceId(AiolosConstants.deviceId);
        deviceInfo.setBundleId(AiolosConstants.packageName);
        deviceInfo.setBrand(Build.BRAND + "_" + Build.MODEL);
        deviceInfo.setDeviceType(getDeviceType());
        deviceInfo.setPlatformType(AiolosConstants.platformFlag);
        deviceInfo.setOsVersion(Build.VERSION.RELEASE);
        deviceInfo.setResolution(getScreenResolution());
        deviceInfo.setLocale(getLocale());
        // The identifier fields are filled only when platformFlag equals "2"; otherwise they keep
        // whatever DeviceInfo holds by default.
        if (AiolosConstants.platformFlag.equals("2")) {
            deviceInfo.setBtId(AiolosConstants.osName);
            deviceInfo.setImei(SystemInfoUtil.getDeviceId(context));
            deviceInfo.setMac(SystemInfoUtil.getMacAddress(context));
            deviceInfo.setAndroidId(SystemInfoUtil.getAndroidId(context));

        }

        return deviceInfo;
    }


    private String getScreenResolution() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "for()", new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        int width, height;
        // The longer side always comes first, so a 1080x2400 portrait display and its landscape
        // rotation both give 2400x1080.
        if (dm.widthPixels < dm.heightPixels) {
            width = dm.heightPixels;
            height = dm.widthPixels;
        } else {
            width = dm.widthPixels;
            height = dm.heightPixels;
        }
        return width + "x" + height;
    }


    private String getLocale() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "int()", new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // Joins language and country with a hyphen, as in en-US; a locale with no country gives a
        // trailing hyphen, as in en-.
        return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    }


    private boolean isTablet() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "new()", new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // Masks the size bits of screenLayout; LARGE or XLARGE counts as a tablet, which
        // getDeviceType maps to "2" and anything smaller to "1".
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    private String getDeviceType() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "try()", new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        if (isTablet()) {
            return "2";
        }
        return "1";
    }

}
