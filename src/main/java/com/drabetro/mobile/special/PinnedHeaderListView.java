/*
 * Keeps a header view that is not one of the list's children. It is measured with the list, laid
 * out by hand at the top edge, and drawn after the rows so it covers them. Its text and position
 * come from the PinnedSectionAdapter on every layout and on every scroll the adapter reports.
 */
package com.drabetro.mobile.special;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 顶部固定显示当前分组头的列表；下一组到顶时把分组头推上去。分组由PinnedSectionAdapter提供。
 */
public class PinnedHeaderListView extends ListView {
    private View mHeaderView;
    private boolean mHeaderVisible;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 设置固定在顶部的分组头 */
    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is not a child, so it must be measured here; otherwise its measured size
            // would stay 0 when configureHeaderView reads it.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        configureHeaderView(getFirstVisiblePosition());
    }

    /** 按第一个可见条目设置分组头的文字和位置 */
    public void configureHeaderView(int position) {
        if (mHeaderView == null || !(getAdapter() instanceof PinnedSectionAdapter)) {
            return;
        }
        PinnedSectionAdapter adapter = (PinnedSectionAdapter) getAdapter();
        View first = getChildAt(0);
        // With no rows on screen, or a position past the adapter's count, nothing is laid out and
        // dispatchDraw skips the header.
        mHeaderVisible = first != null && position < adapter.getCount();
        if (!mHeaderVisible) {
            return;
        }
        adapter.configurePinnedHeader(mHeaderView, position);
        int height = mHeaderView.getMeasuredHeight();
        int top = 0;
        // 下一条开始新的分组时，分组头随当前组的最后一条上移
        if (adapter.isSectionStart(position + 1) && first.getBottom() < height) {
            // Trace: a header 40 px high and a first row ending at 25 px give a top of -15. The
            // header then spans -15 to 25 and looks pushed up by the next section.
            top = first.getBottom() - height;
        }
        mHeaderView.layout(0, top, mHeaderView.getMeasuredWidth(), top + height);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderVisible) {
            // Drawn after super.dispatchDraw so the header lies over the rows.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
