/*
 * Wraps the home screen in a drawer layout. setContentView puts the home's own layout inside the
 * drawer's main area, so the pager and columns that DrabeTroHome sets up work unchanged. onCreate
 * registers this screen as the menu host and wires the menu buttons, the left list (a row's
 * position becomes the pager page) and the offline and feedback entries. It listens for download
 * progress until onDestroy, and showColumns keeps the left list in step with the home's columns.
 */
package com.drabetro.mobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.newhome.DrabeTroHome;
import com.drabetro.mobile.model.Column;
import com.drabetro.mobile.service.DownloadService;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the news home (DrabeTroHome) between the side menus of a DrawerLayout. The left
 * menu jumps to a news column, downloads the columns for reading offline and opens the feedback;
 * the right menu is RightMenuFragment. It is DrabeTro's menu host.
 */
public class DrabeTroActivity extends DrabeTroHome implements DrabeTro.MenuHost, View.OnClickListener {

	protected DrawerLayout drawer;
	private TextView offlineText;

	/** DownloadService's progress: the column being downloaded and the share of all columns done. */
	private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver runs on the main thread, so it can set the text directly; a broadcast
			// with no rate shows 0%.
			offlineText.setText(getString(R.string.offlineDownload) + " " + intent.getStringExtra("columnName") + " "
					+ intent.getIntExtra("rate", 0) + "%");
		}
	};

	/** The home's layout goes between the side menus. */
	@Override
	public void setContentView(int layoutResID) {
		// The drawer layout is set first, so main_content exists to inflate into; the home's
		// layoutResID is never set as the content directly.
		super.setContentView(R.layout.activity_main);
		getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.main_content));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		DrabeTro.setMenuHost(this);
		offlineText = (TextView) findViewById(R.id.offline_tv);
		offlineText.setOnClickListener(this);
		findViewById(R.id.feedback_tv).setOnClickListener(this);
		findViewById(R.id.left_menu_btn).setOnClickListener(this);
		findViewById(R.id.right_menu_btn).setOnClickListener(this);
		((ListView) findViewById(R.id.left_menu_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// showColumns builds the list rows in column order, so a row's position is also
				// its pager page.
				pager.setCurrentItem(position);
				drawer.closeDrawer(Gravity.LEFT, false);
			}
		});
		// Registered here and unregistered in onDestroy; the two calls must stay paired, or the
		// receiver leaks or unregisterReceiver throws.
		registerReceiver(progressReceiver, new IntentFilter("android.intent.action.MY_RECEIVER"));
	}

	/** The left menu lists the home's columns. */
	@Override
	protected void showColumns(List<Column> list) {
		// super runs first, so the home's own column setup happens before the menu list is
		// rebuilt.
		super.showColumns(list);
		List<String> names = new ArrayList<String>();
		for (Column column : list) {
			names.add(column.getName());
		}
		((ListView) findViewById(R.id.left_menu_list)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_menu_btn:
			showLeftMenu();
			break;
		case R.id.right_menu_btn:
			showRightMenu();
			break;
		case R.id.offline_tv:
			startService(new Intent(this, DownloadService.class));
			break;
		case R.id.feedback_tv:
			startActivity(new Intent(this, DrabeTroFeedBack.class));
			break;
		}
	}

	@Override
	public void showLeftMenu() {
		drawer.openDrawer(Gravity.LEFT, false);
	}

	@Override
	public void showRightMenu() {
		drawer.openDrawer(Gravity.RIGHT, false);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(progressReceiver);
		super.onDestroy();
	}
}
