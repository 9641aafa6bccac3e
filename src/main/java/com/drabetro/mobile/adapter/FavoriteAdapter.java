/*
 * Shows favourites from a list the caller owns, drawn with the same row as the news lists and
 * opening the content on tap. The two query methods only read pages from CacheDao; the caller adds
 * them to that list. The first page comes in ascending id order and each later page starts after a
 * given id, so the caller passes the id of the last item it shows.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drabetro.mobile.entity.FavoriteItem;
import com.drabetro.mobile.db.CacheDao;
import com.drabetro.mobile.entity.NewsItem;

import java.util.List;

/**
 * The user's favourites, read from the local store a page at a time; a row opens its content.
 */
public class FavoriteAdapter extends BaseAdapter {

	/** The favourites screen's page size: a shorter page is the last one. */
	private static final int PAGE_SIZE = 9;

	private final Activity activity;
	private final List<NewsItem> list;
	private final LayoutInflater inflater;

	public FavoriteAdapter(Context context, Activity activity, List<NewsItem> list) {
		this.activity = activity;
		// The caller's list is held by reference, so items the caller adds appear once it notifies
		// the adapter.
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The first page of the favourites, oldest first.
	 */
	public List<FavoriteItem> getFavoriteList() {
		// Page 1 of PAGE_SIZE rows, sorted by "id asc".
		return CacheDao.queryFavorites(activity, 1, PAGE_SIZE, "id asc");
	}

	/**
	 * The next page: the favourites stored after the one with the given id.
	 */
	public List<FavoriteItem> getFavoritesAfter(int id) {
		// With ids 1 to 9 shown, getFavoritesAfter(9) asks for up to nine more; fewer than nine
		// back means the end has been reached.
		return CacheDao.queryFavoritesAfter(activity, id, PAGE_SIZE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// true: a tap on the row opens the favourite's content.
		return NewsListAdapter.getRow(activity, inflater, convertView, parent, list.get(position), true);
	}
}
