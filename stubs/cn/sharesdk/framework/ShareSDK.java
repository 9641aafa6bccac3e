package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for ShareSDK, the third-party sign-in service. No platform client is installed here:
 * a platform has an account only when a test gives it one with setAccount.
 */
public class ShareSDK {

    static final HashMap<String, PlatformDb> accounts = new HashMap<String, PlatformDb>();

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }

    /** Gives a platform a signed-in account, as its client would after the user signs in. */
    public static void setAccount(String name, String userId, String userName,
            String userIcon, String userGender) {
        accounts.put(name, new PlatformDb(userId, userName, userIcon, userGender,
                UUID.randomUUID().toString(), System.currentTimeMillis()));
    }

    public static void stopSDK(Context context) {
        // Only logs here; ShareSDK's own stopSDK releases the SDK's resources.
        Log.d("ShareSDK", "stopSDK");
    }
}
