/*
 * Shows a privacy agreement page from the app's bundled assets in a WebView inside a BaseDialog,
 * and closes when the user taps the read button. The base class calls initViews after setting the
 * layout and window. initViews then turns off the outside-touch and back-key cancelling that the
 * base set, so neither closes the dialog. The listener given to the constructor or to
 * setConfirmListener runs after dismiss and receives the tapped view.
 */
package com.jalnoren.plugin.account.dialogs

import android.content.Context
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView

import com.jalnoren.plugin.account.R
import com.jalnoren.plugin.account.base.BaseDialog
import com.superdo.magina.autolayout.widget.AutoTextView

class WebPrivacyDialog(context: Context,onclick:View.OnClickListener?): BaseDialog(context) {
    private var confirmListener: View.OnClickListener? = onclick
    fun setConfirmListener(confirmListener: View.OnClickListener?) {
        this.confirmListener = confirmListener
    }
    fun getConfirmListener(): View.OnClickListener? {
        return this.confirmListener
    }
    private var mode = 0
    fun setMode(mode: Int) {
        this.mode = mode
    }
    fun getMode(): Int {
        return mode
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_web_privacy_agreement
    }

    override fun initViews() {
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val webSettings: WebSettings = findViewById<WebView>(R.id.webview).getSettings()
        webSettings.setAllowFileAccess(false) // 设置是否允许访问文件数据
        webSettings.setAllowFileAccessFromFileURLs(false)
        webSettings.setAllowUniversalAccessFromFileURLs(false)
        webSettings.setSupportZoom(true) //设置可以支持缩放
        webSettings.setBuiltInZoomControls(false) //设置是否出现缩放工具
        webSettings.setUseWideViewPort(true) //自适应屏幕
        webSettings.setLoadWithOverviewMode(true)
        webSettings.setJavaScriptEnabled(true) // 启用或禁止WebView中的JavaScript代码的执行
        webSettings.setBlockNetworkImage(true) // 是否显示网络图像
        webSettings.setDomStorageEnabled(true) // 设置启用或禁止使用本地存储（localStorage）HTML5API。默认情况不是启动状态
        findViewById<WebView>(R.id.webview).loadUrl("file:///android_asset/web/privacy_agreement.html")
        findViewById<AutoTextView>(R.id.tv_have_read).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Dismissing first means the listener runs with the dialog already closed. A null
                // listener leaves only the dismiss.
                dismiss()
                confirmListener?.onClick(v)
            }
        })
    }
}
