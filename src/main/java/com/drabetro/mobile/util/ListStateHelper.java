/*
 * Looks up the load-state views once in the activity and switches them through
 * ViewStateHelper.showLoadState for three states: loading, network failure and no data. hide takes
 * the overlay off the screen. The constructor must run after setContentView; otherwise
 * findViewById returns null and setOnClickListener throws.
 */
package com.drabetro.mobile.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;

/**
 * The loading / empty / failure view over a screen's list: the layout re_content_with_imageView
 * with add_load_image, add_load_progress and add_load_text in it. A tap on it, when it shows no
 * spinner, goes to the listener (a retry).
 */
public class ListStateHelper {

	private RelativeLayout layout;
	private ImageView image;
	private ProgressBar progress;
	private TextView text;

	public ListStateHelper(Activity activity, View.OnClickListener listener) {
		layout = (RelativeLayout) activity.findViewById(R.id.re_content_with_imageView);
		image = (ImageView) activity.findViewById(R.id.add_load_image);
		progress = (ProgressBar) activity.findViewById(R.id.add_load_progress);
		text = (TextView) activity.findViewById(R.id.add_load_text);
		// The listener stays attached the whole time. showLoadState turns clickability off while
		// loading, so the listener only fires in the two failure states.
		layout.setOnClickListener(listener);
	}

	public void showLoading() {
		ViewStateHelper.showLoadState(layout, text, image, progress, R.drawable.icon_load_loading, R.string.loading);
	}

	/**
	 * netError true: the network failed; false: there is nothing to show.
	 */
	public void showFailure(boolean netError) {
		if (netError) {
			ViewStateHelper.showLoadState(layout, text, image, progress, R.drawable.icon_load_net_down, R.string.net_error);
		} else {
			ViewStateHelper.showLoadState(layout, text, image, progress, R.drawable.icon_load_data_none, R.string.collectisnull);
		}
	}

	public void showEmptyView(boolean netError) {
		showFailure(netError);
	}

	public void hide() {
		// GONE rather than INVISIBLE, so the overlay takes no space and no taps.
		layout.setVisibility(View.GONE);
	}
}
