/*
 * Shows the ad link in a web view. Its finish opens the main screen before closing itself, so the
 * close button and every other finish call lead to the main screen.
 */
package com.drabetro.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.tab.DrabeTroTabActivity;
import com.drabetro.mobile.util.AppUtils;

/**
 * The splash screen's ad: its link ("content") in a web view. The splash screen finishes without
 * opening the main screen once this page is open, so closing this page opens it.
 */
public class DrabeTroLinkHomeAd extends DrabeTroAbscractActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_link_home_ad;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findView(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = findView(R.id.ad_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps the ad's links inside this view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("content"));
	}

	@Override
	public void finish() {
		// AppUtils.useDrabeTroActivity picks which of the two main screens opens: the drawer
		// screen or the tab screen.
		startActivity(new Intent(this, AppUtils.useDrabeTroActivity() ? DrabeTroActivity.class
				: DrabeTroTabActivity.class));
		super.finish();
	}
}
