/*
 * Makes the tab row of the main screen visible. Child 0 is the news home itself; children 1 and up
 * open the screens in TABS with "isTab" set to true. REORDER_TO_FRONT brings a screen that is
 * already running forward instead of stacking a new copy. Opening either side menu first reorders
 * this screen to the front, then lets the base class open the drawer.
 */
package com.drabetro.mobile.activity.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroActivity;
import com.drabetro.mobile.activity.DrabeTroFind;
import com.drabetro.mobile.activity.DrabeTroLives;
import com.drabetro.mobile.activity.DrabeTroVideos;
import com.drabetro.mobile.activity.DrabeTroVoteAndSurveys;
import com.drabetro.mobile.util.AppUtils;

/**
 * The tab main screen: the news home with a row of tabs below it; the other tabs are the screens
 * that show themselves as a tab ("isTab"). The side menus are there when the config says so.
 */
public class DrabeTroTabActivity extends DrabeTroActivity {

	/** The screens of the tabs after the news home, in the row's order. */
	private static final Class<?>[] TABS = { DrabeTroVideos.class, DrabeTroLives.class,
			DrabeTroVoteAndSurveys.class, DrabeTroFind.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewGroup row = (ViewGroup) findViewById(R.id.tab_row);
		row.setVisibility(View.VISIBLE);
		// Starts at 1 because child 0 is the home. Child i opens TABS[i - 1], so child 2 opens
		// DrabeTroLives. The row may have at most TABS.length + 1 children, or the index runs past
		// the array.
		for (int i = 1; i < row.getChildCount(); i++) {
			// A final local so each listener keeps its own screen class rather than the loop
			// variable.
			final Class<?> screen = TABS[i - 1];
			row.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(DrabeTroTabActivity.this, screen).putExtra("isTab", true)
							.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				}
			});
		}
		// Without side menus the drawer is locked closed and both menu buttons are hidden, so
		// neither a swipe nor a button can open one.
		if (!AppUtils.hasSideMenus()) {
			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			findViewById(R.id.left_menu_btn).setVisibility(View.GONE);
			findViewById(R.id.right_menu_btn).setVisibility(View.GONE);
		}
	}

	/** A tab's screen asks for a menu: this screen comes to the front with it. */
	@Override
	public void showLeftMenu() {
		// Reordering comes before the drawer opens, so the menu appears on this screen rather than
		// on the tab screen that called it.
		bringToFront();
		super.showLeftMenu();
	}

	@Override
	public void showRightMenu() {
		bringToFront();
		super.showRightMenu();
	}

	/**
	 * Starts this activity's own class with REORDER_TO_FRONT, so the running instance moves to the
	 * top of the task instead of a second one starting.
	 */
	private void bringToFront() {
		startActivity(new Intent(this, DrabeTroTabActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
	}
}
