/*
 * Builds every server URL from one base, read from the system property jalnoren.server.url with a
 * local default. The base is re-read on each call, so a changed property takes effect at once.
 * mapHost rewrites an absolute URL to go through that base and puts the original host in as the
 * first path segment.
 */
package com.jalnoren.utils;

import java.net.URI;

/**
 * 服务器地址
 * <p/>
 * 所有接口都在同一服务器地址下，地址取自系统属性 jalnoren.server.url。
 */
public class UrlUtil {

    public static final String SERVER_PROPERTY = "jalnoren.server.url";

    public static String getBaseUrl() {
        return System.getProperty(SERVER_PROPERTY, "http://127.0.0.1:8765");
    }

    /** VIP服务信息 */
    public static String getVipServiceInfoUrl() {
        return getBaseUrl() + "/pay/vip_info";
    }

    /** 广告：服务器公钥 */
    public static String getUrl4PublicKey() {
        return getBaseUrl() + "/ad/pubkey";
    }

    /** 广告：用加密的设备号换 Token */
    public static String getUrl4Token() {
        return getBaseUrl() + "/ad/token";
    }

    /** 广告：Banner 与开屏的平台配置 */
    public static String getAdConfigUrl() {
        return getBaseUrl() + "/ad/config";
    }

    /** 广告：交叉推广列表 */
    public static String getUrl4Json() {
        return getBaseUrl() + "/ad/list";
    }

    /** 广告：开关 */
    public static String getUrl4Switch() {
        return getBaseUrl() + "/ad/switch";
    }

    /** 自有广告：广告位数据包（zip）与广告图、素材所在的地址 */
    public static String getUrl4DefaultZip() {
        return getBaseUrl() + "/adfiles/";
    }

    /**
     * Same address as getUrl4DefaultZip.
     */
    public static String getUrl4ResourceUrl() {
        return getBaseUrl() + "/adfiles/";
    }

    /** 管理后台接口（图标库等） */
    public static String getURL4JalnorenManager() {
        return getBaseUrl() + "/manager/";
    }

    /**
     * 代码里直接写出的主机地址换成服务器地址，路径与参数不变
     */
    public static String mapHost(String url) {
        URI uri = URI.create(url);
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
        // Example: host h with raw path /a/b.png and query x=1 becomes base + /h/a/b.png?x=1.
        // Scheme, port, user info and fragment are dropped, and percent-escapes stay as they were.
        return getBaseUrl() + "/" + uri.getHost() + path + query;
    }
}
