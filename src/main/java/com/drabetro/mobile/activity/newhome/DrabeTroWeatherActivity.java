/*
 * Shows the weather for the city cached under "city". It is fetched on a background thread each
 * time the screen resumes and handed to the main thread through a Handler. The thread posts
 * message 1 with the reply's data object, or message 2 with a text to show. handleMessage fills
 * the city, icon and temperature views, or shows a toast. The change-city button opens
 * DrabeTroChooseCity, and returning from it resumes this screen, which fetches again.
 */
package com.drabetro.mobile.activity.newhome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroAbscractActivity;
import com.drabetro.mobile.activity.DrabeTroChooseCity;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.model.WeatherInfo;
import com.drabetro.mobile.util.ActivityStack;
import com.drabetro.mobile.util.ActivityUtils;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ViewStateHelper;

import org.json.JSONObject;

/**
 * The right menu's weather tile: the weather of the chosen city (none chosen: the server's first
 * city) from the server, which keeps it as the weather cache the tile reads. Its change-city button
 * opens DrabeTroChooseCity; on return the weather of the city chosen there is shown.
 */
public class DrabeTroWeatherActivity extends DrabeTroAbscractActivity implements View.OnClickListener {
	/**
	 * Holds this screen so the handler and the load thread can use it as their Context.
	 */
	private Activity activity;
	private TextView cityText;
	private TextView iconText;
	private TextView temperatureText;

	// 1: the weather came (obj: its data), 2: it did not (obj: the message)
	private Handler handler = new Handler() {
		// The Handler is built while the activity is constructed on the main thread, so it is
		// bound to that thread's looper; views are updated only here, never from
		// WeatherLoadThread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The city name is read straight from the raw "city" key, while the icon and the
				// temperature go through WeatherInfo.
				JSONObject data = (JSONObject) msg.obj;
				WeatherInfo weather = new WeatherInfo(data);
				cityText.setText(data.optString("city"));
				// The weather code is turned into icon text for iconText.
				iconText.setText(ViewStateHelper.getWeatherIcon(weather.getWeatherCode()));
				temperatureText.setText(weather.getTemperature());
				break;
			case 2:
				// Used both for a server "message" and for the no-network text the thread sends
				// when the call throws.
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
		((TextView) findViewById(R.id.title_tv)).setText(R.string.WeatherTitle);
		TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
		TextView sendBtn = (TextView) findViewById(R.id.send_btn);
		ViewStateHelper.setIconText(activity, cancelBtn, R.string.txicon_goback_btn);
		sendBtn.setText(R.string.ChangeCity);
		cancelBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		cityText = (TextView) findViewById(R.id.weather_city_tv);
		iconText = (TextView) findViewById(R.id.weather_icon_tv);
		temperatureText = (TextView) findViewById(R.id.weather_temp_tv);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also after the city screen closes, so a newly chosen city shows.
		if (AppUtils.isNetworkAvailable(activity)) {
			// A new thread starts on every resume, so quickly leaving and returning can leave two
			// requests running; whichever reply comes last sets the views. Without a network no
			// thread starts and the views keep their old contents.
			new WeatherLoadThread().start();
		} else {
			AppUtils.showToast(activity, getString(R.string.net_isnot_response));
		}
	}

	@Override
	protected void onDestroy() {
		ActivityStack.remove(this);
		super.onDestroy();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_weather;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			// Leaving passes transition 1 and opening the city screen passes 0, the same values
			// the list adapters use.
			ActivityUtils.applyTransition(activity, 1);
			break;
		case R.id.send_btn:
			startActivity(new Intent(activity, DrabeTroChooseCity.class));
			ActivityUtils.applyTransition(activity, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the network call off the main thread. It never touches views; it only posts messages 1
	 * or 2 to handler.
	 */
	public class WeatherLoadThread extends Thread {
		@Override
		public void run() {
			try {
				// Sends the cached "city" string to the API. The reply carries "state" plus either
				// "data" or "message".
				JSONObject reply = DrabeTro.getApi().getWeather(activity, AppUtils.readCacheString(activity, "city"));
				if (reply.optBoolean("state")) {
					AppUtils.sendMessage(handler, 1, reply.optJSONObject("data"));
				} else {
					AppUtils.sendMessage(handler, 2, reply.optString("message"));
				}
			} catch (ApiException e) {
				// An ApiException shows the same no-network text that onResume shows when no
				// network is found.
				AppUtils.sendMessage(handler, 2, getString(R.string.net_isnot_response));
			}
		}
	}
}
