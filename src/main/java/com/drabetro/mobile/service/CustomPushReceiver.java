/*
 * Receives the push SDK's callbacks for registration, tags, and shown, clicked and text messages.
 * Most callbacks only write an outcome line to the log under tag "TPushReceiver", and they drop
 * the call when the context (or the result object) is null. onTextMessage is the one that acts: it
 * passes the message content to a new PushNotifier when AppUtils.isPushEnabled allows it, and then
 * logs the custom "key" value.
 */
package com.drabetro.mobile.service;

import android.content.Context;
import android.util.Log;

import com.drabetro.mobile.util.AppUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomPushReceiver extends XGPushBaseReceiver {
	
	private void logShownNotification(Context context,String msg)
    {
        // 不做任何处理
    }
	
	/**
	 * Only an errorCode equal to SUCCESS counts as success, and any other code is logged with its
	 * value. tagName is not checked, so a null tag prints as "null".
	 */
	@Override
	public void onDeleteTagResult(Context context, int errorCode,
			String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {						
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码："+errorCode;
		}	
		Log.d("TPushReceiver", text);
	}

	/**
	 * The clicked result is logged through its toString. Custom content is read only when it is
	 * non-empty.
	 */
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "通知被打开 :" + message;
		// 获取自定义key-value
        String customContent = message.getCustomContent();
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                // isNull is true both when "key" is absent and when it holds JSON null, so
                // getString is reached only for a present value. A body that is not a JSON object
                // is caught below and only printed.
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d("TPushReceiver", "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.d("TPushReceiver", text);
	}

	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult message) {
		if (context == null || message == null) {
			return;
		}
		// Null title, content or custom content appear as "null" in this text.
		String text = "通知被展示 ，" +"title:" + message.getTitle() + ",content:" + message.getContent()+ ",custom_content:" + message.getCustomContent();
		// 打印到日志 文件	
		Log.d("TPushReceiver", text);
		logShownNotification(context,text);
	}
	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// The result object is logged through its toString in both branches. Only the SUCCESS code
		// is treated as success.
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = message + "注册成功";
			// 在这里拿token
			String token = message.getToken();
		} else {
			text = message + "注册失败，错误码："+errorCode;
		}
		Log.d("TPushReceiver", text);
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {						
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码："+errorCode;
		}	
		Log.d("TPushReceiver", text);
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		if (context == null || message == null) {
			return;
		}
		
		String messageText  = message.getContent();
		String customContent = message.getCustomContent();
		// Each message gets its own PushNotifier, but that class's static lastContentId is shared
		// across instances.
		PushNotifier notifier = new PushNotifier();
		//显示一个notification
		AppUtils.log("myContent"+messageText);
		// The push switch is checked on every message. When it is off, the content is only logged
		// and no notification is shown.
		if(AppUtils.isPushEnabled(context)){
			notifier.showNotification(context, messageText);
		}
		
		// 获取自定义key-value
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d("TPushReceiver", "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
    }

   
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		// On failure the error code is appended directly after the text, with no separator.
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		Log.d("TPushReceiver", text);
		
	}

	

}
