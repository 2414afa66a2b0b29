/*
 * Estimates how far the device clock is from the server's clock by reading the Date header of a
 * POST to the time endpoint. It keeps that difference in AiolosConstants.timeOffset and in
 * preferences, and provides corrected time plus the upload and report URLs. init restores the
 * saved offset, syncTime refreshes it, and getNtpTime applies it.
 */
package com.jalnoren.aiolos.ntp;

import android.content.Context;

import com.jalnoren.aiolos.AiolosConstants;
import com.jalnoren.aiolos.net.HttpManager;
import com.jalnoren.aiolos.system.PreferenceHelper;
import com.jalnoren.utils.UrlUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 时间校准与统计服务器地址
 * <p/>
 * 以服务器应答的 Date 头求出本机时间的偏差，存入 AiolosConstants.timeOffset 并保存。
 */
public class NtpClient {

    /**
     * Results arrive on the OkHttp callback thread, not the caller's thread.
     */
    public interface NtpListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * 读取上次保存的时间偏差
     */
    public static void init(Context context) {
        // When no value is saved, the default Long.MAX_VALUE marks the offset as not yet
        // calibrated.
        AiolosConstants.timeOffset = PreferenceHelper.getLong(context, PreferenceHelper.offsetTimeKey, Long.MAX_VALUE);
    }

    /**
     * 向时间接口请求服务器时间
     */
    public static void syncTime(final Context context, final NtpListener listener) {
        HttpManager.getInstance().post(UrlUtil.getBaseUrl() + "/aiolos/time", new HashMap<String, String>(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx response counts as a failure even if it carries a Date header.
                if (response.isSuccessful()) {
                    syncFromResponse(context, response, listener);
                } else {
                    listener.onFailure();
                }
                // Closing the response releases its connection, whichever branch ran.
                response.close();
            }
        });
    }

    /**
     * 以应答的 Date 头校准时间
     */
    public static void syncFromResponse(Context context, Response response, NtpListener listener) {
        // The HTTP Date header has one-second resolution, so the offset can be off by up to about
        // a second plus the network delay.
        Date date = response.headers().getDate("Date");
        if (date == null) {
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }
        // Positive when the server is ahead. For example, a server Date of 10,000,000 ms against a
        // local 9,998,000 ms gives 2,000.
        AiolosConstants.timeOffset = date.getTime() - System.currentTimeMillis();
        PreferenceHelper.putLong(context, PreferenceHelper.offsetTimeKey, AiolosConstants.timeOffset);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * 校准后的当前时间（毫秒），未校准时为本机时间
     */
    public static long getNtpTime() {
        // Adding Long.MAX_VALUE would overflow, so the uncalibrated marker is treated as 0 and
        // plain local time is returned.
        long offset = AiolosConstants.timeOffset == Long.MAX_VALUE ? 0 : AiolosConstants.timeOffset;
        return System.currentTimeMillis() + offset;
    }

    /**
     * 事件上报地址
     */
    public static String getUploadUrl() {
        return UrlUtil.getBaseUrl() + "/aiolos/upload";
    }

    /**
     * 激活上报地址
     */
    public static String getReportUrl() {
        return UrlUtil.getBaseUrl() + "/aiolos/report";
    }
}
