/*
 * Reuses the search layout, with its search box and send button hidden, to list the push messages
 * read from CacheDao. showMessages rebuilds both the messages list and the adapter, so a pull-down
 * reloads everything. The tap listener indexes messages by the same position the adapter uses, and
 * pull-up does nothing.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.entity.PushPayload;
import com.drabetro.mobile.db.CacheDao;
import com.drabetro.mobile.util.ActivityStack;
import com.drabetro.mobile.util.ActivityUtils;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ViewStateHelper;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The right menu's messages tile: the push messages kept as they came, newest first. A tap marks
 * one read and opens its content, as a tap on its notification does.
 */
public class DrabeTroMessage extends DrabeTroAbscractActivity implements View.OnClickListener {
	private Activity activity;
	private PullToRefreshListView refreshList;
	/**
	 * Each showMessages replaces this list rather than clearing it; the tap listener reads the
	 * current list, so positions keep matching the adapter.
	 */
	private List<PushPayload> messages = new ArrayList<PushPayload>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.add(this);
		activity = this;
		ViewStateHelper.init(activity);
		findViewById(R.id.search_framlayout).setVisibility(View.GONE);
		findViewById(R.id.send_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.myMessage);
		TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
		ViewStateHelper.setIconText(activity, cancelBtn, R.string.txicon_goback_btn);
		cancelBtn.setOnClickListener(this);
		refreshList = (PullToRefreshListView) findViewById(R.id.lv_item_news);
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The cache is read synchronously, so the pull-down indicator ends right after the
				// reload.
				showMessages();
				refreshList.onPullDownRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		refreshList.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The rows are in the same order as messages, because showMessages fills the
				// adapter from that list in order.
				PushPayload message = messages.get(position);
				// modelid 0: no content to open
				if (message.getModelId() == 0) {
					return;
				}
				// The message is marked read before its content opens; messages with modelid 0 are
				// never marked.
				CacheDao.markMessageRead(activity, 1, message.getContentId());
				Intent intent = new Intent();
				intent.putExtra("contentid", message.getContentId());
				intent.putExtra("modelid", message.getModelId());
				// startContent picks the screen by modelId, and the intent carries both ids for
				// that screen to read.
				ActivityUtils.startContent(activity, intent, message.getModelId());
			}
		});
		showMessages();
		// The empty-list toast shows only on first open, not after a pull-down reload.
		if (messages.isEmpty()) {
			AppUtils.showToast(activity, getString(R.string.noMessage));
		}
	}

	private void showMessages() {
		// Each call reads the cache again and builds a new adapter; every row shows the title
		// above the message in a two-line item.
		messages = CacheDao.getMessages(activity);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (PushPayload message : messages) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("title", message.getTitle());
			row.put("message", message.getMessage());
			rows.add(row);
		}
		refreshList.getRefreshableView().setAdapter(new SimpleAdapter(activity, rows,
				android.R.layout.simple_list_item_2, new String[] { "title", "message" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	protected void onDestroy() {
		ActivityStack.remove(this);
		super.onDestroy();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_news_search;
	}

	@Override
	public void onClick(View v) {
		// The back control is the only view with this listener, so every click closes the screen.
		finish();
		ActivityUtils.applyTransition(activity, 1);
	}
}
