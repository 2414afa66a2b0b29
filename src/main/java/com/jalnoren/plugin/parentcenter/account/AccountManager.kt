/*
 * Fronts AccountHelper for the parent-center plugin: each method first hands its arguments to
 * PatchProxy.proxy with changeQuickRedirect, returns that result when it reports isSupported, and
 * otherwise forwards to AccountHelper. Login state means a user info object exists. All three
 * requireLogin overloads end in checkLogin, which can show a toast and open LoginDialog through
 * DialogUtil. saveLoginInfo stores the login and then sets analytics keys from the stored phone
 * number, while the other methods pass straight through for setup, logout, user refresh, Ucenter
 * and baby info.
 */
package com.jalnoren.plugin.parentcenter.account

import android.content.Context
import com.jalnoren.analytics.AiolosAnalytics
import com.jalnoren.bean.BaseRespBean
import com.jalnoren.plugin.account.bean.BabyInfoBean
import com.jalnoren.plugin.account.bean.LoginInfoBean
import com.jalnoren.plugin.account.bean.UcenterBean
import com.jalnoren.plugin.account.bean.UserInfoBean
import com.jalnoren.plugin.account.common.AccountHelper
import com.jalnoren.plugin.parentcenter.dialog.LoginDialog
import com.jalnoren.plugin.parentcenter.dialog.TipDialog
import com.jalnoren.plugin.parentcenter.util.DialogUtil
import com.jalnoren.utils.ToastUtil
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import rx.Observer

/**
 * Description：Account SDK 的统一入口，对外屏蔽底层细节。
 */
object AccountManager {

    /** 初始化账号模块。 */
    fun initAccount() {
        if (PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, "do()", arrayOf<Class<*>?>(), Void.TYPE).isSupported) {
            return
        }
        // This object keeps no state besides changeQuickRedirect, so initData runs again on every
        // call.
        AccountHelper.initData()
    }

    /** 获取当前用户信息，如果未登录则为 null。 */
    fun getUserInfo(): UserInfoBean? {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, "if()",
                arrayOf<Class<*>?>(), UserInfoBean::class.java)
        if (result.isSupported) {
            // A redirected result may be null, which callers see the same way as the logged-out
            // case.
            return result.result as UserInfoBean?
        }
        return AccountHelper.getUserInfo()
    }

    /** 获取当前绑定的宝宝信息。 */
    fun getBabyInfo(): BabyInfoBean? {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, "for()",
                arrayOf<Class<*>?>(), BabyInfoBean::class.java)
        if (result.isSupported) {
            return result.result as BabyInfoBean?
        }
        return AccountHelper.getBabyInfo()
    }

    /**
     * 获取 Ucenter 信息。
     */
    fun getUcenter(): UcenterBean? {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, "int()",
                arrayOf<Class<*>?>(), UcenterBean::class.java)
        if (result.isSupported) {
            return result.result as UcenterBean?
        }
        return AccountHelper.getUcenter()
    }

    /**
     * 当前是否已登录。
     */
    fun isLoggedIn(): Boolean {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, "new()", arrayOf<Class<*>?>(),
                Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            return result.result as Boolean
        }
        // This reads AccountHelper directly, so a redirect of getUserInfo does not change the
        // answer here, while checkLogin does go through getUserInfo.
        return AccountHelper.getUserInfo() != null
    }

    /**
     * 登录校验，未登录时提示并拉起登录界面。
     */
    fun requireLogin(context: Context): Boolean {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(context), this, changeQuickRedirect, false, "do(Context)",
                arrayOf<Class<*>?>(Context::class.java), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            return result.result as Boolean
        }
        // Always prompts when logged out and passes -1 as the request code.
        return checkLogin(context, true, -1)
    }

    /**
     * 登录校验，未登录时提示并拉起登录界面。
     */
    fun requireLogin(context: Context, requestCode: Int): Boolean {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(context, requestCode), this, changeQuickRedirect, false, "do(Context,int)",
                arrayOf<Class<*>?>(Context::class.java, Int::class.javaPrimitiveType), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            return result.result as Boolean
        }
        // Always prompts when logged out and hands requestCode on to LoginDialog.
        return checkLogin(context, true, requestCode)
    }

    /**
     * 登录校验，可选择未登录时是否提示
     */
    fun requireLogin(context: Context, showDialog: Boolean): Boolean {
        // The Boolean goes into the argument array as a Byte 1 or 0, while the type list still
        // names the primitive boolean.
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(context, (if (showDialog) 1 else 0).toByte()), this, changeQuickRedirect, false, "do(Context,boolean)",
                arrayOf<Class<*>?>(Context::class.java, Boolean::class.javaPrimitiveType), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            return result.result as Boolean
        }
        // With showDialog false this only checks, and no toast or dialog appears.
        return checkLogin(context, showDialog = showDialog, requestCode = -1)
    }

    /**
     * 通用的登录校验方法，支持自定义请求码并可选提示。
     */
    fun checkLogin(context: Context, showDialog: Boolean, requestCode: Int): Boolean {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(context, (if (showDialog) 1 else 0).toByte(), requestCode), this, changeQuickRedirect, false,
                "do(Context,boolean,int)", arrayOf<Class<*>?>(Context::class.java, Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            return result.result as Boolean
        }
        // Uses getUserInfo, so this result follows any redirect of that method.
        val isLogin = getUserInfo() != null
        if (!isLogin) {
            // The method returns false right after opening the dialog and does not wait for a
            // login, so a caller that gets false must not continue as if logged in.
            if (showDialog) {
                ToastUtil.showToastShort("请先登录")
                // The toast is shown before the dialog, and requestCode is -1 when it comes from
                // the overloads without a code.
                DialogUtil.show(
                    LoginDialog(
                        context,
                        requestCode
                    )
                )
            }
        }
        return isLogin
    }

    /**
     * 展示基础提示弹窗。
     */
    fun showAlertDialog(context: Context, msg: String?) {
        if(PatchProxy.proxy(arrayOf<Any?>(context, msg), this, changeQuickRedirect, false, "do(Context,String)",
                arrayOf<Class<*>?>(Context::class.java, String::class.java), Void.TYPE).isSupported){
            return
        }
        // Differs from showPromptDialog only in the flag and number given to TipDialog: false and
        // 8 here, true and 7 there.
        DialogUtil.show(
            TipDialog(
                context,
                false,
                8
            )
        )
    }

    /**
     * 展示提示弹窗。
     */
    fun showPromptDialog(context: Context, msg: String?) {
        if(PatchProxy.proxy(arrayOf<Any?>(context, msg), this, changeQuickRedirect, false, "if(Context,String)",
                arrayOf<Class<*>?>(Context::class.java, String::class.java), Void.TYPE).isSupported){
            return
        }
        DialogUtil.show(
            TipDialog(
                context,
                true,
                7
            )
        )
    }

    /** 退出登录。 */
    fun logout() {
        if(PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, "try()", arrayOf<Class<*>?>(),
                Void.TYPE).isSupported){
            return
        }
        // Only forwards the call; the AccountFlags values are not reset here.
        AccountHelper.loginOut()
    }

    /**
     * 保存登录信息并上报埋点。
     */
    fun saveLoginInfo(loginInfo: LoginInfoBean) {
        if(PatchProxy.proxy(arrayOf<Any>(loginInfo), this, changeQuickRedirect, false, "do(LoginInfoBean)",
                arrayOf<Class<*>?>(LoginInfoBean::class.java), Void.TYPE).isSupported){
            return
        }
        // Saved first so that the isLogin check and getUserInfo below see the new login.
        AccountHelper.saveOrUpdateLoginInfo(loginInfo)
        // The !! requires isLogin to return non-null; a null here throws NullPointerException.
        if (AccountHelper.isLogin()!!) {
            // The keys uco and pho both receive the stored phone number, and uct receives the
            // string 4.
            AiolosAnalytics.get().setCS("uco", AccountHelper.getUserInfo()!!.phone)
            AiolosAnalytics.get().setCS("uct", 4.toString())
            // 手机号
            AiolosAnalytics.get().setCS("pho", AccountHelper.getUserInfo()!!.phone)
        }
    }

    /**
     * 保存 Ucenter[ucenter] 信息。
     */
    fun saveUcenter(ucenter: UcenterBean) {
        if(PatchProxy.proxy(arrayOf<Any>(ucenter), this, changeQuickRedirect, false, "do(UcenterBean)",
                arrayOf<Class<*>?>(UcenterBean::class.java), Void.TYPE).isSupported){
            return
        }
        AccountHelper.saveUcenter(ucenter)
    }

    /** 更新宝宝信息。 */
    fun updateBabyInfo(babyInfoBean: BabyInfoBean) {
        if(PatchProxy.proxy(arrayOf<Any>(babyInfoBean), this, changeQuickRedirect, false, "do(BabyInfoBean)",
                arrayOf<Class<*>?>(BabyInfoBean::class.java), Void.TYPE).isSupported){
            return
        }
        // Only forwards the call; nothing here changes AccountFlags' birthday flags.
        AccountHelper.updateBabyInfo(babyInfoBean)
    }

    /**
     * 触发账号校验。
     */
    fun checkUser() {
        if(PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, "byte()", arrayOf<Class<*>?>(),
                Void.TYPE).isSupported){
            return
        }
        AccountHelper.checkUser()
    }

    /**
     * 重新拉取用户信息。
     */
    fun refreshUserInfo() {
        if(PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, "case()", arrayOf<Class<*>?>(),
                Void.TYPE).isSupported){
            return
        }
        // Uses the updateUserInfo overload without arguments; fetchUserInfo below uses the one
        // that takes an observer.
        AccountHelper.updateUserInfo()
    }

    /**
     * 获取用户信息
     *
     * @param ob 结果回调
     */
    fun fetchUserInfo(ob: Observer<BaseRespBean<MutableList<LoginInfoBean>>>) {
        if(PatchProxy.proxy(arrayOf<Any>(ob), this, changeQuickRedirect, false, "do(Observer)",
                arrayOf<Class<*>?>(Observer::class.java), Void.TYPE).isSupported){
            return
        }
        // The observer receives the response that wraps a list of LoginInfoBean; this method adds
        // no handling of its own.
        AccountHelper.updateUserInfo(ob)
    }

    /** 记录 Robust 自动注入生成的补丁信息。 */
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null
}
