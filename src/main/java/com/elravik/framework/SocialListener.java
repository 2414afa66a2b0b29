package com.elravik.framework;

// 结果的来源，原生层按类名区分
public interface SocialListener {
}
