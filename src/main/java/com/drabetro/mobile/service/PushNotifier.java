/*
 * Builds and posts the notification for a pushed text message. JSON messages are decoded by
 * PushPayload and saved to external storage together with package info. They are then checked
 * against CacheDao, and a message already stored is not shown again. Every call shares the static
 * lastContentId, which serves as the PendingIntent request code.
 */
package com.drabetro.mobile.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.app.NotificationCompat;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroActivity;
import com.drabetro.mobile.entity.PushPayload;
import com.drabetro.mobile.db.CacheDao;
import com.drabetro.mobile.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Turns a pushed text message into a system notification whose tap is broadcast to
 * NotificationReceiver (a JSON message) or opens the main screen (plain text).
 */
@SuppressLint({ "SimpleDateFormat", "InlinedApi" })
public class PushNotifier {
	private NotificationManager notificationManager;
	// Filled by collectAppInfo. Because it is a HashMap, the order of the lines in the saved file
	// is unspecified.
	private Map<String, String> appInfo = new HashMap<String, String>();
	// The file name has one-second resolution, so two messages saved in the same second write to
	// the same file, and the later one truncates it.
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	Notification notification;
	private static int lastContentId = 0; // 作为PendingIntent的请求码

	// Writes the package info lines and then the message. It returns the file name even when
	// storage is not mounted and nothing was written; it returns null only after an exception.
	private String savePushInfo(String messageText) {
		StringBuffer sb = new StringBuffer();

		for (Map.Entry<String, String> entry : appInfo.entrySet()) {
			sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
		}

		sb.append(messageText);
		try {
			long timestamp = System.currentTimeMillis();
			String time = dateFormat.format(new Date());
			String fileName = "crash-" + time + ".txt";
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String path = Environment.getExternalStorageDirectory().toString();

				path = path + "/mobile/pushInfo/";

				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				FileOutputStream fos = new FileOutputStream(path + fileName);
				try {
					fos.write(sb.toString().getBytes());
				} finally {
					fos.close();
				}
			}

			return fileName;
		} catch (Exception e) {

		}

		return null;
	}

	// A null versionName is stored as the string "null". An unknown package leaves the map
	// unchanged, and repeat calls overwrite the same keys.
	public void collectAppInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES); // 获取一个包的信息

			if (pi != null) {
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				String versionCode = pi.versionCode + "";
				appInfo.put("pagename", pi.packageName);
				appInfo.put("versionName", versionName);
				appInfo.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
	}

	public void showNotification(final Context context, String messageText) {
	    AppUtils.log("messageText "+messageText);
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = context.getString(R.string.app_name);
		long when = System.currentTimeMillis();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.icon);
		builder.setContentTitle(title);
		builder.setContentText(messageText);

		// Without a component this intent is sent as a broadcast. The catch sets a class, which
		// switches it to starting an activity.
		Intent intent = new Intent("com.drabetro.yunfudaily");
		boolean notify = true;
		try {
			// Non-JSON text, or any exception below (including database errors), falls to the
			// catch. That path targets DrabeTroActivity and always notifies.
			JSONObject jsonObject = new JSONObject(messageText);
			collectAppInfo(context);
			String fileName = savePushInfo(messageText);
			PushPayload payload = new PushPayload(jsonObject);
			builder.setContentText(payload.getMessage());
			builder.setContentTitle(payload.getTitle());
			intent.putExtra ("offlilne",false);
			intent.putExtra("contentid", payload.getContentId());
			intent.putExtra("modelid", payload.getModelId());
			// Set before the duplicate check, so duplicates also move the request code.
			lastContentId = payload.getContentId();
			payload.setStatus(1);
			// A duplicate still gets a notification built, but it is never posted.
			if (CacheDao.containsMessage(context, payload)) { // 重复消息
				notify = false;
			} else {
				CacheDao.insertMessage(context, payload);// 把消息插入到数据库之中去
				notify = true; // 不是重复消息 就发送通知消息
			}
		} catch (Exception e) {
		     intent.setClass(context, DrabeTroActivity.class);
			 notify = true;
		}
		// FLAG_UPDATE_CURRENT replaces the extras of any pending intent already held under the
		// same request code. Plain text keeps the previous lastContentId.
		PendingIntent pi = intent.getComponent() == null ? PendingIntent.getBroadcast(context, lastContentId,intent, PendingIntent.FLAG_UPDATE_CURRENT) // 每次都更新一下广播接受的intent
				: PendingIntent.getActivity(context, lastContentId, intent, PendingIntent.FLAG_UPDATE_CURRENT); // 纯文本消息直接打开主界面
		builder.setContentIntent(pi);
		notification = builder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// DEFAULT_ALL asks for the default sound, vibration and lights.
		notification.defaults = Notification.DEFAULT_ALL;
		notification.icon = R.drawable.icon;
		notification.when = when;
		if (notify) {
			// The id is fixed at 0, so each posted notification replaces the one before it.
			notificationManager.notify(0, notification);// 点击一次通知条通知就会被清除掉
		}

	}

}
