package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Baidu ad SDK's native ad loader (an ad service, not rebuilt): a request answers,
 * on the main thread, with one ad made from the placement id (see NativeResponse); after destroy()
 * nothing is answered.
 */
public class BaiduNative {

    private final String placeId;
    private BaiduNativeNetworkListener listener;

    public BaiduNative(Context context, String placeId, BaiduNativeNetworkListener listener) {
        this.placeId = placeId;
        this.listener = listener;
    }

    public void makeRequest(RequestParameters parameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNativeLoad(Collections.singletonList(new NativeResponse(placeId)));
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    public interface BaiduNativeNetworkListener {
        void onNativeLoad(List<NativeResponse> list);

        void onNativeFail(NativeErrorCode code);
    }
}
