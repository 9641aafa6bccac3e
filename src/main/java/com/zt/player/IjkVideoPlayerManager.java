/*
 * Shares one ListIjkVideoView among the rows of a ListView or RecyclerView through a lazily
 * created singleton. videoPlayer looks up the on-screen row view for a position, moves the player
 * into that row's container, sets the path and thumbnail, and starts playback. It also records the
 * list, container id and currPos, which the scroll listeners compare to decide when to release the
 * player. release stops the player and detaches it but keeps the instance for reuse, while destroy
 * also drops the instance.
 */
package com.zt.player;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class IjkVideoPlayerManager {

    private static IjkVideoPlayerManager instance;
    private ListIjkVideoView currentVideoPlayer;
    public ListView listView;
    public RecyclerView recyclerView;
    private int containerId;
    /**
     * -1 until videoPlayer has placed the player in a row.
     */
    public int currPos = -1;

    public static IjkVideoPlayerManager getInstance() {
        if (instance == null)
            instance = new IjkVideoPlayerManager();
        return instance;
    }

    public void listVideoPlayer(ListView listView, final int containerId, final int currPos, final String videoPath, final String videoName, final String imageUrl, final ImageLoader imageLoader, final boolean isPlayLive) {
        // Passes null for the RecyclerView, so getChildViewAt takes the ListView branch.
        videoPlayer(listView, null, containerId, currPos, videoPath, videoName, imageUrl, imageLoader, isPlayLive);
    }

    public void recyclerViewVideoPlayer(RecyclerView recyclerView, final int containerId, final int currPos, final String videoPath, final String videoName, final String imageUrl, final ImageLoader imageLoader, final boolean isPlayLive) {
        videoPlayer(null, recyclerView, containerId, currPos, videoPath, videoName, imageUrl, imageLoader, isPlayLive);
    }

    /**
     * Returns null unless exactly one of the two lists is given.
     */
    private View getChildViewAt(ListView listView, RecyclerView recyclerView, int position) {
        if (listView == null && recyclerView != null) {
            return recyclerView.getLayoutManager().findViewByPosition(position);
        } else if (listView != null && recyclerView == null) {
            // getChildAt indexes visible children, so the adapter position is shifted by the
            // header count and the first visible position. For example, position 5 with 1 header
            // and first visible position 3 gives child index 3.
            return listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
        }
        return null;
    }

    private Context getContext(ListView listView, RecyclerView recyclerView) {
        // Callers must pass at least one non-null list; videoPlayer checks this first.
        if (listView == null) {
            return recyclerView.getContext();
        }
        return listView.getContext();
    }


    public void videoPlayer(final ListView listView, final RecyclerView recyclerView, final int containerId, final int currPos, final String videoPath, final String videoName, final String imageUrl, final ImageLoader imageLoader, final boolean isPlayLive) {
        if (listView == null && recyclerView == null)
            return;
        if (currentVideoPlayer == null) {
            // The player is created once, with the first list's context, and is reused for later
            // rows and lists.
            currentVideoPlayer = new ListIjkVideoView(getContext(listView, recyclerView));
        }
        currentVideoPlayer.setKeepThumbShow(isPlayLive);
        View v = getChildViewAt(listView, recyclerView, currPos);
        ViewGroup container = null;
        if (v != null) {
            container = ((ViewGroup) v.findViewById(containerId));
        }
        // If the row is off screen or has no such container, nothing plays and currPos stays
        // unchanged, yet the list references below are still updated.
        if (container != null) {
            this.currPos = currPos;
            // The player is detached from its previous row before the container is cleared and the
            // player is added, since a view can have only one parent.
            removePlayerFromParent();
            container.removeAllViews();
            container.addView(currentVideoPlayer);
            currentVideoPlayer.setVideoPath(videoPath);
            // A thumbnail is loaded only for a non-empty URL, and imageLoader is used only in that
            // case.
            if (imageUrl != null && imageUrl.length() > 0)
                imageLoader.displayImage(imageUrl, currentVideoPlayer.thumbView);
            currentVideoPlayer.handleStartBtnClick();
        }
        this.listView = listView;
        this.recyclerView = recyclerView;
        this.containerId = containerId;
    }

    public void onPause() {
        if (currentVideoPlayer != null)
            currentVideoPlayer.pause();
    }

    public void destroy() {
        // release runs first so the player is stopped and detached before the reference is
        // dropped; the next videoPlayer call then creates a new view.
        release();
        currentVideoPlayer = null;
    }

    public void release() {
        if (currentVideoPlayer != null)
            currentVideoPlayer.onDestroy();
        removePlayerFromParent();
    }

    public void removePlayerFromParent() {
        if (currentVideoPlayer != null && currentVideoPlayer.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) currentVideoPlayer.getParent();
            viewGroup.removeView(currentVideoPlayer);
        }
    }

    public ListIjkVideoView getCurrentVideoPlayer() {
        return currentVideoPlayer;
    }

    /**
     * Returns true to consume the back key when it was used to leave full screen.
     */
    public boolean onBackKeyPressed() {
        if (currentVideoPlayer != null && currentVideoPlayer.isFullScreen) {
            currentVideoPlayer.handleFullScreenBtnClick();
            return true;
        }
        return false;
    }

    public boolean isFullScreen() {
        if (currentVideoPlayer != null)
            return currentVideoPlayer.isFullScreen;
        return false;
    }

    public int getCurrPos() {
        return currPos;
    }

    /**
     * Returns 0 when no player exists yet.
     */
    public int getCurrentPosition() {
        if (currentVideoPlayer != null) {
            return currentVideoPlayer.getCurrentPosition();
        }
        return 0;
    }

}
