/*
 * A base screen whose onCreate sets the content to the subclass's getLayoutId, so a subclass can
 * look up its views right after super.onCreate.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * A screen whose content is the layout getLayoutId names.
 */
public abstract class DrabeTroAbscractActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
	}

	/**
	 * findViewById, cast to the type the caller wants.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id) {
		// The cast is unchecked, so a wrong T fails with a ClassCastException where the caller
		// assigns the result.
		return (T) findViewById(id);
	}

	protected abstract int getLayoutId();
}
