/*
 * Packs a type, a key and a value into a JSON object, logs it, and hands its string form to
 * GameEngine.onPlatformCallback. The one-argument form sends an empty key and an empty value.
 */
package com.jalnoren.utils;

import com.jalnoren.engine.GameEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回调游戏：消息以 JSON 交给游戏引擎
 */
public class GameCallbackManager {

    public static void gameCallback(String type) {
        gameCallback(type, "", "");
    }

    public static void gameCallback(String type, String key, String value) {
        JSONObject message = new JSONObject();
        try {
            message.put("type", type);
            message.put("key", key);
            message.put("value", value);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        LogUtil.d("gameCallback " + message);
        GameEngine.onPlatformCallback(message.toString());
    }
}
