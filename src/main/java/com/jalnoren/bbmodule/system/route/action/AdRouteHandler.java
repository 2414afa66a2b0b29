/*
 * Routes ad, parental-control, age, language and privacy-page requests to static platform and
 * plugin calls. handle runs the base class's handling first, then switches on req.method and calls
 * one private handler per known name. Each handler validates its required string or int
 * parameters, makes a single call to PlatformSystem, AdManagerPao, GoogleDownloadSoundPao or
 * AccountPao, and sets one result: success, missing-param, or a boolean, value or data payload.
 */
package com.jalnoren.bbmodule.system.route.action;

import android.text.TextUtils;

import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.jalnoren.bbmodule.system.route.RouteRequest;
import com.jalnoren.bbmodule.system.route.RouteResult;
import com.jalnoren.plugins.pao.AccountPao;
import com.jalnoren.plugins.pao.AdManagerPao;
import com.jalnoren.plugins.pao.GoogleDownloadSoundPao;

/**
 * 功能：Route 广告处理类
 */
public class AdRouteHandler extends RouteHandler {

    public AdRouteHandler(String module) {
        super(module);
    }

    @Override
    public void handle(RouteRequest req) {
        // Runs the base class's handling of req before the dispatch below, so every private
        // handler starts only after it.
        super.handle(req);
        // Method names are matched exactly and case-sensitively; an unknown name hits the default
        // branch, and this method then sets no result.
        switch (req.method) {
            case "isOpenLocalBox":
                isOpenLocalBox();
                break;
            case "openLocalBox":
                openLocalBox();
                break;
            case "openWebNavigator":
                openWebNavigator();
                break;
            case "showRest":
                showRest();
                break;
            case "showVerify":
                showVerify();
                break;
            case "showParentCenter":
                showParentCenter();
                break;
            case "getAge4Umeng":
                getAge4Umeng();
                break;
            case "getAppAge":
                getAppAge();
                break;
            case "getLangGroup":
                getLangGroup();
                break;
            case "requestAdList":
                requestAdList();
                break;
            case "getADData":
                getADData();
                break;
            case "handleLocalData":
                handleLocalData();
                break;
            case "getDefaultData":
                getDefaultData();
                break;
            case "isInspireOpen":
                //激励视频开关
                isInspireOpen();
                break;
            case "getSoundPath":
                //Google资源路径
                getSoundPath();
                break;
            case "showWebPrivacyAgreement":
                //显示官网隐私协议页
                showWebPrivacyAgreement();
                break;
            default:
                break;
        }
    }

    private void isOpenLocalBox() {
        setBooleanResult(PlatformSystem.isOpenLocalBox());
    }

    private void openLocalBox() {
        PlatformSystem.openLocalBox();
        setResult(RouteResult.success());
    }

    private void openWebNavigator() {
        // No parameters are read from the request: the navigator is always opened with an empty
        // string and 0.
        PlatformSystem.openWebNavigator("", 0);
        setResult(RouteResult.success());
    }

    private void showRest() {
        PlatformSystem.showRest();
        setResult(RouteResult.success());
    }

    private void showVerify() {
        // -1 is the marker for a missing kind, so an explicit kind of -1 is rejected the same way,
        // e.g. kind=-1 with place "home" gives missingParam and showVerify is never called.
        int kind = getIntParam("kind", -1);
        String place = getString("place");
        // Both checks must pass before the platform call; an empty or absent place fails just like
        // a missing kind.
        if (kind == -1 || TextUtils.isEmpty(place)) {
            setResult(RouteResult.missingParam());
            return;
        }
        PlatformSystem.showVerify(kind, place);
        setResult(RouteResult.success());
    }

    private void showParentCenter() {
        PlatformSystem.showParentCenter();
        setResult(RouteResult.success());
    }

    private void getAge4Umeng() {
        setValueResult(PlatformSystem.getAge4Umeng());
    }

    private void getAppAge() {
        setValueResult(PlatformSystem.getAppAge());
    }

    private void getLangGroup() {
        setValueResult(PlatformSystem.getLangGroup());
    }

    private void requestAdList() {
        String type = getString("type");
        // An empty or absent type returns missingParam and skips the ad-list request entirely.
        if (TextUtils.isEmpty(type)) {
            setResult(RouteResult.missingParam());
            return;
        }
        PlatformSystem.requestAdList(type);
        setResult(RouteResult.success());
    }

    private void getADData() {
        String kind = getString("kind");
        if (TextUtils.isEmpty(kind)) {
            setResult(RouteResult.missingParam());
            return;
        }
        // Returns the ad payload through setValueResult; getDefaultData below uses setDataResult
        // for its payload instead.
        setValueResult(PlatformSystem.getADData(kind));
    }

    private void handleLocalData() {
        String type = getString("type");
        // Same guard as requestAdList: no local-data handling runs without a non-empty type.
        if (TextUtils.isEmpty(type)) {
            setResult(RouteResult.missingParam());
            return;
        }
        PlatformSystem.handleLocalData(type);
        setResult(RouteResult.success());
    }

    private void getDefaultData() {
        String kind = getString("kind");
        if (TextUtils.isEmpty(kind)) {
            setResult(RouteResult.missingParam());
            return;
        }
        // Unlike getADData, the payload here is set with setDataResult.
        setDataResult(PlatformSystem.getDefaultData(kind));
    }

    /**
     * 激励视频开关
     */
    private void isInspireOpen() {
        // The switch state comes from AdManagerPao, not from PlatformSystem like the other ad
        // queries here.
        setBooleanResult(AdManagerPao.isInspireOpen());
    }

    /**
     * Google资源路径
     */
    private void getSoundPath() {
        setValueResult(GoogleDownloadSoundPao.gameGetSoundPath());
    }

    /**
     * 显示官网隐私协议页
     */
    private void showWebPrivacyAgreement() {
        // Success is reported right after the page is shown; this handler reads no parameters.
        AccountPao.showWebPrivacyAgreementActivity();
        setResult(RouteResult.success());
    }
}
