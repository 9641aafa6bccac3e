/*
 * Shows the user's saved favorites as a list that grows as the user scrolls. onCreate fills
 * displayList with the first page from CacheDao. Each pull gesture starts a FavLoadTask, which
 * reads the entries after the last one shown and appends them on the main thread. The refreshing
 * and hasMoreData flags are shared between the gesture listener, the task and the list footer.
 * onResume runs after onCreate and on every return to the screen, and it rebuilds displayList from
 * the adapter's own list; a Handler on the main thread triggers redraws and the empty-list toast.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.adapter.FavoriteAdapter;
import com.drabetro.mobile.entity.FavoriteItem;
import com.drabetro.mobile.entity.NewsItem;
import com.drabetro.mobile.db.CacheDao;
import com.drabetro.mobile.util.ActivityStack;
import com.drabetro.mobile.util.ActivityUtils;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.ViewStateHelper;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DrabeTroFavNews extends DrabeTroAbscractActivity implements View.OnClickListener {
	private TextView titleText;
	private FavoriteAdapter adapter;
	private Activity activity;
	/**
	 * The adapter is handed this list, and it is only cleared and refilled in place afterwards,
	 * never reassigned, so notifyDataSetChanged on the adapter picks up every change.
	 */
	List<NewsItem> displayList;
	List<FavoriteItem> favList;
    private PullToRefreshListView refreshList;
	private ListView listView;
	/**
	 * Used as the limit for the first page and as the batch size that means "more may follow". A
	 * scroll batch of 9 or more keeps loading enabled; a batch of 8 or fewer ends it.
	 */
	public static int pageSize = 9;
	/**
	 * Never changed in this class, so the first-page query always asks for page 1.
	 */
	private int pageNo = 1;
	/**
	 * Passed straight to CacheDao.queryFavorites. Later pages are fetched by the id of the last
	 * shown entry, not by page number.
	 */
	private String sortOrder = "id asc";
	/**
	 * Tells FavLoadTask which gesture started it. It is true for pull-down, which loads nothing,
	 * and false for scroll-up, which loads the next batch.
	 */
	private boolean refreshing = false;
	/**
	 * Written by FavLoadTask on its worker thread and passed to the list in onPostExecute to turn
	 * further scroll-loading on or off.
	 */
	private boolean hasMoreData = true;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before the window gets its content, so it is called
		// ahead of super.onCreate. The findViewById calls below depend on the layout from
		// getLayoutId already being there.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityStack.add(this);
		activity = this;
		ViewStateHelper.init(activity);
        MyRelativeLayout parentView = (MyRelativeLayout) findViewById(R.id.all_layout);
        parentView.setActivity(activity);
        // The shared search layout is reused here, so its search box is hidden.
        findViewById(R.id.search_framlayout).setVisibility(View.GONE);

		TextView sendBtn = (TextView) findViewById(R.id.send_btn);
		TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
		sendBtn.setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.title_tv);
        sendBtn.setText(getString(R.string.myFav));
        titleText.setText(getString(R.string.myFav));

		ViewStateHelper.setIconText(activity, cancelBtn, R.string.txicon_goback_btn);
        cancelBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);

        refreshList = (PullToRefreshListView)findViewById(R.id.lv_item_news);
        // New pages are requested by scrolling to the end of the list, not by a pull-up gesture.
        refreshList.setPullLoadEnabled(false);
        refreshList.setScrollLoadEnabled(true);
        listView = refreshList.getRefreshableView();
        listView.setDivider(this.getResources().getDrawable(R.drawable.news_list_line));
        listView.setSelector(R.color.transparent);
        listView.setCacheColorHint(Color.TRANSPARENT);

        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down does not reload. The task only clears this flag, and onPostExecute
                // ends the spinner and refreshes the time label.
                refreshing = true;
                new FavLoadTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshing = false;
                new FavLoadTask().execute();
            }
        });

        refreshTimeLabel();
		displayList = new ArrayList<NewsItem>();
		favList = new ArrayList<FavoriteItem>();
		adapter = new FavoriteAdapter(activity, activity, displayList);
		listView.setAdapter(adapter);
		// Replaces the empty favList created above with the first page. displayList is filled by
		// copying, so it stays the same list object the adapter holds.
		favList = CacheDao.queryFavorites(activity, pageNo, pageSize, sortOrder);
		if (favList.size() > 0) {
			for (int j = 0; j < favList.size(); j++) {
				displayList.add(favList.get(j));
			}
			adapter.notifyDataSetChanged();
		} else {
			// With no favorites, message 2 shows the addFav toast instead of an empty list.
			AppUtils.sendMessage(handler, 2);
		}

	}

    private void refreshTimeLabel() {
        String label = DateUtil.formatTime(System.currentTimeMillis());
        refreshList.setLastUpdatedLabel(label);
    }


	@Override
	protected void onDestroy() {
        ActivityStack.remove(this);
		System.gc();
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
			activity.finish();
			ActivityUtils.applyTransition(activity, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * A new instance is created for each gesture. doInBackground only reads the store and sets the
	 * shared flags; the list itself is changed in onPostExecute on the main thread.
	 */
	private class FavLoadTask extends AsyncTask<Void, Void, String[]> {
		// the entries read here, added to displayList by onPostExecute
		private List<FavoriteItem> loaded;

		@Override
		protected String[] doInBackground(Void... params) {
            // 下拉刷新只重置标志，上拉时从最后一条之后读取下一页
            if (!refreshing) {
                try {
                    // displayList is filled only with FavoriteItem objects, so the cast holds. On
                    // an empty list, get(-1) throws, and the catch below ends further loading.
                    FavoriteItem lastItem = (FavoriteItem) displayList.get(displayList.size() - 1);
                    // Example: if 9 entries come back, they are kept and hasMoreData stays true.
                    // If 4 come back, they are kept and hasMoreData becomes false. If 0 come back,
                    // loaded stays null and hasMoreData becomes false.
                    List<FavoriteItem> cacheList = adapter.getFavoritesAfter(lastItem.getId());
                    if(cacheList.size() > 0){
                        loaded = cacheList;
                        if(cacheList.size() >= pageSize){
                            hasMoreData = true;
                            return null;
                        }
                    }
                    hasMoreData = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    hasMoreData = false;
                }
            } else {
                refreshing = false;
            }
            return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String[] result) {
			// loaded stays null after a pull-down, an empty batch or an exception, and then
			// nothing is appended.
			if (loaded != null) {
				displayList.addAll(loaded);
			}
			adapter.notifyDataSetChanged();
            AppUtils.sendMessage(handler, 0);
            // One task serves both gestures, so both refresh indicators are closed whichever
            // gesture started it.
            refreshList.onPullDownRefreshComplete();
            refreshList.onPullUpRefreshComplete();
            refreshList.setHasMoreData(hasMoreData);
            refreshTimeLabel();
			super.onPostExecute(result);
		}
	}

	/**
	 * Created when the activity object is built on the main thread, so messages sent from anywhere
	 * are handled on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case 2:
				AppUtils.showToast(activity, activity.getString(R.string.addFav));
				break;
			default:
				break;
			}
		}
	};

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                ActivityUtils.applyTransition(activity, 1);
                break;

            default:
                break;
        }
        // Only Back is consumed; every other key reaches the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
		// displayList is cleared only when favList already holds entries. Pages added by scrolling
		// are dropped here, and the list is replaced by what adapter.getFavoriteList() returns.
		if (favList.size() > 0) {
			favList.clear();
			displayList.clear();
		}
		favList = adapter.getFavoriteList();
		if (favList.size() > 0) {
			for (int j = 0; j < favList.size(); j++) {
				displayList.add(favList.get(j));
			}
		}
		AppUtils.sendMessage(handler, 0);
	}

}
