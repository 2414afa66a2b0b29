package com.jalnoren.plugins.pao;

/**
 * 家长验证插件（Verify）的访问入口；插件不在应用内，不显示验证界面。
 */
public class VerifyPao {

    public static void showVerify(int kind, int requestCode, String place, int orientation) {
    }
}
