/*
 * Builds a fixed list of eight analysis events for one opened-app record: four status steps, each
 * reported under two api tags, all labelled with the record's adId.
 */
package com.jalnoren.plugin.custombanner.analysis;

import com.jalnoren.bean.AnalysisBean;
import com.jalnoren.bean.OpenAppBean;

import java.util.ArrayList;
import java.util.List;

public class AnalysisBuilder {

	public static final String ANALYSIS_ID = "29ac7c8872a84885bcf48bff6a75ff6e";

	/**
	 * Each bean is cloned from an earlier one, so it keeps the label and only overrides status,
	 * event token or api tag; e.g. bean 4 inherits status 2 and the step-two token from bean 3 and
	 * only switches apiTag to 3.
	 */
	public static List<AnalysisBean> buildAnalysisList(OpenAppBean openAppBean) {
		List<AnalysisBean> list = new ArrayList<>();
		try {
			AnalysisBean analysisBean1 = new AnalysisBean();//api 1
			analysisBean1.status = "1";
			analysisBean1.apiTag = "1";
			analysisBean1.eventId = AnalysisTokens.stepOneToken;
			analysisBean1.label = openAppBean.adId;

			AnalysisBean analysisBean2 = analysisBean1.clone();//api 3
			analysisBean2.apiTag = "3";

			AnalysisBean analysisBean3 = analysisBean1.clone();//api 1
			analysisBean3.status = "2";
			analysisBean3.eventId = AnalysisTokens.stepTwoToken;

			AnalysisBean analysisBean4 = analysisBean3.clone();//api 3
			analysisBean4.apiTag = "3";

			AnalysisBean analysisBean5 = analysisBean1.clone();//api 1
			analysisBean5.status = "3";
			analysisBean5.eventId = AnalysisTokens.stepThreeToken;

			AnalysisBean analysisBean6 = analysisBean5.clone();//api 3
			analysisBean6.apiTag = "3";

			AnalysisBean analysisBean7 = analysisBean1.clone();//api 1
			analysisBean7.status = "4";
			analysisBean7.eventId = AnalysisTokens.stepFourToken;

			AnalysisBean analysisBean8 = analysisBean7.clone();//api 3
			analysisBean8.apiTag = "3";

			// The list goes step by step with tag 1 before tag 3, giving status/apiTag pairs 1/1,
			// 1/3, 2/1, 2/3, 3/1, 3/3, 4/1, 4/3.
			list.add(analysisBean1);
			list.add(analysisBean2);
			list.add(analysisBean3);
			list.add(analysisBean4);
			list.add(analysisBean5);
			list.add(analysisBean6);
			list.add(analysisBean7);
			list.add(analysisBean8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Never null; if building throws, e.g. on a null openAppBean, the trace is printed and the
		// list comes back empty, because adds happen only after all beans are built.
		return list;
	}
}
