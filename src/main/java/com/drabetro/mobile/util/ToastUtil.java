/*
 * Shows short toasts from any thread. When the caller is not on the main looper, the toast is
 * posted there.
 */
package com.drabetro.mobile.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * Shows a short toast. Called off the main thread, the toast is posted to it.
	 */
	public static void show(final Context context, final String text) {
		// A toast needs a looper thread, so comparing loopers tells whether the caller is already
		// on the main thread. The posted Runnable keeps a reference to context until it runs.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void show(Context context, int resId) {
		show(context, context.getString(resId));
	}
}
