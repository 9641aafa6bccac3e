/*
 * Keeps one static list of open screens, each added at most once. exitApp finishes every screen
 * that is not already finishing, walking a copy so that remove calls made meanwhile cannot disturb
 * the loop, and then empties the list.
 */
package com.drabetro.mobile.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that are open: each one adds itself in onCreate and removes itself in onDestroy, so
 * that exitApp can close them all.
 */
public class ActivityStack {

	private static final List<Activity> activities = new ArrayList<Activity>();

	public static void add(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public static void remove(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes every screen still open.
	 */
	public void exitApp() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
