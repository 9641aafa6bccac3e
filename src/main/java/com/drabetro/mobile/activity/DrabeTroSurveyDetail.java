/*
 * Changes only the server app name and the screen title; loading, choosing and submitting are
 * inherited unchanged.
 */
package com.drabetro.mobile.activity;

import com.drabetro.mobile.R;

/**
 * 调查详情：与投票相同，只是内容是调查。
 */
public class DrabeTroSurveyDetail extends DrabeTroVoteDetail {

	@Override
	protected String getApp() {
		return "survey";
	}

	@Override
	protected int getTitleRes() {
		return R.string.SurveyApp;
	}
}
