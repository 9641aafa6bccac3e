/*
 * Holds an on/off flag for night mode and restyles a view tree with fixed dark colours. apply does
 * not check the flag, so the caller decides when to use it.
 */
package com.drabetro.mobile.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Night mode: whether it is on, and the dark restyling of a view.
 */
public class NightModeHelper {

	private static final int NIGHT_BACKGROUND = 0xFF222222;
	private static final int NIGHT_TEXT = 0xFFAAAAAA;

	private boolean enabled;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Gives the view a dark background and every text in it a light grey colour.
	 */
	public void apply(View view) {
		view.setBackgroundColor(NIGHT_BACKGROUND);
		applyText(view);
	}

	/**
	 * Recursion stops at each TextView, which includes buttons and edit fields. Views that are
	 * neither TextViews nor groups keep their colours, and only the root view gets the dark
	 * background.
	 */
	private void applyText(View view) {
		if (view instanceof TextView) {
			((TextView) view).setTextColor(NIGHT_TEXT);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				applyText(group.getChildAt(i));
			}
		}
	}
}
