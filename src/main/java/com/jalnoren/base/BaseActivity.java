/*
 * Base for the app's activities. onCreate fixes orientation, system UI and the AutoLayout design
 * size before the subclass content view is built, then runs the subclass hooks in a set order.
 * Only initContentView must be implemented; the other hooks do nothing by default.
 */
package com.jalnoren.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.jalnoren.app.App;
import com.jalnoren.utils.LogUtil;
import com.superdo.magina.autolayout.AutoLayout;

import org.json.JSONException;

/**
 * 界面基类
 * <p/>
 * onCreate 中依次：屏幕方向、隐藏导航、AutoLayout 设计尺寸、initContentView 的界面，
 * 然后 initData → initView → initListener → load。
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation and system UI are set before setContentView, and the design size right
        // before it, so the views are built against them.
        setScreenRotation();
        hideNavigation();
        setAutoLayout();
        setContentView(initContentView());
        try {
            // A JSONException from initData is only logged; initView, initListener and load still
            // run, so they must cope with data left unset.
            initData();
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        initView();
        initListener();
        load();
    }

    public abstract View initContentView();

    public void initData() throws JSONException {
    }

    public void initView() {
    }

    public void initListener() {
    }

    public void load() {
    }

    /** 设计尺寸：横屏应用 1920x1080，竖屏应用 1080x1920 */
    public void setAutoLayout() {
        // Reads App.isScreenVertical, so App.onCreate must have run. For portrait the size pair is
        // swapped.
        if (App.get().isScreenVertical) {
            AutoLayout.setUISizeAndScreenOrientation(1080, 1920, AutoLayout.ScreenOrientation.PORTRAIT);
        } else {
            AutoLayout.setUISizeAndScreenOrientation(1920, 1080, AutoLayout.ScreenOrientation.LANDSCAPE);
        }
    }

    /** 与游戏界面相同：应用不是竖屏且关闭旋转时固定横屏 */
    public void setScreenRotation() {
        // Portrait apps never call setRequestedOrientation here, and landscape apps lock only when
        // closeRotate is true.
        if (!App.get().isScreenVertical && App.getGameConf().isCloseRotate()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /** 隐藏导航栏与状态栏 */
    public void hideNavigation() {
        // IMMERSIVE_STICKY keeps the bars hidden after a swipe shows them briefly; the LAYOUT
        // flags let content draw where the bars were.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public View findView(int id) {
        return findViewById(id);
    }
}
