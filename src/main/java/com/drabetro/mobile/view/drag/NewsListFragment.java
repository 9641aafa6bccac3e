/*
 * Shows one category's news in a pull-to-refresh list that fills from the local cache first and
 * then loads pages from the network. onCreate reads the category arguments, onCreateView builds
 * the views and refresh listeners, and onActivityCreated attaches the adapter, loads the cache and
 * starts a first-page refresh when a network is present. Each refresh runs a LoadTask whose
 * background step fetches a page and posts it to the handler, which changes dataList and notifies
 * the adapter. The refreshing flag, set before each task, picks first page or next page and also
 * decides whether the empty-state placeholder may appear.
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
import com.drabetro.mobile.adapter.NewsListAdapter;
import com.drabetro.mobile.entity.ContentItem;
import com.drabetro.mobile.entity.NewsItem;
import com.drabetro.mobile.entity.PageInfo;
import com.drabetro.mobile.db.CacheDao;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.ViewStateHelper;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NewsListFragment extends Fragment implements View.OnClickListener {
	public boolean autoLoad = true;
	public int pageCount = 0;
	public Thread loadThread = null;
	Activity activity;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private NewsListAdapter adapter;
	private RelativeLayout reloadLayout;
	private ProgressBar loadProgress;
	private ImageView loadImage;
	private TextView loadText;
	private String categoryName;
	private int categoryId = 0;
	/**
	 * Time in seconds when the fragment was paused or hidden; 0 means there is no pending hide to
	 * compare against.
	 */
	private long lastPauseTime = 0;
	List<NewsItem> dataList = new ArrayList<NewsItem>();
	/**
	 * True for a pull-down (first page) load and false for a scroll-up (next page) load. It starts
	 * true so the placeholder can show on the first load.
	 */
	private boolean refreshing = true;
	/**
	 * Written on the background thread in loadData and read in finishLoad after that step
	 * completes.
	 */
	private boolean hasMoreData = true;
	private String appName = "app:activity";
	private boolean loaded = false;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * handleMessage runs there rather than on the AsyncTask thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// list updated
				case 0:
					adapter.notifyDataSetChanged();
					updateEmptyView(false);
					break;
				// no network
				case 4:
					updateEmptyView(true);
					AppUtils.showToast(activity, "网络不给力，请稍后重试");
					break;
				// no network while pulling to refresh
				case 8:
					updateEmptyView(true);
					AppUtils.showToast(activity, "网络不给力，请稍后重试");
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
					updateLastUpdatedLabel();
					break;
				// appendMsg is a final int set from a constant, so it is a compile-time constant
				// and can be a case label even though it is declared below. Next-page items go to
				// the end of the list.
				case appendMsg:
					if (msg.obj != null) {
						List<NewsItem> itemList = (List<NewsItem>) msg.obj;
						dataList.addAll(itemList);
						adapter.notifyDataSetChanged();
					}
					break;
				// A first-page result replaces the whole list. A null obj leaves the current items
				// in place.
				case refreshMsg:
					if (msg.obj != null) {
						List<NewsItem> infoList = (List<NewsItem>) msg.obj;
						dataList.clear();
						dataList.addAll(0, infoList);
						adapter.notifyDataSetChanged();
						updateEmptyView(false);
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * What codes for the messages LoadTask posts, kept apart from the 0, 4 and 8 codes used above.
	 */
	private final int appendMsg = 256;
	private final int refreshMsg = 257;
	private void updateLastUpdatedLabel() {
		String lastUpdate = DateUtil.formatTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(lastUpdate);
	}
	/**
	 * Cached items replace dataList only when the cache is non-empty. Message 0 is posted only if
	 * the list then holds items, so an empty cache leaves the placeholder untouched. addAll
	 * compiling here requires ContentItem to be a NewsItem subtype.
	 */
	public void loadCache() {
		List<ContentItem> cacheList = CacheDao.getContentList(activity, categoryId, appName);
		if (!AppUtils.isEmpty(cacheList) && cacheList.size() > 0) {
			dataList.clear();
			dataList.addAll(cacheList);
		}
		if (!AppUtils.isEmpty(dataList) && dataList.size() > 0) {
			AppUtils.sendMessage(handler, 0);
		}
	}
	/**
	 * The placeholder appears only when a first-page load leaves the list empty. If a scroll-up
	 * load fails while items are shown, refreshing is false, so the layout is hidden and only the
	 * toast reports the error.
	 */
	public void updateEmptyView(boolean isNetError) {
		if (refreshing && (AppUtils.isEmpty(dataList) || dataList.size() == 0)) {
			if (isNetError) {
				ViewStateHelper.showLoadState(reloadLayout, loadText, loadImage,
						loadProgress, R.drawable.icon_load_net_down,
						R.string.net_error);
			} else {
				ViewStateHelper.showLoadState(reloadLayout, loadText, loadImage,
						loadProgress, R.drawable.icon_load_data_none,
						R.string.collectisnull);
			}
		} else {
			reloadLayout.setVisibility(View.GONE);
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		// The adapter is created before loadCache so that the handler's notifyDataSetChanged calls
		// always find it set. The views it uses already exist because onCreateView ran first.
		adapter  = new NewsListAdapter(activity, dataList, categoryId, "",
				categoryName, appName);
		listView.setAdapter(adapter);
		loadCache();
		if(AppUtils.isNetworkAvailable(activity)){
			ViewStateHelper.showLoadState(reloadLayout, loadText, loadImage,
					loadProgress, R.drawable.icon_load_loading,
					R.string.loading);
			 refreshListView.doPullRefreshing(true, 50);
		}else{
			AppUtils.sendMessage(handler, 4);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.re_content_with_imageView:
				if(AppUtils.isNetworkAvailable(activity)){
					ViewStateHelper.showLoadState(reloadLayout, loadText, loadImage,
							loadProgress, R.drawable.icon_load_loading,
							R.string.loading);
					 refreshListView.doPullRefreshing(true, 50);
				}else{
					AppUtils.sendMessage(handler, 4);
				}
				break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, categoryId becomes -1 and both names become empty strings.
		categoryId = getArguments() != null ? getArguments().getInt("catID")
				: -1;
		categoryName = getArguments() != null ? getArguments()
				.getString("catName") : "";
		appName = getArguments() != null ? getArguments()
				.getString("appName") : "";
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_news_fragment,
				container, false);
		reloadLayout = (RelativeLayout) rootView
				.findViewById(R.id.re_content_with_imageView);
		reloadLayout.setOnClickListener(this);
		loadImage = (ImageView) rootView.findViewById(R.id.add_load_image);
		loadProgress = (ProgressBar) rootView
				.findViewById(R.id.add_load_progress);
		loadProgress.setVisibility(View.GONE);
		loadText = (TextView) rootView.findViewById(R.id.add_load_text);
		refreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.lv_item_news);
		// Paging happens by scrolling to the bottom rather than by a pull-up gesture.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		listView = refreshListView.getRefreshableView();
		listView.setDivider(getResources().getDrawable(R.drawable.news_list_line));
		listView.setSelector(R.color.transparent);
		// A transparent cache color hint keeps the list background transparent while scrolling.
		listView.setCacheColorHint(Color.TRANSPARENT);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						if (AppUtils.isNetworkAvailable(activity)) {
							// The flag is set before execute because loadData reads it on the
							// background thread to choose the page.
							refreshing = true;
							new LoadTask().execute();
						} else {
							AppUtils.sendMessage(handler, 8);
						}
					}
					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						if(AppUtils.isNetworkAvailable(activity)){
							refreshing = false;
							new LoadTask().execute();
						}else{
							AppUtils.sendMessage(handler, 8);
						}
					}
				});
		updateLastUpdatedLabel();
		return rootView;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onPause() {
		super.onPause();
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
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			long currentTime = System.currentTimeMillis() / 1000;
			// refresh when shown again more than five minutes after being hidden
			if (lastPauseTime != 0 && currentTime - lastPauseTime > 5 * 60) {
				refreshListView.doPullRefreshing(true, 50);
				return;
			}
			lastPauseTime = 0;
		} else {
			lastPauseTime = System.currentTimeMillis() / 1000;
		}
	}
	/**
	 * Runs one load per refresh gesture. Its background result is null on success or a one-element
	 * array holding the error message on failure.
	 */
	private class LoadTask extends AsyncTask<Void, Void, String[]> {
		/**
		 * Either pull direction may have started this load, so both indicators are stopped.
		 * hasMoreData was set in the background before this runs. After a failed load (a result)
		 * message 4 shows the network error.
		 */
		protected void finishLoad(String[] result) {
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			refreshListView.setHasMoreData(hasMoreData);
			updateLastUpdatedLabel();
			AppUtils.sendMessage(handler, 0);
			if (result != null) {
				AppUtils.sendMessage(handler, 4);
			}
			super.onPostExecute(result);
		}
		/**
		 * For a next-page load, items are appended through appendMsg and hasMoreData comes from
		 * the cached PageInfo. An empty or null page sets hasMoreData to false. Only ApiException
		 * is caught here, while the first-page path below catches any Exception.
		 */
		protected String[] loadData(Void... arg0) {
			if (!refreshing) {
				try {
					List<NewsItem> adList = adapter.loadNextPage(null);
					if (!AppUtils.isEmpty(adList)
							&& adList.size() > 0) {
						AppUtils.sendMessage(handler, appendMsg, adList);
						PageInfo adPage = CacheDao
								.getPageInfo(activity, categoryId,
										appName);
						hasMoreData = adPage.hasNextPage();
					} else {
						hasMoreData = false;
					}
				} catch (ApiException e) {
					e.printStackTrace();
					return new String[] { e.getMessage() };
				}
			} else {
				try {
					List<NewsItem> adList = adapter.loadFirstPage(null);
					PageInfo adPage = CacheDao
							.getPageInfo(activity, categoryId,
									appName);
					// The list is updated before the cache save, so a failing save still shows the
					// items. The error returned by the catch still makes finishLoad report a
					// failure.
					AppUtils.sendMessage(handler, refreshMsg, adList);
					CacheDao
							.saveContentList(activity, adList, categoryId, categoryName,
									appName);
					hasMoreData = adPage.hasNextPage();
					// After the first page loads, the adapter's page is set to 2 so the next
					// scroll-up load continues from there.
					adapter.setPage(2);
				} catch (Exception e) {
					return new String[] { e.getMessage() };
				}
			}
			return null;
		}
		@Override
		protected String[] doInBackground(Void... params) {
			// Delegates to loadData, which does all the work on the background thread.
			return loadData(params);
		}
		@Override
		protected void onPostExecute(String[] result) {
			// Runs on the UI thread after loadData returns, so finishLoad can touch the views
			// directly.
			finishLoad(result);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
}
