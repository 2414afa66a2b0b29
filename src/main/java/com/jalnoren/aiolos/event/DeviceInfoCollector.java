package com.jalnoren.aiolos.event;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.jalnoren.aiolos.AiolosConstants;
import com.jalnoren.aiolos.data.AccountDetails;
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

    public void init(Context context, String appVer, String pkgName) {
        this.context = context;
        this.appVersion = appVer;
        this.packageName = pkgName;
    }

    public AccountDetails collectDeviceInfo() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "if()", new Class[0], AccountDetails.class);
        if (result.isSupported) {
            return (AccountDetails) result.result;
        }
        String uso = Build.BRAND + "_" + Build.MODEL;
        String uto = AiolosConstants.deviceId;
        String usv = AiolosConstants.packageName;
        String utv = getDeviceType();
        String ur1 = AiolosConstants.platformFlag;
        String ur2 = Build.VERSION.RELEASE;
        String uic = getScreenResolution();
        String uct = getLocale();
        AccountDetails profile = new AccountDetails();
        profile.setDeviceId(uto);
        profile.setBundleId(usv);
        profile.setBrand(uso);
        profile.setDeviceType(utv);
        profile.setVersionType(ur1);
        profile.setVersionName(ur2);
        profile.setRegion(uic);
        profile.setLocale(uct);
        if (AiolosConstants.platformFlag.equals("2")) {
            String uct1 = AiolosConstants.osName;
            String uit = SystemInfoUtil.getDeviceId(context);
            String ucs = SystemInfoUtil.getMacAddress(context);
            String ucs1 = SystemInfoUtil.getAndroidId(context);

            profile.setBtId(uct1);
            profile.setImei(uit);
            profile.setMac(ucs);
            profile.setAndroidId(ucs1);

        }

        return profile;
    }


    private String getScreenResolution() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "for()", new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        int width, height;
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
        return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    }


    private boolean isTablet() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "new()", new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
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
