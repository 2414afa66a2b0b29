/*
 * Makes immutable results only through the static factories and serializes them for the game as
 * JSON.
 */
package com.jalnoren.bbmodule.system.route;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求的结果：code 为 success、failure、error、missingParam 或 missingKey，有值时在 data 中；
 * 交给游戏的是它的 JSON（toString）
 */
public class RouteResult {

    public final String code;
    public final Object data;

    /**
     * The constructor is private, so every result comes from a factory and code is always one of
     * the five names.
     */
    private RouteResult(String code, Object data) {
        this.code = code;
        this.data = data;
    }

    public static RouteResult success() {
        return new RouteResult("success", null);
    }

    public static RouteResult value(Object data) {
        return new RouteResult("success", data);
    }

    public static RouteResult failure() {
        return new RouteResult("failure", null);
    }

    public static RouteResult fail() {
        // Same as failure(): the code is "failure".
        return failure();
    }

    public static RouteResult error() {
        return new RouteResult("error", null);
    }

    public static RouteResult missingParam() {
        return new RouteResult("missingParam", null);
    }

    public static RouteResult missingKey() {
        return new RouteResult("missingKey", null);
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            // putOpt leaves out a null data, so success() gives {"code":"success"} and value(3)
            // gives {"code":"success","data":3}.
            json.putOpt("data", data);
        } catch (JSONException e) {
            // Reached when data can't be held in JSON, such as a NaN or infinite double.
            return "{\"code\":\"error\"}";
        }
        return json.toString();
    }
}
