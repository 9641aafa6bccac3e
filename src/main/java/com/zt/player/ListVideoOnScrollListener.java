/*
 * Keeps ImageLoader's pause-on-scroll behavior for a ListView and releases the shared player once
 * its row scrolls out of view. The release applies only when this list is the one
 * IjkVideoPlayerManager last played in, and not while the player is full screen.
 */
package com.zt.player;

import android.widget.AbsListView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class ListVideoOnScrollListener extends PauseOnScrollListener {

    private ListView mListView;

    public ListVideoOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll,
                                     boolean pauseOnFling, ListView mListView) {
        super(imageLoader, pauseOnScroll, pauseOnFling);
        this.mListView = mListView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (mListView == null)
            return;
        // Other lists that use this listener must not release a player belonging to a different
        // list.
        if (IjkVideoPlayerManager.getInstance().listView != mListView)
            return;
        // firstVisibleItem counts header rows, so visible adapter positions run from
        // firstVisibleItem - headers up to, but not including, that value plus visibleItemCount.
        // For example, 4 first, 1 header and 5 visible keep positions 3 to 7, while currPos 2 or 8
        // releases the player.
        if ((IjkVideoPlayerManager.getInstance().currPos >= firstVisibleItem - mListView
                .getHeaderViewsCount() +
                visibleItemCount || IjkVideoPlayerManager.getInstance().currPos < firstVisibleItem - mListView.getHeaderViewsCount()) && !IjkVideoPlayerManager.getInstance().isFullScreen()) {
            IjkVideoPlayerManager.getInstance().release();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
    }
}
