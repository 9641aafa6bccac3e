package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's PlatformDb: the user record of a platform's account.
 */
public class PlatformDb {

    private String userId;
    private String userName;
    private String userIcon;
    private String userGender;
    private String token;
    private long expiresTime;

    /**
     * Fixed at construction here; ShareSDK's PlatformDb has put methods, such as putToken, that
     * change them.
     */
    PlatformDb(String userId, String userName, String userIcon, String userGender, String token,
            long expiresTime) {
        this.userId = userId;
        this.userName = userName;
        this.userIcon = userIcon;
        this.userGender = userGender;
        this.token = token;
        this.expiresTime = expiresTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    /** "m", "f" or null. */
    public String getUserGender() {
        return userGender;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
