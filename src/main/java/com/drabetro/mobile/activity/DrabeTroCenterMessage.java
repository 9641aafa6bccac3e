/*
 * Reads the saved UserInfo once in onCreate to fill in the name, the email and, if one is set, the
 * avatar. Every click closes the screen, and the logout button first saves an empty UserInfo.
 */
package com.drabetro.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.util.ActivityUtils;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ViewStateHelper;

/**
 * The logged-in user's centre, opened from the right menu: the name, email and avatar, and
 * logging out.
 */
public class DrabeTroCenterMessage extends DrabeTroAbscractActivity implements View.OnClickListener {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_center_message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewStateHelper.init(this);
		TextView cancelView = (TextView) findViewById(R.id.cancel_btn);
		ViewStateHelper.setIconText(this, cancelView, R.string.txicon_goback_btn);
		cancelView.setOnClickListener(this);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.userCenter);
		findViewById(R.id.logout_btn).setOnClickListener(this);
		// Read only once here, so a login or logout made elsewhere shows only after the screen is
		// reopened.
		UserInfo user = AppUtils.getUserInfo(this);
		((TextView) findViewById(R.id.user_name_tv)).setText(user.getUserName());
		((TextView) findViewById(R.id.user_email_tv)).setText(user.getEmail());
		// Without an avatar, no image request is made and the view keeps its layout image.
		if (!AppUtils.isEmpty(user.getAvatar())) {
			AppUtils.displayImage(AppUtils.getImageLoader(), AppUtils.getImageUrl(user.getAvatar()),
					(ImageView) findViewById(R.id.user_header_image),
					AppUtils.getDisplayOptions(R.drawable.default_user_image));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.logout_btn) {
			// 注销：保存的用户换成id为0的空用户
			AppUtils.saveUser(this, new UserInfo());
			AppUtils.showToast(this, getString(R.string.LogoutSuccess));
		}
		// Reached from both the logout button and the back control, so either one closes the
		// screen.
		finish();
		ActivityUtils.applyTransition(this, 1);
	}
}
