/*
 * Logs connectivity broadcasts. It remembers the last network type seen by this receiver instance
 * and writes a log line only when the active type changes. When it does, it reports whether push
 * is enabled.
 */
package com.drabetro.mobile.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drabetro.mobile.util.AppUtils;

public class NetConnectionReceiver extends BroadcastReceiver {
	
	/**
	 * -1 matches no network type, so the first connected broadcast always logs.
	 */
	private int lastNetworkType = -1;
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		try{
			String action = intent.getAction();
			AppUtils.log("网络变化的action"+action);
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			boolean background = connectivityManager.getBackgroundDataSetting();
			// An off background-data setting is treated like having no network. lastNetworkType is
			// not reset here, so reconnecting on the same type afterwards logs nothing.
			if (activeNetInfo == null || !background) {
				//没网络或是裸网
				AppUtils.log("网络变化==已经断开");
				return;
			}
			
			int networkType = activeNetInfo.getType();
			if(networkType != lastNetworkType){
				lastNetworkType = networkType;
				String message ;
				if (activeNetInfo.isConnected()) {
					AppUtils.log("the connection Starting....");
					message = AppUtils.isPushEnabled(context) ? "网络变化==开启推送" : "网络变化==关闭推送"; 
				} else {
					message = "the connection was broken";
				}
				AppUtils.log(message);
				return;
			}
			
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
