package com.bytedance.sdk.openadsdk;

import android.view.View;

/**
 * Stand-in for the Toutiao ad SDK's native ad type and its interaction listener (an ad service, not rebuilt).
 */
public class TTNativeAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
