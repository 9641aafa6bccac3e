/*
 * Lists videos through the news list adapter under a fixed paging id and the video app name,
 * leaving taps to the screen.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;

import com.drabetro.mobile.entity.NewsItem;

import java.util.List;

/**
 * The videos (paging state under -40000, "app:video"). The screen opens a tapped video itself.
 */
public class VideoAdapter extends NewsListAdapter {

	public VideoAdapter(Activity activity, List<NewsItem> list) {
		super(activity, list, -40000, "app:video");
	}

	@Override
	protected boolean opensItems() {
		return false;
	}
}
