package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Toutiao ad SDK's ad loader (an ad service, not rebuilt): a feed request answers,
 * on the main thread, with one ad made from the request (see TTFeedAd).
 */
public class TTAdNative {

    public TTAdNative(Context context) {
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFeedAdLoad(Collections.singletonList(new TTFeedAd(slot)));
            }
        });
    }

    public interface FeedAdListener {
        void onFeedAdLoad(List<TTFeedAd> ads);

        void onError(int code, String message);
    }
}
