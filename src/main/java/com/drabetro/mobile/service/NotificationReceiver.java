/*
 * Handles a tap on a push notification delivered with action "com.drabetro.yunfudaily", working on
 * a new thread. The extras contentid and modelid (default 0) pick an article, and modelid 0 means
 * there is no article to open. When AppUtils.isAppRunning reports the app as running, the code
 * checks the recent tasks. If the app's package is on top, it opens the content or does nothing.
 * If the app sits in another task, it brings that activity back or opens the content. Otherwise it
 * launches the app and stores an OfflineItem so the content can be opened afterwards.
 */
package com.drabetro.mobile.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.drabetro.mobile.entity.OfflineItem;
import com.drabetro.mobile.db.CacheDao;
import com.drabetro.mobile.util.ActivityUtils;
import com.drabetro.mobile.util.AppUtils;

import java.util.List;

/**
 * 该类负责处理系统发过来的推送消息的响应（展示在Notification中的内容）
 * 
 */
public class NotificationReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(final Context context, final Intent intent) {
	new Thread(){
		public void run() {
		  int contentid = intent.getIntExtra("contentid",0); //附带过来的参数
		  int modelid = intent.getIntExtra("modelid",0);
		if(intent.getAction().equals("com.drabetro.yunfudaily")){
			Intent launchIntent;
			if(AppUtils.isAppRunning(context)){
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				//获取当前显示 Activity包名
				List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(20);
				String packageName = runningTasks.get(0).topActivity.getPackageName();
				
				if("com.drabetro.yunfudaily".equals(packageName)){
					//判断topActivity是不是该APP就行,因为是NotificationReceiever了
					if(modelid==0){ 
						// With the app already in front and no article, the tap only dismisses the
						// notification.
						return ; // 不跳转
					}else{
						CacheDao.markMessageRead(context,1,contentid);
						// The start comes from a receiver context rather than an activity, so
						// NEW_TASK is required.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
						ActivityUtils.startContent(context, intent, modelid);  
						return;  
					}
				}else{
					String activityName = "";
					int size = runningTasks.size();
					boolean appIsOpen = false; //默认查看app是不是开着的
					// Records the top activity class of the first task that belongs to the app.
					for(int i = 0;i<size;i++){
						String taskPackageName = runningTasks.get(i).topActivity.getPackageName();
						if("com.drabetro.yunfudaily".equals(taskPackageName)){
							 appIsOpen = true;
							 activityName = runningTasks.get(i).topActivity.getClassName();
							 break;
						}
					}
					if(appIsOpen){
						if(modelid==0){ 
							try {
								intent.setAction(Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_LAUNCHER);
								// The component is the class that was found, so the screen the
								// user left is reordered to the front rather than relaunched.
								intent.setComponent(new ComponentName(context, Class.forName(activityName)));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);    // 把已打开的界面带回前台
							    context.startActivity(intent);
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
							return;
						}else{
							CacheDao.markMessageRead(context,1,contentid);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // 来源于 通知  被唤起
							ActivityUtils.startContent(context, intent, modelid);
							return;  
						}
					}else{
					    launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.drabetro.yunfudaily");
					    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					    //把消息和合适的contentid 和modelid放入到缓存之中
					    if(contentid==0||modelid==0){
					    			 AppUtils.saveOfflineItem(context, new OfflineItem(contentid,modelid,false));
					    }else{
					    			 AppUtils.saveOfflineItem(context, new OfflineItem(contentid,modelid,true));
					    }
					}
				}
			}else{
				    launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.drabetro.yunfudaily");
				    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    if(contentid==0||modelid==0){
				    	AppUtils.saveOfflineItem(context,  new OfflineItem(contentid,modelid,false));
				    }else{
				    	AppUtils.saveOfflineItem(context,new OfflineItem(contentid,modelid,true));
				    }
			}
			// Reached only from the two launch branches; every other path has already returned.
			context.startActivity(launchIntent);
		} // Action名字相同
	 }
   }.start();
 }

}
