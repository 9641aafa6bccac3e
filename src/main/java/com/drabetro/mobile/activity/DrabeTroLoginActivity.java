/*
 * Runs one screen with three swappable panels (account login, registration and password reset)
 * plus sign-in buttons for third-party platforms that the app config turns on. Input is checked on
 * the UI thread, then a plain Thread calls the API, stores the reply in the shared field result or
 * response, and posts a numeric code to handler, which reads that field back on the main thread.
 * Third-party sign-in either reuses an existing authorization or asks the platform for the user;
 * the platform callbacks post codes 102–105, and 104 starts loginThirdParty, whose reply comes
 * back as code 2, the same code registration uses. On success the user is saved, or sent to the
 * captcha screen when captcha mode is 1 and no mobile number is known, and the screen closes.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.activity.pic.util.ActivityCollector;
import com.drabetro.mobile.model.ThirdLoginConfig;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.model.ApiResult;
import com.drabetro.mobile.util.ActivityStack;
import com.drabetro.mobile.util.DialogFactory;
import com.drabetro.mobile.util.ImageUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ActivityUtils;
import com.drabetro.mobile.util.ViewStateHelper;
import com.drabetro.mobile.view.EditPasswordView;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.tencent.map.geolocation.TencentLocation;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button and as the platform listener that receives the
 * third-party authorization callbacks.
 */
public class DrabeTroLoginActivity extends DrabeTroAbscractActivity implements View.OnClickListener, PlatformActionListener {
	
	private TextView registerTab;
	private TextView titleTv;
	private LinearLayout registerLayout;
	private EditText registerNameEt, registerEmailEt,forgetNameEt, forgetEmailEt, loginNameEt, loginPasswordEt;
	private EditPasswordView registerPasswordEt;
	private Button  forgetButton,loginButton, registerButton;
	private LinearLayout loginLayout;
	private LinearLayout forgetLayout;
	private TextView  lostPassTv,agreeTv;
	private CheckBox agreeCheckBox;
	private View thirdLoginLayout;
	/**
	 * Always this activity; it is assigned at the start of onCreate, before any listener can use
	 * it.
	 */
	private Activity activity;
	/**
	 * Built from the data field of a successful login, registration or third-party reply, then
	 * either saved or passed to the captcha screen.
	 */
	private UserInfo loggedInUser;
	/**
	 * Loaded in onCreate; its captcha mode and third-party entries decide both panel content and
	 * where a successful login goes.
	 */
	private AppConfig appConfig;
	/** 阅读并同意免责协议 */
	private boolean agreedDisclaimer = true;
	/** 是否处于重置密码状态 */
	private boolean resetMode = false;
	/**
	 * Written by the login, register and third-party worker threads and read by handler codes 0
	 * and 2, so the handler always reads whichever reply was stored last.
	 */
	JSONObject result=null;
	
	/**
	 * Holds the password reset reply for handler code 1.
	 */
	private ApiResult response;
	private int maxNameLength = 15;
	/**
	 * Passed as maxLength to every ValidationWatcher created in onCreate.
	 */
	private int maxInputLength = 15;
	/**
	 * Shown by authorize and loginThirdParty and closed by handler codes 2, 3, 4, 102, 103 and
	 * 105.
	 */
	private Dialog progressDialog;
	/**
	 * Created on the thread that builds the activity, so messages posted by worker threads and
	 * platform callbacks are handled there. Codes: 0 login reply, 1 reset reply, 2 register or
	 * third-party reply, 3 request failed with ApiException, 4 no network, 102 to 105
	 * authorization outcomes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0:
				try {
					// A true state marks success, and data holds the user as a JSON string that
					// has to be parsed a second time.
					if (result.getBoolean("state")) {
						JSONObject json = new JSONObject(result.getString("data"));
						loggedInUser = new UserInfo(json);
						// A missing user ends the handling here with no toast, leaving the screen
						// open.
						if(AppUtils.isNull(loggedInUser)){
							return;
						}
						// 下载头像
						if (!AppUtils.isEmpty(loggedInUser.getAvatar())) {
							try {
								ImageUtils.downloadImage(loggedInUser.getAvatar());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// 判断是否开启验证码校验
						if (appConfig.getCaptchaMode() == 1) {
							// 没有电话时先进行验证
							if (AppUtils.isEmpty(loggedInUser.getMobile()) || AppUtils.isEqual("0", loggedInUser.getMobile())) {
								Intent intent = DrabeTroLoginActivity.this.getIntent();
								intent.setClass(activity, DrabeTroCheckCaptcha.class);
								intent.putExtra("user", loggedInUser);
								intent.putExtra("isRegistActivity", 0);
								activity.startActivity(intent);
							} else {
								AppUtils.saveUser(activity, loggedInUser);
								AppUtils.showToast(activity,activity.getString(R.string.LoginSuccess));
							}
						} else {
							AppUtils.saveUser(activity, loggedInUser);
							AppUtils.showToast(activity, activity.getString(R.string.LoginSuccess));
						}
						// The keyboard is hidden before finishing because onCreate forced it open.
						InputMethodManager imm = (InputMethodManager) DrabeTroLoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(loginNameEt.getWindowToken(), 0);
						// Every successful branch, the captcha route included, closes this screen.
						activity.finish();
						ActivityUtils.applyTransition(activity, 1);
					} else {
						AppUtils.showToast(activity, result.getString("message"));
					}
				} catch (JSONException e) {
					// Missing keys, a malformed data string and an ApiException raised while
					// building the user all end in the same wrong-data toast.
					AppUtils.showToast(activity, activity.getString(R.string.wrong_data_type));
				}catch (ApiException e) {
					AppUtils.showToast(activity, activity.getString(R.string.wrong_data_type));
				}
				break;
			
			// A null reply does nothing; a successful one leaves reset mode and returns to the
			// login panel, and the server message is shown in both outcomes.
			case 1:
				if (!AppUtils.isNull(response)) {
					if (response.isSuccess()) {
						resetMode = false;
						registerLayout.setVisibility(View.GONE);
						forgetLayout.setVisibility(View.GONE);
						loginLayout.setVisibility(View.VISIBLE);
						titleTv.setText(DrabeTroLoginActivity.this.getString(R.string.userLogin));
					}
					AppUtils.showToast(activity, response.getMessage());
				}
				break;
			// Shared by registration and third-party login; the register button is re-enabled here
			// because the register click disabled it.
			case 2:
				dismissProgress();
				registerButton.setClickable(true);
				try {
					if (result.getBoolean("state")) {
						JSONObject json = new JSONObject(result.getString("data"));
						loggedInUser = new UserInfo(json);
						// Unlike code 0, a missing user here falls through with no message at all.
						if (!AppUtils.isNull(loggedInUser)) {
							// 下载头像
							if (!AppUtils.isEmpty(loggedInUser.getAvatar())) {
								try {
									ImageUtils.downloadImage(loggedInUser.getAvatar());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// 判断是否开启验证码校验
							if (appConfig.getCaptchaMode() == 1) {
								// 没有电话时先进行验证
								if (AppUtils.isEmpty(loggedInUser.getMobile()) || AppUtils.isEqual("0", loggedInUser.getMobile())) {
									Intent intent = DrabeTroLoginActivity.this.getIntent();
									intent.setClass(activity, DrabeTroCheckCaptcha.class);
									intent.putExtra("user", loggedInUser);
									intent.putExtra("isRegistActivity", 0);
									activity.startActivity(intent);
								} else {
									AppUtils.saveUser(activity, loggedInUser);
									AppUtils.showToast(activity,activity.getString(R.string.LoginSuccess));
								}
							} else {
								AppUtils.saveUser(activity, loggedInUser);
								AppUtils.showToast(activity, activity.getString(R.string.LoginSuccess));
							}
							InputMethodManager imm = (InputMethodManager) DrabeTroLoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(loginNameEt.getWindowToken(), 0);
							activity.finish();
							ActivityUtils.applyTransition(activity, 1);
						}
					} else {
						// Only an exact match with the server's not-yet-reviewed account message
						// leads to the long toast and closes the screen; any other failure message
						// is just shown.
						if (AppUtils.isEqual("您的帐号未审核",result.getString("message"))) {
							Toast.makeText(DrabeTroLoginActivity.this.activity, "帐号审核中，请耐心等待", Toast.LENGTH_LONG).show();
							activity.finish();
							ActivityUtils.applyTransition(activity, 1);
						}else {
							AppUtils.showToast(activity, result.getString("message"));
						}
						
					}
				} catch (JSONException e) {
					AppUtils.showToast(activity, activity.getString(R.string.wrong_data_type));
				}catch (ApiException e) {
					AppUtils.showToast(activity, activity.getString(R.string.wrong_data_type));
				}
				break;
			// Code 3 comes from an ApiException in any worker thread and code 4 from a failed
			// network check; both close the progress dialog and give the same toast.
			case 3:
				dismissProgress();
				registerButton.setClickable(true);
				AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
				break;
			case 4:
				dismissProgress();
				registerButton.setClickable(true);
				AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
				break;
			// 102：授权取消，103：授权错误，104：授权成功，105：未安装微信客户端
			case 105:
				dismissProgress();
				ToastUtil.show(DrabeTroLoginActivity.this.activity,
						DrabeTroLoginActivity.this.getString(R.string.nowechat_client));
				break;
			case 103:
				dismissProgress();
				ToastUtil.show(DrabeTroLoginActivity.this.activity, DrabeTroLoginActivity.this.getString(R.string.auth_error));
				break;
			case 102:
				dismissProgress();
				ToastUtil
						.show(DrabeTroLoginActivity.this.activity, DrabeTroLoginActivity.this.getString(R.string.auth_cancel));
				break;
			// The progress dialog stays open because loginThirdParty keeps it showing until code
			// 2, 3 or 4 closes it; msg.obj carries the platform name.
			case 104:
				ToastUtil.show(DrabeTroLoginActivity.this.activity,
						DrabeTroLoginActivity.this.getString(R.string.auth_complete));
				String platform = (String) msg.obj;
				DrabeTroLoginActivity.this.loginThirdParty(platform);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_login_register;
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the removal in onDestroy.
		ActivityStack.add(this);
		activity=this;
		// The header's send button is reused as the register tab, with its text and size set here.
		registerTab = (TextView) this.findViewById(R.id.send_btn);
		TextView cancelButton = (TextView) this.findViewById(R.id.cancel_btn);
		titleTv = (TextView) this.findViewById(R.id.title_tv);
		ViewStateHelper.setIconText(this, cancelButton, R.string.txicon_goback_btn);
		registerTab.setText("注册");
		registerTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		cancelButton.setOnClickListener(this);
		registerTab.setOnClickListener(this);
		
		registerTab.setVisibility(View.VISIBLE);
		registerLayout = (LinearLayout) this.findViewById(R.id.setting_register_layout);
		registerEmailEt = (EditText) this.findViewById(R.id.setting_register_email_et);
		registerNameEt = (EditText) this.findViewById(R.id.setting_register_name_et);
		registerPasswordEt = (EditPasswordView) this.findViewById(R.id.setting_register_password_et);
		// The password view takes its watcher through addTextWatcher rather than
		// addTextChangedListener.
		ValidationWatcher registerValidationPassword= new ValidationWatcher(R.id.setting_register_password_et,
				maxInputLength);
		registerPasswordEt.addTextWatcher(registerValidationPassword);
		// Each field gets its own watcher because the stored view id picks which button refresh
		// runs; the variable is simply reused for the name field.
		ValidationWatcher registerValidationName = new ValidationWatcher(R.id.setting_register_email_et,
				maxInputLength);
		registerEmailEt.addTextChangedListener(registerValidationName);
		registerValidationName = new ValidationWatcher(R.id.setting_register_name_et,
				maxInputLength);
		registerNameEt.addTextChangedListener(registerValidationName);
		
		
		agreeTv = (TextView) this.findViewById(R.id.setting_register_agreeTv);
		agreeTv.setOnClickListener(this);
		
		registerButton = (Button) this.findViewById(R.id.setting_register_btn);
		registerButton.setOnClickListener(this);
		agreeCheckBox = (CheckBox) this.findViewById(R.id.agree_checkbox);
		// The flag follows the checkbox's inflated state, overriding the field's default of true,
		// and the listener keeps it in step afterwards.
		agreedDisclaimer = agreeCheckBox.isChecked();
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				agreedDisclaimer = isChecked;
			}
		});
		loginLayout = (LinearLayout) this.findViewById(R.id.setting_login_layout);
		loginNameEt = (EditText) this.findViewById(R.id.setting_login_name_et);
		loginPasswordEt = (EditText) this.findViewById(R.id.setting_login_password_et);
		ValidationWatcher loginValidation = new ValidationWatcher(R.id.setting_login_name_et,
				maxInputLength);
		loginNameEt.addTextChangedListener(loginValidation);
		loginValidation = new ValidationWatcher(R.id.setting_login_password_et,
				maxInputLength);
		loginPasswordEt.addTextChangedListener(loginValidation);
		// The keyboard's Done action on the password field submits just like the login button.
		loginPasswordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					loginWithAccount();
					return true;
				} else {
					return false;
				}
			}
		});
		
		lostPassTv = (TextView) this.findViewById(R.id.setting_login_lostPassTv);
		lostPassTv.setOnClickListener(this);
		
		loginButton = (Button) this.findViewById(R.id.setting_login_btn);
		loginButton.setOnClickListener(this);
		forgetLayout = (LinearLayout) this.findViewById(R.id.setting_forget_layout);
		forgetNameEt = (EditText) this.findViewById(R.id.setting_forget_name_et);
		forgetEmailEt = (EditText) this.findViewById(R.id.setting_forget_email_et);
		// The keyboard's Done action on the reset email field sends the reset request.
		forgetEmailEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					sendResetEmail();
					return true;
				} else {
					return false;
				}
			}
		});
		forgetButton = (Button) this.findViewById(R.id.setting_forget_up_btn);
		forgetButton.setOnClickListener(this);
		
		ValidationWatcher forgetValidation = new ValidationWatcher(R.id.setting_forget_email_et,
				maxInputLength);
		forgetEmailEt.addTextChangedListener(forgetValidation);
		forgetValidation = new ValidationWatcher(R.id.setting_forget_name_et, maxInputLength);
		forgetNameEt.addTextChangedListener(forgetValidation);
		ViewStateHelper.init(DrabeTroLoginActivity.this);
		//分享登录按钮
		View loginWechat = this.findViewById(R.id.login_wechat);
		loginWechat.setOnClickListener(this);
		View loginSinaweibo = this.findViewById(R.id.login_sinaweibo);
		loginSinaweibo.setOnClickListener(this);
		View loginQQ = this.findViewById(R.id.login_qq);
		loginQQ.setOnClickListener(this);
		
		
		MyRelativeLayout relativeLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
		relativeLayout.setActivity(DrabeTroLoginActivity.this);
		relativeLayout.setEditText(loginNameEt);
		// The extra defaults to 2: 0 opens the login panel, 1 the register panel, and any other
		// value leaves the panels as they were inflated.
		int isRegistActivity = this.getIntent().getIntExtra("isRegistActivity", 2);
		if (isRegistActivity == 0) {
			loginNameEt.requestFocus();
			resetMode = false;
			forgetLayout.setVisibility(View.GONE);
			registerLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			titleTv.setText(getString(R.string.userLogin));
		} else if (isRegistActivity == 1) {
			resetMode = false;
			registerNameEt.requestFocus();
			forgetLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.GONE);
			registerLayout.setVisibility(View.VISIBLE);
			titleTv.setText(getString(R.string.userRegister));
		}
		// The keyboard is forced open on entry, which is why cancel and every successful login
		// path hide it explicitly.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		appConfig = AppUtils.getAppConfig(DrabeTroLoginActivity.this);
		// The loading dialog can be dismissed by back or an outside touch while a request runs, so
		// later dismissals check whether it is still showing.
		progressDialog = DialogFactory.getInstance(activity).createLoadingDialog(null);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		// 第三方登录入口
		thirdLoginLayout = findView(R.id.third_login);
		ArrayList<ThirdLoginConfig> thirdLogin=appConfig.getThirdLogins();
		if(AppUtils.isNull(thirdLogin)||thirdLogin.size()==0){
			thirdLoginLayout.setVisibility(View.GONE);
		}else {
			int size=thirdLogin.size();
			for(int i=0;i<size;i++){
				ThirdLoginConfig login=thirdLogin.get(i);
				String name =login.getName();
				if("SinaWeibo".equals(name)&&login.isEnabled()){
					loginSinaweibo.setVisibility(View.VISIBLE);
				}else if("Weixitimeline".equals(name)&&login.isEnabled()){
					loginWechat.setVisibility(View.VISIBLE);
				}else if("QQ".equals(name)&&login.isEnabled()){
					loginQQ.setVisibility(View.VISIBLE);
				}
			}
			// Spacers go only between visible buttons. Example: with only QQ and SinaWeibo
			// enabled, spacer one appears and spacer two stays hidden because WeChat is not
			// visible.
			if(loginWechat.getVisibility()==View.VISIBLE&&(loginSinaweibo.getVisibility()==View.VISIBLE||loginQQ.getVisibility()==View.VISIBLE)){
				View margin=findView(R.id.login_space_two);
				margin.setVisibility(View.VISIBLE);
			}
			if(loginQQ.getVisibility()==View.VISIBLE&&loginSinaweibo.getVisibility()==View.VISIBLE){
				View margin=findView(R.id.login_space_one);
				margin.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	protected void onDestroy() {
		// The stack entry is removed before the base class tears down.
		ActivityStack.remove(this);
		System.gc();
		super.onDestroy();
	}
	@Override
	public void onPause() {
		super.onPause();
		// The analytics session pauses and resumes with the activity lifecycle.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes the screen with the transition, even in reset mode, unlike the cancel
		// button. Returning true consumes back; other keys keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			ActivityUtils.applyTransition(this, 1);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// In reset mode, cancel returns to the login panel and brings back the register tab that
		// reset mode hid; otherwise it closes the screen.
		case R.id.cancel_btn:
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(loginNameEt.getWindowToken(), 0);
			if (resetMode) {
				resetMode = false;
				registerTab.setVisibility(View.VISIBLE);
				registerLayout.setVisibility(View.GONE);
				forgetLayout.setVisibility(View.GONE);
				loginLayout.setVisibility(View.VISIBLE);
				titleTv.setText(getString(R.string.userLogin));
			} else {
				activity.finish();
				ActivityUtils.applyTransition(activity, 1);
			}
			break;
		case R.id.send_btn:
			forgetLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.GONE);
			registerLayout.setVisibility(View.VISIBLE);
			titleTv.setText(getString(R.string.userRegister));
			break;
		// Entering reset mode hides the register tab, so cancel is the only way back to login.
		case R.id.setting_login_lostPassTv:
			resetMode = true;
			registerTab.setVisibility(View.GONE);
			forgetLayout.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);
			registerLayout.setVisibility(View.GONE);
			titleTv.setText(getString(R.string.restPassword));
			break;
		case R.id.setting_forget_up_btn:
			sendResetEmail();
			break;
		// The checks run in order, and the first one that fails focuses its field, shows a toast
		// and stops. Example: "abc12" is rejected by the under-six length check before
		// isValidPassword runs.
		case R.id.setting_register_btn:
			final String name = registerNameEt.getText().toString();
			final String email = registerEmailEt.getText().toString();
			final String password = registerPasswordEt.getText().toString();
			if (AppUtils.isEmpty(name)) {
				registerNameEt.requestFocus();
				AppUtils.showToast(activity,activity.getString(R.string.userNameNotNull));
				return;
			}
			if (AppUtils.isEmpty(email)) {
				AppUtils.showToast(activity,activity.getString(R.string.userEmailNotNull));
				registerEmailEt.requestFocus();
				return;
			}
			if (!AppUtils.isEmail(email)) {
				AppUtils.showToast(activity,activity.getString(R.string.userEmailNotIllegal));
				registerEmailEt.requestFocus();
				return;
			}
			if (AppUtils.isEmpty(password)) {
				AppUtils.showToast(activity,activity.getString(R.string.userPassWordNotNull));
				registerPasswordEt.requestFocus();
				return;
			}else {
				if (password.length()<6) {
					AppUtils.showToast(activity,activity.getString(R.string.userPassWordNotLowsix));
					registerPasswordEt.requestFocus();
					return;
				}
				
			}
			if (!AppUtils.isValidPassword(password)) {
				AppUtils.showToast(activity,activity.getString(R.string.userPassWordNotIllegal));
				registerPasswordEt.requestFocus();
				return;
			}
			// 注册代表同意免责声明
			if (!agreedDisclaimer) {
				AppUtils.showToast(activity,activity.getString(R.string.toAgreeDisclaimer));
				agreeCheckBox.requestFocus();
				return;
			}
			// Disabled against repeat submission and re-enabled by handler codes 2, 3 and 4.
			registerButton.setClickable(false);
			// In captcha mode 1 no request is made here; the credentials go to the captcha screen
			// with the flag 1, and this screen closes.
			if (appConfig.getCaptchaMode() == 1) {//应该是判断是否开启短信验证功能
				Intent intent = getIntent();
				intent.setClass(activity, DrabeTroCheckCaptcha.class);
				intent.putExtra("name", name);
				intent.putExtra("email", email);
				intent.putExtra("password", password);
				intent.putExtra("isRegistActivity", 1);
				activity.startActivity(intent);
				activity.finish();
				ActivityUtils.applyTransition(activity, 1);
			}
			else {
				// Posts 2 with the reply stored in result, 3 on ApiException, and 4 when there is
				// no network.
				new Thread(){
					public void run() {
						if (AppUtils.isNetworkAvailable(DrabeTroLoginActivity.this.activity)) {
							try {
								result = DrabeTro.getApi().register(name, email, password);
								AppUtils.sendMessage(handler, 2);
							} catch (ApiException e) {
								e.printStackTrace();
								AppUtils.sendMessage(handler, 3);
							}
						}else {
							AppUtils.sendMessage(handler, 4);
						}
					};
				}.start();
			}
			break;
		case R.id.setting_register_agreeTv:
			Intent intent = new Intent();
			// The about screen opens with aboutType 1 to show the agreement.
			intent.putExtra("aboutType", 1);
			intent.setClass(activity, DrabeTroAboutUs.class);
			activity.startActivity(intent);
			ActivityUtils.applyTransition(activity, 1);
			break;
		case R.id.setting_login_btn:
			loginWithAccount();
			break;
		case R.id.login_wechat:
			// Each platform button looks up its platform by name and starts authorization.
			authorize(ShareSDK.getPlatform(Wechat.NAME));
			break;
		case R.id.login_sinaweibo:
			authorize(ShareSDK.getPlatform(SinaWeibo.NAME));
			break;
		case R.id.login_qq:
			authorize(ShareSDK.getPlatform(QQ.NAME));
			break;
		default:
			break;
		}
	}
	
	public void loginWithAccount(){
		// Empty fields are rejected with focus and a toast; otherwise a worker thread posts 0, 3
		// or 4 in the same pattern as registration.
		final String name = loginNameEt.getText().toString();
		final String password = loginPasswordEt.getText().toString();
		
		if (AppUtils.isEmpty(name)) {
			loginNameEt.requestFocus();
			AppUtils.showToast(activity,activity.getString(R.string.userNameNotNull));
			return;
		}
		if (AppUtils.isEmpty(password)) {
			loginPasswordEt.requestFocus();
			AppUtils.showToast(activity,activity.getString(R.string.userPassWordNotNull));
			return;
		}
		new Thread(){
			public void run() {
				if (AppUtils.isNetworkAvailable(DrabeTroLoginActivity.this.activity)) {
					try {
						result = DrabeTro.getApi().login(name, password);
						AppUtils.sendMessage(handler, 0);
					} catch (ApiException e) {
						e.printStackTrace();
						AppUtils.sendMessage(handler, 3);
					}
				}else {
					AppUtils.sendMessage(handler,4);
				}
			};
		}.start();
	}
	
	/** 更新注册按钮 */
	public void updateRegisterButton() {
		// The button is enabled only when the disclaimer is agreed, all three trimmed fields are
		// non-empty and the trimmed password has 6 to 16 characters. Example: "abcdef" has 6
		// characters and qualifies, while "abcde" does not.
		String name = registerNameEt.getText().toString().trim();
		String email = registerEmailEt.getText().toString().trim();
		String password = registerPasswordEt.getText().toString().trim();
		if (agreedDisclaimer && !AppUtils.isEmpty(name) && !AppUtils.isEmpty(email)
				&& !AppUtils.isEmpty(password)&&password.length()>5&&password.length()<17) {
			registerButton.setClickable(true);
			registerButton.setTextColor(getResources().getColor(R.color.white));
			ViewStateHelper.setEnabledBackground(activity, R.id.setting_register_btn);
		} else {
			// The button is disabled only when the password also fails isValidPassword; otherwise
			// it keeps whatever state it already had.
			if (!AppUtils.isValidPassword(password)) {
				registerButton.setClickable(false);
				registerButton.setTextColor(getResources().getColor(R.color.black));
				registerButton.setBackgroundResource(R.drawable.setting_use_check_account_normal);
			}
		}
	}
	/** 更新登录按钮 */
	public void updateLoginButton() {
		String name = loginNameEt.getText().toString();
		String password = loginPasswordEt.getText().toString();
		// Enabled whenever both login fields are non-empty; no length rule applies here.
		if (!AppUtils.isEmpty(name) && !AppUtils.isEmpty(password)) {
			loginButton.setClickable(true);
			loginButton.setTextColor(getResources().getColor(R.color.white));
			ViewStateHelper.setEnabledBackground(activity, R.id.setting_login_btn);
		} else {
			loginButton.setClickable(false);
			loginButton.setTextColor(getResources().getColor(R.color.black));
			loginButton.setBackgroundResource(R.drawable.setting_use_check_account_normal);
		}
	}
	private void dismissProgress() {
		// Returns quietly when the dialog is missing or already closed, so handler codes can call
		// it whether or not it was shown.
		if (AppUtils.isNull(progressDialog))
			return;
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	/**
	 * 重置密码
	 */
	public void sendResetEmail(){
		// Name and email are required and the email must pass isEmail; the worker makes no network
		// check and posts 1 with the reply in response, or 3 on ApiException.
		final String name = forgetNameEt.getText().toString();
		final String email = forgetEmailEt.getText().toString();
		
		if (AppUtils.isEmpty(name)){
			forgetNameEt.requestFocus();
			AppUtils.showToast(activity, activity.getString(R.string.userNameNotNull));
			return;
		}
		if (AppUtils.isEmpty(email)) {
			forgetEmailEt.requestFocus();
			AppUtils.showToast(activity,activity.getString(R.string.userEmailNotNull));
			return;
		}
		
		if (!AppUtils.isEmail(email)) {
			forgetEmailEt.requestFocus();
			AppUtils.showToast(activity,activity.getString(R.string.userEmailNotIllegal));
			return;
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					response = DrabeTro.getApi().findPassword(name,email);
					AppUtils.sendMessage(handler, 1);
				} catch (ApiException e) {
					e.printStackTrace();
					AppUtils.sendMessage(handler, 3);
				}
			}
		}).start();
	}
	
	/** 输入变化时更新按钮状态 */
	private class ValidationWatcher implements TextWatcher{

		/**
		 * Chooses which button refresh runs in afterTextChanged.
		 */
		private int viewId;
		private int maxLength;
		
		public ValidationWatcher(int viewId, int maxLength){
			super();
			this.viewId = viewId;
			this.maxLength = maxLength;
		}
		@Override
		public void afterTextChanged(Editable s) {
			switch (viewId) {
			case R.id.setting_register_name_et:
			case R.id.setting_register_email_et:
				updateRegisterButton();
				break;
			case R.id.setting_register_password_et:
				// Past 16 characters the last character is deleted, which fires this watcher again
				// at length 16; under 6 a toast appears. Example: typing a 17th character at the
				// end removes it, and each of the first five keystrokes shows the toast.
				if (s.length() > 0) {
					int lastIndex = s.length() - 1;
					if (s.length() > 16) {
						s.delete(lastIndex, lastIndex + 1);
						ToastUtil.show(activity,"6-16个字符以内有效");
					} else if (s.length() < 6) {
						ToastUtil.show(activity,"6-16个字符以内有效");
					}
				}
				updateRegisterButton();
				break;
			case R.id.setting_login_name_et:
			case R.id.setting_login_password_et:
				// Any change to either login field recomputes the login button.
				updateLoginButton();
				break;
			case R.id.setting_forget_name_et:
			case R.id.setting_forget_email_et:
				updateLoginButton();
				break;
			default:
				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
	}
	
	/**
	 * 获取第三方登录用户信息
	 */
	private void authorize(Platform plat) {
		// The dialog is shown first so the user sees progress; a null platform closes it again and
		// stops.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		if (plat == null) {
			dismissProgress();
			return;
		}
		// An existing valid authorization with a known name posts 104 directly, skipping the
		// platform round trip.
		if (plat.isValid()) {
			String name = plat.getName();
			if (name != null) {
				Message msg = new Message();
				msg.what = 104;
				msg.obj = name;
				handler.sendMessage(msg);
				return;
			}
		}
		// 设置监听器
		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);
		// Requests the authorized user's profile, and the outcome comes back through the listener
		// callbacks.
		plat.showUser(null);
	}
	
	/**
	 * 第三方登录：将授权用户信息提交到后台
	 * 
	 * @param platformName 平台名称
	 */
	private void loginThirdParty(String platformName) {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		// The user fields come from the platform's stored data, read on the UI thread before the
		// worker starts.
		Platform plat = ShareSDK.getPlatform(platformName);
		final String username = plat.getDb().getUserName();// 获取用户名字
		final String userId = plat.getDb().getUserId();// 获取用户账号
		String tokenString = plat.getDb().getToken();// 获取用户Token

		// Gender maps null to unknown, "m" to man, and any other value to woman. Example: "f"
		// becomes woman.
		final String gender = getString(plat.getDb().getUserGender() == null ? R.string.unknown
				: plat.getDb().getUserGender().equals("m") ? R.string.man : R.string.woman);

		final String iconUrl = plat.getDb().getUserIcon();
		TencentLocation location = ActivityCollector.getInstance().getLocation();
		String cityDistrict = "";
		if (location != null) {
			cityDistrict = location.getCity() + location.getDistrict();
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(plat.getDb().getExpiresTime()));
		new Thread() {
			public void run() {
				// Sends the user id, an empty second argument, name, gender and icon URL, then
				// posts 2 so the reply is handled like registration.
				if (AppUtils.isNetworkAvailable(DrabeTroLoginActivity.this.activity)) {
					try {
						// 响应后台
						result = DrabeTro.getApi().thirdLogin(userId,
								"", username, gender, iconUrl);

						AppUtils.sendMessage(handler, 2);
					} catch (ApiException e) {
						e.printStackTrace();
						AppUtils.sendMessage(handler, 3);
					}
				} else {
					AppUtils.sendMessage(handler, 4);
				}
			};
		}.start();
	}
	
	/**
	 * 认证成功
	 */
	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// Posts 104 with the platform name so the handler starts loginThirdParty on its own
		// thread.
		Message msg = new Message();
		msg.what = 104;
		msg.obj = plat.getName();
		handler.sendMessage(msg);
	}

	/**
	 * 认证错误
	 */
	@Override
	public void onError(Platform plat, int action, Throwable throwable) {
		// The stored authorization is removed so the next attempt starts fresh. The exception's
		// simple class name picks the code: the three WeChat client cases post 105 and anything
		// else posts 103.
		plat.removeAccount(true);
		String className = throwable.getClass().getSimpleName();
		if ("WechatClientNotExistException".equals(className)
				|| "WechatTimelineNotSupportedException".equals(className)
				|| "WechatFavoriteNotSupportedException".equals(className)) {
			handler.sendEmptyMessage(105);
		} else {
			handler.sendEmptyMessage(103);
		}
		throwable.printStackTrace();
	}

	/**
	 * 认证取消
	 */
	@Override
	public void onCancel(Platform plat, int action) {
		// A cancelled authorization is also removed before code 102 closes the dialog and shows
		// the toast.
		plat.removeAccount(true);
		handler.sendEmptyMessage(102);
	}

	

	
}
