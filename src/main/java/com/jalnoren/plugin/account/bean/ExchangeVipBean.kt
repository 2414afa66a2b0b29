package com.jalnoren.plugin.account.bean

/** 兑换结果 */
class ExchangeVipBean(val info: String?)
