/*
 * Picks the device id in this order: ANDROID_ID, then a UUID saved in preferences, then a new
 * random UUID that is saved for next time. Each call also writes the result into
 * AiolosConstants.deviceId, which is what hasDeviceId checks.
 */
package com.jalnoren.aiolos.event;

import android.content.Context;
import android.text.TextUtils;

import com.jalnoren.aiolos.AiolosConstants;
import com.jalnoren.aiolos.system.PreferenceHelper;
import com.jalnoren.aiolos.system.SystemInfoUtil;

import java.util.UUID;

/**
 * 设备 id：ANDROID_ID，取不到时用首次生成并保存的随机 id
 */
public class DeviceIdManager {

    private static final DeviceIdManager instance = new DeviceIdManager();
    private static final String deviceIdKey = "aiolos_device_id";

    public static synchronized DeviceIdManager getInstance() {
        return instance;
    }

    public String getDeviceId(Context context) {
        String id = SystemInfoUtil.getAndroidId(context);
        if (TextUtils.isEmpty(id)) {
            id = PreferenceHelper.getString(context, deviceIdKey, "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                PreferenceHelper.putString(context, deviceIdKey, id);
            }
        }
        AiolosConstants.deviceId = id;
        return id;
    }

    /**
     * Reflects only an earlier getDeviceId call; it does not look the id up itself.
     */
    public boolean hasDeviceId() {
        return !TextUtils.isEmpty(AiolosConstants.deviceId);
    }
}
