/*
 * Pages through the server's search results for the typed keyword. The search button or a
 * pull-down starts SearchTask(true), which asks the adapter for the first page and replaces
 * newsList. Scrolling to the end runs SearchTask(false), which fetches the next page and appends
 * it. The adapter's loadPage override is the only place that calls searchNews, and it stores the
 * page info that onPostExecute reads to decide whether more pages exist. keyword is read only when
 * the button is pressed, so later edits don't affect paging until the next search.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.adapter.NewsListAdapter;
import com.drabetro.mobile.api.DataApi;
import com.drabetro.mobile.entity.NewsItem;
import com.drabetro.mobile.entity.PageInfo;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.util.ActivityStack;
import com.drabetro.mobile.util.ActivityUtils;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ViewStateHelper;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The right menu's search tile: the news whose titles hold a keyword, from the server a page at a
 * time (scrolling to the end loads the next). A tap on a result opens it.
 */
public class DrabeTroSearchNews extends DrabeTroAbscractActivity implements View.OnClickListener {
	private Activity activity;
	private EditText keywordEdit;
	private PullToRefreshListView refreshList;
	private NewsListAdapter adapter;
	private List<NewsItem> newsList = new ArrayList<NewsItem>();
	/**
	 * Empty until the first search, and while it is empty every SearchTask returns without making
	 * a request.
	 */
	private String keyword = "";
	private PageInfo pageInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.add(this);
		activity = this;
		ViewStateHelper.init(activity);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.txicon_search);
		TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
		ViewStateHelper.setIconText(activity, cancelBtn, R.string.txicon_goback_btn);
		cancelBtn.setOnClickListener(this);
		findViewById(R.id.send_btn).setVisibility(View.GONE);
		keywordEdit = (EditText) findViewById(R.id.search_edit);
		findViewById(R.id.search_btn).setOnClickListener(this);
		refreshList = (PullToRefreshListView) findViewById(R.id.lv_item_news);
		// Pull-up loading is off; only scrolling to the end loads more pages.
		refreshList.setPullLoadEnabled(false);
		refreshList.setScrollLoadEnabled(true);
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new SearchTask(true).execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new SearchTask(false).execute();
			}
		});
		// The news rows, each opening its news; the pages come from the search.
		adapter = new NewsListAdapter(activity, newsList, 0, "app:search") {
			@Override
			protected List<NewsItem> loadPage(int page) throws ApiException {
				DataApi.ListPage result = DrabeTro.getApi().searchNews(keyword, page);
				// Set on the background thread before the items are returned, so it is in place
				// when onPostExecute reads it.
				pageInfo = result.pageInfo;
				return result.items;
			}
		};
		refreshList.getRefreshableView().setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		ActivityStack.remove(this);
		super.onDestroy();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_news_search;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			ActivityUtils.applyTransition(activity, 1);
			break;
		case R.id.search_btn:
			keyword = keywordEdit.getText().toString().trim();
			if (AppUtils.isEmpty(keyword)) {
				AppUtils.showToast(activity, getString(R.string.KeywordNotNull));
			} else {
				new SearchTask(true).execute();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the first page (first true), which replaces the results, or the next one.
	 */
	private class SearchTask extends AsyncTask<Void, Void, List<NewsItem>> {
		/**
		 * true for the search button and the pull-down, false for scrolling to the end.
		 */
		private final boolean first;

		SearchTask(boolean first) {
			this.first = first;
		}

		@Override
		protected List<NewsItem> doInBackground(Void... params) {
			// A null result here means there is nothing to show: no keyword, no network or a
			// failed request.
			if (AppUtils.isEmpty(keyword) || !AppUtils.isNetworkAvailable(activity)) {
				return null;
			}
			try {
				return first ? adapter.loadFirstPage(null) : adapter.loadNextPage(null);
			} catch (ApiException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<NewsItem> result) {
			// Both refresh indicators are stopped, whichever kind of task this was.
			refreshList.onPullDownRefreshComplete();
			refreshList.onPullUpRefreshComplete();
			if (result == null) {
				// With no keyword the task did nothing, so no toast is shown.
				if (!AppUtils.isEmpty(keyword)) {
					AppUtils.showToast(activity, getString(R.string.net_isnot_response));
				}
				return;
			}
			// A first page replaces the results and a next page is appended; for example, 20 rows
			// plus a next page of 20 gives 40.
			if (first) {
				newsList.clear();
			}
			newsList.addAll(result);
			adapter.notifyDataSetChanged();
			refreshList.setHasMoreData(pageInfo.hasNextPage());
			// Checked after appending, so the toast shows only when the whole result list is
			// empty.
			if (newsList.isEmpty()) {
				AppUtils.showToast(activity, getString(R.string.SearchNone));
			}
		}
	}
}
