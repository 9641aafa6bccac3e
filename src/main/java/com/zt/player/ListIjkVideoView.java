/*
 * List-row player that can keep its thumbnail shown in every state.
 */
package com.zt.player;

import android.content.Context;

/**
 * The player IjkVideoPlayerManager moves between list rows.
 */
public class ListIjkVideoView extends StandardIjkVideoView {

    /**
     * Starts false, so the base thumbnail rules apply until it is set.
     */
    private boolean keepThumbShow;

    public ListIjkVideoView(Context context) {
        super(context);
    }

    /**
     * When true (a live), the thumbnail stays shown while playing.
     */
    public void setKeepThumbShow(boolean keepThumbShow) {
        this.keepThumbShow = keepThumbShow;
    }

    @Override
    protected void changeUIWithState(int state) {
        super.changeUIWithState(state);
        // Runs after the base, which hides the thumbnail while playing or paused, so it wins over
        // that.
        if (keepThumbShow)
            thumbView.setVisibility(VISIBLE);
    }
}
