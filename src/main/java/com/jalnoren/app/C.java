package com.jalnoren.app;

import com.jalnoren.utils.SDCardUtil;

/**
 * 常量
 */
public class C {

    /**
     * 路径：SELF_PATH 应用自己的文件目录（结尾无 "/"），PUBLIC_PATH 外部存储上各应用共用的目录（结尾有 "/"）
     */
    public static class Path {
        public static final String SELF_PATH = App.get().getFilesDir().getAbsolutePath();
        public static final String PUBLIC_PATH = SDCardUtil.getSDPATH() + "com.ralbetec.jalnoren/";
    }
}
