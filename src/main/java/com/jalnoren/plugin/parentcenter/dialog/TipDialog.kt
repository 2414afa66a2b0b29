/*
 * Shows a one-message dialog in the Common_Dialog style. Its text is chosen by type, and both
 * buttons only dismiss it, so nothing is reported back to the caller.
 */
package com.jalnoren.plugin.parentcenter.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.jalnoren.plugin.parentcenter.R

/**
 * 提示弹窗：type 7 询问，type 8 提醒；showCancel 时另有“取消”
 */
class TipDialog(context: Context, private val showCancel: Boolean, private val type: Int) :
    Dialog(context, R.style.Common_Dialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pc_dialog_tip)
        // Any type other than 7 gets the alert text, not only 8.
        findViewById<TextView>(R.id.tv_msg).setText(if (type == 7) R.string.pc_tip_prompt else R.string.pc_tip_alert)
        findViewById<View>(R.id.tv_ok).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_cancel).apply {
            visibility = if (showCancel) View.VISIBLE else View.GONE
            setOnClickListener { dismiss() }
        }
    }
}
