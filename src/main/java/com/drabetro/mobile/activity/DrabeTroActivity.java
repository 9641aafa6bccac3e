package com.drabetro.mobile.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.drabetro.mobile.R;
import com.drabetro.mobile.util.ActivityStack;

/**
 * The main screen with the side menus (a DrawerLayout): the right menu is RightMenuFragment. It is
 * DrabeTro's menu host.
 */
public class DrabeTroActivity extends FragmentActivity implements DrabeTro.MenuHost {

	protected DrawerLayout drawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ActivityStack.add(this);
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		DrabeTro.setMenuHost(this);
	}

	@Override
	protected void onDestroy() {
		ActivityStack.remove(this);
		super.onDestroy();
	}

	@Override
	public void showLeftMenu() {
	}

	@Override
	public void showRightMenu() {
		drawer.openDrawer(Gravity.RIGHT);
	}
}
