/*
 * Shows one of two fixed texts, chosen by the launching intent, with a back control that closes
 * the screen.
 */
package com.drabetro.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.util.ActivityUtils;
import com.drabetro.mobile.util.ViewStateHelper;

/**
 * A title and a text by the extra "aboutType": 1 the disclaimer, any other value about the app.
 */
public class DrabeTroAboutUs extends DrabeTroAbscractActivity implements View.OnClickListener {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_about_us;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewStateHelper.init(this);
		TextView cancelView = (TextView) findViewById(R.id.cancel_btn);
		ViewStateHelper.setIconText(this, cancelView, R.string.txicon_goback_btn);
		cancelView.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.title_tv);
		TextView contentView = (TextView) findViewById(R.id.about_content_tv);
		// A missing extra reads as 0 and so shows the about text; only the value 1 picks the
		// disclaimer.
		if (getIntent().getIntExtra("aboutType", 0) == 1) {
			titleView.setText(R.string.disclaimer);
			contentView.setText(R.string.disclaimer_content);
		} else {
			titleView.setText(R.string.aboutUs);
			contentView.setText(R.string.aboutUs_content);
		}
	}

	@Override
	public void onClick(View v) {
		// Any click closes the screen, because the back control is the only view given this
		// listener; the transition is applied after finish.
		finish();
		ActivityUtils.applyTransition(this, 1);
	}
}
