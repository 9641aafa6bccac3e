package com.zt.player;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * RecyclerView counterpart: releases the shared player when currPos falls outside the range from
 * findFirstVisibleItemPosition() to findLastVisibleItemPosition(), unless it is full screen.
 */
public class RecyclerViewVideoOnScrollListener extends PauseOnRecyclerViewScrollListener {

    private RecyclerView recyclerView;

    public RecyclerViewVideoOnScrollListener(RecyclerView recyclerView, ImageLoader imageLoader, boolean pauseOnScroll,
                                             boolean pauseOnFling) {
        super(imageLoader, pauseOnScroll, pauseOnFling);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (this.recyclerView == null) {
            return;
        }
        // Scrolls of any list other than the one last played in are ignored.
        if (this.recyclerView != IjkVideoPlayerManager.getInstance().recyclerView) {
            return;
        }
        // Requires a LinearLayoutManager; any other manager throws ClassCastException.
        LinearLayoutManager layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        // Both bounds are inclusive; as in the ListView listener, a full-screen player is kept.
        if ((IjkVideoPlayerManager.getInstance().currPos < first || IjkVideoPlayerManager.getInstance
                ().currPos > last) && !IjkVideoPlayerManager.getInstance().isFullScreen()) {
            IjkVideoPlayerManager.getInstance().release();
        }
    }
}
