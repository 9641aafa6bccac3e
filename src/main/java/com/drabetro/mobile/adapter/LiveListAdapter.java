/*
 * Tunes NewsListAdapter through its two hooks: getFirstPageKey turns on saving the first page
 * under its own key, and opensItems false leaves the rows without a click listener.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;

import com.drabetro.mobile.entity.NewsItem;

import java.util.List;

/**
 * The lives (paging state under -7, "app:live"; the first page also kept for the screen's cache).
 * The screen opens a tapped live itself.
 */
public class LiveListAdapter extends NewsListAdapter {

	public LiveListAdapter(Activity activity, List<NewsItem> list) {
		super(activity, list, -7, "app:live");
	}

	@Override
	protected String getFirstPageKey() {
		return "first_page_live_info";
	}

	@Override
	protected boolean opensItems() {
		return false;
	}
}
