package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng analytics' MobclickAgent: records page sessions to the log only.
 */
public class MobclickAgent {

    /**
     * Both methods only log, whereas Umeng records and reports sessions.
     */
    public static void onResume(Context context) {
        Log.d("MobclickAgent", "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d("MobclickAgent", "onPause " + context.getClass().getSimpleName());
    }
}
