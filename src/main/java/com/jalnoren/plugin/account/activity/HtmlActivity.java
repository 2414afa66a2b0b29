/*
 * Shows a web page in a WebView under a title bar, with the URL and title carried as intent extras
 * set by start. initData reads both extras and finishes when the URL is empty. initView offsets
 * the background for the screen notch and configures the WebView, and load hands the URL to
 * loadPage. When a title extra was given it stays in the header; otherwise the page's own title
 * fills the header as it arrives.
 */
package com.jalnoren.plugin.account.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalnoren.base.BaseActivity;
import com.jalnoren.plugin.account.R;
import com.jalnoren.utils.NotchScreenUtil;
import com.superdo.magina.autolayout.AutoLayout;
import com.superdo.magina.autolayout.util.LayoutUtil;

import org.json.JSONException;

/**
 * Description :webview
 */
public class HtmlActivity extends BaseActivity {
    private String url;
    private String titleText;
    private WebView webView;
    private TextView titleView;

    /**
     * The extra keys "title" and "url" must match what initData reads; a null or empty url makes
     * the new activity finish itself.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, HtmlActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("url",url);
        context.startActivity(intent);
    }

    @Override
    public View initContentView() {
        return View.inflate(this, R.layout.activity_html, null);
    }

    @Override
    public void initData() throws JSONException {
        super.initData();
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            titleText = intent.getStringExtra("title");
        }
        if (TextUtils.isEmpty(url)) {
            finish();
        }
    }

    @Override
    public void initView() {
        super.initView();
        // The notch size divided by the layout unit size gives the offset in layout units, e.g. a
        // notch of 80 with a unit size of 2 gives 40.0, which float2Int turns into the int offset
        // passed with 0 for the background view.
        float notchSize = NotchScreenUtil.getNotchSize(this);
        float destUnitSize = notchSize / AutoLayout.getUnitSize();
        int offset = LayoutUtil.float2Int(destUnitSize);
        LayoutUtil.adapterView4LL(findView(R.id.v_bg), 0, offset);
        webView = (WebView) findViewById(R.id.wv);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(titleText);
        setupWebView();
    }

    public void setupWebView() {
        WebSettings settings = webView.getSettings();
        // File access and file-URL cross access are off while JavaScript and DOM storage are on;
        // wide viewport with overview mode fits the page to the screen width, and pinch zoom is
        // allowed without the built-in zoom buttons.
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Null or empty titleText means no title extra was passed, so each title the page
                // reports replaces the header text.
                if(TextUtils.isEmpty(titleText)){
                    titleView.setText(title);
                }
            }
        };

        webView.setWebChromeClient(webChromeClient);
    }

    @Override
    public void load() {
        super.load();
        loadPage();
    }

    @Override
    public void initListener() {
        super.initListener();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    public void loadPage(){
        // finish in initData does not stop later hooks, so this check keeps an empty url from
        // being loaded.
        if(!TextUtils.isEmpty(url)){
            webView.loadUrl(url);
        }
    }

    @Override
    public void setAutoLayout() {
        AutoLayout.setUISizeAndScreenOrientation(1080, 1920, AutoLayout.ScreenOrientation.LANDSCAPE);
    }
    @Override
    public void setScreenRotation() {
    }
}
