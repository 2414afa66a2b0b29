/*
 * Builds step-tracking records for an opened app and reports jump, close and custom events to
 * Aiolos. The full list holds four AnalysisBeans with statuses "1" to "4", and the simple list
 * holds two with "3" and "4". Each later record is cloned from the first, so all records in a list
 * share its label and key. The jump reports build a label from the network string, the install or
 * market state and an optional position. A null bean returns without reporting anything.
 */
package com.jalnoren.plugin.shutdown.analytics;

import android.text.TextUtils;

import com.jalnoren.aiolos.Aiolos;
import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.bean.AnalysisBean;
import com.jalnoren.bean.OpenAppBean;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.BusinessAdUtil;
import com.jalnoren.utils.BusinessMarketUtil;
import com.jalnoren.utils.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描    述：关屏页数据采集类
 */
public class ShutdownAnalytics {
	/**
	 * Every add comes after all clones, so a CloneNotSupportedException gives an empty list, not a
	 * partial one.
	 */
	public static List<AnalysisBean> buildFullTrackList(OpenAppBean openApp) {
		List<AnalysisBean> list = new ArrayList<AnalysisBean>();

		try {

			AnalysisBean bean = new AnalysisBean();
			bean.status = "1";
			bean.apiTag = "2";
			bean.eventId = StatusKeys.fullStepOneId;
			bean.label = openApp.describe;

			// Default ads are tracked by appKey, all others by appId, in appKeyOrId.
			if (BusinessAdUtil.isDefaultAd(openApp.adType)) {
				bean.appKeyOrId = openApp.appKey;
			} else {
				bean.appKeyOrId = openApp.appId;
			}

			// A clone keeps apiTag, label and appKeyOrId; only status and eventId differ per step.
			AnalysisBean bean2 = bean.clone();
			bean2.status = "2";
			bean2.eventId = StatusKeys.fullStepTwoId;

			AnalysisBean bean3 = bean.clone();
			bean3.status = "3";
			bean3.eventId = StatusKeys.fullStepThreeId;

			AnalysisBean bean4 = bean.clone();
			bean4.status = "4";
			bean4.eventId = StatusKeys.fullStepFourId;

			list.add(bean);
			list.add(bean2);
			list.add(bean3);
			list.add(bean4);

		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * The records use apiTag "1" and the appKey as label, and like the full list this returns
	 * empty if cloning fails.
	 */
	public static List<AnalysisBean> buildSimpleTrackList(OpenAppBean openApp) {
		List<AnalysisBean> list = new ArrayList<AnalysisBean>();

		try {

			AnalysisBean bean = new AnalysisBean();
			bean.status = "3";
			bean.apiTag = "1";
			bean.eventId = StatusKeys.simpleStepOneId;
			bean.label = openApp.appKey;

			AnalysisBean bean2 = bean.clone();
			bean2.status = "4";
			bean2.eventId = StatusKeys.simpleStepTwoId;

			list.add(bean);
			list.add(bean2);

		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return list;
	}

	public static void reportJump(ADMediaBean bean) {
		if (bean == null) {
			return;
		}
		// The label has the form net-action; for example, a net string "X" with the app installed
		// gives "X-跳转已安装应用".
		String jump = NetUtil.getNetString() + "-";

		// The install check comes first, so the market check only decides between market and
		// direct download for apps that are not installed.
		if (ApkUtil.isInstalled(bean.getAppKey()))
			jump += "跳转已安装应用";
		else if (BusinessMarketUtil.checkDownloadMarket())
			jump += "跳转市场";
		else
			jump += "直接下载";

        Aiolos.getInstance().recordEvent(EventKeys.marketJumpId, jump,bean.getAppKey());
	}

	public static void reportJumpWithSource(ADMediaBean bean, String positionName) {
		if (bean == null) {
			return;
		}
		String jump = NetUtil.getNetString() + "-";

		if (ApkUtil.isInstalled(bean.getAppKey()))
			jump += "跳转已安装应用";
		else if (BusinessMarketUtil.checkDownloadMarket())
			jump += "跳转市场";
		else
			jump += "直接下载";

		// The position comes last, for example "X-直接下载-" followed by positionName.
		jump += "-" + positionName;

        Aiolos.getInstance().recordEvent(EventKeys.jumpTagEventId, jump,bean.getAppKey());
	}

	public static void reportClick(ADMediaBean bean, String source) {
		if (bean == null) {
			return;
		}
		String appKey;
		// A null or empty appKey is replaced by a fixed default-dialog label, and source becomes
		// the event's label.
		if (!TextUtils.isEmpty(bean.getAppKey())) {
			appKey = bean.getAppKey();
		} else {
			appKey = "默认对话框";
		}
        Aiolos.getInstance().recordEvent(EventKeys.shutdownCloseId, source, appKey);
	}

	public static void trackEvent(String key, String value) {
		// Each call tracks one single-entry map under trackingKey.
		Map<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		AiolosAnalytics.get().startTrack(EventKeys.trackingKey, map);
	}
}
