/*
 * Holds constant event tokens for analysis reporting; the step tokens become AnalysisBean eventIds
 * in AnalysisBuilder, one per status step.
 */
package com.jalnoren.plugin.custombanner.analysis;

public interface AnalysisTokens {
	String statusZeroToken = "2D92860A7934990379614C706B5F2DCF";
	String stepOneToken = "215A7D179D99EE45F48FE930B6CD308D";
	String extraToken = "2E1E4B2F5F847709870BEC0F1E040C7F";

	String stepTwoToken = "7BC0C0B33BEC5CA62DDF1B512353623B";

	String stepThreeToken = "87E5619D38B9101A08D423DEC7E1E261";

	String stepFourToken = "36FF2C069475C9EA884B610DB6B2A0ED";
}
