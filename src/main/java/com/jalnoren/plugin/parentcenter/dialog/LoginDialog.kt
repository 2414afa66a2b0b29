/*
 * Shows a phone-number login dialog. Tapping login sends the trimmed number to
 * AccountHelper.login, and LoginObserver handles the reply. On success the dialog closes and
 * PluginManager gets RESULT_OK for the requestCode the dialog was opened with. On failure or a
 * network error, a toast is shown and the dialog stays open for another try.
 */
package com.jalnoren.plugin.parentcenter.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.jalnoren.bean.BaseRespBean
import com.jalnoren.managers.PluginManager
import com.jalnoren.plugin.account.bean.LoginInfoBean
import com.jalnoren.plugin.account.common.AccountHelper
import com.jalnoren.plugin.parentcenter.R
import com.jalnoren.utils.ToastUtil
import rx.Observer

/**
 * 登录：输入手机号登录；登录成功后关闭，并把 requestCode 的结果交给各插件
 */
class LoginDialog(context: Context, private val requestCode: Int) : Dialog(context, R.style.Common_Dialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pc_dialog_login)
        findViewById<View>(R.id.tv_login).setOnClickListener {
            // Trimming means a number made only of spaces counts as empty.
            val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
            if (phone.isEmpty()) {
                ToastUtil.showToastShort("请输入手机号")
            } else {
                AccountHelper.login(phone, LoginObserver())
            }
        }
    }

    /**
     * The class is inner so it can dismiss this dialog and read requestCode.
     */
    private inner class LoginObserver : Observer<BaseRespBean<MutableList<LoginInfoBean>>> {
        override fun onCompleted() {}

        override fun onError(e: Throwable) = ToastUtil.showToastShort("网络异常，请检查网络。")

        override fun onNext(resp: BaseRespBean<MutableList<LoginInfoBean>>?) {
            // A null response counts as failure; its info text is shown when it has one.
            if (resp?.isSuccess == true) {
                dismiss()
                // The dialog is dismissed first, then the result is sent with null data.
                PluginManager.get().onActivityResult(requestCode, Activity.RESULT_OK, null)
            } else {
                ToastUtil.showToastShort(resp?.info ?: "登录失败")
            }
        }
    }
}
