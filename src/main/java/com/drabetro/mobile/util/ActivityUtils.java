/*
 * Routes a tapped tile or a content link to the screen that shows it. openApp picks the target
 * Activity from a type string and startContent picks it from a model id; each fills the Intent and
 * starts it. applyTransition sets the slide animation that follows. loadCategories supplies the
 * fixed built-in section tiles, and each of their types has its own branch in openApp.
 */
package com.drabetro.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroBaoLiaoNew;
import com.drabetro.mobile.activity.DrabeTroFavNews;
import com.drabetro.mobile.activity.DrabeTroLinkErWeiMa;
import com.drabetro.mobile.activity.DrabeTroLives;
import com.drabetro.mobile.activity.DrabeTroLivesDetail;
import com.drabetro.mobile.activity.DrabeTroMessage;
import com.drabetro.mobile.activity.DrabeTroSearchNews;
import com.drabetro.mobile.activity.DrabeTroSurveyDetail;
import com.drabetro.mobile.activity.DrabeTroVideosDetail;
import com.drabetro.mobile.activity.DrabeTroVoteDetail;
import com.drabetro.mobile.activity.DrabeTroWeibo;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeAction;
import com.drabetro.mobile.activity.newhome.DrabeTroHomePic;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSpecial;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSurvey;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVideo;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVote;
import com.drabetro.mobile.activity.newhome.DrabeTroWeatherActivity;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.AppItem;
import com.drabetro.mobile.model.Category;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;

public class ActivityUtils {

	/**
	 * The screen transition after startActivity or finish: 0 opens a screen (it slides in from
	 * the right), 1 goes back (the screen slides out to the right).
	 */
	public static void applyTransition(Activity activity, int code) {
		// Any code but 0 plays the back slide, so 1 and 2 look the same. The override applies only
		// to the transition started just before it, so the call must come straight after
		// startActivity or finish.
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
		// The intent is changed in place: only its target class is set here, and the caller's
		// extras go along as given. Trace: modelid 6 opens the vote detail screen, while 3 falls
		// to the default page.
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
		// Each type string here equals one tested in openApp, so a new section needs a branch
		// there as well.
		categories.add(new Category("直播", "app:live", 0));
		categories.add(new Category("视频", "app:video", 0));
		categories.add(new Category("图片", "app:picture", 0));
		categories.add(new Category("专题", "app:special", 0));
		categories.add(new Category("投票", "app:vote", 0));
		categories.add(new Category("调查", "app:survey", 0));
		categories.add(new Category("活动", "app:activity", 0));
		// Returns the same list it was given, with seven entries added at its end.
		return categories;
	}

	/**
	 * Opens the screen of an app tile (the right menu's and the find screen's): by its type, or
	 * the link a type holding "http://" names.
	 */
	public static void openApp(Activity context, AppItem app) {
		Intent intent = new Intent();
		// Every target gets isTab=false and the tile name as its title.
		intent.putExtra("isTab", false);
		intent.putExtra("titleName", app.getName());
		// Types are compared as whole strings, case included, in this order. The link test comes
		// after every app: type, and getType must not be null because that test calls contains on
		// it.
		if ("app:baoliao".equals(app.getType())) {
			intent.setClass(context, DrabeTroBaoLiaoNew.class);
		} else if ("app:weather".equals(app.getType())) {
			intent.setClass(context, DrabeTroWeatherActivity.class);
		} else if ("app:favorite".equals(app.getType())) {
			intent.setClass(context, DrabeTroFavNews.class);
		} else if ("app:search".equals(app.getType())) {
			intent.setClass(context, DrabeTroSearchNews.class);
		} else if ("app:message".equals(app.getType())) {
			intent.setClass(context, DrabeTroMessage.class);
		} else if ("app:picture".equals(app.getType())) {
			// The list screens get the type as an extra.
			intent.setClass(context, DrabeTroHomePic.class);
			intent.putExtra("type", "app:picture");
		} else if ("app:special".equals(app.getType())) {
			intent.setClass(context, DrabeTroHomeSpecial.class);
			intent.putExtra("type", "app:special");
		} else if ("app:live".equals(app.getType())) {
			intent.setClass(context, DrabeTroLives.class);
		} else if ("app:video".equals(app.getType())) {
			intent.setClass(context, DrabeTroHomeVideo.class);
			intent.putExtra("type", "app:video");
		} else if ("app:qrcode".equals(app.getType())) {
			// The scanner opens only when a camera is available; otherwise a toast is shown and
			// nothing starts.
			if (AppUtils.isCameraAvailable(context)) {
				intent.setClass(context, CaptureActivity.class);
			} else {
				AppUtils.showToast(context, context.getString(R.string.msg_check_camera));
				// Returning here skips both startActivity and the transition, so nothing opens
				// behind the toast.
				return;
			}
		} else if ("app:vote".equals(app.getType())) {
			intent.setClass(context, DrabeTroHomeVote.class);
			intent.putExtra("type", "app:vote");
		} else if ("app:activity".equals(app.getType())) {
			intent.setClass(context, DrabeTroHomeAction.class);
			intent.putExtra("type", "app:activity");
		} else if ("app:survey".equals(app.getType())) {
			intent.setClass(context, DrabeTroHomeSurvey.class);
			intent.putExtra("type", "app:survey");
		} else if ("app:weibo".equals(app.getType())) {
			AppConfig config = AppUtils.getAppConfig(context);
			// Weibo opens only when the config enables it and supplies a non-blank key.
			if (config.getWeiboState() == 1 && !AppUtils.isEmpty(config.getWeiboKey())) {
				// isEmpty trims, so a key of only spaces also counts as missing and shows the
				// alert.
				intent.setClass(context, DrabeTroWeibo.class);
			} else {
				AppUtils.showAlert(context, context.getString(R.string.WenXinTip), context.getString(R.string.WeiboNotCanUse));
				return;
			}
		} else if (app.getType().contains("http://")) {
			intent.putExtra("content", app.getType());
			intent.setClass(context, DrabeTroLinkErWeiMa.class);
		} else {
			AppUtils.showAlert(context, context.getString(R.string.WenXinTip), context.getString(R.string.NotCanUse));
			return;
		}
		context.startActivity(intent);
		// This is always the opening slide, since every branch that reaches this point starts a
		// new screen.
		applyTransition(context, 0);
	}
}
