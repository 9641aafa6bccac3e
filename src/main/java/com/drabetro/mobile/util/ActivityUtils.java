package com.drabetro.mobile.util;

import android.app.Activity;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.Category;

import java.util.ArrayList;

public class ActivityUtils {

	/**
	 * The screen transition after startActivity or finish: 0 opens a screen (it slides in from
	 * the right), 1 goes back (the screen slides out to the right).
	 */
	public static void applyTransition(Activity activity, int code) {
		if (code == 0) {
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else {
			activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	/**
	 * Adds the app's built-in sections to categories and returns it. Their icons come from the
	 * find screen's default image (iconRes 0).
	 */
	public static ArrayList<Category> loadCategories(ArrayList<Category> categories) {
		categories.add(new Category("直播", "app:live", 0));
		categories.add(new Category("视频", "app:video", 0));
		categories.add(new Category("图片", "app:picture", 0));
		categories.add(new Category("专题", "app:special", 0));
		categories.add(new Category("投票", "app:vote", 0));
		categories.add(new Category("调查", "app:survey", 0));
		categories.add(new Category("活动", "app:activity", 0));
		return categories;
	}
}
