/*
 * Shows a pull-to-refresh list of video items and opens a detail screen for the item tapped. A
 * pull-down refresh can start from a pull gesture, the reload icon, startup or a return after more
 * than five minutes away. Each pull starts a VideoLoadTask: its background step fetches a first or
 * next page through the adapter, and its onPostExecute puts that page into videoList on the UI
 * thread. The refresh listener sets isPullDown before each task starts, and the task reads that
 * flag to choose which page to fetch. Progress bar, reload icon and toast changes go through
 * integer codes sent to handler, so code on the background thread can trigger them too.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.adapter.VideoAdapter;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.entity.PageInfo;
import com.drabetro.mobile.entity.VideoItem;
import com.drabetro.mobile.entity.NewsItem;
import com.drabetro.mobile.db.CacheDao;
import com.drabetro.mobile.util.ActivityUtils;
import com.drabetro.mobile.util.ViewStateHelper;
import com.drabetro.mobile.util.ActivityStack;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class DrabeTroVideos extends DrabeTroAbscractActivity implements View.OnClickListener {

	private ListView listView;

	List<NewsItem> videoList;

	VideoAdapter adapter;

	private Activity activity;

	private ProgressBar progressBar;

	private ImageView reloadView;

	private PullToRefreshListView refreshListView;

	/**
	 * Set by the refresh listener just before a task starts: true fetches the first page, false
	 * fetches the next page.
	 */
	private boolean isPullDown = true;

	/**
	 * Written in doInBackground and passed to the list view in onPostExecute. A failed fetch
	 * leaves the value from the previous load.
	 */
	private boolean hasMoreData = true;

	/**
	 * Read from the launching intent's "isTab" extra. It decides whether the header buttons open
	 * side menus and whether Back needs a second press to exit.
	 */
	boolean isTab = false;

	private void refreshUpdateTime() {

		String dateNowStr = DateUtil.formatTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(dateNowStr);
	}

	// update UI listview show
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {

			// Every code hides the progress bar first, so the per-case hide calls below change
			// nothing.
			progressBar.setVisibility(View.GONE);
			switch (message.what) {

			// Code 3 shows the reload icon only when the list is still empty, so a failed refresh
			// keeps any items already shown.
			case 3:
				if (videoList.size() > 0) {
					progressBar.setVisibility(View.GONE);
					reloadView.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.GONE);
					reloadView.setVisibility(View.VISIBLE);
				}
				break;
			// 刷新列表显示
			case 5:
				progressBar.setVisibility(View.GONE);
				reloadView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			// Code 2 is sent when a pull starts without a network. It ends both pull states so the
			// refresh header does not stay open.
			case 2:
				AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				refreshUpdateTime();
				break;
			// Code 4 shows the no-network toast and then applies code 3.
			case 4:
				AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
				AppUtils.sendMessage(handler, 3);
				break;
			// Code 11 comes from onResume after a long absence and starts a pull-down refresh.
			case 11:
				refreshListView.doPullRefreshing(true, 50);
				break;
			case 6:
				progressBar.setVisibility(View.GONE);
				reloadView.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Seconds, not milliseconds; 0 means there is no pause time to check.
	 */
	private long lastPauseTime = 0;
	private long lastBackPressTime = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_videos;
	}

	/**
	 * Returns a new empty list on each call. Both the startup block and the pull-down task
	 * therefore see no cached items.
	 */
	public List<NewsItem> loadCachedVideos() {
		return new ArrayList<NewsItem>();
	}

	public void handleBackPress() {
		// lastBackPressTime starts at 0, so the first press always shows the toast. Example: a
		// press at t and another at t+1500 ms finishes the activity; a second press at t+2500 ms
		// only shows the toast again.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			ToastUtil.show(activity, R.string.AgainToExit);
			lastBackPressTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancel_btn:
			// In tab mode with side menus this button opens the left menu; otherwise it closes the
			// screen with the transition for leaving.
			if (isTab && AppUtils.hasSideMenus()) {
				DrabeTro.getMenuHost().showLeftMenu();
			} else {
				finish();
				ActivityUtils.applyTransition(activity, 1);
			}
			break;
		case R.id.send_btn:
			if (isTab && AppUtils.hasSideMenus()) {
				DrabeTro.getMenuHost().showRightMenu();
			}
			break;
		case R.id.reload_imageView:
			// With a network, the progress bar replaces the icon and a pull-down refresh starts.
			// Without one, code 4 runs, and the icon comes back if the list is empty.
			if (AppUtils.isNetworkAvailable(activity)) {
				progressBar.setVisibility(View.VISIBLE);
				reloadView.setVisibility(View.GONE);
				refreshListView.doPullRefreshing(true, 50);
			} else {
				AppUtils.sendMessage(handler, 4);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before super.onCreate because Android rejects window
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		ActivityStack.add(this);

		activity = DrabeTroVideos.this;
		// 设置状态颜色栏
		ViewStateHelper.init(activity);
		TextView title = (TextView) findViewById(R.id.title_tv);
		String titleName = activity.getIntent().getStringExtra("titleName");
		title.setText(AppUtils.isEmpty(titleName) ? getString(R.string.newsVideos) : titleName);

		TextView sendTV = (TextView) findViewById(R.id.send_btn);
		TextView cancelTV = (TextView) findViewById(R.id.cancel_btn);
		cancelTV.setOnClickListener(this);
		sendTV.setOnClickListener(this);

		isTab = getIntent().getBooleanExtra("isTab", false);
		// Three header modes: tab with side menus shows both menu icons, tab without side menus
		// hides both buttons, and a standalone screen shows only a back icon.
		if (isTab && AppUtils.hasSideMenus()) {

			sendTV.setVisibility(View.VISIBLE);
			// 设置字图标左、右菜单
			ViewStateHelper.setIconText(activity, cancelTV, R.string.txicon_leftmenu_btn);
			ViewStateHelper.setIconText(activity, sendTV, R.string.txicon_rightmenu_btn);

		} else if (isTab && !AppUtils.hasSideMenus()) {

			cancelTV.setVisibility(View.GONE);
			sendTV.setVisibility(View.GONE);
		} else {

			// 设置滑动菜单
			MyRelativeLayout allLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
			allLayout.setActivity(activity);
			sendTV.setVisibility(View.GONE);
			// 设置字图标返回
			ViewStateHelper.setIconText(activity, cancelTV, R.string.txicon_goback_btn);
		}

		progressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
		progressBar.setVisibility(View.VISIBLE);
		reloadView = (ImageView) findViewById(R.id.reload_imageView);
		reloadView.setOnClickListener(this);
		// Set a listener to be invoked when the list should be refreshed.
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_item_news);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		listView = refreshListView.getRefreshableView();
		refreshListView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.news_list_line));
		refreshListView.getRefreshableView().setSelector(R.color.transparent);
		refreshListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				// isPullDown must be set before execute, because the task reads it on its
				// background thread.
				if (AppUtils.isNetworkAvailable(activity)) {

					isPullDown = true;
					new VideoLoadTask().execute(new Void[] {});
				} else {
					AppUtils.sendMessage(handler, 2);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (AppUtils.isNetworkAvailable(activity)) {
					isPullDown = false;
					new VideoLoadTask().execute(new Void[] {});

				} else {
					AppUtils.sendMessage(handler, 2);
				}
			}
		});

		refreshUpdateTime();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Reuses the intent that started this activity, so its extras (such as titleName
				// and isTab) go on to the detail screen along with contentid.
				Intent intent = activity.getIntent();
				// The list is typed as NewsItem, but every element reached here has to be a
				// VideoItem or the cast fails.
				intent.putExtra("contentid", ((VideoItem) videoList.get(position)).getContentId());
				intent.setClass(activity, DrabeTroVideosDetail.class);
				// 点击列表项后颜色变化
				ColorStateList csl = activity.getBaseContext().getResources().getColorStateList(R.color.text_secondtext_color);
				TextView titleView = (TextView) view.findViewById(R.id.news_list_item_title);
				titleView.setTextColor(csl);
				activity.startActivity(intent);
				ActivityUtils.applyTransition(activity, 0);
			}
		});

		videoList = new ArrayList<NewsItem>();
		adapter = new VideoAdapter(activity, videoList);
		listView.setAdapter(adapter);
		// If reading the cache fails, the list stays empty and the network load below still runs.
		try {
			// load cached data
			List<NewsItem> list = loadCachedVideos();
			if (list.size() > 0) {
				videoList.clear();
				videoList.addAll(list);
				AppUtils.sendMessage(handler, 5);
			}
		} catch (Exception e) {
		}
		// load news data
		if (AppUtils.isNetworkAvailable(activity)) {
			progressBar.setVisibility(View.VISIBLE);
			refreshListView.doPullRefreshing(true, 500);
		} else {
			AppUtils.sendMessage(handler, 4);
		}
	}

	@Override
	protected void onDestroy() {
		ActivityStack.remove(this);
		System.gc();
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isTab) {
				handleBackPress();
			} else {

				activity.finish();
				ActivityUtils.applyTransition(activity, 1);
			}
		}
		// Back is handled here; every other key goes on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void onPause() {
		super.onPause();
		// Stored in seconds under "refresh_video"/"time" so onResume can measure how long the
		// screen was away.
		lastPauseTime = System.currentTimeMillis() / 1000;
		AppUtils.saveLong(activity, "refresh_video", "time", lastPauseTime);
	}

	@Override
	protected void onResume() {
		long refreshTime = AppUtils.readLong(activity, "refresh_video", "time");
		// A read result of -1 is not used, so the in-memory pause time stays.
		if (refreshTime != -1) {
			lastPauseTime = refreshTime;
		}
		if (lastPauseTime != 0) {
			// 如果离开应用超过5分钟，刷新数据
			if (System.currentTimeMillis() / 1000 - lastPauseTime > 300) {
				AppUtils.sendMessage(handler, 11);
			}
			lastPauseTime = 0;
			AppUtils.saveLong(activity, "refresh_video", "time", lastPauseTime);
		}
		super.onResume();
	}

	private class VideoLoadTask extends AsyncTask<Void, Void, String[]> {

		// the page fetched here, put in the list by onPostExecute (replacing it when replace)
		private List<NewsItem> loaded;
		private boolean replace;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// Load-more branch. An empty or null page clears hasMoreData and leaves loaded null,
			// so onPostExecute adds nothing.
			if (!isPullDown) {
				// 加载更多,从服务器端获取数据
				try {
					List<NewsItem> newsList = adapter.loadNextPage(null);
					if (AppUtils.isNull(newsList) || newsList.size() <= 0) {
						hasMoreData = false;
						return null;
					}
					loaded = newsList;
					PageInfo pageInfo = CacheDao.getPageInfo(activity, -40000, "app:video");
					hasMoreData = pageInfo.hasNextPage();

				} catch (ApiException e) {
					e.printStackTrace();
					// Sent from the background thread; the handler runs the toast and the
					// reload-icon check on the UI thread.
					AppUtils.sendMessage(handler, 4);
				}

			} else {
				try {
					// 读取缓存新闻列表
					List<NewsItem> cacheVideoList = loadCachedVideos();
					//从网络取数据
					List<NewsItem> newsList = adapter.loadFirstPage(null);
					PageInfo pageInfo = CacheDao.getPageInfo(activity, -40000, "app:video");
					// size is 0 for a null page, so both null and empty results send code 3 and
					// return without loaded set.
					int size = AppUtils.isNull(newsList) ? 0 : newsList.size();
					if (AppUtils.isNull(newsList) || size <= 0) {
						AppUtils.sendMessage(handler, 3);
						return null;
					}
					//缓存中有数据时，与网络数据的第一条比较
					if (cacheVideoList.size() > 0) {
						VideoItem firstNewsItem = (VideoItem) newsList.get(0);
						VideoItem firstCacheNewsItem = (VideoItem) cacheVideoList.get(0);
						// If the newest fetched item has the same published value as the newest
						// cached one, loaded stays null and the list is left as it is.
						if (firstNewsItem.getPublished().equals(firstCacheNewsItem.getPublished())) {
							return null; // 新闻列表没有更新.
						}
						replace = true;
						loaded = newsList;
						hasMoreData = pageInfo.hasNextPage();
						// After a first page is taken, the adapter's page is set to 2 in both
						// branches, ready for the next load-more.
						adapter.setPage(2);
					} else {
						//初次数据从网络读取
						replace = true;
						loaded = newsList;
						hasMoreData = pageInfo.hasNextPage();
						adapter.setPage(2);
					}
				} catch (ApiException e) {
					// A failed first-page fetch keeps the current list and only updates the reload
					// icon.
					AppUtils.sendMessage(handler, 3);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Runs after every load, even one that returned early. It ends both pull states and
			// shows the reload icon if the list is still empty. A fetched first page replaces the
			// list; a next page follows it.
			if (loaded != null) {
				if (replace) {
					videoList.clear();
				}
				videoList.addAll(loaded);
			}
			adapter.notifyDataSetChanged();
			AppUtils.sendMessage(handler, 3);
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			refreshListView.setHasMoreData(hasMoreData);
			refreshUpdateTime();
			super.onPostExecute(result);
		}
	};
}
