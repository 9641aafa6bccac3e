/*
 * Two intent extras drive this page. A "content" URL is loaded at once, and a nonzero "contentid"
 * starts a background fetch of that content's list entry. The fetch reports through handler, which
 * keeps the entry for the favourite button and loads the entry's URL only when no "content" URL
 * was given. With contentid 0, the comment and favourite bar is hidden and no fetch starts. Adding
 * a favourite also records the content as read and collected through NewsDealDBHelper.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.entity.NewsDealItem;
import com.drabetro.mobile.db.CacheDao;
import com.drabetro.mobile.db.NewsDealDBHelper;
import com.drabetro.mobile.entity.NewsItem;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.util.ActivityUtils;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.util.ViewStateHelper;

import org.json.JSONObject;

/**
 * 链接页：网页中显示"content"给出的地址（右侧菜单的链接），或"contentid"所指内容的页面；
 * 为内容打开时还可看它的评论、把它加入收藏。
 */
public class DrabeTroLinkErWeiMa extends DrabeTroAbscractActivity implements OnClickListener {
	private Activity	activity;
	private WebView		webView;
	private int			contentId;
	/**
	 * 内容的列表条目（收藏保存的就是它），载入前为null
	 */
	private JSONObject	content;

	/**
	 * 1 内容条目已载入（没有给地址时显示它的页面），2 没有这个内容
	 */
	private Handler		handler	= new Handler() {
									@Override
									public void handleMessage(Message msg) {
										switch (msg.what) {
											case 1:
												content = (JSONObject) msg.obj;
												// Checked again here because the fetch finishes
												// after onCreate; a URL given in the intent takes
												// priority over the content's own.
												if (AppUtils.isEmpty(getIntent().getStringExtra("content"))) {
													webView.loadUrl(content.optString("url"));
												}
												break;
											case 2:
												ToastUtil.show(activity, R.string.wrong_data_null);
												break;
										}
									}
								};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		ViewStateHelper.init(activity);
		TextView backButton = (TextView) findViewById(R.id.cancel_btn);
		ViewStateHelper.setIconText(activity, backButton, R.string.txicon_goback_btn);
		backButton.setOnClickListener(this);
		((TextView) findViewById(R.id.title_tv)).setText(getIntent().getStringExtra("titleName"));
		webView = (WebView) findViewById(R.id.link_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("content");
		if (!AppUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
		contentId = getIntent().getIntExtra("contentid", 0);
		if (contentId == 0) {
			findViewById(R.id.link_bar).setVisibility(View.GONE);
			return;
		}
		findViewById(R.id.link_comment_btn).setOnClickListener(this);
		findViewById(R.id.link_fav_btn).setOnClickListener(this);
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject item = DrabeTro.getApi().getContent(contentId);
					// A null entry is handled like a failed request: code 2 and a toast, and
					// content stays null.
					AppUtils.sendMessage(handler, item == null ? 2 : 1, item);
				} catch (ApiException e) {
					AppUtils.sendMessage(handler, 2);
				}
			}
		}.start();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_link;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.cancel_btn:
				finish();
				ActivityUtils.applyTransition(activity, 1);
				break;
			case R.id.link_comment_btn:
				Intent intent = new Intent(activity, DrabeTroComment.class);
				intent.putExtra("topicid", contentId);
				startActivity(intent);
				ActivityUtils.applyTransition(activity, 0);
				break;
			case R.id.link_fav_btn:
				// content is null until the fetch succeeds, so a tap before then, or after a
				// failure, only shows a toast.
				if (content == null) {
					ToastUtil.show(activity, R.string.wrong_data_null);
				} else if (!CacheDao.addFavorite(activity, new NewsItem(content))) {
					ToastUtil.show(activity, R.string.HadFavorite);
				} else {
					// 本地状态记为已读、已收藏
					NewsDealItem newsDealItem = new NewsDealItem();
					newsDealItem.setContentId(contentId);
					newsDealItem.setReadState(1);
					newsDealItem.setCollectState(1);
					NewsDealDBHelper dealDBHelper = new NewsDealDBHelper(activity);
					// Updates the row when one exists for this id and inserts one otherwise; the
					// helper is closed right after this single use.
					if (dealDBHelper.exists(contentId)) {
						dealDBHelper.update(newsDealItem);
					} else {
						dealDBHelper.insert(newsDealItem);
					}
					dealDBHelper.close();
					ToastUtil.show(activity, R.string.FavoriteSuccess);
				}
				break;
		}
	}
}
