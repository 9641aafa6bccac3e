package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Tencent XG push's XGPushBaseReceiver: turns the push broadcast (see XGPushManager)
 * into the callbacks below.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final int SUCCESS = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra(XGPushManager.EXTRA_TITLE);
        String content = intent.getStringExtra(XGPushManager.EXTRA_CONTENT);
        String customContent = intent.getStringExtra(XGPushManager.EXTRA_CUSTOM_CONTENT);
        // Only the four push types are dispatched here, so onUnregisterResult, onSetTagResult and
        // onDeleteTagResult are never called by this stub, whereas XG reports those operations
        // through them.
        switch (intent.getIntExtra(XGPushManager.EXTRA_TYPE, 0)) {
        case XGPushManager.TYPE_TEXT_MESSAGE:
            onTextMessage(context, new XGPushTextMessage(content, customContent));
            break;
        case XGPushManager.TYPE_NOTIFICATION_SHOWED:
            onNotifactionShowedResult(context, new XGPushShowedResult(title, content, customContent));
            break;
        case XGPushManager.TYPE_NOTIFICATION_CLICKED:
            onNotifactionClickedResult(context, new XGPushClickedResult(title, content, customContent));
            break;
        case XGPushManager.TYPE_REGISTER:
            onRegisterResult(context, intent.getIntExtra(XGPushManager.EXTRA_ERROR_CODE, SUCCESS),
                    new XGPushRegisterResult(intent.getStringExtra(XGPushManager.EXTRA_TOKEN)));
            break;
        default:
            break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
