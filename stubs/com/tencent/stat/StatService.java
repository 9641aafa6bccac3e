package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for Tencent statistics (MTA) StatService: records events to the log only.
 */
public class StatService {

    public static void trackCustomEvent(Context context, String event, String... args) {
        // Only logged here, whereas MTA uploads the event.
        Log.d("StatService", "event " + event + " " + Arrays.toString(args));
    }
}
