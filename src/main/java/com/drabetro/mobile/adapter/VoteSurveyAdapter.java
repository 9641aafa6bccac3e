/*
 * Lists surveys or votes through the news list adapter, choosing the app name and the first-page
 * cache key from type.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;

import com.drabetro.mobile.entity.NewsItem;
import com.drabetro.mobile.util.AppUtils;

import java.util.List;

/**
 * The surveys (type 0) or the votes (type 1), with their paging state under -8 and "app:survey" /
 * "app:vote" (AppUtils.getPageInfo) and the first page kept for the screen's cache. The screen
 * opens a tapped entry itself.
 */
public class VoteSurveyAdapter extends NewsListAdapter {

	/**
	 * 0 picks surveys and any other value picks votes, both for the app name and for the
	 * first-page key.
	 */
	private final int type;

	public VoteSurveyAdapter(Activity activity, List<NewsItem> list, int type) {
		super(activity, list, AppUtils.VOTE_SURVEY_PAGE_ID, type == 0 ? "app:survey" : "app:vote");
		this.type = type;
	}

	@Override
	protected String getFirstPageKey() {
		return type == 0 ? "first_page_survey_info" : "first_page_vote_info";
	}

	@Override
	protected boolean opensItems() {
		return false;
	}
}
