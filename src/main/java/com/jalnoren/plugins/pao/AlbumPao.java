/*
 * Both methods have empty bodies, so saving an image and opening the album have no effect.
 */
package com.jalnoren.plugins.pao;

/**
 * 相册插件（Album）的访问入口；插件不在应用内，不存图片、不打开相册。
 */
public class AlbumPao {

    public static void saveImageToAlbum(String filePath) {
    }

    public static void openAlbum() {
    }
}
