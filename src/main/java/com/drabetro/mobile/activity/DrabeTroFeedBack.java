/*
 * Collects a feedback message and an optional reply email, then submits them off the main thread.
 * onCreate pre-fills the email from the stored user info, focuses it and forces the soft keyboard
 * open. The send button checks that the content is filled in and that the email is empty or well
 * formed, then a worker thread calls the API. It stores the reply in response and signals the
 * Handler with message 0. The Handler shows the server's message and, on success, hides the
 * keyboard and closes the screen.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.model.ApiResult;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.util.ActivityStack;
import com.drabetro.mobile.util.ActivityUtils;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.util.ViewStateHelper;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.umeng.analytics.MobclickAgent;

public class DrabeTroFeedBack extends DrabeTroAbscractActivity implements View.OnClickListener {
	private EditText contentEdit;
	private EditText emailEdit;
	private TextView titleView;
	/**
	 * Read once in onCreate. Its email fills the form, and its user id is sent with the feedback.
	 */
	private UserInfo userInfo;
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityStack.add(this);
		activity = this;
		ViewStateHelper.init(activity);

		Button sendBtn = (Button) findViewById(R.id.send_btn);
		TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
		ViewStateHelper.setIconText(activity, cancelBtn, R.string.txicon_goback_btn);
		cancelBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		sendBtn.setText(getString(R.string.finish));
		titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText(getString(R.string.advices_feedback));
		contentEdit = (EditText) findViewById(R.id.feedback_content_tv);
		emailEdit = (EditText) findViewById(R.id.feedback_email_tv);
		userInfo = AppUtils.getUserInfo(activity);
		// The stored email is shown only when it is not empty, so the field otherwise keeps
		// whatever the layout sets.
		if (!AppUtils.isEmpty(userInfo.getEmail())) {
			emailEdit.setText(userInfo.getEmail());
		}
		// The email field gets focus and the keyboard is forced open, so the user can type right
		// away.
		emailEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        MyRelativeLayout parentView = (MyRelativeLayout) findViewById(R.id.all_layout);
        parentView.setActivity(activity);
        parentView.setEditText(emailEdit);
    }

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting_feedback;
	}

	/**
	 * Written by the worker thread and read by the handler only after message 0 is sent. When the
	 * API throws, no message is sent; the network failure is toasted and the form stays open.
	 */
	ApiResult response = new ApiResult();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_btn:
			// Example: an empty content field shows the feedbackNotNull toast, moves focus to it,
			// and returns without starting a thread.
			if (AppUtils.isEmpty(contentEdit.getText().toString())) {
				ToastUtil.show(activity, R.string.feedbackNotNull);
				contentEdit.requestFocus();
				return;
			}
			// The email is optional. An empty field passes, a filled one must pass
			// AppUtils.isEmail, and anything else shows the userEmailNotIllegal toast and focuses
			// the field.
			if (AppUtils.isEmpty(emailEdit.getText().toString())
					|| AppUtils.isEmail(emailEdit.getText().toString())) {
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The field text is read again on the worker thread at send time, not
							// captured when the button was pressed.
							response = DrabeTro.getApi().submitFeedback(userInfo.getUserId(), contentEdit.getText()
									.toString(), emailEdit.getText().toString(), "");
							AppUtils.sendMessage(handler, 0);
						} catch (ApiException e) {
							e.printStackTrace();
							ToastUtil.show(activity, R.string.net_isnot_response);
						}
					}
				});
				thread.start();
			} else {
				ToastUtil.show(activity, R.string.userEmailNotIllegal);
				emailEdit.requestFocus();
			}
			break;
		case R.id.cancel_btn:
			// The keyboard was forced open in onCreate, so it is hidden explicitly before the
			// screen closes.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
			activity.finish();
			ActivityUtils.applyTransition(activity, 1);
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			switch (msg.what) {
			case 0:
                // Only a successful reply closes the screen. The reply's message is toasted in
                // both cases, so a failed submission leaves the form open with the server's text
                // shown.
                if(response.isSuccess()){
                    imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
                    activity.finish();
                    ActivityUtils.applyTransition(activity, 1);
                }
				ToastUtil.show(activity,response.getMessage());
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
        ActivityStack.remove(this);
		System.gc();
		super.onDestroy();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                ActivityUtils.applyTransition(activity, 1);
                break;

            default:
                break;
        }
        // Back closes the screen with the same transition as the cancel button and is reported as
        // handled.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
