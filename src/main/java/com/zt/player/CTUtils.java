/*
 * Static screen helpers for the player: screen width, status bar height and whether an activity is
 * finishing.
 */
package com.zt.player;

import android.app.Activity;
import android.content.Context;

public class CTUtils {

    public static int getScreenWidth(Context context) {
        // Pixels across the display as the current metrics report it.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A lookup result of 0 means the system has no such dimen, and the height is then 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * False for a context that is not an activity.
     */
    public static boolean isActivityFinishing(Context context) {
        return context instanceof Activity && ((Activity) context).isFinishing();
    }
}
