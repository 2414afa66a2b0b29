/*
 * Shows the redeemed content in a Common_Dialog-styled dialog whose OK view only dismisses it. The
 * text is bound in onCreate, and a null info shows as empty text.
 */
package com.jalnoren.plugin.account.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView

import com.jalnoren.plugin.account.R

/**
 * 兑换成功：显示兑换到的内容，点“确定”关闭
 */
class ExchangeResultDialog(context: Context, private val info: String?) : Dialog(context, R.style.Common_Dialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_exchange_result)
        findViewById<TextView>(R.id.tv_info).text = info
        findViewById<TextView>(R.id.tv_ok).setOnClickListener { dismiss() }
    }
}
