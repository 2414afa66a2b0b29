package com.qq.e.ads.cfg;

/**
 * Stand-in for the GDT ad SDK's download confirmation setting (an ad service, not rebuilt).
 */
public enum DownAPPConfirmPolicy {
    NOConfirm
}
