/*
 * Holds the signed-in user parsed from a reply, and writes it back out under the same JSON keys.
 * AppUtils saves that text and later rebuilds the user with the same constructor. Every key but
 * userid may be missing and then reads as "". The no-argument form stands for no user, and avatar
 * and mobile can be changed after parsing.
 */
package com.drabetro.mobile.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.drabetro.mobile.exception.DataParseException;

/**
 * A signed-in user. A userId of 0 means no user.
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int userId;
    private String userName = "";
    private String avatar = "";
    private String email = "";
    private String mobile = "";
    private String mobileVerified = "";
    private String token = "";

    /**
     * No user: the one read back when none is saved.
     */
    public UserInfo() {
    }

    public UserInfo(JSONObject json) throws DataParseException {
        // userid is required because it is what tells a user from no user. A saved text always has
        // it, since toJSON writes every key.
        if (!json.has("userid")) {
            throw new DataParseException("userid");
        }
        userId = json.optInt("userid");
        userName = json.optString("username");
        avatar = json.optString("avatar");
        email = json.optString("email");
        mobile = json.optString("mobile");
        mobileVerified = json.optString("mobileverified");
        token = json.optString("token");
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMobileVerified(String mobileVerified) {
        this.mobileVerified = mobileVerified;
    }

    public String getToken() {
        return token;
    }

    /**
     * The reply fields again, as they are saved.
     */
    public String toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("userid", userId);
            json.put("username", userName);
            json.put("avatar", avatar);
            json.put("email", email);
            json.put("mobile", mobile);
            json.put("mobileverified", mobileVerified);
            json.put("token", token);
        } catch (JSONException e) {
            // the keys are not null
        }
        // When no field has been set to null, the text round-trips: new UserInfo(new
        // JSONObject(toJSON())) gives back the same values.
        return json.toString();
    }
}
