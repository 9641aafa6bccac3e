package com.drabetro.mobile.model;

import org.json.JSONObject;

import com.drabetro.mobile.exception.DataParseException;

/**
 * A news column of one group (key). localSort is its place in the group's local order.
 */
public class Column {

    private int id;
    private String name = "";
    private String icon = "";
    private int siteId;
    private String key = "";
    private int localSort;

    public Column() {
    }

    public Column(JSONObject json, int position, String key) throws DataParseException {
        if (!json.has("id")) {
            throw new DataParseException("id");
        }
        id = json.optInt("id");
        name = json.optString("name");
        icon = json.optString("icon");
        siteId = json.optInt("siteid");
        this.key = key;
        localSort = position;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }
}
