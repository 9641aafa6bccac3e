/*
 * Shows one news category as a pull-to-refresh list whose header is an auto-advancing slide
 * gallery. When the host is DrabeTroHome, cached slides and news are shown first. A pull refresh
 * then runs NewsRefreshTask, which on a worker thread fetches slides, replaces their cache, and
 * loads the first or the next page of news. Updates from the worker and from the slide scheduler
 * are posted as numbered messages to one Handler, which swaps the shared items and newsList and
 * updates the gallery, the list and the empty or error state. setUserVisibleHint pauses the
 * slideshow, restarts it, or forces a refresh after more than five minutes away.
 */
package com.drabetro.mobile.view.drag;

import android.annotation.SuppressLint;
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
import com.drabetro.mobile.activity.newhome.DrabeTroHome;
import com.drabetro.mobile.adapter.NewsPageSlidesAdapter;
import com.drabetro.mobile.adapter.NewsListAdapter3;
import com.drabetro.mobile.entity.OfflineItem;
import com.drabetro.mobile.entity.PageInfo;
import com.drabetro.mobile.entity.DrabeTroItem;
import com.drabetro.mobile.entity.DrabeTroItemList;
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
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NewsCategoryFragment extends Fragment implements View.OnClickListener{


    /**
     * onCreate reads these arguments back; without them the category id falls back to -1 and the
     * name to an empty string.
     */
    public static NewsCategoryFragment newInstance(int catID, String catName) {
        NewsCategoryFragment mNewsCategoryFragment = new NewsCategoryFragment();
        Bundle locBundle = new Bundle();
        locBundle.putInt("catID", catID);
        locBundle.putString("catName", catName);
        mNewsCategoryFragment.setArguments(locBundle);
        return mNewsCategoryFragment;
    }

    private RelativeLayout loadingLayout;
    private TextView loadText;
    private ImageView loadImage;
    private ProgressBar loadProgress;

    private NewsPageSlidesAdapter slidesAdapter;
    private TextView galleryTitle;
    public GuideGallery gallery;

    private PageIndicatorView pageIndicator;
    private RelativeLayout galleryLayout;

    private NewsListAdapter3 listAdapter;
    private PullToRefreshListView refreshList;

    /**
     * Slides shown by the gallery. The handler and loadFromCache reassign this field, which is why
     * setupGallery builds a new adapter over it on every call.
     */
    private List<DrabeTroItem> items = new ArrayList<DrabeTroItem>();
    private DrabeTroItemList itemList = new DrabeTroItemList();

    public boolean loadEnabled = true;

    int counter = 0;
    public int scrollCount = 0;
    public Thread slideThread = null;
    private int categoryId = 0;
    private String catName;

    /**
     * Epoch seconds when the fragment was last paused or hidden; 0 means no pending pause, and
     * setUserVisibleHint then skips its timed refresh.
     */
    private long pausedAt = 0;
    Activity activity;

    List<NewsItem> newsList = new ArrayList<NewsItem>();
    List<OfflineItem> cachedList = new ArrayList<OfflineItem>();

    /**
     * The refresh listeners set this before a NewsRefreshTask starts: true loads slides and the
     * first page, false appends the next page. showEmptyState only shows a full-page state while
     * it is true.
     */
    private boolean refreshFromTop = true;
    /**
     * Written on the task's worker thread and handed to the list in onRefreshComplete; AsyncTask
     * makes writes in doInBackground visible to onPostExecute.
     */
    private boolean hasMoreData = true;


    private ScheduledExecutorService slideScheduler = null;
    private boolean autoSlide = true;
    /**
     * Index of the slide on show, written by the scheduler thread and by the gallery's selection
     * listener.
     */
    private int currentSlide = 0;
    private final int slideMessage = 0x103;

    private boolean isLoaded = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // After a load this shows or hides the header from the slide list, and clears
                    // the loading layout unless both lists are still empty.
                    updateGalleryVisibility();
                    listAdapter.notifyDataSetChanged();
                    showEmptyState(false);
                    break;

                case slideMessage:
                    // The selection, title and indicator are only updated while the index falls
                    // inside the current item list, which the gallery's adapter shows.
                    if (currentSlide >= items.size()) {
                        break;
                    }
                    gallery.setSelection(currentSlide);
                    DrabeTroItem item = items.get(currentSlide);
                    pageIndicator.setCurrentPage(currentSlide);
                    galleryTitle.setText(item.getTitle());
                    break;

                case 2:
                    // the slides fetched in the background become the gallery's list here
                    items = (List<DrabeTroItem>) msg.obj;
                    setupGallery();
                    startAutoSlide();
                    break;

                case 3:
                    setupGallery();
                    startAutoSlide();
                    break;
                case 4:
                    ViewStateHelper.showLoadState(loadingLayout, loadText, loadImage, loadProgress, R.drawable.icon_load_net_down, R.string.net_error);
                    AppUtils.showToast(activity, "网络不给力，请稍后重试");
                    break;
                case 5:
                    // an empty slide list from the network (obj) replaces the old one here
                    if (msg.obj != null) {
                        items = (List<DrabeTroItem>) msg.obj;
                    }
                // Reached directly when no slides are cached and by falling through from case 5,
                // so an empty or missing slide list hides the gallery layout either way; the
                // header view's own visibility is not changed here.
                case 6:
                    galleryLayout.setVisibility(View.GONE);
                    break;
                // Offline or failed load: a toast, and the error state only if nothing is listed
                // yet.
                case 7:
                    AppUtils.showToast(activity, "网络不给力，请稍后重试");
                    showEmptyState(true);
                    break;
                // Sent when a pull starts without network; unlike 7 it also ends both pull states,
                // since no task will run to end them.
                case 8:
                    AppUtils.showToast(activity, "网络不给力，请稍后重试");
                    showEmptyState(true);
                    refreshList.onPullDownRefreshComplete();
                    refreshList.onPullUpRefreshComplete();
                    updateRefreshTime();
                    break;
                // Next page: appended after the news already listed.
                case addMoreWhat:
                    if(msg.obj!=null){
                        List<NewsItem> locList = (List<NewsItem>) msg.obj;
                        newsList.addAll(locList);
                        listAdapter.notifyDataSetChanged();
                    }
                    break;
                // First page: replaces the list contents in place; a message without obj is
                // ignored.
                case refreshWhat:
                    if (msg.obj != null) {
                        List<NewsItem> locList = (List<NewsItem>) msg.obj;
                        newsList.clear();
                        newsList.addAll(0, locList);
                        listAdapter.notifyDataSetChanged();
                        showEmptyState(false);
                        break;
                    } else {
                        return;
                    }
            }

        }
    };
    /**
     * Case labels need constant expressions; these private final ints with literal values qualify
     * even though they are declared after the handler.
     */
    private final int addMoreWhat = 0x100;
    private final int refreshWhat = 0x101;

    /**
     * The listeners create a new instance for each pull, since an AsyncTask can execute only once.
     */
    private class NewsRefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(Void... params) {

            // Pull-up path: fetches the next page only and leaves the slides alone.
            if(refreshFromTop==false){
                try {
                    List<NewsItem> addList = listAdapter.loadNextPage(null);
                    // hasMoreData comes from the page info cached for this category after the
                    // load; a null or empty page ends paging.
                    if(!AppUtils.isNull(addList)&&addList.size()>0){
                        AppUtils.sendMessage(handler,addMoreWhat,addList);
                        PageInfo locPageInfo = CacheDao.getPageInfo(activity,categoryId,"app:news");
                        hasMoreData = locPageInfo.hasNextPage();
                    }else{
                        hasMoreData = false;
                    }
                    return null;
                } catch (ApiException e) {
                    e.printStackTrace();
                    // a failed load is reported by onRefreshComplete
                    return new String[] { e.getMessage() };
                }
            }

            // The API client is set up on demand before any network call.
            if(AppUtils.isNull(DrabeTro.getApi()))
                ((DrabeTro) activity.getApplicationContext()).initApi();


            // Slides load first; loadFromNetwork swallows its API errors, so the news page still
            // loads.
            loadFromNetwork();
            try {
                List<NewsItem> news = listAdapter.loadFirstPage(null);
                PageInfo locPageInfo = CacheDao.getPageInfo(activity,categoryId,"app:news");
                if(!AppUtils.isNull(news)&&news.size()>0){
                    AppUtils.sendMessage(handler,refreshWhat,news);
                    hasMoreData = locPageInfo.hasNextPage();
                    // After a non-empty first page the next pull-up starts from page 2; an empty
                    // page changes neither hasMoreData nor the page number.
                    listAdapter.setPage(2);
                }
            }catch (Exception e){
                // Any exception, not only ApiException, becomes a one-element error result for
                // onRefreshComplete.
                return new String[] { e.getMessage() };
            }
            return null;
        }


        @Override
        protected void onPostExecute(String[] result) {
            onRefreshComplete(result);
        }


        /**
         * This runs on the UI thread. It ends both pull states and applies hasMoreData to the
         * list. Message 0 then re-evaluates the gallery and empty state; after a failed load
         * (a result) message 7 shows the network error.
         */
        protected void onRefreshComplete(String[] result) {
            refreshList.onPullDownRefreshComplete();
            refreshList.onPullUpRefreshComplete();
            //resume pull status
            refreshList.setHasMoreData(hasMoreData);
            updateRefreshTime();
            AppUtils.sendMessage(handler,0);
            if (result != null)
                AppUtils.sendMessage(handler,7);
            super.onPostExecute(result);
        }

    }



    /**
     * The indicator is hidden when there are no slides or only one; with five slides it shows five
     * pages. The selection listener keeps currentSlide, the indicator and the title in step with
     * manual swipes.
     */
    private void setupGallery() {
        updateGalleryVisibility();
        slidesAdapter = new NewsPageSlidesAdapter(activity, activity, items);
        gallery.setAdapter(slidesAdapter);
        pageIndicator.setVisibility(gallery.getAdapter().getCount()<=1?View.GONE:View.VISIBLE);
        pageIndicator.setTotalPage(gallery.getAdapter().getCount());
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                currentSlide=position;
                // currentSlide is stored before this check, so a position past the list's end
                // still moves the auto-slide index but leaves the title unchanged.
                if(position>=items.size())return;
                DrabeTroItem item = items.get(position);
                pageIndicator.setCurrentPage(position);
                galleryTitle.setText(item.getTitle());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    /**
     * Labels the pull header with the current time.
     */
    private void updateRefreshTime() {
        String label = DateUtil.formatTime(System.currentTimeMillis());
        refreshList.setLastUpdatedLabel(label);

    }

    /**
     * Each run waits 3 seconds before advancing, on top of the 3-second schedule. A fixed-rate
     * executor never overlaps runs of one task, so with the first run at 3 s the slide changes at
     * about 6 s, 9 s, 12 s and so on. While autoSlide is false, runs return at once.
     */
    private class GallerySlideTask implements Runnable {

        @Override
        public void run() {
            if (autoSlide) {
                try {
                    Thread.sleep(3000);
                    synchronized (gallery) {
                        // The index wraps: with 4 slides, 3 becomes (3+1)%4 = 0. Only the index
                        // changes here; the handler moves the gallery on the main thread.
                        currentSlide = (currentSlide+1) % gallery.getAdapter().getCount();
                        handler.sendEmptyMessage(slideMessage);
                        return;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The scheduler is created lazily and reused, and each call adds another periodic task to it.
     * stopAutoSlide shuts it down and nulls the field, so a later call starts a new one.
     */
    private void startAutoSlide() {
        if (slideScheduler == null) {
            slideScheduler = Executors.newSingleThreadScheduledExecutor();
        }
        slideScheduler.scheduleAtFixedRate(new GallerySlideTask(), 3, 3, TimeUnit.SECONDS);
    }

    private View headerView;

    /**
     * Needs headerView from onCreateView. The gallery and header start hidden and appear once
     * message 0, 2 or 3 finds slides.
     */
    public void initViews() {

        gallery = (GuideGallery) headerView.findViewById(R.id.image_wall_gallery);
        pageIndicator = (PageIndicatorView) headerView.findViewById(R.id.pageIndicatorView);

        galleryLayout = (RelativeLayout)headerView.findViewById(R.id.need_gone_layout);
        // The gallery is full width at 16:9; a 1080-pixel screen gives 1080*9/16 = 607 pixels
        // after integer division.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DrabeTro.screenWidth,DrabeTro.screenWidth*9/16);
        galleryLayout.setLayoutParams(params);

        headerView.setVisibility(View.GONE);
        galleryLayout.setVisibility(View.GONE);
        galleryTitle = (TextView) headerView.findViewById(R.id.gallery_title);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked slide's id and item are added as extras to the host activity's own
                // intent, which goes to ActivityUtils.startContent with the slide type.
                Intent in = activity.getIntent();
                DrabeTroItem locTopItem = items.get(position);
                in.putExtra("offlilne", false);
                in.putExtra("contentid", locTopItem.getContentid());
                in.putExtra("mDrabeTroItemBase",locTopItem);

                if (AppUtils.isNetworkAvailable(activity)){
                    ActivityUtils.startContent(activity, in, locTopItem.getType());
                }else{
                    AppUtils.showToast(activity, "网络不给力，请稍后重试");
                }
            }
        });

    }

    /**
     * Only a top refresh with no news and no slides shows a full-page state: the network-error
     * image when networkError is set, otherwise the no-data image. Every other case hides the
     * loading layout, so a failed pull-up never covers news that is already listed.
     */
    public void showEmptyState(boolean networkError){

        if(refreshFromTop&&(AppUtils.isNull(newsList)||newsList.size()==0)&&(AppUtils.isNull(items)||items.size()==0)){
            if(networkError){
                ViewStateHelper.showLoadState(loadingLayout, loadText, loadImage,loadProgress , R.drawable.icon_load_net_down, R.string.net_error);
            }else{
                ViewStateHelper.showLoadState(loadingLayout, loadText, loadImage,loadProgress , R.drawable.icon_load_data_none, R.string.collectisnull);
            }
        }else{
            loadingLayout.setVisibility(View.GONE);
        }

    }
    /**
     * Runs on the task's worker thread; it only writes the cache and posts messages, leaving views
     * to the handler. A total of 0 posts an empty list with message 5, which empties items, and
     * then clears the cache; a null result posts 5 without a list, which leaves items as they
     * were.
     */
    public void loadFromNetwork() {

        try {
            itemList = DrabeTro.getApi().getSlideList(categoryId, catName, "");
            if (!AppUtils.isNull(itemList)) {
                if (itemList.getTotal() != 0) {
                    List<DrabeTroItem> slides = itemList.getList();
                    // The old cache is deleted before saving, so the cache holds only the latest
                    // slides. The handler makes them the gallery's list on the main thread.
                    CacheDao.deleteCache(activity, categoryId, "app:news");
                    CacheDao.saveSlides(activity, slides);
                    AppUtils.sendMessage(handler,2,slides);
                } else {
                    AppUtils.sendMessage(handler,5,new ArrayList<DrabeTroItem>());
                    CacheDao.deleteCache(activity, categoryId, "app:news");
                }
            } else {
                AppUtils.sendMessage(handler,5);
            }
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * The header view and the gallery layout are shown together only when there is at least one
     * slide.
     */
    public void updateGalleryVisibility(){
        if(!AppUtils.isNull(items)&&items.size()!=0){
            galleryLayout.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
        }else{
            galleryLayout.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the main thread before any network load, so cached slides and news appear at once.
     * Message 3 builds the gallery over the cached slides already stored in items, and 6 hides it.
     * If reading the slides throws, the finally block still loads the cached news.
     */
    public void loadFromCache() {

        try {
            items.clear();
            items = CacheDao.getCachedSlides(activity, categoryId, "app:news");
            if (items.size() > 0) {
                AppUtils.sendMessage(handler,3);
            } else {
                AppUtils.sendMessage(handler,6);
            }
        } catch (Exception e) {
            // the cached news list below is loaded either way
        } finally {
            cachedList = CacheDao.getNewsList(activity, categoryId);
            // newsList is refilled in place rather than reassigned; the list adapter was given
            // this same list object in onActivityCreated.
            newsList.clear();
            newsList.addAll(cachedList);
            listAdapter.notifyDataSetChanged();

            // Message 0 then shows the header and hides the loading layout, but only when cached
            // news exists.
            if(!AppUtils.isNull(newsList)&&newsList.size()>0)
                AppUtils.sendMessage(handler,0);

        }
    }

    /**
     * Shutting down stops further periodic runs; nulling the field makes the next startAutoSlide
     * create a new scheduler.
     */
    public void stopAutoSlide() {
        try {
            if (slideScheduler != null) {
                slideScheduler.shutdown();
                slideScheduler = null;
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        // Runs after onCreate, so categoryId and catName are set for the adapter, and after
        // onCreateView, so listView and the header views exist.
        listAdapter = new NewsListAdapter3(activity, newsList, categoryId, "", "",catName);
        listView.setAdapter(listAdapter);
        // Loading starts only when the fragment is hosted by DrabeTroHome.
        if (DrabeTroHome.class.isInstance(activity)) {
            gallery.setmPager(DrabeTroHome.getViewPager());

            loadFromCache();
            if (AppUtils.isNetworkAvailable(activity)) {
                ViewStateHelper.showLoadState(loadingLayout, loadText, loadImage,loadProgress, R.drawable.icon_load_loading, R.string.loading);
                refreshList.doPullRefreshing(true, 50);
            } else {
                //  加载页面选择 无网络加载
                AppUtils.sendMessage(handler,7);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The loading layout doubles as a retry button: with network it shows the loading state
        // and refreshes again, without it message 4 shows the network error.
        switch (v.getId()){
            case R.id.re_content_with_imageView:
                if (AppUtils.isNetworkAvailable(activity)) {
                    ViewStateHelper.showLoadState(loadingLayout, loadText, loadImage,loadProgress, R.drawable.icon_load_loading, R.string.loading);
                    refreshList.doPullRefreshing(true, 50);
                } else {
                    //  点击界面刷新设置 无网络加载
                    AppUtils.sendMessage(handler,4);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        categoryId = getArguments() != null ? getArguments().getInt("catID") : -1;
        catName = getArguments() != null ? getArguments().getString("catName") : "";
    }

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_news_fragment, container, false);

        loadingLayout = (RelativeLayout) view
                .findViewById(R.id.re_content_with_imageView);
        loadingLayout.setOnClickListener(this);
        loadImage = (ImageView) view.findViewById(R.id.add_load_image);
        loadProgress = (ProgressBar) view.findViewById(R.id.add_load_progress);
        loadProgress.setVisibility(View.GONE);
        loadText = (TextView) view.findViewById(R.id.add_load_text);

        refreshList = (PullToRefreshListView) view.findViewById(R.id.lv_item_news);
        refreshList.setPullLoadEnabled(false);
        refreshList.setScrollLoadEnabled(true);

        listView = refreshList.getRefreshableView();
        listView.setDivider(getResources().getDrawable(R.drawable.news_list_line));
        listView.setSelector(R.color.transparent);
        listView.setCacheColorHint(Color.TRANSPARENT);

        // The gallery is a list header, so it scrolls with the news. It is added here, before
        // onActivityCreated sets the adapter, because older ListView versions reject headers added
        // after setAdapter.
        headerView = inflater.inflate(R.layout.gallery_content_image, null);
        if(AppUtils.isNightMode())
            DrabeTro.getNightModeHelper().apply(headerView);
        listView.addHeaderView(headerView);

        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // refreshFromTop is set before the task starts because doInBackground reads it to
                // choose the load. Without network, message 8 ends the pull at once.
                if (AppUtils.isNetworkAvailable(activity)) {
                    refreshFromTop = true;
                    new NewsRefreshTask().execute();
                } else {
                    AppUtils.sendMessage(handler,8);
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (AppUtils.isNetworkAvailable(activity)){
                    refreshFromTop = false;
                    new NewsRefreshTask().execute();
                }else {
                    AppUtils.sendMessage(handler,8);
                }

            }
        });

        updateRefreshTime();
        initViews();

        return view;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Stops the slide scheduler so its thread does not outlive the fragment.
        stopAutoSlide();

    }

    @Override
    public void onPause() {

        super.onPause();
        // Stored in seconds for the five-minute check in setUserVisibleHint.
        pausedAt = System.currentTimeMillis() / 1000;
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
        // On a fresh fragment pausedAt is 0 and slidesAdapter is null, so neither branch touches
        // views that onCreateView may not have made yet.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {// visible
            autoSlide = true;
            // 当滑过新闻频道超过5分钟后（或者滑出整个新闻栏目到其他栏目后返回再超过5分钟），会自动下拉刷新一条
            if (((System.currentTimeMillis() / 1000 - pausedAt) > 300) && pausedAt != 0) {
                refreshList.doPullRefreshing(true, 50);
                return;
            }
            // restart the slideshow from the first slide
            if (!AppUtils.isNull(slidesAdapter) && items.size() > 0) {
                // A new adapter over the same items, plus selection 0, restarts the slides from
                // the first; startAutoSlide then adds a scheduled task.
                slidesAdapter = new NewsPageSlidesAdapter(activity, activity, items);
                gallery.setSelection(0);
                gallery.setAdapter(slidesAdapter);
                startAutoSlide();
            }
            pausedAt = 0;
        } else {// invisible
            autoSlide = false;
            // With autoSlide false, scheduled runs return without moving the slide, but the
            // scheduler keeps running.
            pausedAt = System.currentTimeMillis() / 1000 ;
        }
    }
}
