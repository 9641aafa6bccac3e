/*
 * Shows a scrollable list of cities under pinned letter headings, with a side letter bar that
 * jumps to a letter's first row. City data comes from a cached JSON reply when it exists and has
 * not expired; otherwise a background thread fetches it. Either source fills cities and posts
 * message 1. The handler then flattens the data into items, groups them by first character,
 * computes each group's starting offset and installs the adapters. Tapping a city caches its name
 * under "city" and closes the screen.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.DataParseException;
import com.drabetro.mobile.model.CityInfo;
import com.drabetro.mobile.special.BladeView;
import com.drabetro.mobile.special.CityItem;
import com.drabetro.mobile.special.PinnedHeaderListView;
import com.drabetro.mobile.special.PinnedSectionAdapter;
import com.drabetro.mobile.util.ActivityStack;
import com.drabetro.mobile.util.ActivityUtils;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ViewStateHelper;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrabeTroChooseCity extends DrabeTroAbscractActivity implements
		View.OnClickListener {

	private Activity activity;
	private PinnedHeaderListView listView;
	private BladeView letterView;
	/**
	 * Distinct group keys, letters plus "#", sorted before offsets are computed.
	 */
	private List<String> letters;
	/**
	 * Only each list's size is used here, to work out offsets.
	 */
	private Map<String, List<String>> lettersToCities;
	private List<Integer> letterOffsets;
	/**
	 * Filled in step with letterOffsets; the letter bar looks up its jump position here.
	 */
	private Map<String, Integer> letterToOffset;
	/**
	 * Filled either in onCreate from the cache or by CityLoadThread off the main thread, and read
	 * only after message 1 arrives.
	 */
	private ArrayList<CityInfo> cities;
	private ProgressBar progressBar;
	private Handler handler = new Handler() {
		public void handleMessage(final Message message) {
			switch (message.what) {
			case 1:
				List<CityItem> items = new ArrayList<>();
				// Each area adds one item per city name, paired with the area's name, in source
				// order.
				for (int i = 0, areaSize = cities.size(); i < areaSize; i++) {
					for (int j = 0, citySize = cities.get(i).getCityNames().size(); j < citySize; j++) {
						items.add(new CityItem(cities.get(i).getCityNames().get(j),
								cities.get(i).getName()));
					}
				}
				// group cities by first letter; anything else goes under "#"
				for (int i = 0; i < items.size(); i++) {
					// Assumes a non-empty name; an empty one throws
					// StringIndexOutOfBoundsException here.
					String letter = items.get(i).name.substring(0, 1);
					// The character is used as is, so "a" and "A" become separate groups.
					if (letter.matches("^[a-z,A-Z].*$")) {
						if (!letters.contains(letter)) {
							letters.add(letter);
							List<String> cityDetail = new ArrayList<>();
							cityDetail.add(items.get(i).toString());
							lettersToCities.put(letter, cityDetail);
						} else {
							lettersToCities.get(letter).add(items.get(i).name);
						}
					} else {
						if (!letters.contains("#")) {
							letters.add("#");
							List<String> cityDetail = new ArrayList<>();
							cityDetail.add(items.get(i).toString());
							lettersToCities.put("#", cityDetail);
						} else {
							lettersToCities.get("#").add(items.get(i).name);
						}
					}
				}
				// Natural String order puts "#" before uppercase and uppercase before lowercase.
				Collections.sort(letters);
				// Offsets add up the group sizes: groups "#", "A", "B" with 2, 3 and 1 cities get
				// offsets 0, 2 and 5.
				int offset = 0;
				for (int j = 0; j < letters.size(); j++) {
					letterToOffset.put(letters.get(j), offset);
					letterOffsets.add(offset);
					offset += lettersToCities.get(letters.get(j)).size();
				}
				progressBar.setVisibility(View.GONE);
				CityAdapter adapter = new CityAdapter(
						activity,
						R.id.city_item, items);
				PinnedSectionAdapter sectionAdapter = new PinnedSectionAdapter(
						getLayoutInflater(), adapter, activity);
				// The same section adapter also listens to scrolling so it can drive the pinned
				// header.
				listView.setAdapter(sectionAdapter);
				listView.setOnScrollListener(sectionAdapter);
				listView.setPinnedHeaderView(getLayoutInflater().inflate(
						R.layout.special_list_section, listView, false));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The chosen city is kept for the weather screen, which shows it on return.
						AppUtils.saveCacheString(activity, "city", ((CityItem) parent.getItemAtPosition(position)).name);
						finish();
						ActivityUtils.applyTransition(activity, 1);
					}
				});
				break;
			case 2: // the fetch failed
				progressBar.setVisibility(View.GONE);
				AppUtils.showToast(activity, getString(R.string.net_isnot_response));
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
		MyRelativeLayout allLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
		allLayout.setActivity(activity);
		TextView titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText(getString(R.string.ChangeCity));
		TextView sendBtn = (TextView) findViewById(R.id.send_btn);
		TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
		ViewStateHelper
				.setIconText(activity, cancelBtn,
						R.string.txicon_goback_btn);
		sendBtn.setVisibility(View.GONE);
		cancelBtn.setOnClickListener(this);
		listView = (PinnedHeaderListView) findViewById(R.id.section_list_view);
		listView.setDivider(getResources().getDrawable(
				R.drawable.news_list_line));
		letters = new ArrayList<>();
		lettersToCities = new HashMap<>();
		letterOffsets = new ArrayList<>();
		letterToOffset = new HashMap<>();
		letterView = (BladeView) findViewById(R.id.friends_myletterlistview);
		letterView.setOnItemClickListener(new BladeView.LetterChangeListener() {
			@Override
			public void onLetterChanged(String letter) {
				// A letter with no group is ignored.
				if (letterToOffset.get(letter) != null) {
					listView.setSelection(letterToOffset.get(letter));
				}
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
		progressBar.setVisibility(View.VISIBLE);
		String cachedCities = AppUtils.getCachedCities(activity);
		// The cache is used only when it is non-empty and not expired; otherwise the network is
		// tried.
		if (!AppUtils.isEmpty(cachedCities) && !AppUtils.isCacheExpired(activity)) {
			try {
				JSONObject object = new JSONObject(cachedCities);
				cities = new ArrayList<CityInfo>();
				// With a false state, cities stays empty and message 1 still builds an empty list.
				if (object.getBoolean("state")) {
					JSONArray array = object.getJSONArray("data");
					for (int i = 0, size = array.length(); i < size; i++) {
						cities.add(new CityInfo(array.getJSONObject(i)));
					}
				}
				AppUtils.sendMessage(handler, 1);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (DataParseException e) {
				e.printStackTrace();
			}
		} else {
			if (AppUtils.isNetworkAvailable(activity)) {
				new CityLoadThread().start();
			} else {
				// Without cache or network the screen shows a toast and makes no retry.
				progressBar.setVisibility(View.GONE);
				AppUtils.showToast(activity,
						getString(R.string.net_isnot_response));
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancel_btn:
			activity.finish();
			ActivityUtils.applyTransition(activity, 1);
			break;
		default:
			break;
		}
	}

	public class CityLoadThread extends Thread {
		@Override
		public void run() {
			try {
				cities = DrabeTro.getApi().getCities(activity);
				AppUtils.sendMessage(handler, 1);
			} catch (Exception e) {
				AppUtils.sendMessage(handler, 2);
			}
		}
	}

	protected void onDestroy() {
		// Balances the ActivityStack.add in onCreate.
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
			// Back is consumed so the default handling does not close the screen a second time.
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_choose_city;
	}
	
    public void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume below for analytics session tracking.
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

	/**
	 * Adds only a public reference to the backing list on top of ArrayAdapter.
	 */
	public class CityAdapter extends ArrayAdapter<CityItem> {
		public final List<CityItem> items;

		public CityAdapter(Context context, int viewListResourceId,
				List<CityItem> items) {
			super(context, viewListResourceId, items);
			this.items = items;
		}
	}

}
