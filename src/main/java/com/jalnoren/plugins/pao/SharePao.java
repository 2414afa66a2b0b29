/*
 * The share call takes a platform, text, an image, a link and two extra ints, and ignores them
 * all.
 */
package com.jalnoren.plugins.pao;

/**
 * 分享插件（Share）的访问入口；插件不在应用内，不分享。
 */
public class SharePao {

    public static void shareOne(int platform, String title, String text, String imagePath, String url, int extra1, int extra2) {
    }
}
