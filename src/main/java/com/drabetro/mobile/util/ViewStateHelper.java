/*
 * Static helpers used by the screens and by ListStateHelper. They apply the app's view style to a
 * screen's content root, set icon-font strings and colours on TextViews, and map weather codes to
 * icon strings. They also switch the load-state overlay between a spinner and an icon.
 */
package com.drabetro.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;

/**
 * How the screens' common views look: the night style, the icon words, the enabled buttons and
 * the load-state view.
 */
public class ViewStateHelper {

	/**
	 * Styles a screen once its content is set: the night style when night mode is on.
	 */
	public static void init(Activity activity) {
		// android.R.id.content is the frame that holds the layout set by setContentView, so this
		// must run after setContentView.
		AppUtils.applyViewStyle(activity, activity.findViewById(android.R.id.content));
	}

	/**
	 * Shows an icon word (a txicon_* string) on the view.
	 */
	public static void setIconText(Context context, TextView view, int resId) {
		view.setText(resId);
	}

	public static void setIconTextColor(Context context, TextView view, int resId, int colorRes) {
		view.setText(resId);
		// colorRes must be a colour resource id. A raw ARGB value makes the resource lookup fail.
		view.setTextColor(context.getResources().getColor(colorRes));
	}

	/**
	 * The icon word of a weather code: 0 sunny, 1 cloudy, 2 overcast, 3-12, 19 and 21-25 rain,
	 * 13-17 and 26-28 snow. Any other value shows cloudy.
	 */
	public static int getWeatherIcon(int code) {
		// The checks run in order, and anything unmatched falls through to cloudy. That covers 1,
		// 18, 20, negative codes and codes above 28. Example: 19 gives rain, 18 gives cloudy.
		if (code == 0) {
			return R.string.txicon_weather_qing;
		} else if (code == 2) {
			return R.string.txicon_weather_yin;
		} else if ((code >= 3 && code <= 12) || code == 19 || (code >= 21 && code <= 25)) {
			return R.string.txicon_weather_yu;
		} else if ((code >= 13 && code <= 17) || (code >= 26 && code <= 28)) {
			return R.string.txicon_weather_xue;
		}
		return R.string.txicon_weather_duoyun;
	}

	/**
	 * Gives an enabled button its active background.
	 */
	public static void setEnabledBackground(Activity activity, int viewId) {
		activity.findViewById(viewId).setBackgroundResource(R.drawable.setting_use_check_account_press);
	}

	/**
	 * Shows the load-state view with an icon and a text. iconRes icon_load_loading shows the
	 * spinner in place of the icon, and a tap does nothing while it loads; icon_load_net_down
	 * (network failure) and icon_load_data_none (nothing to show) show the icon, and a tap goes to
	 * the layout's click listener (a retry).
	 */
	public static void showLoadState(RelativeLayout layout, TextView text, ImageView image,
			ProgressBar progress, int iconRes, int textRes) {
		// Loading is recognised only by this drawable id. Any other iconRes counts as a final
		// state: the icon is shown and taps are enabled.
		boolean loading = iconRes == R.drawable.icon_load_loading;
		layout.setVisibility(View.VISIBLE);
		text.setText(textRes);
		image.setImageResource(iconRes);
		image.setVisibility(loading ? View.GONE : View.VISIBLE);
		progress.setVisibility(loading ? View.VISIBLE : View.GONE);
		// setOnClickListener turns clickable back on. A listener set after showLoading would
		// therefore re-enable taps during a load.
		layout.setClickable(!loading);
	}
}
