/*
 * Parses one third-party login entry of the app config into its name and an enabled flag, and can
 * be serialized.
 */
package com.drabetro.mobile.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One third-party login of the app config: {"name": "QQ", "enabled": 1}.
 */
public class ThirdLoginConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private boolean enabled;

    public ThirdLoginConfig(JSONObject json) {
        name = json.optString("name");
        // Only the number 1 enables the login; a missing key, 0 or 2 all give false.
        enabled = json.optInt("enabled") == 1;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
