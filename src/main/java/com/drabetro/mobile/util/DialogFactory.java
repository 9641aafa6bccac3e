/*
 * Holds one Activity so that its dialogs are built with that screen's context. getInstance returns
 * a new factory on every call, so factories share no state.
 */
package com.drabetro.mobile.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.drabetro.mobile.R;

/**
 * Builds the dialogs of one screen.
 */
public class DialogFactory {

	private Activity activity;

	private DialogFactory(Activity activity) {
		this.activity = activity;
	}

	public static DialogFactory getInstance(Activity activity) {
		return new DialogFactory(activity);
	}

	/**
	 * A spinner with the message, or with "加载中" when message is null. It is not shown yet.
	 */
	public Dialog createLoadingDialog(String message) {
		ProgressDialog dialog = new ProgressDialog(activity);
		// Only null falls back to the loading string resource. An empty message is kept as given.
		dialog.setMessage(message == null ? activity.getString(R.string.loading) : message);
		return dialog;
	}
}
