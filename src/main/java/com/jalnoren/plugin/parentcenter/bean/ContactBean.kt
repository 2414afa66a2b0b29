package com.jalnoren.plugin.parentcenter.bean

/** 联系方式：名称、内容 */
class ContactBean(val name: String?, val value: String?)
