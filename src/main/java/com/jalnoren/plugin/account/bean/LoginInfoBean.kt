package com.jalnoren.plugin.account.bean

/** 登录信息：用户与宝宝 */
class LoginInfoBean(val user_info: UserInfoBean?, var baby_info: BabyInfoBean?)
