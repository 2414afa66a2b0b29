package com.jalnoren.plugins.pao

import android.app.Activity

/**
 * 启动页插件（StartupView）的访问入口
 */
object StartupViewPao {

    /** 主界面的开屏界面 */
    fun addSplashView(activity: Activity) {
    }

    /** 开屏界面显示时返回键由它消费 */
    fun isLocalKeyEvent(): Boolean = false
}
