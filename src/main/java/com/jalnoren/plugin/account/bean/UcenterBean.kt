package com.jalnoren.plugin.account.bean

/** 用户中心凭证 */
class UcenterBean(val token: String?)
