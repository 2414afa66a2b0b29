package com.jalnoren.cocos2dx;

/**
 * Build configuration constants.
 */
public final class BuildConfig {
    public static final boolean debug = false;

    public static final String buildType = "release";
    public static final String applicationId = "com.jalnoren.cocos2dx";
    public static final String flavor = "";
    public static final int versionCode = 1;
    public static final String versionName = "1.0";
}
