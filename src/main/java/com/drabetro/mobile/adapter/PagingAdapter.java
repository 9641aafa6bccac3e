/*
 * Keeps one page counter for list adapters that load from the server in pages, and answers the
 * list view's count, item and id questions from the list the screen passes in. Subclasses supply
 * loadPage and getView. loadFirstPage sets the counter back to 1. loadNextPage fetches the
 * counter's page and then advances it, so a screen calls the first method once and the second for
 * each further page.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.drabetro.mobile.entity.NewsItem;
import com.drabetro.mobile.exception.ApiException;

import java.util.List;

/**
 * The base of the list adapters that page through the server. It shows the list its screen holds
 * and keeps the page counter; each adapter says which list it loads (loadPage, which also saves the
 * page info where its screen reads it) and how a row looks (getView). The screen adds what a load
 * returns to its list.
 */
public abstract class PagingAdapter extends BaseAdapter {

	protected final Activity activity;
	protected final List<NewsItem> list;
	protected final LayoutInflater inflater;
	/**
	 * Starts at 1, so a loadNextPage made before any loadFirstPage still asks for the first page.
	 */
	private int page = 1;

	public PagingAdapter(Activity activity, List<NewsItem> list) {
		this.activity = activity;
		this.list = list;
		this.inflater = LayoutInflater.from(activity);
	}

	/**
	 * Loads page 1; the next load asks for page 2.
	 */
	public List<NewsItem> loadFirstPage(Object param) throws ApiException {
		page = 1;
		return loadNextPage(param);
	}

	/**
	 * Loads the page the counter is at and moves the counter on.
	 */
	public List<NewsItem> loadNextPage(Object param) throws ApiException {
		List<NewsItem> items = loadPage(page);
		// Advanced only after loadPage returns, so an ApiException leaves the counter on the same
		// page for a retry.
		page++;
		return items;
	}

	/**
	 * The page the next load asks for.
	 */
	public void setPage(int page) {
		this.page = page;
	}

	protected abstract List<NewsItem> loadPage(int page) throws ApiException;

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
}
