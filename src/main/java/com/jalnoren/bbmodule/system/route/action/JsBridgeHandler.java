/*
 * Routes a bridge request to a native feature chosen by its action name, then records an outcome
 * through the inherited result setters. handle runs the base handling first, then switches on
 * request.action to one private handler per action. Each handler reads its named parameters with
 * the inherited getters. If a required parameter is empty or zero, it sets fail and returns;
 * otherwise it calls PlatformSystem, BitmapUtil, NetUtil or SDCardUtil and sets success or a typed
 * value. Every method first offers the call to PatchProxy and returns at once when the proxy
 * result reports isSupported.
 */
package com.jalnoren.bbmodule.system.route.action;

import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.jalnoren.bbmodule.system.route.RouteRequest;
import com.jalnoren.bbmodule.system.route.RouteResult;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.BitmapUtil;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.SDCardUtil;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.IOException;

/**
 * 根据 action 分发到对应的原生功能
 */
public class JsBridgeHandler extends RouteHandler {

    /**
     * Static redirect handed to each PatchProxy.proxy call in this class; the isSupported answer
     * of those calls decides whether a method body runs at all.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public JsBridgeHandler(String module) {
        super(module);
    }

    @Override
    public void handle(RouteRequest request) {
        // When the proxy reports isSupported, the request counts as handled, so neither the base
        // handling nor any action branch runs.
        if (PatchProxy.proxy(new Object[]{request}, this, changeQuickRedirect, false, "do(c)",
                new Class[]{RouteRequest.class}, void.class).isSupported) {
            return;
        }
        // The base handling runs before dispatch, for every action, including those no case
        // matches.
        super.handle(request);
        // Matching is exact, case-sensitive string equality. An action with no case sets no result
        // here, and a null action throws NullPointerException from the string switch.
        switch (request.action) {
            case "getNetworkType": {   // 获取网络类型
                handleNetworkType();
                break;
            }
            case "joinQQGroup": {  // 加入QQ群
                handleJoinQQGroup();
                break;
            }
            case "isCompletePng": {   //判断png图片是否完整
                handleIsCompletePng();
                break;
            }
            case "saveImageToAlbum": {  //存储图片
                handleSaveImage();
                break;
            }
            case "openAlbum": {   //打开相册
                handleOpenAlbum();
                break;
            }
            case "isCurrentHaveSDCardPermission": {  //判断SDcard的权限
                handleSdCardPermission();
                break;
            }
            case "addGameLog": {   //添加游戏记录日志
                handleAddGameLog();
                break;
            }
            case "giveMePraise": {   //应用好评
                handleGivePraise();
                break;
            }
            case "shareOne": {   //平台分享
                handleShareOne();
                break;
            }
            case "playBoxMovie": { //播放影视
                handlePlayBoxMovie();
                break;
            }
            case "showToast": {  //Toast 提示
                handleShowToast();
                break;
            }
            case "openBrowser": { //跳转URL
                handleOpenBrowser();
                break;
            }
            case "imageScaleByPercentage": {  //等比例缩放图片
                handleScaleByPercentage();
                break;
            }
            case "imageScaleBySize": {  //按尺寸缩放图片
                handleScaleBySize();
                break;
            }
            case "getSDAvailableSizeByte": {
                handleSdAvailableSize();
                break;
            }
        }
    }

    /**
     * 获取网络类型
     */
    private void handleNetworkType() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "for()", new Class[0], void.class).isSupported) {
            return;
        }

        // NetUtil's network type code goes through unchanged as an int result.
        setIntResult(NetUtil.getNetworkType());

    }

    /**
     * 加入QQ群
     */
    private void handleJoinQQGroup() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "int()", new Class[0], void.class).isSupported) {
            return;
        }

        // No parameters are read, and success is set as soon as the call returns.
        PlatformSystem.joinQQGroup();

        setResult(RouteResult.success());

    }

    /**
     * 判断png图片是否完整
     */
    private void handleIsCompletePng() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "new()", new Class[0], void.class).isSupported) {
            return;
        }

        // A missing or empty filePath gives fail; otherwise the result is the boolean from
        // PlatformSystem, so an incomplete file is reported as false, not as fail.
        String filePath = getString("filePath");

        if (TextUtils.isEmpty(filePath)) {
            setResult(RouteResult.fail());
            return;
        }

        setBooleanResult(PlatformSystem.isCompletePng(filePath));

    }

    /**
     * 存储图片
     */
    private void handleSaveImage() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "try()", new Class[0], void.class).isSupported) {
            return;
        }

        String filePath = getString("filePath");

        if (TextUtils.isEmpty(filePath)) {
            setResult(RouteResult.fail());
            return;
        }

        // Success is set once saveImageToAlbum returns; this handler does not check whether the
        // image was stored.
        PlatformSystem.saveImageToAlbum(filePath);

        setResult(RouteResult.success());

    }

    /**
     * 打开相册
     */
    private void handleOpenAlbum() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "byte()", new Class[0], void.class).isSupported) {
            return;
        }

        PlatformSystem.openAlbum();

        setResult(RouteResult.success());

    }

    /**
     * 判断SDcard的权限
     */
    private void handleSdCardPermission() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "case()", new Class[0], void.class).isSupported) {
            return;
        }

        // Unlike most handlers there is no fail branch here: the permission check always yields a
        // boolean result.
        setBooleanResult(PlatformSystem.isCurrentHaveSDCardPermission());

    }

    /**
     * 添加游戏记录日志
     */
    private void handleAddGameLog() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "char()", new Class[0], void.class).isSupported) {
            return;
        }

        String msg = getString("msg");

        if (TextUtils.isEmpty(msg)) {
            setResult(RouteResult.fail());
            return;
        }

        // type is read only after msg passes the empty check. msg, the constant "0" and type go to
        // addGameLog in that order.
        int type = getInt("type");
        PlatformSystem.addGameLog(msg, "0", type);

        setResult(RouteResult.success());

    }

    /**
     * 应用好评
     */
    private void handleGivePraise() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "else()", new Class[0], void.class).isSupported) {
            return;
        }

        // An empty appKey fails before giveMePraise is called.
        String appKey = getString("appKey");

        if (TextUtils.isEmpty(appKey)) {
            setResult(RouteResult.fail());
            return;
        }

        PlatformSystem.giveMePraise(appKey);

        setResult(RouteResult.success());

    }

    /**
     * 平台分享
     */
    private void handleShareOne() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "goto()", new Class[0], void.class).isSupported) {
            return;
        }

        int platform = getInt("platform");
        String title = getString("title");
        String text = getString("text");
        String imagePath = getString("imagePath");
        String url = getString("url");

        // All five parameters are required, and a platform of 0 counts as missing. For example,
        // platform 2 with an empty url still gives fail.
        if (platform == 0 || TextUtils.isEmpty(title) || TextUtils.isEmpty(text) ||
                TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(url)) {
            setResult(RouteResult.fail());
            return;
        }

        // The last two arguments are always passed as 0.
        PlatformSystem.shareOne(platform, title, text, imagePath, url, 0, 0);

        setResult(RouteResult.success());
    }

    /**
     * 播放影视
     */
    private void handlePlayBoxMovie() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "long()", new Class[0], void.class).isSupported) {
            return;
        }

        String filePath = getString("filePath");

        if (TextUtils.isEmpty(filePath)) {
            setResult(RouteResult.fail());
            return;
        }

        PlatformSystem.playBoxMovie(filePath);

        setResult(RouteResult.success());

    }

    /**
     * Toast 提示
     */
    private void handleShowToast() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "this()", new Class[0], void.class).isSupported) {
            return;
        }

        String toastStr = getString("toastStr");
        // isLongToast is read before the text check but used only after it: true picks
        // showToastLong, false picks showToast.
        boolean isLongToast = getBoolean("isLongToast");

        if (TextUtils.isEmpty(toastStr)) {
            setResult(RouteResult.fail());
            return;
        }

        if (isLongToast) {
            PlatformSystem.showToastLong(toastStr);
        } else {
            PlatformSystem.showToast(toastStr);
        }

        setResult(RouteResult.success());

    }

    /**
     * 跳转URL
     */
    private void handleOpenBrowser() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "void()", new Class[0], void.class).isSupported) {
            return;
        }

        // Only emptiness is checked; the url goes to openBrowser as received.
        String url = getString("url");

        if (TextUtils.isEmpty(url)) {
            setResult(RouteResult.fail());
            return;
        }

        PlatformSystem.openBrowser(url);

        setResult(RouteResult.success());
    }


    /**
     * Scales the image at pathIn by a factor and writes it to pathOut through BitmapUtil, using
     * App's current activity. Empty paths or a scale of exactly 0 give fail, while an IOException
     * during scaling gives error, so callers can tell bad input from a failed file operation.
     */
    private void handleScaleByPercentage() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "break()", new Class[0], void.class).isSupported) {
            return;
        }

        String pathIn = getString("pathIn");
        String pathOut = getString("pathOut");
        double scale = getDouble("scale");

        if (TextUtils.isEmpty(pathIn) || TextUtils.isEmpty(pathOut) || scale == 0) {
            setResult(RouteResult.fail());
            return;
        }

        try {
            // The double scale is narrowed to float, so 0.5 arrives as 0.5f.
            BitmapUtil.scaleImage(App.get().curActivity, pathIn, pathOut, (float) scale);
            setResult(RouteResult.success());
        } catch (IOException e) {
            setResult(RouteResult.error());
            e.printStackTrace();
        }

    }

    /**
     * Scales the image at pathIn to a target width and height and writes it to pathOut, with the
     * same fail versus error split as handleScaleByPercentage.
     */
    private void handleScaleBySize() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "catch()", new Class[0], void.class).isSupported) {
            return;
        }

        String pathIn = getString("pathIn");
        String pathOut = getString("pathOut");
        double width = getDouble("width");
        double height = getDouble("height");

        if (TextUtils.isEmpty(pathIn) || TextUtils.isEmpty(pathOut) || width == 0 || height == 0) {
            setResult(RouteResult.fail());
            return;
        }

        try {
            // The int casts truncate toward zero, so a width of 120.9 becomes 120.
            BitmapUtil.scaleImage(App.get().curActivity, pathIn, pathOut, (int) width, (int) height);
            setResult(RouteResult.success());
        } catch (IOException e) {
            setResult(RouteResult.error());
            e.printStackTrace();
        }

    }

    /**
     * Sets the available storage figure as a long result and has no fail path.
     * ApkUtil.isInternationalApp only selects which of two constant arguments is passed to
     * SDCardUtil.getGameSDAvailableSizeByte.
     */
    private void handleSdAvailableSize() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "class()", new Class[0], void.class).isSupported) {
            return;
        }

        if (ApkUtil.isInternationalApp()) {
            setLongResult(SDCardUtil.getGameSDAvailableSizeByte(200000000));
        } else {
            setLongResult(SDCardUtil.getGameSDAvailableSizeByte(300000000));
        }

    }

}
