/*
 * Shows a specials gallery as slides by reusing the news slide adapter; only the thumbnail lookup
 * differs.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Context;

import com.drabetro.mobile.entity.NewsItem;

import java.util.List;

/**
 * The gallery of a specials column: each special shows its image, as the news slides do.
 */
public class SpecialPage_imagesAdapter extends NewsPageSlidesAdapter {

	public SpecialPage_imagesAdapter(Context context, Activity activity, List<NewsItem> items) {
		super(activity, items);
	}

	@Override
	protected String getThumb(int position) {
		// Casts the entry at position to NewsItem and takes its thumbnail.
		return ((NewsItem) items.get(position)).getThumb();
	}
}
