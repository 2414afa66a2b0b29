/*
 * Base activity for the game screen. onCreate builds a FrameLayout holding a full-size TextView
 * with the app name in place of an engine surface. It then registers a broadcast receiver for
 * screen events and, only if READ_PHONE_STATE is granted, a call-state listener. Both forward each
 * event to an empty hook method that subclasses override. onCreate never calls setContentView, so
 * the layout appears only once setRootView runs. onDestroy unregisters whatever was registered.
 */
package com.ralbetec.jalnoren;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 游戏引擎界面的基类
 * <p/>
 * 游戏引擎不在应用内：init() 建立的根布局里只有一个代替引擎画面的普通视图。
 * 屏幕亮灭、解锁与电话状态转给子类的对应方法。
 */
public class EngineActivity extends Activity {

    /**
     * Root layout. init creates it, onCreate runs init before anything else here, and setRootView
     * reads it.
     */
    protected FrameLayout mFrameLayout;

    /**
     * Kept so onDestroy can unregister the receiver. Null once onDestroy has run.
     */
    private BroadcastReceiver screenReceiver;
    /**
     * Stays null when READ_PHONE_STATE was not granted at creation, so onDestroy then makes no
     * telephony call.
     */
    private PhoneStateListener callStateListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before the receiver and listener are set up, so the layout exists before any
        // forwarded event reaches a subclass hook.
        init();
        registerScreenReceiver();
        listenCallState();
    }

    /**
     * 建立根布局与引擎画面
     */
    public void init() {
        mFrameLayout = new FrameLayout(this);
        TextView surface = new TextView(this);
        surface.setText(R.string.app_name);
        surface.setGravity(Gravity.CENTER);
        surface.setTextColor(Color.WHITE);
        surface.setBackgroundColor(getResources().getColor(R.color.engine_background));
        mFrameLayout.addView(surface, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 显示游戏界面
     */
    public void setRootView() {
        setContentView(mFrameLayout);
    }

    /**
     * Empty hooks; subclasses override the ones they need. The receiver is registered without a
     * handler, so these screen hooks run on the main thread.
     */
    public void onActionScreenOff() {
    }

    public void onActionScreenOn() {
    }

    public void onActionUserPresent() {
    }

    /**
     * Call-state hooks. They are reached only if the listener was registered, which requires the
     * permission to have been granted when the activity was created.
     */
    public void onCallStateIdle() {
    }

    public void onCallStateOffHook() {
    }

    public void onCallStateRinging() {
    }

    @Override
    public void onDestroy() {
        // The null checks skip whatever was never registered. Clearing the fields makes a second
        // pass do nothing.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        // LISTEN_NONE stops TelephonyManager from calling a listener whose hooks belong to a
        // destroyed activity.
        if (callStateListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            callStateListener = null;
        }
        super.onDestroy();
    }

    private void registerScreenReceiver() {
        // Each of the three filtered actions maps to its own hook; any other action is ignored.
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    onActionScreenOff();
                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    onActionScreenOn();
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    onActionUserPresent();
                }
            }
        };
        // SCREEN_ON and SCREEN_OFF are delivered only to receivers registered in code, so a
        // runtime filter is used rather than a manifest entry.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);
    }

    /**
     * 电话状态需要 READ_PHONE_STATE，未授予时不监听
     */
    private void listenCallState() {
        // The permission is checked once, at creation. Granting it later does not start listening
        // until the activity is created again.
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        callStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                // Only the state chooses the hook; the phone number argument is not passed on.
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    onCallStateIdle();
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    onCallStateOffHook();
                } else if (state == TelephonyManager.CALL_STATE_RINGING) {
                    onCallStateRinging();
                }
            }
        };
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
}
