/*
 * Shows one category's picture news as a pull-to-refresh list, filled first from the local cache
 * and then from the network. onActivityCreated creates the adapter over newsItems, fills the list
 * from cache with loadCache, and starts a pull refresh. Each gesture then runs a LoadTask, which
 * fetches the first page on pull-down or the next page on scroll-up. Background results change
 * newsItems only through uiHandler messages on the main thread, which replace or append the items
 * and show the empty or error state. isRefresh, set by the gesture listener, selects the task's
 * branch and gates updateEmptyView.
 */
package com.drabetro.mobile.view.drag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.adapter.NewsListAdapter2;
import com.drabetro.mobile.entity.CachedNewsItem;
import com.drabetro.mobile.entity.PageInfo;
import com.drabetro.mobile.entity.NewsItem;
import com.drabetro.mobile.db.CacheDao;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.ViewStateHelper;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to clicks only on the empty layout, where a tap retries the load.
 */
public class NewsFragment extends Fragment implements View.OnClickListener {
	Activity activity;
	private NewsListAdapter2 newsAdapter;
	private String categoryName;
	private ListView listView;
	private PullToRefreshListView refreshListView;
	private RelativeLayout emptyLayout;
	private ImageView emptyImage;
	private TextView emptyText;
	private ProgressBar progressBar;

	public boolean canLoadMore = true;
	public int pageNo = 0;
	public Thread loadThread = null;
	private int categoryId = 0;// category id
	/**
	 * Seconds since the epoch when the fragment was paused or hidden, or 0 while visible.
	 */
	private long lastPauseTime = 0;
	/**
	 * Backing list of newsAdapter; it is refilled by loadCache and changed by the handler, both on
	 * the main thread.
	 */
	List<NewsItem> newsItems = new ArrayList<NewsItem>();
	/**
	 * Result of the last cache read; loadCache copies it into newsItems when it has items.
	 */
	List<CachedNewsItem> cachedItems = new ArrayList<CachedNewsItem>();
	/**
	 * True for a pull-down load and false for a scroll-up load; it starts true, so the first load
	 * counts as a refresh.
	 */
	private boolean isRefresh = true;
	private boolean hasMore = true;
	private boolean loaded = false;

	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 数据已加载，刷新列表
				newsAdapter.notifyDataSetChanged();
				updateEmptyView(false);
				break;
			// Replacing makes a pull-down show exactly the new first page in place of cached or
			// older items.
			case MSG_REFRESH:// 刷新时覆盖
				if (msg.obj != null) {
					List<NewsItem> list = (List<NewsItem>) msg.obj;
					newsItems.clear();
					newsItems.addAll(0, list);
					newsAdapter.notifyDataSetChanged();
					updateEmptyView(false);
				} else {
					return;
				}
				break;
			case MSG_APPEND:// 从集合的后面追加
				if (msg.obj != null) {
					List<NewsItem> list = (List<NewsItem>) msg.obj;
					newsItems.addAll(list);
					newsAdapter.notifyDataSetChanged();
				}
				break;
			case 4:// 第一次加载数据失败，显示网络错误
				updateEmptyView(true);
				AppUtils.showToast(activity, "网络不给力，请稍后重试");
				break;
			case 8:// 下拉或上拉时没有网络
				updateEmptyView(true);
				AppUtils.showToast(activity, "网络不给力，请稍后重试");
				// No LoadTask ran, so both indicators are stopped here, whichever gesture started.
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				updateRefreshTime();
				break;
			default:
				break;
			}
		}
	};
	private final int MSG_APPEND = 0x100;
	private final int MSG_REFRESH = 0x101;

	@SuppressWarnings("rawtypes")
	private class LoadTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		/**
		 * Background work. Scroll-up fetches and appends the next page; pull-down fetches the
		 * first page, posts it, and caches it as pictures for this category. Returns the error
		 * message in a one-element array on failure, otherwise null.
		 */
		protected String[] doLoad(Void... params) {

			if (isRefresh == false) {
				try {
					//加载更多数据
					//如果有网络就直接使用接口加载
					List<NewsItem> more = newsAdapter.loadNextPage(null);

					if (!AppUtils.isNull(more) && (more.size() > 0)) {
						AppUtils.sendMessage(uiHandler, MSG_APPEND, more);
						PageInfo pageInfo = CacheDao.getPageInfo(activity, categoryId, "app:picture");
						hasMore = pageInfo.hasNextPage();
					} else {
						hasMore = false;
					}
				} catch (ApiException e) {
					e.printStackTrace();
					return new String[] { e.getMessage() };
				}
			} else {
				try {
					List<NewsItem> news = newsAdapter.loadFirstPage(null);
					PageInfo pageInfo = CacheDao.getPageInfo(activity, categoryId, "app:picture");
					// An empty or failed first page keeps the current list, cached items included,
					// and leaves hasMore and the page counter unchanged. A failure is reported by
					// finishLoad.
					if (!AppUtils.isNull(news) && (news.size() > 0)) {
						AppUtils.sendMessage(uiHandler, MSG_REFRESH, news);
						CacheDao.savePictures(activity, news, categoryId, categoryName);
						hasMore = pageInfo.hasNextPage();
						// After a successful first page the adapter's page is set to 2, the
						// starting point for the next loadNextPage.
						newsAdapter.setPage(2);
					}
				} catch (Exception e) {
					return new String[] { e.getMessage() };
				}
			}

			return null;
		}

		/**
		 * Main-thread end of every load: it stops both indicators, passes hasMore to the list,
		 * stamps the time, and posts 0 so the list re-notifies and the empty view is re-checked.
		 */
		protected void finishLoad(String result[]) {

			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			refreshListView.setHasMoreData(hasMore);
			updateRefreshTime();
			AppUtils.sendMessage(uiHandler, 0);
			// after a failed load (a result) message 4 shows the network error
			if (result != null) {
				AppUtils.sendMessage(uiHandler, 4);
			}

			super.onPostExecute(result);
		}

		@Override
		protected String[] doInBackground(Void... params) {
			return doLoad(params);
		}

		@Override
		protected void onPostExecute(String[] result) {
			finishLoad(result);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments, categoryId is -1 and categoryName is empty; a missing catID reads as
		// 0.
		categoryId = getArguments() != null ? getArguments().getInt("catID")
				: -1;
		categoryName = getArguments() != null ? getArguments()
				.getString("catName") : "";

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		// Builds the list and wires the gestures; the adapter is set later in onActivityCreated,
		// which must run before any LoadTask, since doLoad uses newsAdapter.
		View root = inflater.inflate(R.layout.activity_news_fragment, container,
				false);

		// 更多数据加载失败
		emptyLayout = (RelativeLayout) root
				.findViewById(R.id.re_content_with_imageView);// 空view布局
		emptyLayout.setOnClickListener(this);
		emptyImage = (ImageView) root.findViewById(R.id.add_load_image);
		progressBar = (ProgressBar) root.findViewById(R.id.add_load_progress);
		progressBar.setVisibility(View.GONE);
		emptyText = (TextView) root.findViewById(R.id.add_load_text);

		refreshListView = (PullToRefreshListView) root
				.findViewById(R.id.lv_item_news);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);

		listView = refreshListView.getRefreshableView();

		listView.setDivider(null);

		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(Color.TRANSPARENT);

		// 刷新监听
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						if (AppUtils.isNetworkAvailable(activity)) {
							// isRefresh is set before execute, so doLoad takes the branch for this
							// gesture.
							isRefresh = true;
							new LoadTask().execute();
						} else {
							AppUtils.sendMessage(uiHandler, 8);
						}
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						if (AppUtils.isNetworkAvailable(activity)) {
							isRefresh = false;
							new LoadTask().execute();
						} else {
							AppUtils.sendMessage(uiHandler, 8);
						}

					}
				});
		updateRefreshTime();

		return root;
	}

	private void updateRefreshTime() {
		String time = DateUtil.formatTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(time);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = getActivity();

		// The adapter is created before loadCache, because the message 0 that loadCache may post
		// notifies newsAdapter.
		newsAdapter = new NewsListAdapter2(activity, newsItems, categoryId,
				"", "", categoryName);

		listView.setAdapter(newsAdapter);

		loadCache();

		if (AppUtils.isNetworkAvailable(activity)) {
			ViewStateHelper.showLoadState(emptyLayout, emptyText, emptyImage, progressBar, R.drawable.icon_load_loading, R.string.loading);
			refreshListView.doPullRefreshing(true, 50);
		} else {
			AppUtils.sendMessage(uiHandler, 4);
		}

	}

	/**
	 * Cached items replace newsItems only when there are some. Message 0 is posted only when the
	 * list has items, so with 0 cached items and an empty list nothing is posted and the empty
	 * view stays as it was.
	 */
	public void loadCache() {
		cachedItems = CacheDao.getPictures(activity, categoryId);
		if (!AppUtils.isNull(cachedItems) && cachedItems.size() > 0) {
			newsItems.clear();
			newsItems.addAll(cachedItems);
		}

		if (!AppUtils.isNull(newsItems) && (newsItems.size() > 0)) {

			AppUtils.sendMessage(uiHandler, 0);
		}
	}

	/**
	 * Only newsItems decides here: during a refresh an empty list shows net_error or the no-data
	 * state, and any items hide the layout.
	 */
	public void updateEmptyView(boolean networkError) {
		if (isRefresh && (AppUtils.isNull(newsItems) || newsItems.size() == 0)) {

			if (networkError) { // 网络连接异常
				ViewStateHelper.showLoadState(emptyLayout, emptyText, emptyImage, progressBar, R.drawable.icon_load_net_down, R.string.net_error);
			} else {
				ViewStateHelper.showLoadState(emptyLayout, emptyText, emptyImage, progressBar, R.drawable.icon_load_data_none, R.string.collectisnull);
			}

		} else {
			emptyLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stored in seconds to match the 300-second check in setUserVisibleHint.
		lastPauseTime = System.currentTimeMillis() / 1000;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@SuppressWarnings("unused")
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			long nowTime = System.currentTimeMillis() / 1000;
			// 离开超过300秒后再次可见时自动刷新
			if ((nowTime - lastPauseTime > 300) && lastPauseTime != 0) {
				refreshListView.doPullRefreshing(true, 50);
				return;
			}
		}
		lastPauseTime = isVisibleToUser ? 0
				: System.currentTimeMillis() / 1000;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_content_with_imageView:
			// 点击重新加载
			if (AppUtils.isNetworkAvailable(activity)) {
				ViewStateHelper.showLoadState(emptyLayout, emptyText, emptyImage, progressBar, R.drawable.icon_load_loading, R.string.loading);
				refreshListView.doPullRefreshing(true, 50);
			} else {
				AppUtils.sendMessage(uiHandler, 4);
			}
		default:
			break;
		}
	}

}
