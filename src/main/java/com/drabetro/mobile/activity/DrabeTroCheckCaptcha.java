/*
 * Verifies a phone number with an SMS code, either to bind it to an existing user or to finish a
 * registration, depending on the intent extras read in onCreate. Two text watchers unlock the send
 * and submit buttons once the input looks valid. Each network call runs on a new thread, stores
 * any bind or register reply in the shared field result, and posts a code to the handler, which
 * updates the views on the main thread. After the server accepts a send, a Timer posts a tick
 * every second to drive the resend countdown; cancel, back and submit stop it.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.exception.DataParseException;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.util.ActivityUtils;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.util.ViewStateHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DrabeTroCheckCaptcha extends DrabeTroAbscractActivity implements
		View.OnClickListener {

	private EditText phoneEdit;
	private EditText codeEdit;
	private Activity activity;
	private TextView sendCodeView;
	private TextView submitView;
	/**
	 * Written by a worker thread just before it posts message 1 or 2, then read by the handler, so
	 * it holds only the latest bind or register reply.
	 */
	private JSONObject result;
	/**
	 * Set only in bind mode; in register mode it stays null, and only the bind path and handler
	 * case 1 use it.
	 */
	private UserInfo user;
	private String registerName;
	private String registerPassword;
	private String registerEmail;
	/**
	 * Chooses which API submit calls and so which handler message reports the reply.
	 */
	boolean isRegister = false;
	private Timer timer = null;
	/**
	 * Public and not final; countdown goes back to this value whenever a countdown ends or submit
	 * is tapped.
	 */
	public static int CAPTCHA_WAIT_SECONDS = 60;
	/**
	 * Seconds still shown on the send button, lowered by one per tick on the main thread.
	 */
	int countdown = CAPTCHA_WAIT_SECONDS;

	// 0: countdown tick, 1: mobile bound, 2: registered, 3: request failed, 4: no network
	private Handler handler = new Handler() {
		// Messages are 0 for a countdown tick, 1 when the bind reply is ready, 2 when the register
		// reply is ready, 3 when a request failed and 4 when there is no network. They all run on
		// the main thread, so views are touched only here.
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				// With 60, the first tick shows 60 and leaves 59, and the sixtieth shows 1 and
				// leaves 0. The sixty-first tick takes the else branch, so the button unlocks
				// about 61 s after the send was accepted.
				if (countdown > 0) {
					AppUtils.log("时间到");
					sendCodeView.setClickable(false);
					sendCodeView.setText(countdown + "秒后重新获取");
					sendCodeView.setTextSize(12);
					sendCodeView.setTextColor(getResources().getColor(
							R.color.black));
					sendCodeView
							.setBackgroundResource(R.drawable.setting_use_check_account_normal);
					countdown--;
				} else {
					countdown = CAPTCHA_WAIT_SECONDS;
					// Cancelling here stops further ticks, so the reset below runs once per
					// countdown.
					timer.cancel();
					sendCodeView.setTextSize(12);
					sendCodeView.setClickable(true);
					sendCodeView.setText("重新发送验证码");
					sendCodeView.setTextColor(getResources().getColor(
							R.color.white));
					ViewStateHelper.setEnabledBackground(activity, R.id.check_phone_send_tv);
				}
				break;
			case 1:
				try {
					// A reply without "state" throws here; the catch only prints it, so the user
					// sees no toast.
					Boolean flag = result.getBoolean("state");
					if (flag) {
						user.setMobileVerified("1");
						// The stored number comes from the server reply, not from the typed field,
						// and is saved before the screen closes.
						user.setMobile(result.getString("mobile"));
						AppUtils.saveUser(activity, user);
						AppUtils.showToast(activity,
								activity.getString(R.string.LoginSuccess));
						InputMethodManager imm = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(),
								0);
						activity.finish();
						ActivityUtils.applyTransition(activity, 1);
					} else {
						AppUtils.showToast(activity, result.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					Boolean flag = result.getBoolean("state");
							if (flag) {
								// The "data" value is read as a string and parsed again; a bad
								// value, or a failure building UserInfo, lands in the catch below
								// as a wrong-data toast.
								JSONObject resultObject = new JSONObject(
										result.getString("data"));
								UserInfo info = new UserInfo(resultObject);
								// If isNull accepts the parsed info, nothing is shown and the
								// screen stays open.
								if (!AppUtils.isNull(info)) {
									AppUtils.saveUser(
											activity,
											info);
									AppUtils.showToast(activity,
											activity.getString(R.string.RegisterSuccess));
									InputMethodManager imm = (InputMethodManager) getSystemService(
											Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(
											phoneEdit.getWindowToken(), 0);
									activity.finish();
									ActivityUtils.applyTransition(activity, 1);
								}
						} else {
							// One exact server message counts as an account pending review: a long
							// toast is shown and the screen closes. The return skips the generic
							// toast below.
							if (AppUtils.isEqual("您的帐号未审核",
									result.getString("message"))) {
								Toast.makeText(activity, "帐号审核中，请耐心等待",
										Toast.LENGTH_LONG).show();
								activity.finish();
								ActivityUtils.applyTransition(activity, 1);
								return;
							}
							AppUtils.showToast(activity, result.getString("message"));
						}
				} catch (JSONException | DataParseException e) {
					AppUtils.showToast(activity,
							activity.getString(R.string.wrong_data_type));
				}
				break;
			case 3:
				AppUtils.showToast(activity,
						activity.getString(R.string.net_isnot_response));
				break;
			// No network gets the same no-response toast as a failed request.
			case 4:
				AppUtils.showToast(activity,
						activity.getString(R.string.net_isnot_response));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as a field so the handler and the worker threads can reach the activity.
		activity = this;
		ViewStateHelper.init(activity);
		// The shared title bar's send button has no use on this screen.
		findViewById(R.id.send_btn).setVisibility(View.GONE);
		TextView cancelView = (TextView) findViewById(R.id.cancel_btn);
		cancelView.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText("手机验证");
		ViewStateHelper
				.setIconText(activity, cancelView, R.string.txicon_goback_btn);
		phoneEdit = (EditText) findViewById(R.id.check_phone_et);
		sendCodeView = (TextView) findViewById(R.id.check_phone_send_tv);
		// Both buttons start locked until their watchers see valid input.
		sendCodeView.setClickable(false);
		sendCodeView.setOnClickListener(this);
		phoneEdit
				.addTextChangedListener(new CaptchaTextWatcher(
						R.id.check_phone_send_tv));
		codeEdit = (EditText) findViewById(R.id.check_phone_back_et);
		submitView = (TextView) findViewById(R.id.send_check_number);
		codeEdit
				.addTextChangedListener(new CaptchaTextWatcher(
						R.id.send_check_number));
		submitView.setClickable(false);
		submitView.setOnClickListener(this);
		// A missing extra gives 2, so any value but 1 means bind mode.
		int flag = getIntent().getIntExtra("isRegistActivity", 2);
		if (flag == 1) {
			isRegister = true;
			registerName = getIntent().getStringExtra("name");
			registerEmail = getIntent().getStringExtra("email");
			registerPassword = getIntent().getStringExtra("password");
		} else {
			user = (UserInfo) getIntent().getSerializableExtra("user");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancel_btn:
			if (!AppUtils.isNull(timer)) {
				timer.cancel();
				timer = null;
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
			activity.finish();
			ActivityUtils.applyTransition(activity, 1);
			break;
		case R.id.check_phone_send_tv:
			// The send request runs off the main thread. Only failures go through the handler;
			// success starts the timer directly.
			new Thread() {
				@Override
				public void run() {
					if (AppUtils.isNetworkAvailable(activity)) {
						try {
							JSONObject json = DrabeTro.getApi().sendCaptcha(
									AppUtils.getClientId(activity),
									phoneEdit.getText().toString().trim());
							Boolean flag = json.getBoolean("state");
							if (flag) {
								// Starts only after the server accepts the send. The first tick
								// comes after 1000 ms, then every 1000 ms, and each tick posts
								// message 0 so the countdown runs on the main thread. A timer
								// left from an earlier tap on send is stopped first.
								synchronized (DrabeTroCheckCaptcha.this) {
									if (!AppUtils.isNull(timer)) {
										timer.cancel();
									}
									timer = new Timer();
									timer.schedule(new TimerTask() {
										@Override
										public void run() {
											AppUtils.sendMessage(handler, 0);
										}
									}, 1000, 1000);
								}
							} else {
								// When the server refuses the send, its message is shown and no
								// countdown starts.
								ToastUtil.show(activity,
										json.getString("message"));
							}
						} catch (ApiException e) {
							e.printStackTrace();
							AppUtils.sendMessage(handler, 3);
						} catch (JSONException e) {
							e.printStackTrace();
							AppUtils.sendMessage(handler, 3);
						}
					} else {
						AppUtils.sendMessage(handler, 4);
					}
				}
			}.start();
			break;
		case R.id.send_check_number:
			// Submit stops any countdown and restores the send button at once, so another code can
			// be requested while the reply is pending.
			if (!AppUtils.isNull(timer)) {
				timer.cancel();
				timer = null;
			}
			countdown = CAPTCHA_WAIT_SECONDS;
			sendCodeView.setTextSize(12);
			sendCodeView.setClickable(true);
			sendCodeView.setText("重新发送验证码");
			sendCodeView.setTextColor(getResources().getColor(R.color.white));
			sendCodeView
					.setBackgroundResource(R.drawable.setting_use_check_account_press);
			// Read on the main thread into finals so the worker thread can use them.
			final String checkNumber = codeEdit.getText().toString().trim();
			final String phone = phoneEdit.getText().toString().trim();
			if (isRegister) {
				new Thread() {
					@Override
					public void run() {
						if (AppUtils.isNetworkAvailable(activity)) {
							try {
								// Registration sends the stored name, email and password along
								// with the code and phone, and handler case 2 reads the reply.
								result = DrabeTro.getApi().registerByMobile(
										AppUtils.getClientId(activity),
										registerName, registerEmail,
										registerPassword, checkNumber, phone);
								AppUtils.sendMessage(handler, 2);
							} catch (ApiException e) {
								e.printStackTrace();
								AppUtils.sendMessage(handler, 3);
							}
						} else {
							AppUtils.sendMessage(handler, 4);
						}
					}
				}.start();
			} else {
				new Thread() {
					@Override
					public void run() {
						if (AppUtils.isNetworkAvailable(activity)) {
							try {
								// Binding uses the user id from the intent, and handler case 1
								// reads the reply.
								result = DrabeTro.getApi().bindMobile(
										user.getUserId(),
										AppUtils.getClientId(activity),
										checkNumber, phone);
								AppUtils.sendMessage(handler, 1);
							} catch (ApiException e) {
								e.printStackTrace();
								AppUtils.sendMessage(handler, 3);
							}
						} else {
							AppUtils.sendMessage(handler, 4);
						}
					}
				}.start();
			}
			break;
		}
	}

	/**
	 * Back is consumed here: it stops the timer, hides the keyboard and closes the screen. Other
	 * keys go to the activity's default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!AppUtils.isNull(timer)) {
				timer.cancel();
				timer = null;
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
			finish();
			ActivityUtils.applyTransition(activity, 1);
			break;
		default:
			break;
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * One watcher class serves both fields. viewId picks which button it updates, and it reads the
	 * field by reference rather than from the Editable it is given.
	 */
	private class CaptchaTextWatcher implements TextWatcher {

		private int viewId;

		public CaptchaTextWatcher(int viewId) {
			super();
			this.viewId = viewId;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			switch (viewId) {
			case R.id.check_phone_send_tv:
				// While a countdown runs, any edit here rewrites the label and makes the button
				// clickable. The next tick sets both back within a second.
				String phone = phoneEdit.getText().toString().trim();
				if (AppUtils.isMobileNumber(phone)) {
					sendCodeView.setClickable(true);
					sendCodeView.setText("发送验证码");
					sendCodeView.setTextColor(getResources().getColor(
							R.color.white));
					ViewStateHelper.setEnabledBackground(activity,
							R.id.check_phone_send_tv);
				} else {
					sendCodeView.setClickable(false);
					sendCodeView.setText("发送验证码");
					sendCodeView.setTextColor(getResources().getColor(
							R.color.black));
					sendCodeView
							.setBackgroundResource(R.drawable.setting_use_check_account_normal);
				}
				break;

			case R.id.send_check_number:
				String check = codeEdit.getText().toString().trim();
				// The trimmed code needs at least four characters, so "123" keeps submit locked
				// and "1234" unlocks it.
				if (AppUtils.isEmpty(check) || check.length() <= 3) {
					submitView.setClickable(false);
					submitView.setText("提交");
					submitView.setTextColor(getResources().getColor(
							R.color.black));
					submitView
							.setBackgroundResource(R.drawable.setting_use_check_account_normal);
				} else {
					submitView.setClickable(true);
					submitView.setText("提交");
					submitView.setTextColor(getResources().getColor(
							R.color.white));
					ViewStateHelper.setEnabledBackground(activity,
							R.id.send_check_number);
				}
				break;
			}
		}
	}

	@Override
	protected int getLayoutId() {
		// Supplies this screen's layout resource to the base class.
		return R.layout.activity_check_captcha;
	}

}
