/*
 * Gives dialogs a shared setup: the subclass layout is set, then the window is placed at the
 * bottom right and sized from App.getPhoneConf(), then the subclass builds its views. isLandscape
 * picks whether that configuration's width and height are used as given or swapped, and it is
 * false unless overridden.
 */
package com.jalnoren.plugin.account.base

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewConfiguration

import com.jalnoren.app.App
import com.jalnoren.plugin.account.R

abstract class BaseDialog(context: Context) : Dialog(context, R.style.Common_Dialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subclasses look views up with findViewById in initViews, so the layout must be set
        // before initViews runs.
        setContentView(getLayoutId())
        initWindow()
        initViews()
    }

    private fun initWindow() {
        var metrics: DisplayMetrics
        var window = getWindow()!!
        window.setGravity(Gravity.BOTTOM or Gravity.RIGHT)
        // Subclasses may override these two settings in initViews, which runs afterward, as
        // WebPrivacyDialog does.
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        metrics = DisplayMetrics()
        window.windowManager!!.defaultDisplay.getMetrics(metrics)
        var params = window.attributes
        // The width and height from App.getPhoneConf() are swapped when not landscape, so the
        // portrait size is the landscape size turned sideways.
        if (isLandscape()) {
            params.width = App.getPhoneConf().width
            params.height = App.getPhoneConf().height
        } else {
            params.width = App.getPhoneConf().height
            params.height = App.getPhoneConf().width
        }
        window.attributes = params
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        isTouchOutside(context, event)
        return super.onTouchEvent(event)
    }

    @SuppressLint("NewApi")
    private fun isTouchOutside(context: Context, event: MotionEvent): Boolean {
        var slop = 0
        var x = event.x.toInt()
        var y = event.y.toInt()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            slop = ViewConfiguration.get(context).scaledWindowTouchSlop
        } else {
            slop = ViewConfiguration.get(context).scaledWindowTouchSlop
        }
        val decorView = getWindow()!!.decorView
        return (x < -slop) || (y < -slop) || (x > (decorView.width + slop)) || (y > (decorView.height + slop))
    }

    abstract fun getLayoutId():Int

    abstract fun initViews()

    open fun isLandscape():Boolean = false
}
