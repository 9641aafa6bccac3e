/*
 * Lists a column's specials by reusing the news list adapter with the column id and the specials
 * app name.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;

import com.drabetro.mobile.entity.NewsItem;

import java.util.List;

/**
 * The specials of a column (every caller passes "" as extra).
 */
public class SpecialListAdapter extends NewsListAdapter {

	public SpecialListAdapter(Activity activity, List<NewsItem> list, int catId, String extra, String catName) {
		super(activity, list, catId, "app:special");
	}
}
