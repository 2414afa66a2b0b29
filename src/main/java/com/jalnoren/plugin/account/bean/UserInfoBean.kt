package com.jalnoren.plugin.account.bean

/** 用户信息：手机号、是否会员 */
class UserInfoBean(val phone: String, val isVip: Boolean)
