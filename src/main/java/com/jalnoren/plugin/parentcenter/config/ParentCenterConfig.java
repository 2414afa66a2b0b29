package com.jalnoren.plugin.parentcenter.config;

/**
 * 家长中心配置
 */
public class ParentCenterConfig {

    /** 是否使用本地缓存文件（KeyChainCache） */
    public static boolean isCache = true;
}
