/*
 * Keeps one lazily built handler per module. dispatch locks that handler while it runs handle and
 * reads result, because request and result are instance fields shared by every call to that
 * module. A subclass overrides handle, calls super to store the request and clear the old result,
 * then reads params with the getters and sets the answer with a setter. If no setter is called,
 * the result stays null.
 */
package com.jalnoren.bbmodule.system.route.action;

import com.jalnoren.app.App;
import com.jalnoren.bbmodule.system.route.RouteRequest;
import com.jalnoren.bbmodule.system.route.RouteResult;

import org.json.JSONArray;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 路由处理：游戏的请求经 dispatch 交给其模块（Ad、Download、File、JsBridge、System）的处理类，
 * 处理类按功能名读参数、设结果；不认识的模块或功能名没有结果（null）
 */
public abstract class RouteHandler {

    /**
     * Built once on the first dispatch, keyed by each handler's module name, and not changed
     * afterwards.
     */
    private static Map<String, RouteHandler> handlers;

    public final String module;
    protected RouteRequest request;
    private RouteResult result;

    public RouteHandler(String module) {
        this.module = module;
    }

    public static RouteResult dispatch(RouteRequest request) {
        RouteHandler handler = handlers().get(request.module);
        if (handler == null) {
            // An unknown module gives null, and so does a handler that sets no result.
            return null;
        }
        // Locks the single handler so a second call can't replace request or result between handle
        // and the read.
        synchronized (handler) {
            handler.handle(request);
            return handler.result;
        }
    }

    private static synchronized Map<String, RouteHandler> handlers() {
        if (handlers == null) {
            handlers = new HashMap<>();
            for (RouteHandler handler : new RouteHandler[]{new AdRouteHandler("Ad"), new DownloadRouteHandler("Download"),
                    new FileRouteHandler("File"), new JsBridgeHandler("JsBridge"), new SystemRouteHandler("System")}) {
                handlers.put(handler.module, handler);
            }
        }
        return handlers;
    }

    /**
     * Subclasses must call this first; without it, a previous call's result could be returned.
     */
    public void handle(RouteRequest request) {
        this.request = request;
        result = null;
    }

    /** 参数，没有时为 "" */
    public String getString(String key) {
        return request.params.optString(key);
    }

    public String getStringParam(String key, String defValue) {
        return request.params.optString(key, defValue);
    }

    /**
     * Missing keys give false, 0 or 0.0 from these getters; the Param versions return the given
     * fallback instead.
     */
    public boolean getBoolean(String key) {
        return request.params.optBoolean(key);
    }

    public int getInt(String key) {
        return request.params.optInt(key);
    }

    public int getIntParam(String key, int defValue) {
        return request.params.optInt(key, defValue);
    }

    public double getDouble(String key) {
        return request.params.optDouble(key, 0);
    }

    /** 应用钥匙串（KeyChainProxy）中本应用数据的标签 */
    public String getKeyChainTag() {
        // Uses the package name, so each app's entries sit under their own prefix in
        // KeyChainProxy.
        return App.get().packName;
    }

    public void setResult(RouteResult result) {
        this.result = result;
    }

    public void setValueResult(Object value) {
        // Every typed setter wraps its value as a success result. Example: setIntResult(5)
        // serializes as {"code":"success","data":5}.
        setResult(RouteResult.value(value));
    }

    public void setStringResult(String value) {
        setValueResult(value);
    }

    public void setBooleanResult(boolean value) {
        setValueResult(value);
    }

    public void setIntResult(int value) {
        setValueResult(value);
    }

    public void setLongResult(long value) {
        setValueResult(value);
    }

    public void setDoubleResult(double value) {
        setValueResult(value);
    }

    public void setDataResult(String data) {
        setValueResult(data);
    }

    public void setArrayResult(String[] values) {
        // The names become a JSON array, so data is a list rather than a string.
        setValueResult(new JSONArray(Arrays.asList(values)));
    }
}
