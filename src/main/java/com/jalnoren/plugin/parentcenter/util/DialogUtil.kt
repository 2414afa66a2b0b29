/*
 * Shows a dialog, logging the BadTokenException thrown when its window token is no longer valid
 * instead of letting it propagate.
 */
package com.jalnoren.plugin.parentcenter.util

import android.app.Dialog
import android.view.WindowManager
import com.jalnoren.utils.LogUtil

/**
 * 弹窗：界面已关闭时不显示
 */
object DialogUtil {
    fun show(dialog: Dialog) {
        try {
            dialog.show()
        } catch (e: WindowManager.BadTokenException) {
            LogUtil.e(e)
        }
    }
}
