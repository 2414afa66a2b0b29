package com.qq.e.ads.nativ;

import android.view.View;

import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.UrlUtil;

/**
 * Stand-in for one GDT native ad (an ad service, not rebuilt): title and texts from the placement,
 * images served by the app's server (/adimg); a placement id ending in "app" is an app download ad.
 * Impressions and clicks are logged (tag GdtSdk).
 */
public class NativeADDataRef {

    private final String posId;

    NativeADDataRef(String posId) {
        this.posId = posId;
    }

    public String getTitle() {
        return "广点通广告 " + posId;
    }

    public String getDesc() {
        return "广告位 " + posId;
    }

    public String getIconUrl() {
        return UrlUtil.getBaseUrl() + "/adimg/gdt_" + posId + "_100x100.png";
    }

    public String getImgUrl() {
        return UrlUtil.getBaseUrl() + "/adimg/gdt_" + posId + "_875x491.png";
    }

    public boolean isAPP() {
        return posId != null && posId.endsWith("app");
    }

    public void onExposured(View view) {
        LogUtil.d("GdtSdk", "exposure " + posId);
    }

    public void onClicked(View view) {
        LogUtil.d("GdtSdk", "click " + posId);
    }
}
