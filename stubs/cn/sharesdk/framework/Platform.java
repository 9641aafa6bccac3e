package cn.sharesdk.framework;

import java.util.HashMap;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

/**
 * Stand-in for ShareSDK's Platform: one sign-in platform, authorised only while ShareSDK holds an
 * account for it (see ShareSDK.setAccount).
 */
public class Platform {

    private static final int ACTION_USER_INFOR = 8;

    private String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isValid() {
        return ShareSDK.accounts.containsKey(name);
    }

    /** The account's user record; an empty one when the platform has no account. */
    public PlatformDb getDb() {
        PlatformDb db = ShareSDK.accounts.get(name);
        return db != null ? db : new PlatformDb(null, null, null, null, null, 0);
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Client sign-in or web sign-in: there is neither here, so the choice changes nothing. */
    public void SSOSetting(boolean disabled) {
    }

    /** Answers the listener with the account's user record, or with the error of a missing client. */
    public void showUser(String account) {
        if (listener == null) {
            return;
        }
        if (!isValid()) {
            listener.onError(this, ACTION_USER_INFOR, Wechat.NAME.equals(name)
                    ? new WechatClientNotExistException() : new Throwable(name + " 客户端未安装"));
            return;
        }
        PlatformDb db = getDb();
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("id", db.getUserId());
        res.put("nickname", db.getUserName());
        res.put("icon", db.getUserIcon());
        res.put("gender", db.getUserGender());
        listener.onComplete(this, ACTION_USER_INFOR, res);
    }

    public void removeAccount(boolean removeCookie) {
        // removeCookie is ignored in this stub; ShareSDK's own removeAccount(true) also clears the
        // web sign-in cookies.
        ShareSDK.accounts.remove(name);
    }
}
