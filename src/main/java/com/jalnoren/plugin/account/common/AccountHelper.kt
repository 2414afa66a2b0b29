/*
 * Keeps the signed-in user and the user-center token in memory, mirrored as Gson JSON in SpUtil
 * under two keys. initData has to run first; until then, and after loginOut, the getters return
 * null and isLogin returns false. Login, refresh and check all go through fetchUserInfo, which
 * posts the phone number. On a successful reply with data, it saves the first item as the current
 * login before the subscriber sees the reply.
 */
package com.jalnoren.plugin.account.common

import com.google.gson.Gson
import com.jalnoren.bean.BaseRespBean
import com.jalnoren.plugin.account.api.AccountManage
import com.jalnoren.plugin.account.bean.BabyInfoBean
import com.jalnoren.plugin.account.bean.LoginInfoBean
import com.jalnoren.plugin.account.bean.UcenterBean
import com.jalnoren.plugin.account.bean.UserInfoBean
import com.jalnoren.utils.LogUtil
import com.jalnoren.utils.SpUtil
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import rx.Observable
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 登录信息：保存在 SpUtil 中，登录即有用户信息
 */
object AccountHelper {
    private const val LOGIN_INFO_KEY = "ACCOUNT_LOGIN_INFO"
    private const val UCENTER_KEY = "ACCOUNT_UCENTER"

    private var loginInfo: LoginInfoBean? = null
    private var ucenter: UcenterBean? = null

    /** 读入保存的登录信息 */
    fun initData() {
        // Gson returns null for an empty stored string, so a fresh install starts logged out.
        loginInfo = Gson().fromJson(SpUtil.getString(LOGIN_INFO_KEY, ""), LoginInfoBean::class.java)
        ucenter = Gson().fromJson(SpUtil.getString(UCENTER_KEY, ""), UcenterBean::class.java)
    }

    fun getUserInfo(): UserInfoBean? = loginInfo?.user_info

    fun getBabyInfo(): BabyInfoBean? = loginInfo?.baby_info

    fun getUcenter(): UcenterBean? = ucenter

    /**
     * The expression is never null, so Java callers such as PluginAccount can unbox it.
     */
    fun isLogin(): Boolean? = getUserInfo() != null

    fun loginOut() {
        loginInfo = null
        ucenter = null
        // Empty strings are stored instead of removing the keys, and initData reads them back as
        // logged out.
        SpUtil.putString(LOGIN_INFO_KEY, "")
        SpUtil.putString(UCENTER_KEY, "")
    }

    fun saveOrUpdateLoginInfo(info: LoginInfoBean) {
        loginInfo = info
        SpUtil.putString(LOGIN_INFO_KEY, Gson().toJson(info))
    }

    fun saveUcenter(ucenter: UcenterBean) {
        this.ucenter = ucenter
        SpUtil.putString(UCENTER_KEY, Gson().toJson(ucenter))
    }

    /** 已登录时更新宝宝信息 */
    fun updateBabyInfo(babyInfo: BabyInfoBean) {
        // With no current login, the baby info is dropped instead of saved.
        val info = loginInfo ?: return
        info.baby_info = babyInfo
        saveOrUpdateLoginInfo(info)
    }

    /** 向服务器核对当前用户：服务器不认这个用户时退出登录 */
    fun checkUser() {
        // Without a stored phone, nothing is sent. A null or unsuccessful reply logs the user out,
        // while a request error is only logged.
        fetchUserInfo(getUserInfo()?.phone ?: return)
            .subscribe({ if (it == null || !it.isSuccess) loginOut() }, { LogUtil.e(it) })
    }

    /** 从服务器刷新用户信息 */
    fun updateUserInfo() {
        updateUserInfo(object : Observer<BaseRespBean<MutableList<LoginInfoBean>>> {
            override fun onCompleted() {}
            override fun onError(e: Throwable) = LogUtil.e(e)
            override fun onNext(t: BaseRespBean<MutableList<LoginInfoBean>>?) {}
        })
    }

    fun updateUserInfo(ob: Observer<BaseRespBean<MutableList<LoginInfoBean>>>) {
        // With no current user, the phone sent is an empty string.
        fetchUserInfo(getUserInfo()?.phone ?: "").subscribe(ob)
    }

    /** 登录：服务器应答的用户信息保存为当前用户 */
    fun login(phone: String, ob: Observer<BaseRespBean<MutableList<LoginInfoBean>>>) {
        fetchUserInfo(phone).subscribe(ob)
    }

    private fun fetchUserInfo(phone: String): Observable<BaseRespBean<MutableList<LoginInfoBean>>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
            JSONObject().put("phone", phone).toString())
        // After observeOn, doOnNext runs on the main thread before the subscriber's onNext, so the
        // save is already done when onNext is called. For example, a successful reply with two
        // users stores only the first.
        return AccountManage.get().getUserInfo(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { if (it != null && it.isSuccess && !it.data.isNullOrEmpty()) saveOrUpdateLoginInfo(it.data[0]) }
    }
}
