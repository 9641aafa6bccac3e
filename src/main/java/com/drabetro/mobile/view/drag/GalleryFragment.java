/*
 * Shows one category's specials as a pull-to-refresh list whose header holds a swipeable image
 * gallery, filled first from the local cache and then from the network. onActivityCreated reads
 * the cached gallery and list, binds the list adapter, and starts a pull refresh. Each gesture
 * then runs a LoadTask, which fetches the gallery and the first page on pull-down, or the next
 * page on scroll-up. Background results reach the views only as messages to uiHandler, which
 * replaces or appends listItems, rebuilds the gallery from galleryItems, or shows the empty or
 * error state. isRefresh is set by the gesture listener before the task starts; it picks the
 * task's branch and also gates updateEmptyView.
 */
package com.drabetro.mobile.view.drag;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSpecial;
import com.drabetro.mobile.adapter.SpecialListAdapter;
import com.drabetro.mobile.adapter.SpecialPage_imagesAdapter;
import com.drabetro.mobile.entity.PageInfo;
import com.drabetro.mobile.entity.SpecialItem;
import com.drabetro.mobile.entity.ContentItem2;
import com.drabetro.mobile.entity.NewsItem;
import com.drabetro.mobile.db.CacheDao;
import com.drabetro.mobile.util.ActivityUtils;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.ViewStateHelper;
import com.drabetro.mobile.view.GuideGallery;
import com.drabetro.mobile.view.PageIndicatorView;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to clicks only on the empty-state layout, where a tap retries the load.
 */
public class GalleryFragment extends Fragment implements View.OnClickListener {
    Activity activity;
    private SpecialListAdapter specialAdapter;
    private String categoryName;
    private ListView listView;
    private PullToRefreshListView refreshListView;
    private RelativeLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    private View headerView;
    private ProgressBar progressBar;

    /**
     * Position last selected in the gallery, written by the selection listener in setupGallery.
     */
    private int currentIndex = 0;
    private RelativeLayout galleryLayout;
    public GuideGallery gallery;
    private PageIndicatorView pageIndicator;
    private TextView galleryTitle;
    /**
     * Items behind the header gallery: replaced whole by messages 2 and 5, or cleared and refilled
     * from cache by loadGalleryFromDb, and read by setupGallery, the click listener and
     * updateEmptyView.
     */
    List<NewsItem> galleryItems = new ArrayList<NewsItem>();

    public boolean canLoadMore = true;
    public int pageNo = 0;
    public Thread loadThread = null;
    private int categoryId = 0;// category id
    /**
     * Seconds since the epoch when the fragment was paused or hidden, or 0 while visible;
     * setUserVisibleHint compares it with the current second to decide on an automatic refresh.
     */
    private long lastPauseTime = 0;
    /**
     * Backing list of specialAdapter; in the shown code it changes only on the main thread, in the
     * handler or in bindListAdapter, so the adapter's notify calls follow each change.
     */
    List<NewsItem> listItems = new ArrayList<NewsItem>();
    /**
     * True for a pull-down load and false for a scroll-up load; it starts true, so the first load
     * and updateEmptyView treat the list as refreshing.
     */
    private boolean isRefresh = true;
    /**
     * Written by doLoad on the background thread and read by finishLoad, which passes it to the
     * list as whether more pages can load.
     */
    private boolean hasMore = true;
    private boolean loaded = false;

    /**
     * A Handler built with no looper binds to the thread that constructs the fragment, so every
     * view and list change that LoadTask requests runs here and not on its background thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 数据已加载，刷新列表

                    specialAdapter.notifyDataSetChanged();
                    updateEmptyView(false);
                    break;
                // Replacing rather than appending makes a pull-down show exactly the new first
                // page; a null list leaves the current items and skips the notify.
                case MSG_REFRESH:// 刷新时覆盖
                    if (msg.obj != null) {
                        List<NewsItem> list = (List<NewsItem>) msg.obj;
                        listItems.clear();
                        listItems.addAll(0, list);
                        specialAdapter.notifyDataSetChanged();
                        updateEmptyView(false);
                    } else {
                        return;
                    }
                    break;
                // An append with items can only make the list non-empty, and finishLoad posts
                // message 0 afterwards, which re-checks the empty view.
                case MSG_APPEND:// 从集合的后面追加
                    if (msg.obj != null) {
                        List<NewsItem> list = (List<NewsItem>) msg.obj;
                        listItems.addAll(list);
                        specialAdapter.notifyDataSetChanged();
                    }
                    break;
                case 4:// 第一次加载数据失败，显示网络错误
                    updateEmptyView(true);
                    AppUtils.showToast(activity, "网络不给力，请稍后重试");
                    break;
                case 8:// 下拉或上拉时没有网络
                    updateEmptyView(true);
                    AppUtils.showToast(activity, "网络不给力，请稍后重试");
                    // No LoadTask ran, so finishLoad will not stop the indicators; both are
                    // stopped because either gesture can send this message.
                    refreshListView.onPullDownRefreshComplete();
                    refreshListView.onPullUpRefreshComplete();
                    updateRefreshTime();
                    break;
                // Gallery messages 2 and 3 rebuild the gallery from galleryItems; 5 and 6 hide it.
                // 2 and 5 first make the list fetched in the background galleryItems, here.
                case 2:// 专题图集已从网络更新
                    galleryItems = (List<NewsItem>) msg.obj;
                    setupGallery();
                    break;
                case 3:// 从缓存读取到专题图集
                    setupGallery();
                    break;
                case 6:// 缓存中没有专题图集
                    galleryLayout.setVisibility(View.GONE);
                    break;
                case 5:// 网络返回的专题图集为空
                    galleryItems = (List<NewsItem>) msg.obj;
                    galleryLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * These are 0x100 (256) and 0x101 (257), distinct from the small codes 0 to 8 that the other
     * handler cases use.
     */
    private final int MSG_APPEND = 0x100;
    private final int MSG_REFRESH = 0x101;

    /**
     * Rebuilds the header from galleryItems: it shows or hides the header, gives the gallery a new
     * adapter over the current list, and sizes the page indicator. An adapter count of 1 hides the
     * indicator; a count of 4 shows it with 4 pages.
     */
    private void setupGallery() {
        updateGalleryVisibility();
        final SpecialPage_imagesAdapter adapterImage = new SpecialPage_imagesAdapter(
                activity, activity, galleryItems);
        gallery.setAdapter(adapterImage);
        pageIndicator
                .setVisibility(gallery.getAdapter().getCount() <= 1 ? View.GONE
                        : View.VISIBLE);
        pageIndicator.setTotalPage(gallery.getAdapter().getCount());
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentIndex = position;
                // Positions outside galleryItems are skipped, so the title and indicator update
                // only for real items.
                if (currentIndex >= galleryItems.size())
                    return;
                final SpecialItem specialItem = (SpecialItem) galleryItems.get(position);
                pageIndicator.setCurrentPage(position);
                galleryTitle.setText(specialItem.getTitle());
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    @SuppressWarnings("rawtypes")
    private class LoadTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the background thread. Scroll-up fetches the next page and appends it. Pull-down
         * fetches the gallery and then, inside finally so that it runs even when the gallery
         * fails, the first page. Returns the error message when a list fetch throws, otherwise
         * null.
         */
        protected String[] doLoad(Void... params) {

            if (isRefresh == false) {
                try {
                    //如果有网络就直接使用接口加载
                    List<NewsItem> more = specialAdapter.loadNextPage(null);

                    if (!AppUtils.isNull(more)
                            && (more.size() > 0)) {
                        AppUtils.sendMessage(uiHandler, MSG_APPEND, more);

                        PageInfo pageInfo = CacheDao.getPageInfo(activity, categoryId, "app:special");
                        // hasMore comes from the page info cached for this category; an empty or
                        // null next page sets it false instead.
                        hasMore = pageInfo.hasNextPage();
                    } else {
                        hasMore = false;
                    }
                } catch (ApiException e) {
                    e.printStackTrace();
                    return new String[] { e.getMessage() };
                }
            } else {
        /*
         * 加载专题专辑, 只刷新才需要
         */
                try {
                    // The fetched list goes to the handler, which makes it galleryItems on the main
                    // thread; setupGallery then builds a new adapter from it.
                    List<NewsItem> specials = DrabeTro.getApi().getSpecialGallery(activity, "", categoryId);
                    // The cached gallery is cleared before saving, so a gallery that comes back
                    // empty also empties the cache.
                    CacheDao.clearSpecialGallery(activity, categoryId);

                    if (specials.size() > 0) {
                        CacheDao.saveSpecialGallery(activity, specials, categoryId, "app:special");
                        AppUtils.sendMessage(uiHandler, 2, specials);
                    } else {
                        // A fresh empty list becomes galleryItems in the handler, which drops the
                        // old items and hides the header.
                        AppUtils.sendMessage(uiHandler, 5, new ArrayList<NewsItem>());
                    }
                } catch (Exception e) {
                    // A failed gallery fetch does not fail the load; only the list fetch in
                    // finally can produce an error result.
                    e.printStackTrace();
                } finally {
                    try {
                        List<NewsItem> news = specialAdapter.loadFirstPage(null);
                        PageInfo pageInfo = CacheDao.getPageInfo(activity, categoryId, "app:special");
                        // An empty or failed first page keeps the current list items and leaves
                        // hasMore and the page counter as they were; finishLoad reports a failure.
                        if (!AppUtils.isNull(news) && (news.size() > 0)) {
                            AppUtils.sendMessage(uiHandler, MSG_REFRESH, news);
                            CacheDao.saveSpecials(activity, news, categoryId, categoryName);
                            hasMore = pageInfo.hasNextPage();
                            // After a successful first page the adapter's page is set to 2, the
                            // starting point for the next loadNextPage.
                            specialAdapter.setPage(2);
                        }
                    } catch (Exception e) {
                        return new String[] { e.getMessage() };
                    }
                }
            }

            return null;
        }

        protected void finishLoad(String result[]) {
            // Both indicators stop whichever gesture started the task. Message 0 re-notifies the
            // list and re-checks the empty view; after a failed load (a result) message 4 shows
            // the network error.
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            refreshListView.setHasMoreData(hasMore);
            updateRefreshTime();
            AppUtils.sendMessage(uiHandler, 0);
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

        categoryId = getArguments() != null ? getArguments().getInt("catID")
                : -1;
        categoryName = getArguments() != null ? getArguments()
                .getString("catName") : "";
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.activity_news_fragment, container,
                false);

        // 更多数据加载失败
        emptyLayout = (RelativeLayout) root
                .findViewById(R.id.re_content_with_imageView);// 空view布局
        emptyLayout.setOnClickListener(this);
        emptyImage = (ImageView) root.findViewById(R.id.add_load_image);
        progressBar = (ProgressBar) root.findViewById(R.id.add_load_progress);
        // The progress bar stays hidden until showLoadState sets a loading state.
        progressBar.setVisibility(View.GONE);
        emptyText = (TextView) root.findViewById(R.id.add_load_text);

        refreshListView = (PullToRefreshListView) root
                .findViewById(R.id.lv_item_news);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);

        listView = refreshListView.getRefreshableView();

        listView.setDivider(getResources()
                .getDrawable(R.drawable.news_list_line));
        listView.setSelector(R.color.transparent);
        listView.setCacheColorHint(Color.TRANSPARENT);

        // Inflated with no parent and added as the list's header here, before bindListAdapter sets
        // the adapter, which older ListView versions require.
        headerView = inflater.inflate(R.layout.gallery_content_image, null);

        if (AppUtils.isNightMode()) {
            DrabeTro.getNightModeHelper().apply(headerView);
        }

        listView.addHeaderView(headerView);

        // 刷新监听
        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        if (AppUtils.isNetworkAvailable(activity)) {
                            // isRefresh is set before execute, so doLoad reads the branch for this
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
        // initViews looks up views inside headerView, so it must run after the header is inflated
        // above.
        initViews();
        return root;
    }

    private void updateRefreshTime() {
        String time = DateUtil.formatTime(System.currentTimeMillis());
        refreshListView.setLastUpdatedLabel(time);
    }

    /**
     * Finds the header's views and sizes the gallery area to the screen width by half of it; a
     * width of 1080 gives 1080 by 540. The header and gallery start hidden until setupGallery
     * finds items.
     */
    public void initViews() {
        gallery = (GuideGallery) headerView.findViewById(R.id.image_wall_gallery);
        pageIndicator = (PageIndicatorView) headerView
                .findViewById(R.id.pageIndicatorView);
        galleryLayout = (RelativeLayout) headerView
                .findViewById(R.id.need_gone_layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DrabeTro.screenWidth,
                DrabeTro.screenWidth / 2);
        galleryLayout.setLayoutParams(params);
        headerView.setVisibility(View.GONE);
        galleryLayout.setVisibility(View.GONE);
        galleryTitle = (TextView) headerView.findViewById(R.id.gallery_title);

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes galleryItems directly, and the item is cast to ContentItem2.
                // Type 1 opens without a network check; any other type needs a network and
                // otherwise shows a toast.
                ContentItem2 item = (ContentItem2) galleryItems.get(position);
                intent.putExtra("contentid", item.getContentId());
                intent.putExtra("mDrabeTroItemBase", item);

                if (item.getType() == 1) {
                    ActivityUtils.startContent(activity, intent, item.getType());
                    ActivityUtils.applyTransition(getActivity(), 0);
                } else {
                    if (AppUtils.isNetworkAvailable(activity)) {
                        ActivityUtils.startContent(activity, intent, item.getType());
                        ActivityUtils.applyTransition(getActivity(), 0);
                    } else {
                        AppUtils.showToast(activity, "网络不给力，请稍后重试");
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();

        // Loading only starts when the host is DrabeTroHomeSpecial; in any other host neither the
        // cache nor the network is read.
        if (DrabeTroHomeSpecial.class.isInstance(activity)) {
            loadGalleryFromDb();
            gallery.setmPager(DrabeTroHomeSpecial.getViewPager());
            if (AppUtils.isNetworkAvailable(activity)) {
                ViewStateHelper.showLoadState(emptyLayout, emptyText, emptyImage, progressBar, R.drawable.icon_load_loading, R.string.loading);
                // Shows the loading state, then pulls the list down to refresh it over the cached
                // content already bound.
                refreshListView.doPullRefreshing(true, 50);
            } else {
                // Offline, message 4 shows the network error only when the cache left both the
                // list and the gallery empty, as updateEmptyView decides.
                AppUtils.sendMessage(uiHandler, 4);
            }
        }

    }

    /**
     * The empty layout shows only during a refresh when both the list and the gallery are empty;
     * otherwise it is hidden. Offline with 3 cached specials it is hidden; offline with nothing
     * cached it shows net_error.
     */
    public void updateEmptyView(boolean networkError) {
        if (isRefresh && (AppUtils.isNull(listItems) || listItems.size() == 0) && (AppUtils.isNull(galleryItems) || galleryItems.size() == 0)) {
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

    /**
     * The whole header follows the gallery layout, so an empty gallery removes the header from
     * view.
     */
    public void updateGalleryVisibility() {
        galleryLayout
                .setVisibility(AppUtils.isNull(galleryItems)
                        || galleryItems.size() == 0 ? View.GONE : View.VISIBLE);
        headerView.setVisibility(galleryLayout.getVisibility());
    }

    /**
     * Reads the cached gallery into galleryItems and posts 3 to build the gallery or 6 to hide it.
     * The finally block binds the list adapter even when the cache read throws, and it must do so
     * before any LoadTask runs, since doLoad calls specialAdapter.
     */
    public void loadGalleryFromDb() {
        try {
            List<SpecialItem> galleryTemp = new ArrayList<SpecialItem>();
            galleryTemp = CacheDao.getSpecialGallery(activity, categoryId);
            galleryItems.clear();
            galleryItems.addAll(galleryTemp);
            if (galleryItems.size() > 0) {
                AppUtils.sendMessage(uiHandler, 3);
            } else {
                AppUtils.sendMessage(uiHandler, 6);
            }
        } catch (Exception e) {
        } finally {
            bindListAdapter();
        }
    }

    /**
     * Cached specials replace listItems only when there are some; otherwise the current items
     * stay. Each call makes a new adapter over listItems, and message 0 follows only when there
     * are items, to hide the empty view.
     */
    public void bindListAdapter() {
        List<SpecialItem> specials = CacheDao.getSpecials(activity, categoryId);
        if (!AppUtils.isNull(specials) && specials.size() > 0) {
            listItems.clear();
            listItems.addAll(specials);
        }

        specialAdapter = new SpecialListAdapter(activity, listItems,
                categoryId, "", categoryName);

        specialAdapter.notifyDataSetChanged();

        listView.setAdapter(specialAdapter);

        if (!AppUtils.isNull(listItems) && (listItems.size() > 0)) {
            AppUtils.sendMessage(uiHandler, 0);
        }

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
