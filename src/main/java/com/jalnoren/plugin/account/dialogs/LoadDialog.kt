/*
 * Shows a loading dialog whose window wraps its content. The user can cancel it with back but not
 * by touching outside it, and setTitle also writes the title into the layout's text view.
 */
package com.jalnoren.plugin.account.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView

import com.jalnoren.plugin.account.R

open class LoadDialog(context: Context) : Dialog(context, R.style.Common_Dialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.load_dialog)
        window!!.attributes.let {
            it.width = WindowManager.LayoutParams.WRAP_CONTENT
            it.height = WindowManager.LayoutParams.WRAP_CONTENT
            window!!.attributes = it
        }
        setCancelable(true)
        setCanceledOnTouchOutside(false)
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        // When the text view is not found, the ?. skips the update.
        findViewById<TextView>(R.id.tv_load_dialog)?.text = title
    }
}
