/*
 * Loads a list a page at a time through PagingAdapter. loadPage asks the API for (app, id, page)
 * and saves the paging info in CacheDao. For page 1 it may also keep the raw list as JSON.
 * Subclasses fix id and app in their constructors and adjust two hooks, getFirstPageKey and
 * opensItems. getRow is static so that FavoriteAdapter can draw the same row.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.api.DataApi;
import com.drabetro.mobile.db.CacheDao;
import com.drabetro.mobile.entity.NewsItem;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.util.ActivityUtils;
import com.drabetro.mobile.util.AppUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list an app keeps under an id (a column, or the app's own id for the one-list apps), a page at
 * a time; each page's paging state is saved in CacheDao under (id, app), where the screen reads it.
 * A row shows the title, the time and the image of its entry; here (the content lists) a tap on it
 * opens the entry.
 */
public class NewsListAdapter extends PagingAdapter {

	/**
	 * id and app are fixed at construction; every page of this adapter is requested for the same
	 * pair.
	 */
	private final int id;
	private final String app;

	/**
	 * The content list of appName in column catId (every caller passes "" as extra).
	 */
	public NewsListAdapter(Activity activity, List<NewsItem> list, int catId, String extra, String catName,
			String appName) {
		this(activity, list, catId, appName);
	}

	protected NewsListAdapter(Activity activity, List<NewsItem> list, int id, String app) {
		super(activity, list);
		this.id = id;
		this.app = app;
	}

	@Override
	protected List<NewsItem> loadPage(int page) throws ApiException {
		DataApi.ListPage result = DrabeTro.getApi().getList(app, id, page);
		CacheDao.savePageInfo(activity, id, app, result.pageInfo);
		String key = getFirstPageKey();
		// Written only for page 1, only when a key is set and only when the page is non-empty, so
		// an empty reply never overwrites a saved first page.
		if (page == 1 && key != null && result.items.size() > 0) {
			try {
				JSONObject cache = new JSONObject();
				// Taken from the raw reply data, not from result.items, so the saved page keeps
				// the server's own time and list.
				cache.put("time", result.data.optString("time"));
				cache.put("data", result.data.optJSONArray("list"));
				AppUtils.saveCacheString(activity, key, cache.toString());
			} catch (JSONException e) {
				// the keys are not null
			}
		}
		// Returned whether or not the first page was saved.
		return result.items;
	}

	/**
	 * The cache key the screen reads its first page back from ({"time", "data": the list}), or
	 * null when it reads none.
	 */
	protected String getFirstPageKey() {
		return null;
	}

	/**
	 * Whether a tap on a row opens its entry; false where the screen handles the tap itself.
	 */
	protected boolean opensItems() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRow(activity, inflater, convertView, parent, list.get(position), opensItems());
	}

	/**
	 * The row of item (layout news_list_item); with opens, a tap on it opens the item.
	 */
	static View getRow(final Activity activity, LayoutInflater inflater, View convertView, ViewGroup parent,
			final NewsItem item, boolean opens) {
		// A recycled view is reused without checking its layout, so convertView must come from
		// news_list_item.
		View row = convertView != null ? convertView : inflater.inflate(R.layout.news_list_item, parent, false);
		((TextView) row.findViewById(R.id.news_list_item_title)).setText(item.getTitle());
		((TextView) row.findViewById(R.id.news_list_item_time)).setText(item.getPublished());
		ImageView image = (ImageView) row.findViewById(R.id.news_list_item_image);
		// The else branch must set VISIBLE again, because a recycled row may have been hidden for
		// an earlier item with no thumb.
		if (AppUtils.isEmpty(item.getThumb())) {
			image.setVisibility(View.GONE);
		} else {
			image.setVisibility(View.VISIBLE);
			AppUtils.displayImage(AppUtils.getImageLoader(), AppUtils.getImageUrl(item.getThumb()), image,
					AppUtils.getDisplayOptions(R.drawable.icon));
		}
		// With opens false no listener is attached here.
		if (opens) {
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The entry is opened by its content id and type: the intent carries
					// "contentid", and startContent also receives item.getType(); the transition
					// passed is 0.
					intent.putExtra("contentid", item.getContentId());
					ActivityUtils.startContent(activity, intent, item.getType());
					ActivityUtils.applyTransition(activity, 0);
				}
			});
		}
		return row;
	}
}
