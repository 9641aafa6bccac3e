/*
 * Pauses an ImageLoader while a RecyclerView is dragged or flung, as the two flags allow, and
 * resumes it when scrolling stops.
 */
package com.zt.player;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pauses the ImageLoader while a RecyclerView is dragged (pauseOnScroll) or flung (pauseOnFling)
 * and resumes it when the list stops, as PauseOnScrollListener does for an AbsListView.
 */
public class PauseOnRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private ImageLoader imageLoader;
    private boolean pauseOnScroll;
    private boolean pauseOnFling;

    public PauseOnRecyclerViewScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        this.imageLoader = imageLoader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                // Resumes on idle whatever the flags are, so any pause ends when the list stops.
                imageLoader.resume();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                // With pauseOnScroll false, a drag leaves the loader as it was, which may still be
                // paused from a fling.
                if (pauseOnScroll)
                    imageLoader.pause();
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                // Settling is the fling state; it pauses only with pauseOnFling.
                if (pauseOnFling)
                    imageLoader.pause();
                break;
        }
    }
}
