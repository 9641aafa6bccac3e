package com.drabetro.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroLinkErWeiMa;
import com.drabetro.mobile.activity.DrabeTroLivesDetail;
import com.drabetro.mobile.activity.DrabeTroSurveyDetail;
import com.drabetro.mobile.activity.DrabeTroVideosDetail;
import com.drabetro.mobile.activity.DrabeTroVoteDetail;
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
	 * Opens the content the intent names ("contentid") on the screen of its type, the server's
	 * modelid: 4 a video, 5 a live, 6 a vote, 7 a survey; articles (1), links and the other types
	 * open as a page.
	 */
	public static void startContent(Context context, Intent intent, int modelid) {
		switch (modelid) {
			case 4:
				intent.setClass(context, DrabeTroVideosDetail.class);
				break;
			case 5:
				intent.setClass(context, DrabeTroLivesDetail.class);
				break;
			case 6:
				intent.setClass(context, DrabeTroVoteDetail.class);
				break;
			case 7:
				intent.setClass(context, DrabeTroSurveyDetail.class);
				break;
			default:
				intent.setClass(context, DrabeTroLinkErWeiMa.class);
				break;
		}
		context.startActivity(intent);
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
