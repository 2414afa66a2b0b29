/*
 * Holds one parsed request. The constructor turns params into a JSONObject so that handlers can
 * read it without null checks.
 */
package com.jalnoren.bbmodule.system.route;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏发来的一个请求：模块（module）、功能名（method，JsBridge 称 action）、参数（JSON）与来源渠道
 */
public class RouteRequest {

    public final String module;
    public final String method;
    public final String action;
    public final JSONObject params;
    public final String channel;

    public RouteRequest(String module, String action, String params, String channel) {
        this.module = module;
        // method and action hold the same name, so either field can be read.
        this.method = action;
        this.action = action;
        JSONObject json;
        try {
            // Null, empty or malformed params all end as an empty object. Example:
            // "{\"url\":\"a\"}" keeps url, while "oops" gives {}.
            json = new JSONObject(params == null || params.isEmpty() ? "{}" : params);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        this.params = json;
        this.channel = channel;
    }
}
