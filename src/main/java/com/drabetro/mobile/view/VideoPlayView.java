/*
 * Detail-screen player that adds back-key handling to StandardIjkVideoView; it is only built from
 * a layout with attributes.
 */
package com.drabetro.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.zt.player.StandardIjkVideoView;

/**
 * The detail screens' player.
 */
public class VideoPlayView extends StandardIjkVideoView {

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Leaves full screen, or else releases the player and closes its activity.
     */
    public void onBackPressed() {
        if (isFullScreen) {
            // The click goes through onClick, so in a tiny window with its listener set, that
            // listener gets it.
            fullScreenBtn.performClick();
        } else {
            // getContext() must be an Activity for the cast below.
            onDestroy();
            ((Activity) getContext()).finish();
        }
    }
}
