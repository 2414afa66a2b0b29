/*
 * Collects timing values and string parameters for one module and appends them to a file as a
 * single JSON line. Callers fill params with putParams or putParam, set the times through the
 * Lombok setters, and then call saveToFile.
 */
package com.jalnoren.aiolos.data;

import android.content.Context;
import android.text.TextUtils;

import com.jalnoren.aiolos.system.FileUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import lombok.Getter;
import lombok.Setter;

/**
 * 模块计时记录：开始、结束时间与时长，以及分发给模块的参数；结束时以一行 JSON 存入缓存文件
 */
@Getter
@Setter
public class ModuleRecord {
    private boolean running;
    private long startTime;
    private long endTime;
    private long duration;
    /**
     * The map is final and never replaced, so parameters accumulate across puts. A later value for
     * the same key overwrites the earlier one.
     */
    private final HashMap<String, String> params = new HashMap<>();

    public void putParams(HashMap<String, String> values) {
        if (values != null) {
            params.putAll(values);
        }
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    /** 模块保留的参数：任何非空键 */
    public boolean acceptsKey(String key) {
        return !TextUtils.isEmpty(key);
    }

    /** 需要在各模块间共用的参数 */
    public boolean isSharedKey(String key) {
        // Always false here, so this class treats no key as shared.
        return false;
    }

    public void saveToFile(Context context, File file) {
        try {
            // The timing keys are written after the parameters, so a parameter named mst, met or
            // mdu is replaced by the timing value.
            JSONObject json = new JSONObject(params);
            json.put("mst", startTime);
            json.put("met", endTime);
            json.put("mdu", duration);
            FileUtil.writeFile(file, json.toString(), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
