package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import com.jalnoren.utils.UrlUtil;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for one Toutiao feed ad (an ad service, not rebuilt): title and texts from the placement,
 * an icon and an image of the requested size served by the app's server (/adimg). Registering a view
 * reports the show once the view is attached and each tap on the click view as a click.
 */
public class TTFeedAd extends TTNativeAd {

    private final AdSlot slot;

    TTFeedAd(AdSlot slot) {
        this.slot = slot;
    }

    public String getTitle() {
        return "头条广告 " + slot.codeId;
    }

    public String getDescription() {
        return "广告位 " + slot.codeId;
    }

    public TTImage getIcon() {
        return new TTImage(UrlUtil.getBaseUrl() + "/adimg/tt_" + slot.codeId + "_100x100.png");
    }

    public List<TTImage> getImageList() {
        int width = slot.width > 0 ? slot.width : 690;
        int height = slot.height > 0 ? slot.height : 388;
        return Collections.singletonList(new TTImage(UrlUtil.getBaseUrl() + "/adimg/tt_" + slot.codeId + "_" + width + "x" + height + ".png"));
    }

    public void registerViewForInteraction(ViewGroup container, View clickView, final AdInteractionListener listener) {
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(v, TTFeedAd.this);
            }
        });
        container.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(TTFeedAd.this);
            }
        });
    }
}
