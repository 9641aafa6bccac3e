/*
 * Shows and manages the comment list for one topic, whose id arrives in the intent extra
 * "topicid". LoadCommentsTask fetches a page through the adapter off the main thread. It passes
 * the page to the main-thread handler as message 0, which either replaces or extends the comments
 * list the adapter draws from. Support, report and posting run their network calls on plain
 * threads that answer only through handler message codes, so every visible change happens inside
 * handleMessage. The fields isRefresh, hasMore, replyId and replyType are shared: clicks and
 * listeners on the main thread write them, and background work reads or resets them.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.adapter.CommentAdapter;
import com.drabetro.mobile.model.ApiResult;
import com.drabetro.mobile.entity.CommentItem;
import com.drabetro.mobile.entity.NewsItem;
import com.drabetro.mobile.entity.PageInfo;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.db.CacheDao;
import com.drabetro.mobile.util.ActivityStack;
import com.drabetro.mobile.util.ActivityUtils;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.ListStateHelper;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.util.ViewStateHelper;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.drabetro.mobile.view.PopupMenu;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共评论
 * 
 */
public class DrabeTroComment extends DrabeTroAbscractActivity implements View.OnClickListener
{

    /**
     * Inner list taken from refreshListView; it receives the divider, the adapter and the
     * row-click listener that opens the popup.
     */
    private ListView listView; // 列表

    /**
     * Pull-down starts a first-page reload; setHasMoreData later switches further page loading on
     * or off from hasMore.
     */
    private PullToRefreshListView refreshListView;// 刷新组件

    /**
     * The same instance is handed to the adapter, and handler cases 0 and 5 clear or append to it.
     * The row-click listener casts its entries to CommentItem.
     */
    private List<NewsItem> comments;// 评论列表

    /**
     * Made visible when a post starts; message 5 or 6 hides it again.
     */
    private ProgressBar progressBar; // 进度条

    /**
     * The two bars swap visibility. Opening the input hides inputLayout and shows bottomLayout;
     * message 5 and the bottom cancel button reverse that.
     */
    private View inputLayout, bottomLayout; // 底部输入框和回复框

    private CommentAdapter commentAdapter; // 评论适配器

    /**
     * finishLoading shows it when a load leaves the list empty. Tapping it opens the comment input
     * if a network is available.
     */
    private ImageButton blankImageButton; // 空的新闻图标提示

    /**
     * Holds the comment last tapped; handleMessage reads it through getComment for every message,
     * and the support and report threads use it.
     */
    PopupMenu popupMenu; // 弹出框

    /**
     * One Toast reused through setText, so a new message replaces the text of the one on screen
     * instead of queuing another toast.
     */
    Toast toast; // Toast提示

    private Activity activity;// 当前的Activity内容

    /**
     * Loading and failure view for the list; updateLoadingState and finishLoading decide when it
     * hides.
     */
    private ListStateHelper loadingView;// 加载状态

    private EditText commentEditText; // 评论框

    /**
     * 0 means a new top-level comment. A reply sets it to the tapped comment's id; the input
     * button, the blank button and a successful post reset it to 0. It is sent with postComment.
     */
    private int replyId = 0; // 回复ID

    /**
     * Copied from the tapped comment when replying; the send button resets it to 0 only when login
     * is not required.
     */
    int replyType = 0;// 回复类型

    /**
     * true loads the first page and replaces the list; false loads the next page and appends it.
     * It is set before each task and read again in doInBackground and onPostExecute.
     */
    private boolean isRefresh = true;// 是刷新还是加载

    /**
     * 0 when the intent has no "topicid" extra; onCreate then shows the no-data alert instead of
     * loading.
     */
    private int topicId; // 新闻ID

    /**
     * Written on the task's background thread and read in onPostExecute to enable or stop further
     * page loading.
     */
    private boolean hasMore = true;// 是否有更多数据

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_home_comments;
    }

    /**
     * After onCreate this is the same EditText as commentEditText; the popup's reply branch
     * reaches it through getEditText.
     */
    private EditText editText;

    /**
     * 设置编辑框控件
     */
    public void setEditText(EditText editText)
    {
        this.editText = editText;
    }

    /**
     * 获取编辑框控件
     */
    public EditText getEditText()
    {
        return editText;
    }

    /**
     * Both window settings come before super.onCreate, because requestWindowFeature only takes
     * effect if it is called before the window content is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // 标题样式
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 输入法模式
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);

        // 初始化数据
        activity = this;// 当前Activity
        ViewStateHelper.init(activity);
        // Screen metrics are used only to size the popup to three quarters of the screen width,
        // for example 1080 pixels wide gives 810.
        DisplayMetrics dm = new DisplayMetrics();// 屏幕高宽
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Registered here and removed again in onDestroy.
        ActivityStack.add(this);

        toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);// 初始化Toast

        // 初始化弹出框
        popupMenu = new PopupMenu(activity, dm.widthPixels * 3 / 4);
        // The item order fixes the positions popupItemClickListener switches on: 0 is support, 1
        // is reply and 2 is report.
        popupMenu.setItems(new String[] { "顶", "回复", "举报" });
        popupMenu.setOnItemClickListener(popupItemClickListener);

        // 点击输入框，弹出输入法,输入框，取消，确认按钮
        findViewById(R.id.input_comment_edit).setOnClickListener(this);
        bottomLayout = findViewById(R.id.bottom_comment_layout); // 底部评论
        inputLayout = findViewById(R.id.input_comment_edit_layout); // 底部输入
        TextView bottomCancelBtn = (TextView) findViewById(R.id.comment_bottom_cancel_btn);
        ViewStateHelper.setIconText(activity, bottomCancelBtn, R.string.txicon_comment_cancel);
        bottomCancelBtn.setOnClickListener(this);
        TextView bottomSendBtn = (TextView) findViewById(R.id.comment_bottom_send_btn);
        ViewStateHelper.setIconText(activity, bottomSendBtn, R.string.txicon_comment_sure);
        bottomSendBtn.setOnClickListener(this);
        commentEditText = (EditText) findViewById(R.id.comment_bottom_Content);
        // Stored so that getEditText, used by the popup's reply branch, returns this same box.
        setEditText(commentEditText);

        // 根布局关联当前Activity和输入框
        MyRelativeLayout myRelativeLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
        myRelativeLayout.setActivity(activity);
        myRelativeLayout.setEditText(commentEditText);

        // 加载按钮
        blankImageButton = (ImageButton) findViewById(R.id.comment_blank_imageBtn);
        // Starts hidden so it does not show while the first load is still running.
        blankImageButton.setVisibility(View.GONE);
        blankImageButton.setOnClickListener(this);

        // 标题栏
        ((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.CommentsList));
        TextView sendBtn = (TextView) findViewById(R.id.send_btn);
        TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        // The title send button is unused on this screen; only the back button is wired.
        sendBtn.setVisibility(View.GONE);
        // 设置返回图标
        ViewStateHelper.setIconText(activity, cancelBtn, R.string.txicon_goback_btn);
        cancelBtn.setOnClickListener(this);

        // 加载提示组件
        loadingView = new ListStateHelper(activity, this);
        // Passing this activity as the click listener lets the helper's views reach onClick. The
        // loading state stays until a finished load calls hide or showFailure.
        loadingView.showLoading();

        progressBar = (ProgressBar) findViewById(R.id.progressBar_up);// 进度圈
        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_item_news);
        // The pull-up gesture is off and scroll loading is on; setHasMoreData in onPostExecute
        // then allows or stops further page loads.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);

        // 获取评论列表
        listView = refreshListView.getRefreshableView();
        // 评论列表的条目之间画线
        @SuppressWarnings("deprecation")
        Drawable divider = getResources().getDrawable(R.drawable.news_list_line);
        listView.setDivider(divider);

        // 设置刷新监听函数
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Each load is gated on network. Without one, message 22 closes the refresh
                // indicators and updates the empty state, so the list does not stay in a loading
                // state.
                if (AppUtils.isNetworkAvailable(activity))
                {
                    // Set before execute so the background thread takes the first-page branch, and
                    // onPostExecute then sends arg1 0 so the list is replaced.
                    isRefresh = true;
                    new LoadCommentsTask().execute();
                }
                else
                {
                    AppUtils.sendMessage(handler, 22);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                if (AppUtils.isNetworkAvailable(activity))
                {
                    // false makes the task call loadNextPage, and the handler appends the result
                    // instead of clearing the list.
                    isRefresh = false;
                    new LoadCommentsTask().execute();
                }
                else
                {
                    AppUtils.sendMessage(handler, 22);
                }
            }
        });

        // 设置最新刷新时间
        updateLastRefreshTime();

        // 浏览评论内容
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The click position indexes the shared comments list directly, and the chosen
                // comment is stored in the popup for the menu actions and the handler.
                CommentItem selectItem = (CommentItem) comments.get(position);
                popupMenu.setComment(selectItem);

                // The popup's show call gets 0 for the topmost visible row and the list position
                // for any other row.
                if (listView.getFirstVisiblePosition() == position)
                {
                    popupMenu.show(view, 0);
                }
                else
                {
                    popupMenu.show(view, position);
                }
            }
        });

        // 接收新闻ID
        topicId = getIntent().getIntExtra("topicid", 0);
        // The adapter is given this same list instance; the handler clears and refills it with
        // the pages the background threads fetch, just before its notifyDataSetChanged.
        comments = new ArrayList<NewsItem>();
        // 设置适配器
        commentAdapter = new CommentAdapter(activity, activity, comments, topicId);
        // 设置评论适配器
        listView.setAdapter(commentAdapter);

        // With no topic id nothing is fetched. Message 13 shows the failure view and an alert
        // instead.
        if (topicId != 0)
        {
            // 刷新接口
            startRefresh();
        }
        else
        {
            // 无数据提示
            AppUtils.sendMessage(handler, 13);
        }
    }

    // PopupMenu 项的监听事件，0顶，1回复，2举报
    AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Support and report are handed to handler messages 17 and 18, which start the network
            // threads; the reply choice only opens the input and records the target.
            switch (position)
            {
            case 0:
                AppUtils.sendMessage(handler, 17);
                break;
            case 1:
                // Opening the reply input hides the comment bar and shows the editable bottom bar
                // with its cancel and send buttons.
                inputLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);

                // 得到焦点
                getEditText().requestFocus();
                // 显示软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                // 回复
                replyId = popupMenu.getComment().getCommentId();
                // The reply target is recorded now and only used when the send button is pressed,
                // so picking another comment's reply before sending replaces it.
                replyType = popupMenu.getComment().getReplyType();

                break;

            case 2:
                AppUtils.sendMessage(handler, 18);
                // 举报
                break;
            default:
                break;
            }
            // The popup closes after every choice, including positions outside 0 to 2.
            popupMenu.dismiss();
        }
    };

    /**
     * 刷新接口
     */
    private void startRefresh()
    {
        // 是否有网络连接
        if (AppUtils.isNetworkAvailable(activity))
        {
            // Called from onCreate when a topic id is present and from the retry view's click. The
            // load itself is handed to the refresh view's pull-down refresh.
            loadingView.showLoading();
            refreshListView.doPullRefreshing(true, 50);
        }
        else
        {
            AppUtils.sendMessage(handler, 22);
        }
    }

    /**
     * 设置要显示的最新刷新时间
     * <p>
     * 记录刷新的时间
     */
    private void updateLastRefreshTime()
    {
        // Runs at creation, after every finished load, and on the no-network messages 2 and 22, so
        // the label shows when the list was last attempted.
        String label = DateUtil.formatTime(System.currentTimeMillis());
        refreshListView.setLastUpdatedLabel(label);
    }

    /**
     * 显示或隐藏加载组件；
     * 
     */
    private void updateLoadingState()
    {
        // Used after network failures: a list that already has items stays visible, while an empty
        // one gets the failure view. The blank button is hidden so it does not compete with that
        // view.
        blankImageButton.setVisibility(View.GONE);
        if (comments.size() > 0)
        {
            loadingView.hide();
            return;
        }
        loadingView.showFailure(true);
    }

    /**
     * 完成刷新后隐藏组件
     */
    private void finishLoading()
    {
        // Used after a load finishes. Unlike updateLoadingState, an empty result shows the blank
        // button inviting a first comment and clears the footer hint text instead of showing a
        // failure.
        loadingView.hide();
        if (comments.size() > 0)
        {
            blankImageButton.setVisibility(View.GONE);
        }
        else
        {
            blankImageButton.setVisibility(View.VISIBLE);
            refreshListView.getFooterLoadingLayout().getmHintView().setText(" ");
        }
    }

    /**
     * 加载评论任务
     */
    private class LoadCommentsTask extends AsyncTask<Void, Void, String[]>
    {
        // the page fetched here, handed to the list by message 0
        private List<NewsItem> loaded;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(Void... params)
        {
            // Runs on a worker thread. Results go back only through the fields loaded and hasMore,
            // which onPostExecute reads on the main thread; the String[] result is always null.
            if (isRefresh)
            {
                try
                {
                    // A first-page fetch also starts the paging over for the next-page loads.
                    List<NewsItem> remoteData = commentAdapter.loadFirstPage(null);
                    // 读取数据完成
                    if (!(AppUtils.isNull(remoteData) || remoteData.size() <= 0))
                    {
                        // loaded stays null for an empty page or an exception. Message 0 then
                        // leaves the list as it was but still redraws it and runs finishLoading.
                        loaded = remoteData;
                        // 分页信息
                        PageInfo page = CacheDao.getPageInfo(activity, -6, topicId + "", "app:comment");
                        // After the first page the adapter's page is set to 2, so the next
                        // loadNextPage asks for the second page.
                        commentAdapter.setPage(2);
                        // Page info is read back from CacheDao for this topic, whose id is turned
                        // into a string, and tells whether another page exists.
                        hasMore = page.hasNextPage();
                    }
                    else
                    {
                        // An empty first page ends paging; setHasMoreData(false) then stops
                        // further loads.
                        hasMore = false;
                    }
                }
                catch (ApiException e)
                {
                    // 读取数据异常
                    AppUtils.sendMessage(handler, 0);
                    // A failed first-page load sends message 0 with no page, which redraws and
                    // finishes loading, then toast 14. onPostExecute still sends its own message 0
                    // afterwards.
                    AppUtils.sendMessage(handler, 14);
                }
            }
            else
            {
                try
                {
                    // 加载更多
                    List<NewsItem> remoteData = commentAdapter.loadNextPage(null);
                    // 读取数据完成
                    if (!(AppUtils.isNull(remoteData) || remoteData.size() <= 0))
                    {
                        loaded = remoteData;
                        // 保存分页信息
                        PageInfo page = CacheDao.getPageInfo(activity, -6, topicId + "", "app:comment");
                        // The next-page branch leaves the page number to the adapter and only
                        // refreshes hasMore from the cached page info.
                        hasMore = page.hasNextPage();
                    }
                    else
                    {
                        // An empty next page means the end was reached, so scroll loading is
                        // switched off.
                        hasMore = false;
                    }
                }
                catch (ApiException e)
                {
                    // 读取数据异常
                    AppUtils.sendMessage(handler, 14);
                }
            }
            return null;
        }

        /**
         * On the main thread. Message 0 carries the page, with arg1 0 to replace or 1 to append: a
         * refresh with 20 items leaves 20, and a following 10-item page makes 30. The handler
         * applies it only after this method returns.
         */
        @Override
        protected void onPostExecute(String[] strings)
        {
            // 通知新闻适配器更新数据
            // 刷新适配器，完成刷新
            handler.obtainMessage(0, isRefresh ? 0 : 1, 0, loaded).sendToTarget();
            // Both directions are completed because the task does not record which gesture started
            // it.
            refreshListView.onPullDownRefreshComplete();
            // 通知刷新完成，刷新或载入更多
            refreshListView.onPullUpRefreshComplete();
            // 是否可加载更多
            refreshListView.setHasMoreData(hasMore);
            // The refresh-time label is updated even when the load failed.
            updateLastRefreshTime();
            super.onPostExecute(strings);
        }
    }

    /**
     * 主线程Handler
     * <p>
     * 各种动态的实现
     */
    private Handler handler = new Handler() {
        // The tapped comment and user info are read before the switch, so the threads started by
        // cases 17 and 18 use the values current when the message arrived.
        @Override
        public void handleMessage(Message msg)
        {

            // 用户评论的内容
            CommentItem commentItem = popupMenu.getComment();
            UserInfo userInfo = AppUtils.getUserInfo(activity);

            switch (msg.what)
            {

            case 0: // 刷新新闻评论适配器
                // A fetched page (obj) replaces the list, or follows it when arg1 is 1.
                if (msg.obj != null)
                {
                    // arg1 0 comes from a refresh and clears old entries; arg1 1 keeps them and
                    // appends.
                    if (msg.arg1 == 0)
                    {
                        comments.clear();
                    }
                    comments.addAll((List<NewsItem>) msg.obj);
                }
                // The redraw and finishLoading run even when no page arrived, so a failed load
                // still ends the loading state.
                commentAdapter.notifyDataSetChanged();
                finishLoading();
                break;
            case 1:
                finishLoading();
                break;
            // No-network end of a load started from the blank button or a failed support reload:
            // the indicators are closed and a toast is shown, but unlike 22 the loading view is
            // left unchanged.
            case 2: // 无网络，刷新完成,提示
                // 采用刷新组件的刷新模式
                refreshListView.onPullDownRefreshComplete();
                // 通知刷新完成，刷新或载入更多
                refreshListView.onPullUpRefreshComplete();
                updateLastRefreshTime();
                toast.setText(R.string.net_isnot_response);
                toast.show();
                break;
            // Cases 3 and 4 share the empty-content toast.
            case 3:
            case 4:// 内容为空
                toast.setText(R.string.CommentContentNotNull);
                toast.show();
                break;
            case 15:
                toast.setText("请填写内容之后发表");
                toast.show();
                break;
            // obj is the first page reloaded by the posting thread. The bar layout is restored,
            // the typed text cleared and the list replaced, so the new comment shows with fresh
            // data.
            case 5: // 发表评论成功
                progressBar.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
                commentEditText.setText("");
                inputLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                comments.clear();
                comments.addAll((List<NewsItem>) msg.obj);
                commentAdapter.notifyDataSetChanged();
                finishLoading();
                toast.setText(R.string.CommentSuccess);
                toast.show();
                break;
            // DrabeTro's error message is shared state. When present it is shown once and cleared,
            // so a later failure without a message falls back to the default text.
            case 6: // 发表评论失败
                progressBar.setVisibility(View.GONE);
                String error = DrabeTro.getErrorMessage();
                if (AppUtils.isEmpty(error))
                {
                    toast.setText(R.string.CommentFaliure);
                }
                else
                {
                    toast.setText(error);
                    DrabeTro.setErrorMessage("");
                }
                toast.show();
                progressBar.setVisibility(View.GONE);
                break;
            // A successful support reloads the first page on a new thread so updated counts
            // appear; with no network or a failed reload it falls back to message 2.
            case 7: // 支持成功
                toast.setText(R.string.SurportSuccess);
                toast.show();
                // 重新加载数据
                // 获取评论内容
                Thread surportSuccessThread = new Thread(new Runnable() {

                    @Override
                    public void run()
                    {
                        try
                        {
                            if (AppUtils.isNetworkAvailable(activity))
                            {
                                AppUtils.sendMessage(handler, 0, commentAdapter.loadFirstPage(null));
                            }
                            else
                            {
                                AppUtils.sendMessage(handler, 2);
                            }
                        }
                        catch (ApiException e)
                        {
                            AppUtils.sendMessage(handler, 2);
                        }

                    }
                });
                surportSuccessThread.start();

                break;
            // Same show-once-then-clear handling of the shared error message; in both branches the
            // list is redrawn and loading finished.
            case 8: // 支持失败
                error = DrabeTro.getErrorMessage();
                if (AppUtils.isEmpty(error))
                {
                    toast.setText(R.string.SurportFailure);
                    toast.show();
                    commentAdapter.notifyDataSetChanged();
                }
                else
                {
                    toast.setText(error);
                    DrabeTro.setErrorMessage("");
                    toast.show();
                    commentAdapter.notifyDataSetChanged();
                }
                finishLoading();
                break;
            // Report failure uses the same shared-error pattern but does not redraw the list.
            case 9: // 举报失败
                error = DrabeTro.getErrorMessage();
                if (AppUtils.isEmpty(error))
                {
                    toast.setText(R.string.ReportJUFailure);
                    toast.show();
                }
                else
                {
                    toast.setText(error);
                    DrabeTro.setErrorMessage("");
                    toast.show();
                }
                break;
            // After a successful report the list is redrawn in place; nothing is reloaded.
            case 10: // 举报成功
                toast.setText(R.string.ReportJUSuccess);
                toast.show();
                // 刷新列表
                commentAdapter.notifyDataSetChanged();
                finishLoading();
                break;
            case 11: // 已经支持过称失败
                // the server's refusal is answered here, so it is not shown again for a later failure
                DrabeTro.setErrorMessage("");
                toast.setText(R.string.HadSurportFailure);
                toast.show();
                // 刷新列表
                commentAdapter.notifyDataSetChanged();
                finishLoading();
                break;
            // The server's refusal is answered by the fixed already-reported text, and the shared
            // message is cleared so it is not shown later.
            case 12: // 已经举报过，失败
                DrabeTro.setErrorMessage("");
                toast.setText(R.string.HadReportJUFailure);
                toast.show();
                break;
            // Reached when no topic id was passed: the failure view is shown, the blank button is
            // hidden and an alert explains that there is no data.
            case 13:
                loadingView.showFailure(false);
                blankImageButton.setVisibility(View.GONE);
                AppUtils.showAlert(activity, getString(R.string.WenXinTip), activity.getString(R.string.wrong_data_null));
                break;
            // Sent when a comment page fails to load; it only shows the no-network toast.
            case 14: // 无网络
                toast.setText(R.string.net_isnot_response);
                toast.show();
                break;
            // Hides the soft keyboard of the comment box.
            case 16: // 隐藏键盘
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
                break;
            // The keyboard is hidden, then supportComment runs on a new thread with the tapped
            // comment and the user id. A null result or ApiException gives 8, a success gives 7
            // and a non-success result gives 11.
            case 17: // 支持
                inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
                // 支持
                Thread surportThread = new Thread(new Runnable() {

                    @Override
                    public void run()
                    {
                        try
                        {
                            ApiResult apiResult = DrabeTro.getApi().supportComment(activity, commentItem.getCommentId(),
                                    userInfo.getUserId());
                            if (AppUtils.isNull(apiResult))
                            {
                                // 失败
                                AppUtils.sendMessage(handler, 8);
                            }
                            else
                            {
                                if (apiResult.isSuccess())
                                {
                                    // 成功
                                    AppUtils.sendMessage(handler, 7);
                                }
                                else
                                {
                                    // 有过支持
                                    AppUtils.sendMessage(handler, 11);
                                }
                            }

                        }
                        catch (ApiException e)
                        {
                            // 失败
                            AppUtils.sendMessage(handler, 8);
                        }
                    }
                });
                surportThread.start();

                break;
            // Same pattern for reporting: a null result or ApiException gives 9, a success gives
            // 10 and a non-success result gives 12.
            case 18: // 举报
                inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);

                // 举报
                Thread jubaoThread = new Thread(new Runnable() {

                    @Override
                    public void run()
                    {
                        try
                        {
                            ApiResult jubaoStatus = DrabeTro.getApi().reportComment(activity, commentItem.getCommentId(),
                                    userInfo.getUserId());
                            if (AppUtils.isNull(jubaoStatus))
                            {
                                // 举报失败
                                AppUtils.sendMessage(handler, 9);
                            }
                            else
                            {
                                if (jubaoStatus.isSuccess())
                                {
                                    AppUtils.sendMessage(handler, 10);
                                }
                                else
                                {
                                    AppUtils.sendMessage(handler, 12);
                                }
                            }
                        }
                        catch (ApiException e)
                        {
                            // 举报失败
                            AppUtils.sendMessage(handler, 9);
                        }
                    }
                });
                jubaoThread.start();
                break;
            case 19:
                toast.setText("没有更多数据");
                toast.show();
                break;
            // No network when a load was requested: both refresh directions are closed, the time
            // label is updated and updateLoadingState decides between list and failure view.
            case 22:
                AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                updateLastRefreshTime();
                updateLoadingState();
                break;
            // Redraws the list and then lets updateLoadingState choose between showing the list
            // and the failure view.
            case 23:
                commentAdapter.notifyDataSetChanged();
                updateLoadingState();
                break;
            default:
                break;
            }
        }
    };

    /**
     * 键盘事件，点击事件
     */
    @Override
    public void onClick(View view)
    {
        // One InputMethodManager is fetched for all branches, since several of them show or hide
        // the keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        switch (view.getId())
        {
        // 取消按钮，直接返回
        case R.id.cancel_btn:
            // The keyboard is hidden before finishing so it does not stay open over the previous
            // screen; the exit transition matches the back key in onKeyDown.
            imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);// 隐藏键盘
            activity.finish();
            ActivityUtils.applyTransition(activity, 1);
            break;
        // 参加评论
        case R.id.input_comment_edit:
            // 隐藏输入框， 显示底部评论
            inputLayout.setVisibility(View.GONE);
            // Starts a new top-level comment: replyId is set to 0 below, while replyType keeps
            // whatever value it had.
            bottomLayout.setVisibility(View.VISIBLE);
            // 得到焦点
            commentEditText.requestFocus();
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            // 回复
            replyId = 0;
            break;
        // 重新加载
        case R.id.re_content_with_imageView:
            // The retry view reloads through startRefresh, which checks the network again.
            startRefresh();
            break;
        // 显示输入框
        case R.id.comment_blank_imageBtn:
            // The blank button only opens the input with a network; otherwise message 2 shows the
            // no-network toast.
            if (AppUtils.isNetworkAvailable(activity))
            {
                // 显示键盘
                inputLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                // 回复
                replyId = 0;
                // 得到焦点
                commentEditText.requestFocus();
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
            else
            {
                AppUtils.sendMessage(handler, 2);
            }
            break;
        // 底部取消按钮
        case R.id.comment_bottom_cancel_btn:
            // Cancel goes back to the comment bar and discards the typed text; replyId is left as
            // it is.
            inputLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            commentEditText.setText("");
            break;
        // 底部发送按钮
        case R.id.comment_bottom_send_btn:
            // 检查是否登录
            if (AppUtils.getAppConfig(activity).getLoginRequired() == 1)
            {
                // When the config requires login and no user id is stored, the login screen opens
                // and the return leaves the typed text unsent.
                if (AppUtils.isEmpty(AppUtils.getUserInfo(activity).getUserId()))
                {
                    // This activity's own intent is reused, so its extras such as "topicid" go
                    // along to the login screen.
                    Intent intent = getIntent();
                    intent.setClass(activity, DrabeTroLoginActivity.class);
                    intent.putExtra("isRegistActivity", 0);
                    activity.startActivity(intent);
                    ActivityUtils.applyTransition(activity, 0);
                    return;
                }
            }
            else
            {
                // Without required login the reply type is reset to 0, while replyId still decides
                // whether the post is a reply.
                replyType = 0;
            }

            final String content = commentEditText.getText().toString();
            // 检查上传的内容
            if (AppUtils.isEmpty(content))
            {
                // Empty content stops here: no thread starts and the progress bar stays hidden.
                ToastUtil.show(activity, R.string.CommentContentNotNull);
                commentEditText.requestFocus();
                break;
            }

            // Stays visible until the posting thread's message 5 or 6 hides it.
            progressBar.setVisibility(View.VISIBLE);

            // 发表评论
            Thread createCommentThread = new Thread(new Runnable() {

                // postComment gets the topic, user id, replyId, content and replyType. A false
                // result or ApiException sends message 6, leaving the typed text and reply target
                // in place for another try.
                @Override
                public void run()
                {
                    try
                    {
                        // 提交评论
                        boolean postResult = DrabeTro.getApi().postComment(activity, topicId,
                                AppUtils.getUserInfo(activity).getUserId(), replyId, content, replyType);
                        // 发表评论
                        if (postResult)
                        {
                            // 清空回复
                            replyId = 0;
                            // 重新加载数据
                            // After a successful post the first page is reloaded on this thread;
                            // message 5 puts it in the list, closes the input and redraws the list.
                            AppUtils.sendMessage(handler, 5, commentAdapter.loadFirstPage(null));
                        }
                        else
                        {
                            // 发表评论失败
                            AppUtils.sendMessage(handler, 6);
                        }
                    }
                    catch (ApiException e)
                    {
                        // 发表评论失败
                        AppUtils.sendMessage(handler, 6);
                    }
                }
            });
            // The thread is not kept, so a post in progress continues even if the screen is
            // closed.
            createCommentThread.start();
            break;
        default:
            break;
        }
    }

    /**
     * Removes the entry added in onCreate and then requests a garbage collection before the base
     * class cleans up.
     */
    @Override
    /**
     * 结束窗口，清除内存
     */
    protected void onDestroy()
    {
        ActivityStack.remove(this);
        System.gc();
        super.onDestroy();
    }

    /**
     * 点击返回键，退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            ActivityUtils.applyTransition(activity, 1);
            return true;
        }
        // Back finishes with the exit animation; other keys, volume included, get the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Umeng analytics session calls are paired: onPause runs after super.onPause here and onResume
     * runs before super.onResume.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        MobclickAgent.onResume(this);
        super.onResume();
    }
};
