/*
 * Centred row with a small spinner and a grey hint, used as a list footer that shows one of three
 * loading states. PullToRefreshListView creates it and switches it through setState. The
 * constructor ends in the normal state, so the hint always has text.
 */
package com.drabetro.mobile.view.refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.mobile.R;

/**
 * 列表底部的加载布局：滑动到底部时显示“正在加载”，没有更多数据时显示“没有更多了”。
 */
public class FooterLoadingLayout extends LinearLayout {
    /**
     * Package-private values for setState; any other value falls to the normal hint.
     */
    static final int STATE_NORMAL = 0;
    static final int STATE_LOADING = 1;
    static final int STATE_NO_MORE_DATA = 2;

    private ProgressBar mProgressBar;
    private TextView mHintView;

    public FooterLoadingLayout(Context context) {
        this(context, null);
    }

    public FooterLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // 10dp in pixels, e.g. 20 at density 2.0; the same value sets the gap between spinner and
        // hint.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(mProgressBar);
        mHintView = new TextView(context);
        mHintView.setTextColor(Color.GRAY);
        mHintView.setPadding(padding, 0, 0, 0);
        addView(mHintView);
        setState(STATE_NORMAL);
    }

    /** 切换加载状态 */
    void setState(int state) {
        // The spinner shows only while loading; the hint text changes in every state.
        mProgressBar.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        switch (state) {
            case STATE_LOADING:
                mHintView.setText(R.string.pull_to_refresh_footer_hint_loading);
                break;
            case STATE_NO_MORE_DATA:
                mHintView.setText(R.string.pull_to_refresh_footer_no_more_data);
                break;
            default:
                mHintView.setText(R.string.pull_to_refresh_footer_hint_normal);
                break;
        }
    }

    /** 提示文字 */
    public TextView getmHintView() {
        // Exposes the hint so callers can change its text or style directly.
        return mHintView;
    }
}
