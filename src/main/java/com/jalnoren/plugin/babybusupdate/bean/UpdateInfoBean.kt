/*
 * Gson target whose two fields stay null when absent from the reply.
 */
package com.jalnoren.plugin.babybusupdate.bean

/**
 * 检查更新接口的返回：status "1" 为成功，data 的第一项为更新信息
 */
class UpdateInfoBean {
    var status: String? = null
    var data: List<UpdateDataBean>? = null
}
