/*
 * Saves the activity's requested orientation on entering full screen, forces landscape, and
 * restores the saved value on leaving.
 */
package com.zt.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Turns the activity to landscape while its player is full screen, unless turned off.
 */
public class OrientationHelper {

    private boolean enable = true;
    /**
     * Written only on entering full screen; leaving restores whatever was saved last.
     */
    private int normalOrientation;

    public void setOrientationEnable(boolean enable) {
        this.enable = enable;
    }

    void onFullScreenChanged(Activity activity, boolean fullScreen) {
        // When turned off, the save is skipped as well, so toggling between enter and leave can
        // restore an older value.
        if (!enable)
            return;
        if (fullScreen) {
            normalOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(normalOrientation);
        }
    }
}
