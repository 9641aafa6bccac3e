/*
 * Vertical container with a refresh header laid out above its top edge and a child view, created
 * by the subclass, below it. handleDrag turns a pull down at the child's top into a negative
 * scroll that reveals the header, and a pull up at its bottom into a positive one. A release past
 * the header height starts a refresh, and a pull up asks for the next page. The flags
 * mPullRefreshing, mPullLoading and mHasMoreData gate new drags and loads, and the owner clears
 * them through the complete and setHasMoreData calls, which the listener's work has to make.
 */
package com.drabetro.mobile.view.refresh;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.mobile.R;

/**
 * 下拉刷新的容器：顶部是刷新头（平时藏在上方），下面是子类创建的可刷新视图。
 * <p>
 * 下拉到头部完全露出后松开开始刷新；上拉加载由子类在到达底部时触发。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** 刷新监听 */
    public interface OnRefreshListener<V extends View> {
        /** 下拉刷新 */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /** 加载更多 */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Finger travel is divided by this, so a 100px drag moves the content 50px.
     */
    private static final float FRICTION = 2.0f;
    /**
     * Milliseconds for the animated scroll back to 0 or to the open header.
     */
    private static final int SCROLL_DURATION = 200;

    private T mRefreshableView;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private ProgressBar mHeaderProgress;
    /**
     * Header height in pixels; a pull past it arms a refresh, and scrolling to its negative shows
     * the whole header.
     */
    private int mHeaderHeight;
    private int mTouchSlop;
    /**
     * Y of the last handled event; once dragging starts it is updated on every move, so dy is the
     * step since then.
     */
    private float mLastY;
    /**
     * True from the move that passes the slop until the finger lifts; while true this view, not
     * the child, takes the events.
     */
    private boolean mDragging;
    /**
     * Direction fixed when the drag starts; it does not change within a gesture.
     */
    private boolean mPullingDown;
    private boolean mPullLoadEnabled;
    /**
     * Either one being set blocks new drags; startLoading also refuses while a refresh runs.
     */
    private boolean mPullRefreshing;
    private boolean mPullLoading;
    /**
     * Starts true, so loading is allowed until setHasMoreData(false).
     */
    private boolean mHasMoreData = true;
    private OnRefreshListener<T> mRefreshListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // At density 2.0 this is 120px.
        mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);

        // 刷新头：进度圈 + 提示文字 + 最后更新时间，上边距为负，平时不可见
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(GONE);
        header.addView(mHeaderProgress);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER);
        // A quarter of the header height, e.g. 30px at density 2.0, between spinner and texts.
        texts.setPadding(mHeaderHeight / 4, 0, 0, 0);
        mHeaderHint = new TextView(context);
        mHeaderHint.setText(R.string.pull_to_refresh_header_hint_normal);
        mHeaderTime = new TextView(context);
        mHeaderTime.setTextColor(Color.GRAY);
        texts.addView(mHeaderHint);
        texts.addView(mHeaderTime);
        header.addView(texts);
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        // The negative margin lays the header out above the top edge, so it shows only when
        // scrollY goes negative.
        headerParams.topMargin = -mHeaderHeight;
        addView(header, headerParams);

        // createRefreshableView runs inside this constructor, before the subclass's own
        // constructor body has run.
        mRefreshableView = createRefreshableView(context);
        // Height 0 with weight 1 gives the child all the height that is left.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /** 创建可刷新的视图 */
    protected abstract T createRefreshableView(Context context);

    /** 可刷新视图是否已在顶部 */
    protected abstract boolean isReadyForPullDown();

    /** 可刷新视图是否已到底部 */
    protected abstract boolean isReadyForPullUp();

    /** 加载状态或是否有更多数据改变时调用 */
    protected void onLoadStateChanged(boolean loading, boolean hasMoreData) {
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        mRefreshListener = refreshListener;
    }

    /** 是否可以上拉加载 */
    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
    }

    /** 设置最后更新时间 */
    public void setLastUpdatedLabel(CharSequence label) {
        // The label is formatted into the last-update string resource.
        mHeaderTime.setText(getContext().getString(R.string.pull_to_refresh_header_last_time, label));
    }

    /** 延时后开始刷新，如同下拉后松开 */
    public void doPullRefreshing(final boolean smoothScroll, long delayMillis) {
        // Posted to this view's queue, so it runs on the UI thread after the delay; a refresh
        // already running makes it do nothing.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startPullRefreshing(smoothScroll);
            }
        }, delayMillis);
    }

    /** 下拉刷新完成 */
    public void onPullDownRefreshComplete() {
        // Does nothing unless a refresh runs, so an extra call changes nothing.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderProgress.setVisibility(GONE);
            mHeaderHint.setText(R.string.pull_to_refresh_header_hint_normal);
            // Scrolling back to 0 hides the header again.
            scrollHeader(0, true);
        }
    }

    /** 加载更多完成 */
    public void onPullUpRefreshComplete() {
        // Clears the loading flag, so drags and startLoading are allowed again; hasMoreData is
        // passed on unchanged.
        mPullLoading = false;
        onLoadStateChanged(false, mHasMoreData);
    }

    /** 设置是否还有更多数据，没有时不再加载 */
    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        // Passes the current loading flag, so a load in progress keeps its footer state unless
        // there is no more data.
        onLoadStateChanged(mPullLoading, hasMoreData);
    }

    /** 开始加载更多（已在加载、正在刷新或没有更多数据时不加载） */
    protected void startLoading() {
        // One load at a time, none during a refresh and none once the data has run out.
        if (mPullLoading || mPullRefreshing || !mHasMoreData) {
            return;
        }
        mPullLoading = true;
        // hasMoreData is known to be true here, because the guard returned otherwise.
        onLoadStateChanged(true, true);
        if (mRefreshListener != null) {
            mRefreshListener.onPullUpToRefresh(this);
        }
    }

    private void startPullRefreshing(boolean smoothScroll) {
        if (mPullRefreshing) {
            return;
        }
        // Set before the listener runs, so a completion called from inside the listener finds it
        // set and closes the header.
        mPullRefreshing = true;
        mHeaderProgress.setVisibility(VISIBLE);
        mHeaderHint.setText(R.string.pull_to_refresh_header_hint_loading);
        // The header stays fully open until onPullDownRefreshComplete scrolls it back.
        scrollHeader(-mHeaderHeight, smoothScroll);
        if (mRefreshListener != null) {
            mRefreshListener.onPullDownToRefresh(this);
        }
    }

    private void scrollHeader(int y, boolean smooth) {
        if (smooth) {
            // Animates the scrollY property from its current value to y over SCROLL_DURATION ms.
            ObjectAnimator.ofInt(this, "scrollY", y).setDuration(SCROLL_DURATION).start();
        } else {
            scrollTo(0, y);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // True once a drag starts, which takes the rest of the gesture away from the child.
        return handleDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleDrag(ev);
        // Always true, so this view keeps getting the gesture when no child took the down event.
        return true;
    }

    /** 在顶部下拉时移出刷新头；允许上拉时在底部上拉加载更多 */
    private boolean handleDrag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                if (!mDragging) {
                    // A drag starts only past the touch slop and while nothing is loading, and
                    // only in a direction the content allows: down needs the child at its top, up
                    // needs load enabled, more data and the child at its bottom.
                    if (Math.abs(dy) > mTouchSlop && !mPullRefreshing && !mPullLoading
                            && (dy > 0 ? isReadyForPullDown()
                                    : mPullLoadEnabled && mHasMoreData && isReadyForPullUp())) {
                        mDragging = true;
                        mPullingDown = dy > 0;
                        // Resetting here keeps the slop distance out of the scroll, so the content
                        // moves only from this point on.
                        mLastY = ev.getY();
                    }
                    break;
                }
                mLastY = ev.getY();
                // Example: scrollY -40 and the finger 30px further down give y = -40 - 15 = -55.
                int y = (int) (getScrollY() - dy / FRICTION);
                // A pull down is kept at or above the top (y at most 0), and a pull up never
                // reveals the header.
                y = mPullingDown ? Math.min(0, y) : Math.max(0, y);
                scrollTo(0, y);
                if (mPullingDown) {
                    // At density 2.0 the hint switches to ready once the header is pulled past
                    // 120px.
                    mHeaderHint.setText(-y > mHeaderHeight ? R.string.pull_to_refresh_header_hint_ready
                            : R.string.pull_to_refresh_header_hint_normal);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Refresh only when released past the full header; otherwise everything slides
                    // back, and a pull up then asks for the next page.
                    if (mPullingDown && -getScrollY() > mHeaderHeight) {
                        startPullRefreshing(true);
                    } else {
                        scrollHeader(0, true);
                        if (!mPullingDown) {
                            startLoading();
                        }
                    }
                    // Consumes the release, so the child does not see it end a gesture it never
                    // got.
                    return true;
                }
                break;
            default:
                break;
        }
        // False until a drag starts, so taps and ordinary scrolls still reach the child.
        return mDragging;
    }
}
