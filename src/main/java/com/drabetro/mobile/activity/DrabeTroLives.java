/*
 * Shows a list of live items with pull-down refresh and load-more on scroll, filling it first from
 * a cached first page and then from the network. onCreate builds the views and the adapter over
 * the shared items list, shows the cache, then starts a pull refresh. Each refresh or load-more
 * runs a LoadLivesTask: its background step reads the refreshing flag to choose first page or next
 * page, and onPostExecute merges the result into items and ends the refresh indicators. Handler
 * message codes drive the loading overlay and toasts on the UI thread. onPause saves a pause time,
 * and onResume uses it to start a new refresh after more than 300 seconds away.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.adapter.LiveListAdapter;
import com.drabetro.mobile.entity.LiveItem;
import com.drabetro.mobile.entity.NewsItem;
import com.drabetro.mobile.entity.PageInfo;
import com.drabetro.mobile.db.CacheDao;
import com.drabetro.mobile.util.ActivityStack;
import com.drabetro.mobile.util.ActivityUtils;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.ListStateHelper;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.util.ViewStateHelper;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both title-bar buttons and the retry view (through ListStateHelper, built with this as its
 * listener) report to onClick here.
 */
public class DrabeTroLives extends DrabeTroAbscractActivity implements OnClickListener {
	private Activity				activity;
	private ListView				listView;
	private PullToRefreshListView	refreshListView;
	/**
	 * refreshing is true for a first-page fetch and false for load-more. The refresh listener sets
	 * it before each task starts, and both the background step and showLoadingState read it.
	 * hasMoreData is passed to setHasMoreData after each load.
	 */
	private boolean					refreshing	= true, hasMoreData = true;
	/**
	 * Read from the intent extra "isTab" in onCreate. It decides what the title-bar buttons do and
	 * whether Back needs a second press to exit.
	 */
	boolean							isTab		= false;
	private ListStateHelper			loadingHelper;

	/**
	 * Stamps the current time as the list's last-updated label after each load or failed pull.
	 */
	private void refreshLastUpdatedLabel() {
		String lastUpdatedLabelString = DateUtil.formatTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(lastUpdatedLabelString);
	}

	/**
	 * doInBackground fetches a page off the UI thread. onPostExecute puts it in items and tells the
	 * adapter.
	 */
	private class LoadLivesTask extends AsyncTask<Void, Void, String[]>
	{
		// the page fetched here, put in items by onPostExecute (replacing them when replace)
		private List<NewsItem> loaded;
		/**
		 * Set only in the refresh branch when a new first page arrives, so onPostExecute clears
		 * items before adding the page instead of appending it.
		 */
		private boolean replace;

		@Override
		protected String[] doInBackground(Void... arg0) {
			// Load-more branch. A null or empty page ends paging. On ApiException, hasMoreData
			// keeps its last value and the failure is shown.
			if (!refreshing) {
				try {
					// After a refresh the adapter's page is set to 2, so a load-more that follows
					// continues past the first page.
					List<NewsItem> oldNewsList = adapter.loadNextPage(null);

					if (AppUtils.isNull(oldNewsList) || oldNewsList.size() <= 0) {
						hasMoreData = false;
					} else {
						loaded = oldNewsList;
						// Reads the same page info as the refresh branch; its hasNextPage decides
						// whether scroll loading stays on.
						PageInfo pageInfo = CacheDao.getPageInfo(activity, -7, "app:live");
						hasMoreData = pageInfo.hasNextPage();
					}
				} catch (ApiException e) {
					e.printStackTrace();
					AppUtils.sendMessage(handler, 4);
				}
			} else {
				try {
					// The cached first page is read only so that its first item can be compared
					// with the freshly fetched one.
					List<NewsItem> firstPageList = loadFirstPageCache();
					List<NewsItem> newNewsList = adapter.loadFirstPage(null);
					PageInfo pageInfo = CacheDao.getPageInfo(activity, -7, "app:live");
					int size = AppUtils.isNull(newNewsList) ? 0 : newNewsList.size();
					if (!(AppUtils.isNull(newNewsList)) && size > 0) {
						LiveItem newNews, firstNews;
						if (firstPageList.size() > 0) {
							newNews = (LiveItem) newNewsList.get(0);
							firstNews = (LiveItem) firstPageList.get(0);
							// If the first item has the same identity, the task returns early.
							// loaded stays null, so items, the page number and hasMoreData are
							// unchanged, and onPostExecute only ends the indicators. The
							// comparison is against the disk cache, not against the items on
							// screen.
							if (newNews.getIdentity().equals(firstNews.getIdentity())) {
								return null;
							} else {
								replace = true;
								loaded = newNewsList;
								hasMoreData = pageInfo.hasNextPage();
								// Resets paging so the next load-more asks for the page after the
								// one just shown.
								adapter.setPage(2);
							}
						} else {
							replace = true;
							loaded = newNewsList;
							hasMoreData = pageInfo.hasNextPage();
							adapter.setPage(2);
						}
					} else {
						// An empty or null first page leaves items as they are; message 3 only
						// hides the overlay.
						AppUtils.sendMessage(handler, 3);
					}
				} catch (ApiException e) {
					AppUtils.sendMessage(handler, 3);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// loaded is null after a failure, an empty page or an unchanged first page, and then
			// items are left alone.
			if (loaded != null) {
				if (replace) {
					items.clear();
				}
				items.addAll(loaded);
			}
			// These steps run after every task, whatever the branch, so the pull-down and pull-up
			// indicators never stay spinning.
			adapter.notifyDataSetChanged();
			AppUtils.sendMessage(handler, 3);
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			refreshListView.setHasMoreData(hasMoreData);
			refreshLastUpdatedLabel();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Created on the UI thread, so every code posted here touches views on that thread. 5: cache
	 * shown. 0 and 4: no network (4 also a failed load-more). 2: no network during pull or scroll. 3 and 6: hide the loading
	 * overlay. 11: start a refresh.
	 */
	private Handler	handler	= new Handler() {

								@Override
								public void handleMessage(Message msg) {
									// Each case that passes true to showLoadingState is a
									// no-network case; 3, 5 and 6 pass false.
									switch (msg.what) {
										case 5:
											adapter.notifyDataSetChanged();
											showLoadingState(false);
											break;
										case 0:
											AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
											showLoadingState(true);
											break;
										case 2:
											AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
											showLoadingState(true);
											refreshListView.onPullDownRefreshComplete();
											refreshListView.onPullUpRefreshComplete();
											refreshLastUpdatedLabel();
											break;
										case 3:
										case 6:
											showLoadingState(false);
											break;
										case 4:
											AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
											showLoadingState(true);
											break;
										case 11:
											refreshListView.doPullRefreshing(true, 50);
											break;
									}
								}

							};
	List<NewsItem>					items;
	LiveListAdapter					adapter;

	/**
	 * During load-more the overlay is always hidden. During a refresh, an empty list shows the
	 * empty view with the given flag, and a non-empty list hides the overlay so older content
	 * stays visible. For example, with refreshing true, no items and message 4,
	 * showEmptyView(true) runs.
	 */
	public void showLoadingState(boolean show){
		if (!refreshing) {
			loadingHelper.hide();
		} else {
			if ((AppUtils.isNull(items)) || items.size() == 0) {
				loadingHelper.showEmptyView(show);
			} else {
				loadingHelper.hide();
			}
		}
	}

	/**
	 * 读取缓存的数据
	 */
	public List<NewsItem> loadFirstPageCache() {
		// Returns an empty list when there is no cached string. The cache is JSON with a "time"
		// string and a "data" array, and that time is passed to every LiveItem. If parsing throws,
		// message 3 is sent and whatever was parsed before the failure is returned. This method is
		// also called from the task's background thread.
		List<NewsItem> newsList = new ArrayList<NewsItem>();
		try {
			String content = AppUtils.readCacheString(activity, "first_page_live_info");
			if (!AppUtils.isEmpty(content)) {
				JSONObject jsonObject = new JSONObject(content);
				String time = jsonObject.getString("time");
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject itemJson = jsonArray.getJSONObject(i);
					LiveItem newsItem = new LiveItem(itemJson, time);
					newsList.add(newsItem);
				}
				return newsList;
			}

		} catch (Exception e) {
			AppUtils.sendMessage(handler, 3);
		}

		return newsList;
	}

	/**
	 * Time of the last Back press that showed the exit toast; 0 means none yet.
	 */
	private long				lastBackPressTime	= 0;
	/**
	 * 处理在主页时的返回事件
	 */
	public void handleBackExit() {
		// A press more than 2000 ms after the last toast shows the toast again and restarts the
		// window. For example, presses at t and t+1500 ms finish the screen, while presses at t
		// and t+2500 ms only toast twice.
		if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
			/**
			 * 提示用户按两次才退出
			 */
			ToastUtil.show(activity, R.string.AgainToExit);
			lastBackPressTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel_btn:
				// In tab mode with side menus, the left button opens the left menu instead of
				// closing the screen.
				if (isTab && AppUtils.hasSideMenus()) {
					DrabeTro.getMenuHost().showLeftMenu();
					break;
				}
				this.finish();
				ActivityUtils.applyTransition(activity, 1);
				break;
			case R.id.send_btn:
				if (isTab && AppUtils.hasSideMenus()) {
					DrabeTro.getMenuHost().showRightMenu();
					break;
				}
				break;
			// This is the retry view shown in the empty state. With a network it shows the loading
			// state and starts a pull refresh; without one, message 4 keeps the empty view.
			case R.id.re_content_with_imageView:
				boolean isNetConnected = AppUtils.isNetworkAvailable(activity);
				if (isNetConnected) {
					loadingHelper.showLoading();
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
		// requestWindowFeature has to come before the content view is set, and the base onCreate
		// sets it, since findViewById works right after it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityStack.add(this);
		this.activity = this;
		ViewStateHelper.init(activity);
		TextView titleView = (TextView) findViewById(R.id.title_tv);
		String titleNameString = activity.getIntent().getStringExtra("titleName");
		titleView.setText(AppUtils.isEmpty(titleNameString) ? getString(R.string.newsLives) : titleNameString);
		TextView right = (TextView) findViewById(R.id.send_btn);
		TextView left = (TextView) findViewById(R.id.cancel_btn);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		isTab = getIntent().getBooleanExtra("isTab", false);
		// There are three title-bar setups: tab mode with side menus shows both menu icons, tab
		// mode without menus hides both buttons, and a standalone screen shows only a back icon
		// and gives the activity to MyRelativeLayout.
		if (isTab && AppUtils.hasSideMenus()) {
			right.setVisibility(View.VISIBLE);
			ViewStateHelper.setIconText(activity, left, R.string.txicon_leftmenu_btn);
			ViewStateHelper.setIconText(activity, right, R.string.txicon_rightmenu_btn);
		} else {
			if (isTab && !AppUtils.hasSideMenus()) {
				left.setVisibility(View.GONE);
				right.setVisibility(View.GONE);
			} else {
				MyRelativeLayout layout = (MyRelativeLayout) findViewById(R.id.all_layout);
				layout.setActivity(activity);
				right.setVisibility(View.GONE);
				ViewStateHelper.setIconText(activity, left, R.string.txicon_goback_btn);
			}
		}

		loadingHelper = new ListStateHelper(activity, this);
		loadingHelper.showLoading();
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_item_news);
		// Pull-up is off and scroll loading is on, so onPullUpToRefresh below is the load-more
		// path.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		listView = refreshListView.getRefreshableView();
		listView.setDivider(getResources().getDrawable(R.drawable.news_list_line));
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(Color.TRANSPARENT);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				boolean isNetConnected = AppUtils.isNetworkAvailable(activity);
				if (isNetConnected) {
					// refreshing must be set before execute, because the task's background step
					// reads it to choose a branch.
					refreshing = true;
					new LoadLivesTask().execute();
				} else {
					AppUtils.sendMessage(handler, 2);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				boolean isNetConnected = AppUtils.isNetworkAvailable(activity);
				if (isNetConnected) {
					refreshing = false;
					new LoadLivesTask().execute();
				} else {
					AppUtils.sendMessage(handler, 2);
				}
			}

		});
		refreshLastUpdatedLabel();
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

				boolean isNetConnected = AppUtils.isNetworkAvailable(activity);
				if (isNetConnected) {
					// Reuses this activity's own intent, so its extras such as titleName and isTab
					// go to the detail screen along with contentid.
					Intent intent = activity.getIntent();
					intent.putExtra("contentid", ((LiveItem) items.get(position)).getContentId());
					intent.setClass(activity, DrabeTroLivesDetail.class);
					Resources resource = activity.getBaseContext().getResources();
					// Recolors the tapped row's title with the secondary text color so it looks
					// read.
					ColorStateList titleColor = resource.getColorStateList(R.color.text_secondtext_color);
					((TextView) view.findViewById(R.id.news_list_item_title)).setTextColor(titleColor);
					activity.startActivity(intent);
					ActivityUtils.applyTransition(activity, 0);
				} else {
					AppUtils.sendMessage(handler, 0);
				}
			}
		});
		// items must exist before the adapter is built and before the cache fills it, because the
		// adapter and LoadLivesTask share this one list.
		items = new ArrayList<NewsItem>();
		adapter = new LiveListAdapter(activity, items);
		listView.setAdapter(adapter);
		try {
			// The cached page is shown at once. Message 5 notifies the adapter and hides the
			// overlay before the network refresh finishes.
			List<NewsItem> firstPageList = loadFirstPageCache();
			if (firstPageList.size() > 0) {
				items.clear();
				items.addAll(firstPageList);
				AppUtils.sendMessage(handler, 5);
			}
		} catch (Exception e) {
		}
		if (AppUtils.isNetworkAvailable(activity)) {
			// A programmatic pull refresh, which reaches onPullDownToRefresh above and so the
			// first-page task.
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

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_zhibos;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is consumed here; other keys, volume included, go on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isTab) {
				handleBackExit();
			} else {
				activity.finish();
				ActivityUtils.applyTransition(activity, 1);
			}
		}
		// Returns true for Back, so it is consumed; every other key gets the default result.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private long	lastPauseTime;

	@Override
	public void onPause() {
		super.onPause();
		// Stored in seconds so onResume can compare it with the 300-second threshold.
		lastPauseTime = System.currentTimeMillis() / 1000;
		AppUtils.saveLong(activity, "refresh_lives", "time", lastPauseTime);
	}

	@Override
	protected void onResume() {
		long refreshTime = AppUtils.readLong(activity, "refresh_lives", "time");
		// A stored value other than -1 replaces the in-memory time, so the threshold also holds
		// across the process being recreated.
		if (refreshTime != -1) {
			lastPauseTime = refreshTime;

		}
		if (lastPauseTime != 0) {
			// For example, paused at 1000 s and resumed at 1400 s gives 400 > 300, so message 11
			// starts a pull refresh. The time is then reset to 0 and saved, so a later resume
			// without a pause does not refresh again.
			if (System.currentTimeMillis() / 1000 - lastPauseTime > 300) {
				AppUtils.sendMessage(handler, 11);
			}
			lastPauseTime = 0;
			AppUtils.saveLong(activity, "refresh_lives", "time", lastPauseTime);
		}

		super.onResume();
	}
}
