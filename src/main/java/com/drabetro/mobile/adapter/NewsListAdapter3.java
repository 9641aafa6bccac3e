/*
 * News lists: a NewsListAdapter fixed to "app:news" for catId, with no first-page save and rows
 * that open on tap.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;

import com.drabetro.mobile.entity.NewsItem;

import java.util.List;

/**
 * The news of a column (every caller passes "" as extras).
 */
public class NewsListAdapter3 extends NewsListAdapter {

	public NewsListAdapter3(Activity activity, List<NewsItem> list, int catId, String extra, String extra2,
			String catName) {
		super(activity, list, catId, "app:news");
	}
}
