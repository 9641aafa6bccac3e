/*
 * Shows a Sina Weibo account's mobile page in a WebView. The account comes from the weibo key in
 * the app config, appended to WEIBO_URL. The shared title bar is reused: its cancel button becomes
 * a back button and its send button is hidden. onCreate adds the screen to ActivityStack and
 * onDestroy removes it, so the two calls stay paired.
 */
package com.drabetro.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.util.ActivityStack;
import com.drabetro.mobile.util.ActivityUtils;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ViewStateHelper;

/**
 * The right menu's weibo tile (opened only when the config enables weibo with a key): the page of
 * that Sina Weibo account in a web view.
 */
public class DrabeTroWeibo extends DrabeTroAbscractActivity implements View.OnClickListener {
	/** An account's page on Sina Weibo, followed by the account's key. */
	public static final String WEIBO_URL = "http://m.weibo.cn/u/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.add(this);
		ViewStateHelper.init(this);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.WeiboTitle);
		TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
		ViewStateHelper.setIconText(this, cancelBtn, R.string.txicon_goback_btn);
		cancelBtn.setOnClickListener(this);
		findViewById(R.id.send_btn).setVisibility(View.GONE);
		WebView webView = (WebView) findViewById(R.id.weibo_webview);
		// JavaScript is switched on for the loaded page; without this call the WebView runs none
		// of the page's scripts.
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in the web view, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(WEIBO_URL + AppUtils.getAppConfig(this).getWeiboKey());
	}

	@Override
	protected void onDestroy() {
		ActivityStack.remove(this);
		super.onDestroy();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_weibo;
	}

	@Override
	public void onClick(View v) {
		// Leaving uses transition 1, the same value the weather screen passes when it closes.
		finish();
		ActivityUtils.applyTransition(this, 1);
	}
}
