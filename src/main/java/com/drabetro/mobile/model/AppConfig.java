/*
 * Parses and holds the app config the server sends, and keeps the reply text so the same config
 * can be saved and parsed again later. The JSON constructor rejects a reply without "version";
 * every other field is optional, with numbers reading 0 and strings "" when missing. The empty
 * constructor gives the nothing-saved-yet state: empty strings, zero numbers, no third-party
 * logins and "{}" as its JSON.
 */
package com.drabetro.mobile.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.drabetro.mobile.exception.DataParseException;

/**
 * The server's app config. An empty version means no config was saved yet.
 */
public class AppConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String version = "";
    private String minVersion = "";
    private String updateInfo = "";
    private String downloadUrl = "";
    private String splashImage = "";
    private String adContent = "";
    private int captchaMode;
    private int loginRequired;
    /**
     * Filled only by the JSON constructor, in the order the reply lists them.
     */
    private ArrayList<ThirdLoginConfig> thirdLogins = new ArrayList<ThirdLoginConfig>();
    private int weiboState;
    private String weiboKey = "";
    private int introVersion;
    private int configVersion;
    // 0: main screen with side menus (DrabeTroActivity), 1: tab main screen
    private int homeStyle;
    // 1: the side menus show
    private int sideMenu;
    // the server's reply, kept to be saved
    private String json = "{}";

    public AppConfig() {
    }

    public AppConfig(JSONObject json) throws DataParseException {
        // Checked before any field is read, so no partly filled config is ever returned; an empty
        // version string still passes.
        if (!json.has("version")) {
            throw new DataParseException("version");
        }
        // The parameter hides this field, so this.json is needed to keep the whole reply as text.
        this.json = json.toString();
        version = json.optString("version");
        minVersion = json.optString("minversion");
        updateInfo = json.optString("updateinfo");
        downloadUrl = json.optString("downloadurl");
        splashImage = json.optString("splash");
        adContent = json.optString("ad");
        captchaMode = json.optInt("captcha");
        loginRequired = json.optInt("loginrequired");
        // A missing or non-array "thirdlogin" gives null and so an empty list. Entries that are
        // not objects are skipped, so [{...}, 5] adds one login.
        JSONArray logins = json.optJSONArray("thirdlogin");
        // The null test sits in the loop condition, so a missing array ends the loop before length
        // is called.
        for (int i = 0; logins != null && i < logins.length(); i++) {
            JSONObject login = logins.optJSONObject(i);
            if (login != null) {
                thirdLogins.add(new ThirdLoginConfig(login));
            }
        }
        weiboState = json.optInt("weibostate");
        weiboKey = json.optString("weibokey");
        introVersion = json.optInt("introversion");
        configVersion = json.optInt("configversion");
        homeStyle = json.optInt("homestyle");
        sideMenu = json.optInt("sidemenu");
    }

    public String getVersion() {
        return version;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getSplashImage() {
        return splashImage;
    }

    public String getAdContent() {
        return adContent;
    }

    public int getCaptchaMode() {
        return captchaMode;
    }

    public int getLoginRequired() {
        return loginRequired;
    }

    public ArrayList<ThirdLoginConfig> getThirdLogins() {
        return thirdLogins;
    }

    public int getWeiboState() {
        return weiboState;
    }

    public String getWeiboKey() {
        return weiboKey;
    }

    public int getIntroVersion() {
        return introVersion;
    }

    public int getConfigVersion() {
        return configVersion;
    }

    public int getHomeStyle() {
        return homeStyle;
    }

    public int getSideMenu() {
        return sideMenu;
    }

    /**
     * The server's reply this config was read from, as it is saved.
     */
    public String toJSON() {
        // Returns "{}" for a config made with the empty constructor.
        return json;
    }
}
