/*
 * Loads the item named by "contentid" on a worker thread and, through handler, shows its title,
 * description and options as a single-choice list. Submitting sends the checked option's id, the
 * user id and the client id, again off the main thread. On success, show runs once more with
 * counts on: the rows become plain text with tallies and the submit button is hidden. getApp and
 * getTitleRes are the hooks DrabeTroSurveyDetail overrides, and getApp is called on the worker
 * threads.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.util.ActivityUtils;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.util.ViewStateHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 投票详情：所给"contentid"的投票及其选项，提交用户的选择后显示各项票数。
 * DrabeTroSurveyDetail以同样的方式显示调查。
 */
public class DrabeTroVoteDetail extends DrabeTroAbscractActivity implements OnClickListener {
	private Activity	activity;
	private int			contentId;
	private TextView	titleView;
	private TextView	descriptionView;
	private ListView	optionList;
	private View		submitButton;
	/**
	 * Holds the options from the last show, so a checked position maps to its option id; it starts
	 * empty before the load.
	 */
	private JSONArray	options	= new JSONArray();

	/**
	 * 服务端的内容名："vote"或"survey"
	 */
	protected String getApp() {
		return "vote";
	}

	protected int getTitleRes() {
		return R.string.TouPiaoApp;
	}

	/**
	 * 1 显示载入的内容，2 提示失败（有服务端消息时显示它），3 提交成功后显示票数
	 */
	private Handler	handler	= new Handler() {
								@Override
								public void handleMessage(Message msg) {
									switch (msg.what) {
										case 1:
											show((JSONObject) msg.obj, false);
											break;
										case 2:
											// Read and then cleared, so each server message is
											// shown at most once; with none, the no-network text
											// is shown.
											String error = DrabeTro.getErrorMessage();
											DrabeTro.setErrorMessage("");
											ToastUtil.show(activity, AppUtils.isEmpty(error) ? getString(R.string.net_isnot_response) : error);
											break;
										case 3:
											ToastUtil.show(activity, R.string.VoteSuccess);
											show((JSONObject) msg.obj, true);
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
		((TextView) findViewById(R.id.title_tv)).setText(getTitleRes());
		titleView = (TextView) findViewById(R.id.vote_title);
		descriptionView = (TextView) findViewById(R.id.description_tv);
		optionList = (ListView) findViewById(R.id.vote_options);
		submitButton = findViewById(R.id.vote_submit_btn);
		submitButton.setOnClickListener(this);
		// 0 when the intent has no contentid; the request is still sent.
		contentId = getIntent().getIntExtra("contentid", 0);
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject reply = DrabeTro.getApi().getVote(getApp(), contentId);
					// A reply whose state is false is handled like a thrown error: code 2 with the
					// shared error message.
					AppUtils.sendMessage(handler, reply.optBoolean("state") ? 1 : 2, reply.optJSONObject("data"));
				} catch (ApiException e) {
					AppUtils.sendMessage(handler, 2);
				}
			}
		}.start();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_vote_detail;
	}

	/**
	 * 显示内容；counts为true时选项后附票数，不再提交
	 */
	private void show(JSONObject vote, boolean counts) {
		titleView.setText(vote.optString("title"));
		descriptionView.setText(vote.optString("description"));
		// Replaced on every show, so after submitting it holds the tallied options.
		options = vote.optJSONArray("options");
		String[] items = new String[options.length()];
		for (int i = 0; i < items.length; i++) {
			JSONObject option = options.optJSONObject(i);
			// With counts on, an option named "Yes" with count 12 shows as "Yes（12票）"; without
			// counts, only the name is shown.
			items[i] = option.optString("name") + (counts ? "（" + option.optInt("count") + "票）" : "");
		}
		// The single-choice row layout is used only before voting; after voting the rows are plain
		// text.
		optionList.setAdapter(new ArrayAdapter<String>(activity, counts ? android.R.layout.simple_list_item_1
				: android.R.layout.simple_list_item_single_choice, items));
		submitButton.setVisibility(counts ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.cancel_btn:
				finish();
				ActivityUtils.applyTransition(activity, 1);
				break;
			case R.id.vote_submit_btn:
				// INVALID_POSITION means no option is checked, so nothing is sent.
				int position = optionList.getCheckedItemPosition();
				if (position == ListView.INVALID_POSITION) {
					ToastUtil.show(activity, R.string.VoteChoiceNotNull);
					break;
				}
				// Read on the main thread and made final, so the worker thread sends the id of the
				// option that was checked at tap time.
				final int optionId = options.optJSONObject(position).optInt("optionid");
				new Thread() {
					@Override
					public void run() {
						try {
							JSONObject reply = DrabeTro.getApi().submitVote(getApp(), contentId,
									AppUtils.getUserInfo(activity).getUserId(), AppUtils.getClientId(activity), optionId);
							AppUtils.sendMessage(handler, reply.optBoolean("state") ? 3 : 2, reply.optJSONObject("data"));
						} catch (ApiException e) {
							AppUtils.sendMessage(handler, 2);
						}
					}
				}.start();
				break;
		}
	}
}
