package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.UUID;

/**
 * Stand-in for Tencent XG push's XGPushManager. There is no push server here: registering gives
 * this device a token made from its ANDROID_ID (or the package name), and messages reach the app
 * as the push broadcast below, sent by sendPushMessage.
 *
 * The push broadcast: action ACTION_PUSH_MESSAGE, sent to this app's package, with the extras
 * EXTRA_TYPE (one of the TYPE_ values), EXTRA_TITLE, EXTRA_CONTENT, EXTRA_CUSTOM_CONTENT (a JSON
 * object as text), and for TYPE_REGISTER the EXTRA_TOKEN and EXTRA_ERROR_CODE.
 */
public class XGPushManager {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_ERROR_CODE = "errorCode";

    /** An in-app text message. */
    public static final int TYPE_TEXT_MESSAGE = 1;
    /** A notification was shown. */
    public static final int TYPE_NOTIFICATION_SHOWED = 2;
    /** A notification was clicked. */
    public static final int TYPE_NOTIFICATION_CLICKED = 3;
    /** The result of registerPush. */
    public static final int TYPE_REGISTER = 4;

    /** Registers this device: answers the callback with its token and tells the receivers. */
    public static void registerPush(Context context, XGIOperateCallback callback) {
        // Unlike XG, which gets the token from its push server over the network and answers later,
        // this stub never fails: onFail is never called, onSuccess runs before registerPush
        // returns, and the same device always gets the same token.
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (id == null || id.length() == 0) {
            id = context.getPackageName();
        }
        String token = UUID.nameUUIDFromBytes(id.getBytes()).toString().replace("-", "");
        if (callback != null) {
            callback.onSuccess(token, 0);
        }
        Intent intent = newIntent(context, TYPE_REGISTER);
        intent.putExtra(EXTRA_TOKEN, token);
        intent.putExtra(EXTRA_ERROR_CODE, XGPushBaseReceiver.SUCCESS);
        context.sendBroadcast(intent);
    }

    /** Delivers a push of the given TYPE_ to this app's push receivers. */
    public static void sendPushMessage(Context context, int type, String title, String content,
            String customContent) {
        Intent intent = newIntent(context, type);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_CUSTOM_CONTENT, customContent);
        context.sendBroadcast(intent);
    }

    private static Intent newIntent(Context context, int type) {
        Intent intent = new Intent(ACTION_PUSH_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TYPE, type);
        return intent;
    }
}
