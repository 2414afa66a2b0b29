package com.jalnoren.plugin.account.bean

/** 宝宝信息：生日（秒） */
class BabyInfoBean(val birthday: Int)
