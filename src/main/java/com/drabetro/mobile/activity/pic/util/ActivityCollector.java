/*
 * One shared instance holds the activities added to it, each at most once, and the last
 * TencentLocation set. The location stays null until setLocation is called.
 */
package com.drabetro.mobile.activity.pic.util;

import android.app.Activity;

import com.tencent.map.geolocation.TencentLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the screens handed to it and the last location it was handed.
 */
public class ActivityCollector {

	private static final ActivityCollector instance = new ActivityCollector();

	private final List<Activity> activities = new ArrayList<Activity>();
	private TencentLocation location;

	public static ActivityCollector getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		// ArrayList.contains uses equals, which for an Activity compares identity, so adding the
		// same activity twice keeps a single entry.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * The last location handed over, or null while none has come.
	 */
	public TencentLocation getLocation() {
		return location;
	}

	public void setLocation(TencentLocation location) {
		this.location = location;
	}
}
