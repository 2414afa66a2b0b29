/*
 * Routes system requests (device and storage info, app metadata, SharedPreferences reads and
 * writes, two key-chain stores, patch path and exit) to PlatformSystem, KeyChainProxy, SpUtil, App
 * and plugin calls. handle runs the base class's handling, then switches on req.method to a
 * private handler that reads its parameters, rejects a missing key with missingKey, and sets
 * exactly one result. Requests that read a value take a parmType that picks the typed getter, and
 * getGamePatchPath records the game version in SpUtil before looking up the patch path.
 */
package com.jalnoren.bbmodule.system.route.action;

import android.text.TextUtils;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.app.App;
import com.jalnoren.app.KeyChainProxy;
import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.jalnoren.bbmodule.system.route.RouteRequest;
import com.jalnoren.bbmodule.system.route.RouteResult;
import com.jalnoren.plugins.pao.HotFixPao;
import com.jalnoren.plugins.pao.ShutdownPao;
import com.jalnoren.utils.SpUtil;

/**
 * 功能：Route 系统处理类
 */
public class SystemRouteHandler extends RouteHandler {

    public SystemRouteHandler(String module) {
        super(module);
    }

    @Override
    public void handle(RouteRequest req) {
        super.handle(req);
        // The base class's handling runs before dispatch; an unmatched method name falls to the
        // default branch and sets no result.
        switch (req.method) {
            case "exit":
                exit();
                break;
            case "getMetaData":
                getMetaData();
                break;
            case "getDebug":
                getDebug();
                break;
            case "getLanguage":
                getLanguage();
                break;
            case "getDeviceInfo":
                getDeviceInfo();
                break;
            case "getVersionName":
                getVersionName();
                break;
            case "getPackageName":
                getPackageName();
                break;
            case "getCountry":
                getCountry();
                break;
            case "getLocalMacAddress":
                getLocalMacAddress();
                break;
            case "isTablet":
                isTablet();
                break;
            case "getDeviceModel":
                getDeviceModel();
                break;
            case "getCarrier":
                getCarrier();
                break;
            // getAndroidId reads PlatformSystem; getNewDeviceId gets its id from AiolosAnalytics
            // instead.
            case "getAndroidId":
                getAndroidId();
                break;
            case "getOldDeviceId":
                // Several route names differ from the handler they call: getOldDeviceId goes to
                // getDeviceId and getStringForKey goes to getSpValue.
                getDeviceId();
                break;
            case "getNewDeviceId":
                getNewDeviceId();
                break;
            case "getSDTotalSize":
                getSDTotalSize();
                break;
            // The case label is matched literally as written, so callers must send this exact
            // spelling.
            case "getSDCardAvailaleSize":
                getSDCardAvailableSize();
                break;
            case "getSDCardPath":
                getSDCardPath();
                break;
            case "getStringForKey":
                getSpValue();
                break;
            case "setKeyChain":
                // setKeyChain, getKeyChain and deleteKeyChain use PlatformSystem, while the "A"
                // variants below go through KeyChainProxy with getKeyChainTag().
                setKeyChain();
                break;
            case "getKeyChain":
                getKeyChain();
                break;
            case "deleteKeyChain":
                deleteKeyChain();
                break;
            case "getGUID":
                getGUID();
                break;
            case "getGamePatchPath":
                getGamePatchPath();
                break;
            case "exitGameForSuperApp":
                exitGameForSuperApp();
                break;
            case "setSharedPreferences":
                setSharedPreferences();
                break;
            case "getSharedPreferences":
                getSharedPreferences();
                break;
            case "setAKeyChain":
                setAKeyChain();
                break;
            case "getAKeyChain":
                getAKeyChain();
                break;
            case "getAllAKeyChain":
                getAllKeyChain();
                break;
            case "removeAKeyChainKey":
                removeKeyChainKey();
                break;
            default:
                break;
        }
    }

    /**
     * 移除Keychain本地字段
     */
    private void removeKeyChainKey() {
        String key = getString("key");
        if (TextUtils.isEmpty(key)) {
            setResult(RouteResult.missingKey());
        } else {
            // The removal is scoped by getKeyChainTag(), as are the put and get calls below.
            KeyChainProxy.get().platformRemoveKey(key, getKeyChainTag());
            setResult(RouteResult.success());
        }
    }

    /**
     * 获取所有Keychain保存的字段信息
     */
    private void getAllKeyChain() {
        // The only KeyChainProxy call here that passes no tag; it returns getAllData() directly
        // and needs no parameters.
        setValueResult(KeyChainProxy.get().getAllData());
    }

    /**
     * 获取本地Keychain存储
     */
    private void getAKeyChain() {
        String key = getString("key");
        if (TextUtils.isEmpty(key)) {
            setResult(RouteResult.missingKey());
        } else {
            // "" is passed as the fallback, so a key that is not stored is returned as an empty
            // value rather than an error.
            setValueResult(KeyChainProxy.get().platformGetExtra(key, "", getKeyChainTag()));
        }
    }


    /**
     * 设置Keychain本地字段
     */
    private void setAKeyChain() {
        String key = getString("key");
        String value = getString("value");
        // Only the key is checked: an empty or absent value is still stored, unlike setKeyChain,
        // which rejects an empty value.
        if (TextUtils.isEmpty(key)) {
            setResult(RouteResult.missingKey());
        } else {
            KeyChainProxy.get().platformPutExtra(key, value, getKeyChainTag());
            setResult(RouteResult.success());
        }
    }

    /**
     * 获取2d游戏资源更新的地址
     */
    private void getGamePatchPath() {

        String version = getStringParam("version", "");

        // Version recording runs only for non-u3d builds; u3d builds go straight to the patch-path
        // lookup below. For non-u3d, an empty version returns "" at once, so no version is saved
        // and no patch path is returned.
        if (!App.get().u3d) {
            if (TextUtils.isEmpty(version)) {
                setValueResult("");
                return;
            }
            String recordedVersion = SpUtil.getString("game2dversion", "");
            // The hot-fix info request starts only when no version has been recorded yet. Example:
            // first call with "1.2" stores "1.2" and starts the request; a later call with "1.3"
            // only overwrites it. The stored and incoming versions are never compared.
            if (TextUtils.isEmpty(recordedVersion)) {
                SpUtil.putString("game2dversion", version);
                HotFixPao.startRequestServiceHotFixInfo();
            } else {
                SpUtil.putString("game2dversion", version);
            }
        }
        // Reached on every path except the empty-version early return, after any version write
        // above.
        setValueResult(HotFixPao.getGamePatchPath());
    }

    /**
     * 新设备Id
     */
    private void getNewDeviceId() {
        setValueResult(AiolosAnalytics.get().getAndroidId(App.get()));
    }

    private void getSDTotalSize() {
        setValueResult(PlatformSystem.getSDTotalSize());
    }

    private void getSDCardAvailableSize() {
        setValueResult(PlatformSystem.getSDAvailableSize());
    }

    private void getSDCardPath() {
        setValueResult(PlatformSystem.getSDCardPath());
    }

    private void getSpValue() {
        String key = getStringParam("key", "");
        // "string" is passed as the default type; the key is checked first, so a missing key gives
        // missingKey whatever the type.
        String parmType = getStringParam("parmType", "string");
        if (TextUtils.isEmpty(key)) {
            //没有设置Key时
            setResult(RouteResult.missingKey());
            return;
        }
        // The type is lowercased before matching, so "INT" and "Boolean" work; defaults for absent
        // keys are "", 0 or false.
        switch (parmType.toLowerCase()) {
            case "string":
                setValueResult(SpUtil.getString(key, ""));
                break;
            case "int":
                setIntResult(SpUtil.getInt(key, 0));
                break;
            case "long":
                setLongResult(SpUtil.getLong(key, 0));
                break;
            case "double":
                // The "double" type reads a float from SpUtil and returns it through
                // setDoubleResult.
                setDoubleResult(SpUtil.getFloat(key, 0));
                break;
            case "boolean":
                setBooleanResult(SpUtil.getBoolean(key, false));
                break;
            // An unknown parmType, e.g. "float", sets no result at all.
            default:
                break;
        }
    }

    private void setKeyChain() {
        String key = getStringParam("key", "");
        String value = getStringParam("value", "");
        // Both key and value must be non-empty, and either one missing is reported as missingKey.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            //没有设置Key或value时
            setResult(RouteResult.missingKey());
            return;
        }
        PlatformSystem.setKeyChain(key, value);
        setResult(RouteResult.success());
    }

    private void getKeyChain() {
        String key = getStringParam("key", "");
        if (TextUtils.isEmpty(key)) {
            //没有设置Key时
            setResult(RouteResult.missingKey());
            return;
        }
        setValueResult(PlatformSystem.getKeyChain(key));
    }

    private void deleteKeyChain() {
        String key = getStringParam("key", "");
        if (TextUtils.isEmpty(key)) {
            //没有设置Key时
            setResult(RouteResult.missingKey());
            return;
        }
        PlatformSystem.deleteKeyChain(key);
        setResult(RouteResult.success());
    }

    private void getGUID() {
        setValueResult(PlatformSystem.getGUID());
    }

    private void getDeviceId() {
        setValueResult(PlatformSystem.getDeviceId());
    }

    private void getAndroidId() {
        setValueResult(PlatformSystem.getAndroidId());
    }

    private void getCarrier() {
        setValueResult(PlatformSystem.getCarrier());
    }

    private void getDeviceModel() {
        setValueResult(PlatformSystem.getDeviceModel());
    }

    private void isTablet() {
        setBooleanResult(PlatformSystem.isTablet());
    }

    private void getCountry() {
        setValueResult(PlatformSystem.getCountry());
    }

    private void getLocalMacAddress() {
        setValueResult(PlatformSystem.getLocalMacAddress());
    }

    private void getPackageName() {
        setValueResult(PlatformSystem.getPackageName());
    }

    private void getVersionName() {
        setValueResult(PlatformSystem.getVersionName());
    }

    private void getDeviceInfo() {
        setValueResult(PlatformSystem.getDeviceInfo());
    }

    private void getLanguage() {
        setValueResult(PlatformSystem.getLanguage());
    }

    private void getDebug() {
        setBooleanResult(PlatformSystem.getDebug());
    }

    private void exit() {
        PlatformSystem.exit();
        setResult(RouteResult.success());
    }

    private void getMetaData() {
        String key = getString("key");
        if (TextUtils.isEmpty(key)) {
            //没有设置Key时
            setResult(RouteResult.missingKey());
            return;
        }

        // parmType is read only after the key check passes, with "string" as its default.
        String parmType = getStringParam("parmType", "string");

        // Same lowercase type switch as getSpValue, but reading App.get().METADATA; here "double"
        // uses getDouble, and an unknown type again sets no result.
        switch (parmType.toLowerCase()) {
            case "string":
                setValueResult(App.get().METADATA.getString(key, ""));
                break;
            case "int":
                setIntResult(App.get().METADATA.getInt(key, 0));
                break;
            case "long":
                setLongResult(App.get().METADATA.getLong(key, 0));
                break;
            case "double":
                setDoubleResult(App.get().METADATA.getDouble(key, 0));
                break;
            case "boolean":
                setBooleanResult(App.get().METADATA.getBoolean(key, false));
                break;
            default:
                break;
        }

    }

    /**
     * 超级app下游戏退出时的处理
     */
    private void exitGameForSuperApp() {
        // Success is set right after the exit call returns; no parameters are read.
        ShutdownPao.exitGameForSuperApp();
        setResult(RouteResult.success());
    }

    /**
     * 设置SharedPreferences
     */
    private void setSharedPreferences() {
        String key = getStringParam("key", "");
        String value = getStringParam("value", "");
        // Only the key must be non-empty; an empty value is still written with putString.
        if (TextUtils.isEmpty(key)) {
            //没有设置Key时
            setResult(RouteResult.missingKey());
            return;
        }
        SpUtil.putString(key, value);
        setResult(RouteResult.success());
    }

    /**
     * 获取SharedPreferences
     */
    private void getSharedPreferences() {
        String key = getStringParam("key", "");
        if (TextUtils.isEmpty(key)) {
            //没有设置Key时
            setResult(RouteResult.missingKey());
            return;
        }
        // Reads only string values, with "" for an absent key; typed reads go through
        // getStringForKey instead.
        setValueResult(SpUtil.getString(key, ""));
    }
}
