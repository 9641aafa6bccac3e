/*
 * A tile of the app grid, built either from the server's JSON, which gives an icon URL, or from a
 * name, a type and a local icon resource.
 */
package com.drabetro.mobile.model;

import org.json.JSONObject;

/**
 * A tile of the app grid. type is "app:..." or a link; an iconRes of 0 means the icon is loaded
 * from iconUrl.
 */
public class AppItem {

    private String name;
    private String type;
    private int iconRes;
    private String iconUrl = "";

    public AppItem(JSONObject json) {
        name = json.optString("name");
        type = json.optString("type");
        // iconRes stays 0 on this path, which sends the icon lookup to this URL.
        iconUrl = json.optString("icon");
    }

    public AppItem(Category category) {
        // Copies the name, type and icon resource of a Category; iconUrl stays "".
        this(category.getName(), category.getType(), category.getIconRes());
    }

    /**
     * iconUrl keeps its starting value of "", so a nonzero iconRes is what supplies the icon.
     */
    public AppItem(String name, String type, int iconRes) {
        this.name = name;
        this.type = type;
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
