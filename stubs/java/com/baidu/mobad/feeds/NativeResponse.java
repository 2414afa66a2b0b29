package com.baidu.mobad.feeds;

import android.view.View;

import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.UrlUtil;

/**
 * Stand-in for one Baidu native ad (an ad service, not rebuilt): title and texts from the placement,
 * a 6:1 image and an icon served by the app's server (/adimg); a placement id ending in "app" is a
 * download ad. Impressions and clicks are logged (tag BaiduSdk).
 */
public class NativeResponse {

    private final String placeId;

    NativeResponse(String placeId) {
        this.placeId = placeId;
    }

    public String getTitle() {
        return "百度广告 " + placeId;
    }

    public String getDesc() {
        return "广告位 " + placeId + " 的推荐";
    }

    public String getImageUrl() {
        return UrlUtil.getBaseUrl() + "/adimg/baidu_" + placeId + "_600x100.png";
    }

    public String getIconUrl() {
        return UrlUtil.getBaseUrl() + "/adimg/baidu_" + placeId + "_100x100.png";
    }

    public boolean isDownloadApp() {
        return placeId != null && placeId.endsWith("app");
    }

    public void recordImpression(View view) {
        LogUtil.d("BaiduSdk", "impression " + placeId);
    }

    public void handleClick(View view) {
        LogUtil.d("BaiduSdk", "click " + placeId);
    }
}
