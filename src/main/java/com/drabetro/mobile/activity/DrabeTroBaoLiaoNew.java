/*
 * Builds the tip form at run time from the cached "report_form" JSON. Each entry in data.fields
 * becomes one EditText, added to the layout and to inputs in the same order, so inputs.get(i)
 * always matches fields entry i. submit checks those pairs and then sends them on a worker thread,
 * which reports back through handler; on success, handler shows a toast and closes the screen. If
 * the cached form can't be parsed, no inputs are built and submit refuses to send.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.model.ApiResult;
import com.drabetro.mobile.util.ActivityStack;
import com.drabetro.mobile.util.ActivityUtils;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ViewStateHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The right menu's news-tip tile: the report form the splash screen saved from the server, an
 * input a field with its label as hint. A tip goes to the server once every required field is
 * filled.
 */
public class DrabeTroBaoLiaoNew extends DrabeTroAbscractActivity implements View.OnClickListener {
	private Activity activity;
	/**
	 * Starts as an empty array, so it is never null even if the cached form fails to parse.
	 */
	private JSONArray fields = new JSONArray();
	private List<EditText> inputs = new ArrayList<EditText>();

	// 1: the tip was taken, 2: it was not (obj: the message)
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				AppUtils.showToast(activity, getString(R.string.BaoLiaoSuccess));
				finish();
				ActivityUtils.applyTransition(activity, 1);
				break;
			case 2:
				AppUtils.showToast(activity, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.add(this);
		activity = this;
		ViewStateHelper.init(activity);
		TextView titleView = (TextView) findViewById(R.id.title_tv);
		TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
		TextView sendBtn = (TextView) findViewById(R.id.send_btn);
		ViewStateHelper.setIconText(activity, cancelBtn, R.string.txicon_goback_btn);
		sendBtn.setText(R.string.submit);
		cancelBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		LinearLayout formLayout = (LinearLayout) findViewById(R.id.baoliao_form_layout);
		try {
			// Bad JSON, or a missing "data" object or "fields" array, throws JSONException and
			// ends in the toast below.
			JSONObject form = new JSONObject(AppUtils.readCacheString(activity, "report_form")).getJSONObject("data");
			titleView.setText(form.optString("title"));
			fields = form.getJSONArray("fields");
			for (int i = 0; i < fields.length(); i++) {
				EditText input = new EditText(activity);
				input.setHint(fields.getJSONObject(i).optString("label"));
				if ("textarea".equals(fields.getJSONObject(i).optString("type"))) {
					// A "textarea" field only gets a taller box; every other type is a plain
					// EditText.
					input.setMinLines(4);
				}
				formLayout.addView(input);
				inputs.add(input);
			}
		} catch (JSONException e) {
			// no form saved yet
			AppUtils.showToast(activity, getString(R.string.FormNotReady));
		}
	}

	@Override
	protected void onDestroy() {
		ActivityStack.remove(this);
		super.onDestroy();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_baoliao;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			ActivityUtils.applyTransition(activity, 1);
			break;
		case R.id.send_btn:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the fields as name, value pairs; an empty required field is refused first.
	 */
	private void submit() {
		if (inputs.isEmpty()) {
			AppUtils.showToast(activity, getString(R.string.FormNotReady));
			return;
		}
		// A flat array that alternates name and value: two fields give [name0, text0, name1,
		// text1], length 4.
		final Object[] values = new Object[inputs.size() * 2];
		for (int i = 0; i < inputs.size(); i++) {
			JSONObject field = fields.optJSONObject(i);
			String text = inputs.get(i).getText().toString().trim();
			// Checking stops at the first empty required field and nothing is sent; the text is
			// trimmed first, so surrounding spaces are never sent.
			if (field.optInt("required") == 1 && AppUtils.isEmpty(text)) {
				AppUtils.showToast(activity, getString(R.string.FieldNotNull, field.optString("label")));
				return;
			}
			values[i * 2] = field.optString("name");
			values[i * 2 + 1] = text;
		}
		// The network check comes after validation, so a missing field is reported even while
		// offline.
		if (!AppUtils.isNetworkAvailable(activity)) {
			AppUtils.showToast(activity, getString(R.string.net_isnot_response));
			return;
		}
		// The API call runs on a new thread, which can't touch views, so every outcome is posted
		// to handler and shown on the main thread.
		new Thread() {
			@Override
			public void run() {
				try {
					ApiResult result = DrabeTro.getApi().sendReport(values);
					if (result.isSuccess()) {
						AppUtils.sendMessage(handler, 1);
					} else {
						AppUtils.sendMessage(handler, 2, result.getMessage());
					}
				} catch (ApiException e) {
					// A thrown ApiException gets the generic failure text, while a refusal from
					// the server shows the server's own message.
					AppUtils.sendMessage(handler, 2, getString(R.string.BaoLiaoFailure));
				}
			}
		}.start();
	}
}
