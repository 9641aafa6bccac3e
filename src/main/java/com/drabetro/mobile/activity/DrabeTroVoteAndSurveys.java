/*
 * Shows a pull-to-refresh list of either surveys or votes, picked by the launching intent's
 * "isVote" extra, and opens the matching detail screen when a row is tapped. On creation it fills
 * the list from a cached first page, then starts a pull-down refresh when the network is up.
 * RefreshTask fetches pages through the adapter on a background thread and parks the result in a
 * field, and onPostExecute moves it into the shared items list on the UI thread. Errors and the
 * visibility of the loading bar and reload icon go through uiHandler by message code. The time of
 * the last pause is persisted so that resuming after more than five minutes triggers a fresh
 * pull-down refresh.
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
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.adapter.VoteSurveyAdapter;
import com.drabetro.mobile.entity.NewsItem;
import com.drabetro.mobile.entity.OfflineItem;
import com.drabetro.mobile.entity.PageInfo;
import com.drabetro.mobile.util.ActivityStack;
import com.drabetro.mobile.util.ActivityUtils;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.util.ViewStateHelper;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrabeTroVoteAndSurveys extends DrabeTroAbscractActivity implements View.OnClickListener {


    VoteSurveyAdapter adapter;

    /**
     * Same object as this; inner classes and listeners use it as their Context.
     */
    private Activity activity;
    private ImageView reloadImage;
    private ProgressBar loadingBar;
    private ListView listView;
    private PullToRefreshListView refreshListView;

    List<NewsItem> items;

    //是否上拉，下拉
    private boolean isRefresh = true;
    /**
     * Written by RefreshTask's background step and read in onPostExecute to tell the list whether
     * more pages can be scrolled in.
     */
    private boolean hasMore = true;

    /**
     * True when the launching intent sets "isTab"; it switches the header buttons to side-menu
     * icons and makes back need a double press.
     */
    boolean isTab = false;

    /**
     * 0 means surveys; any other value shows the vote title, but only 0 and 1 have a cache key and
     * a detail screen.
     */
    private int contentType;

    private Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Message codes: 3 settles the idle state, 4 and 2 report no response, 11 starts a
            // refresh, and 5 shows cached rows.
            switch (msg.what) {
                case 3:
                    // The reload icon is offered only when nothing is listed, so a failed refresh
                    // over cached rows leaves those rows visible.
                    if (items.size() > 0) {
                        loadingBar.setVisibility(View.GONE);
                        reloadImage.setVisibility(View.GONE);
                    } else {
                        loadingBar.setVisibility(View.GONE);
                        reloadImage.setVisibility(View.VISIBLE);
                    }
                    break;
                case 4:
                    AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));

                    // After the toast, falls into the idle-state handling of code 3 rather than
                    // repeating it here.
                    AppUtils.sendMessage(uiHandler, 3);
                    break;
                case 11:
                    refreshListView.doPullRefreshing(true, 50);
                    break;
                case 2:
                    AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));

                    // Both indicators are closed because the failed request could have come from
                    // either direction.
                    refreshListView.onPullDownRefreshComplete();
                    refreshListView.onPullUpRefreshComplete();
                    updateTimeLabel();
                    break;
                case 5:
                    loadingBar.setVisibility(View.GONE);
                    reloadImage.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view exists, and findViewById is
        // called right after super.onCreate, so this has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ActivityStack.add(this);
        activity = this;
        ViewStateHelper.init(activity);
        TextView titleView = (TextView) findViewById(R.id.title_tv);
        // A missing extra defaults to 1, the vote listing.
        contentType = getIntent().getIntExtra("isVote", 1);
        switch (contentType) {
            case 0:
                String titleName = activity.getIntent().getStringExtra("titleName");
                if (AppUtils.isEmpty(titleName))
                    titleName = getString(R.string.SurveyApp);
                titleView.setText(titleName);
                break;
            default:
                String voteTitle = activity.getIntent().getStringExtra("titleName");
                if (AppUtils.isEmpty(voteTitle))
                    voteTitle = getString(R.string.TouPiaoApp);
                titleView.setText(voteTitle);
                break;
        }

        TextView sendBtn = (TextView) findViewById(R.id.send_btn);
        TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);

        isTab = getIntent().getBooleanExtra("isTab", false);
        // Tab with side menus: both header buttons open menus. Tab without them: both are hidden.
        // Standalone screen: the left button becomes a back button.
        if (isTab && AppUtils.hasSideMenus()) {
            sendBtn.setVisibility(View.VISIBLE);
            ViewStateHelper.setIconText(activity, cancelBtn, R.string.txicon_leftmenu_btn);
            ViewStateHelper.setIconText(activity, sendBtn, R.string.txicon_rightmenu_btn);
        } else if (isTab && !AppUtils.hasSideMenus()) {
            cancelBtn.setVisibility(View.GONE);
            sendBtn.setVisibility(View.GONE);
        } else {
            MyRelativeLayout layout = (MyRelativeLayout) findViewById(R.id.all_layout);
            layout.setActivity(activity);
            sendBtn.setVisibility(View.GONE);
            ViewStateHelper.setIconText(activity, cancelBtn, R.string.txicon_goback_btn);
        }
        loadingBar = (ProgressBar) findViewById(R.id.loading_progressBar);
        loadingBar.setVisibility(View.VISIBLE);
        reloadImage = (ImageView) findViewById(R.id.reload_imageView);
        reloadImage.setVisibility(View.GONE);
        reloadImage.setOnClickListener(this);

        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_item_news);
        // Pull-up by dragging is off, and scroll loading is turned on, so older pages come in
        // through the scroll-load setting.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);

        listView = refreshListView.getRefreshableView();
        listView.setDivider(this.getResources().getDrawable(R.drawable.news_list_line));
        listView.setSelector(R.color.transparent);
        listView.setCacheColorHint(Color.TRANSPARENT);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (AppUtils.isNetworkAvailable(activity)) {
                    // Set before the task starts because doInBackground reads the field to choose
                    // between the first page and the next page.
                    isRefresh = true;
                    new RefreshTask().execute();
                } else {
                    AppUtils.sendMessage(uiHandler, 2);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (AppUtils.isNetworkAvailable(activity)) {
                    isRefresh = false;
                    new RefreshTask().execute();
                } else {
                    AppUtils.sendMessage(uiHandler, 2);
                }

            }
        });
        // Stamps the refresh header with the current time before any data has arrived.
        updateTimeLabel();
        items = new ArrayList<NewsItem>();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reuses this screen's own launching intent, so its extras such as "titleName" and
                // "isTab" are passed on along with "contentid".
                Intent intent = activity.getIntent();
                // The cast assumes every listed item is an OfflineItem, which holds for the cache
                // load and depends on the adapter for fetched pages.
                intent.putExtra("contentid", ((OfflineItem) items.get(position)).getContentId());
                // For a contentType other than 0 or 1 the class is left as it was set on this
                // screen's launching intent.
                switch (contentType){
                    case 0:
                        intent.setClass(activity, DrabeTroSurveyDetail.class);
                        break;
                    case 1:
                        intent.setClass(activity, DrabeTroVoteDetail.class);
                        break;
                }
                ColorStateList csl = activity.getBaseContext().getResources().getColorStateList(R.color.text_secondtext_color);
                TextView title = (TextView) view.findViewById(R.id.news_list_item_title);
                //已读的设置颜色
                title.setTextColor(csl);
                activity.startActivity(intent);
                ActivityUtils.applyTransition(activity, 0);
            }
        });
        // The adapter must hold this exact list instance, because RefreshTask (in onPostExecute)
        // and the cache load change items in place and then only notify the adapter.
        items = new ArrayList<NewsItem>();
        adapter = new VoteSurveyAdapter(activity, items, contentType);
        listView.setAdapter(adapter);
        try {
            // A corrupt or missing cache yields an empty list here, and the network refresh below
            // still runs.
            List<NewsItem> cachedItems = loadCachedItems();
            if (cachedItems.size() > 0) {
                items.clear();
                items.addAll(cachedItems);
                // Code 5 hides the spinner so cached rows show at once while the network refresh
                // is still pending.
                AppUtils.sendMessage(uiHandler, 5);
            }
        } catch (Exception e) {

        }
        if (AppUtils.isNetworkAvailable(activity)) {
            loadingBar.setVisibility(View.VISIBLE);
            refreshListView.doPullRefreshing(true, 500);
        } else {
            // Offline: shows the no-response toast, then code 3 shows the reload icon if the cache
            // was empty.
            AppUtils.sendMessage(uiHandler, 4);

        }
    }

    private void updateTimeLabel() {
        String nowTime = DateUtil.formatTime(System.currentTimeMillis());
        refreshListView.setLastUpdatedLabel(nowTime);
    }

    /******************************************************
     * 刷新
     */
    private class RefreshTask extends AsyncTask<Void, Void, String[]> {

        // the page fetched here, put in items by onPostExecute (replacing them when replace)
        private List<NewsItem> loaded;
        private boolean replace;

        @Override
        protected String[] doInBackground(Void... params) {
            // isRefresh false means the user scrolled to the end and the next page is appended.
            if (!isRefresh) {
                try {
                    // Appends the next page. A null or empty page ends paging. An ApiException
                    // leaves hasMore as it was and is shown.
                    List<NewsItem> newItems = adapter.loadNextPage(null);
                    if (!AppUtils.isNull(newItems) && newItems.size() > 0) {
                        loaded = newItems;
                        // hasMore follows the page info kept for this contentType after the page
                        // was fetched.
                        PageInfo pageInfo = AppUtils.getPageInfo(activity, contentType);
                        hasMore = pageInfo.hasNextPage();
                    } else {
                        hasMore = false;
                    }

                } catch (ApiException e) {
                    e.printStackTrace();
                    // Code 4 toasts, then settles the spinner and reload icon from whatever is
                    // already listed.
                    AppUtils.sendMessage(uiHandler, 4);
                }

            } else {

                try {
                    List<NewsItem> cachedItems = loadCachedItems();
                    // The cache is read before the fetch so the fresh first page can be compared
                    // with what is already shown.
                    List<NewsItem> newItems = adapter.loadFirstPage(null);
                    PageInfo pageInfo = AppUtils.getPageInfo(activity, contentType);
                    int newSize = AppUtils.isNull(newItems) ? 0 : newItems.size();
                    if (!AppUtils.isNull(newItems) && newSize > 0) {
                        if (cachedItems.size() > 0) {
                            OfflineItem item = (OfflineItem) newItems.get(0);
                            OfflineItem cachedItem = (OfflineItem) cachedItems.get(0);
                            // Only the first items' stamps are compared. Example: cached stamp "a"
                            // and fetched stamp "a" leave loaded null, so the rows, hasMore and
                            // the page counter stay as they are. A stamp "b" replaces the list and
                            // resets paging.
                            if (!item.getStamp().equals(cachedItem.getStamp())) {
                                replace = true;
                                loaded = newItems;
                                hasMore = pageInfo.hasNextPage();
                                // Page 1 has just been loaded, so the next scroll load asks for
                                // page 2.
                                adapter.setPage(2);
                            }
                        } else {
                            replace = true;
                            loaded = newItems;
                            hasMore = pageInfo.hasNextPage();
                            adapter.setPage(2);
                        }

                    } else {
                        // An empty or null first page keeps the current rows and only settles the
                        // spinner and reload icon.
                        AppUtils.sendMessage(uiHandler, 3);
                    }
                } catch (ApiException e) {
                    AppUtils.sendMessage(uiHandler, 3);
                }
            }
            // The String[] result is never filled; the outcome travels in loaded, replace and
            // hasMore.
            return null;
        }

        /**
         * 后台结束更新界面
         */
        @Override
        protected void onPostExecute(String[] data) {
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            refreshListView.setHasMoreData(hasMore);
            updateTimeLabel();
            // items is changed only here on the UI thread, in place, so the adapter that holds the
            // same list sees the change after notify.
            if (loaded != null) {
                if (replace) {
                    items.clear();
                }
                items.addAll(loaded);
            }
            adapter.notifyDataSetChanged();
            // Runs after the list is updated so code 3 sees the new size when choosing whether to
            // show the reload icon.
            AppUtils.sendMessage(uiHandler, 3);
            super.onPostExecute(data);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

    }

    /**
     * Rebuilds list items from a JSON cache string holding a "time" value and a "data" array; each
     * array element becomes one OfflineItem that carries that shared time.
     */
    public List<NewsItem> loadCachedItems() {
        List<NewsItem> cachedItems = new ArrayList<NewsItem>();
        String time = "";
        try {
            String infoString = "";
            switch (contentType) {
                case 0:
                    infoString = AppUtils.readCacheString(activity, "first_page_survey_info");
                    break;
                case 1:
                    infoString = AppUtils.readCacheString(activity, "first_page_vote_info");
                    break;
            }
            // No cache for this type, including any contentType other than 0 or 1, gives an empty
            // list.
            if (AppUtils.isEmpty(infoString))
                return cachedItems;

            JSONObject jsonObject = new JSONObject(infoString);
            time = jsonObject.getString("time");
            JSONArray array = jsonObject.getJSONArray("data");

            for (int i = 0, m = array.length(); i < m; i++) {
                cachedItems.add(new OfflineItem(array.getJSONObject(i), time));
            }
        } catch (Exception e) {
            // On a parse failure the items built before the error are still returned, and code 3
            // settles the loading state.
            AppUtils.sendMessage(uiHandler, 3);
        }
        return cachedItems;
    }

    /*******************************************************************************************
     * 按两次返回退出
     ******************************************************************************************/
    private long lastBackPressTime = 0;

    public void handleBack() {
        // A second press within 2000 ms finishes. Example: a toast at t, then a press at t+1500
        // finishes, while a press at t+2500 shows the toast again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtil.show(activity, R.string.AgainToExit);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the tab screen needs a double press; a pushed screen closes at once with the
            // closing transition.
            if (isTab) {
                handleBack();
            } else {
                activity.finish();
                ActivityUtils.applyTransition(activity, 1);
            }
        }
        // Back is always reported as handled so the default back behaviour does not also run;
        // other keys go to the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_videos;
    }

    @Override
    protected void onDestroy() {
        // Leaves the activity stack before the superclass tears the activity down.
        ActivityStack.remove(this);
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_btn:
                // The right button is visible only in the tab-with-side-menus layout, so it does
                // nothing otherwise.
                if (isTab && AppUtils.hasSideMenus()) {
                    DrabeTro.getMenuHost().showRightMenu();
                }
                break;
            case R.id.cancel_btn:
                if (isTab && AppUtils.hasSideMenus()) {
                    DrabeTro.getMenuHost().showLeftMenu();
                } else {
                    finish();
                    ActivityUtils.applyTransition(activity, 1);
                }
                break;
            case R.id.reload_imageView:
                if (AppUtils.isNetworkAvailable(activity)) {
                    loadingBar.setVisibility(View.VISIBLE);
                    reloadImage.setVisibility(View.GONE);

                    // A short 50 ms delay here, against 500 ms for the first load in onCreate.
                    refreshListView.doPullRefreshing(true, 50);
                } else {
                    AppUtils.sendMessage(uiHandler, 4);
                }
                break;

        }
    }

    private long lastPauseTime = 0;

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.log("保存");
        //记录现在的时间
        lastPauseTime = System.currentTimeMillis() / 1000;
        // Stored in seconds under "refresh_survey", one key shared by both the survey and the vote
        // listing.
        AppUtils.saveLong(activity, "refresh_survey", "time", lastPauseTime);
    }

    @Override
    protected void onResume() {
        //显示五分钟自动刷新
        long storedPauseTime = AppUtils.readLong(activity, "refresh_survey", "time");
        // A stored value other than -1 takes the place of the in-memory one, so a pause saved by
        // an earlier instance still counts.
        if (storedPauseTime != -1) {
            lastPauseTime = storedPauseTime;
        }
        if (lastPauseTime != 0) {
            // More than 300 seconds away triggers a refresh. Example: paused at 1000 s and resumed
            // at 1400 s gives 400 and a refresh, while resuming at 1200 s gives 200 and none.
            if (System.currentTimeMillis() / 1000 - lastPauseTime > 300) {
                AppUtils.sendMessage(uiHandler, 11);
            }
            // Cleared and saved as 0 so a later resume without a new pause does not refresh again.
            lastPauseTime = 0;
            AppUtils.saveLong(activity, "refresh_survey", "time", lastPauseTime);
        }

        super.onResume();
    }
}
