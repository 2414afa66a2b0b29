package com.jalnoren.plugin.babybusupdate.analytics

import com.jalnoren.app.App
import com.jalnoren.bean.AnalysisBean
import com.jalnoren.bean.OpenAppBean
import com.jalnoren.umeng.UmengAnalytics
import com.jalnoren.utils.BusinessMarketUtil

/**
 * Sends update-state events to Umeng and builds the beans for open-app reporting.
 */
object UpdateStateReporter {
    /** 各渠道状态上报时 ID */
    private const val marketEventId = "850859751F51C1E717DB09B81A563F91"
    private const val defaultEventId = "D76AD032E88F1E410DE5EEF9217E7586"

    /**
     * 友盟上报状态
     */
    fun reportState(state: String) {
        // Download-market channels report under their own event ID; all other channels report
        // under the default ID.
        var id = if (BusinessMarketUtil.checkDownloadMarket()) {
            marketEventId
        } else {
            defaultEventId
        }
        UmengAnalytics.get().sendEvent(id, state)
    }

    fun buildOpenAppBean(url:String): OpenAppBean {
        val bean = OpenAppBean()
        bean.type = "36"
        bean.url = url
        bean.appKey = App.get().packageName
        bean.appName = App.get().packName
        bean.analysisBeanList = buildAnalysisList()
        return bean
    }

    private fun buildAnalysisList():MutableList<AnalysisBean>{
        val list = mutableListOf<AnalysisBean>()
        var analysisBean = AnalysisBean()
        analysisBean.status = "1"
        analysisBean.apiTag = "1"
        // These entries always use the default ID, even on market channels.
        analysisBean.eventId = defaultEventId
        analysisBean.label = "请求下载"
        list.add(analysisBean)
        // Each clone keeps apiTag and eventId from the first bean and changes only status and the
        // label. The four steps go in order: status 1 request download, 2 download done, 3 request
        // install, 4 install done.
        var secondBean = analysisBean.clone()
        secondBean.status = "2"
        secondBean.label = "下载完成"
        list.add(secondBean)
        var thirdBean = analysisBean.clone()
        thirdBean.status = "3"
        thirdBean.label = "请求安装"
        list.add(thirdBean)
        var fourthBean = analysisBean.clone()
        fourthBean.status = "4"
        fourthBean.label = "安装完成"
        list.add(fourthBean)
        return list
    }
}
