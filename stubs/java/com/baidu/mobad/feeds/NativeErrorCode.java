package com.baidu.mobad.feeds;

/**
 * Stand-in for the Baidu ad SDK's load error (an ad service, not rebuilt).
 */
public enum NativeErrorCode {
    LOAD_AD_FAILED
}
