/*
 * Shows the privacy agreement bundled in the app assets in a WebView and lets the user leave only
 * through the "have read" view, since both back handlers swallow the back key.
 */
package com.jalnoren.plugin.account.activity;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalnoren.base.BaseActivity;
import com.jalnoren.plugin.account.R;
import com.superdo.magina.autolayout.AutoLayout;

/**
 * Description :隐私协议web展示界面
 */
public class WebPrivacyAgreementActivity extends BaseActivity {
    private WebView webView;
    private TextView haveReadView;

    @Override
    public View initContentView() {
        return View.inflate(this, R.layout.activity_web_privacy_agreement, null);
    }

    @Override
    public void initView() {
        webView = (WebView) findViewById(R.id.webview);
        haveReadView = (TextView) findViewById(R.id.tv_have_read);

        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        // Network image loading is blocked here, unlike HtmlActivity; the asset page below still
        // loads, as android_asset URLs are not affected by setAllowFileAccess.
        settings.setBlockNetworkImage(true);
        settings.setDomStorageEnabled(true);

        webView.loadUrl("file:///android_asset/web/privacy_agreement.html");
    }

    @Override
    public void initListener() {
        haveReadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 屏蔽返回键，只能通过“已阅读”按钮关闭
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns true only for the back key, marking its key-up as handled; other keys return
        // false without reaching the base class.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public void setAutoLayout() {
        // Same design size and orientation as HtmlActivity, and setScreenRotation below is
        // likewise left empty.
        AutoLayout.setUISizeAndScreenOrientation(1080, 1920, AutoLayout.ScreenOrientation.LANDSCAPE);
    }

    @Override
    public void setScreenRotation() {

    }
}
