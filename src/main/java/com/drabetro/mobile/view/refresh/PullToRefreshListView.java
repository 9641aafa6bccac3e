/*
 * ListView inside the pull-to-refresh container that can also load the next page by itself when
 * scrolled to the end. Turning scroll loading on adds a FooterLoadingLayout, and
 * onLoadStateChanged keeps that footer in step with the base class's loading and more-data flags.
 */
package com.drabetro.mobile.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 可下拉刷新的ListView；开启滑动加载后，列表滑到底部时由底部布局加载下一页。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
    private FooterLoadingLayout mFooterLayout;
    private boolean mScrollLoadEnabled;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView listView = new ListView(context);
        // This view listens to the list's scroll, which drives the automatic loading below.
        listView.setOnScrollListener(this);
        return listView;
    }

    /** 是否滑到底部时自动加载 */
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        // Returns early on the same value, so the footer is never added twice.
        if (mScrollLoadEnabled == scrollLoadEnabled) {
            return;
        }
        mScrollLoadEnabled = scrollLoadEnabled;
        if (scrollLoadEnabled) {
            if (mFooterLayout == null) {
                // Created once and reused each time scroll loading is turned back on.
                mFooterLayout = new FooterLoadingLayout(getContext());
            }
            // false makes the footer row not selectable.
            getRefreshableView().addFooterView(mFooterLayout, null, false);
        } else if (mFooterLayout != null) {
            getRefreshableView().removeFooterView(mFooterLayout);
        }
    }

    public FooterLoadingLayout getFooterLoadingLayout() {
        return mFooterLayout;
    }

    @Override
    protected void onLoadStateChanged(boolean loading, boolean hasMoreData) {
        if (mFooterLayout != null) {
            // No more data wins: loading true with hasMoreData false shows the no-more text.
            // Before the first footer exists, this does nothing.
            mFooterLayout.setState(!hasMoreData ? FooterLoadingLayout.STATE_NO_MORE_DATA
                    : loading ? FooterLoadingLayout.STATE_LOADING : FooterLoadingLayout.STATE_NORMAL);
        }
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView listView = getRefreshableView();
        View first = listView.getChildAt(0);
        // An empty list counts as being at its top; otherwise row 0 must be first and its top not
        // above the top padding.
        return first == null || listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView listView = getRefreshableView();
        // The count includes header and footer rows, so with a footer this holds once the footer
        // is in view.
        return listView.getChildCount() > 0 && listView.getLastVisiblePosition() == listView.getCount() - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        ListView listView = getRefreshableView();
        // 只有数据行（不含头部、底部）时才加载更多
        boolean hasRows = listView.getCount() > listView.getHeaderViewsCount() + listView.getFooterViewsCount();
        // E.g. a list holding only the footer has count 1 against 0 + 1, so it never loads;
        // loading runs when scrolling stops or a fling starts at the end.
        if (mScrollLoadEnabled && hasRows && isReadyForPullUp()
                && (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)) {
            // startLoading ignores the call while a load or refresh runs or when there is no more
            // data.
            startLoading();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
