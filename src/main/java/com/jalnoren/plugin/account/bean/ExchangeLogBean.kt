package com.jalnoren.plugin.account.bean

/** 兑换记录：兑换内容、日期 */
class ExchangeLogBean(val info: String?, val date: String?)
