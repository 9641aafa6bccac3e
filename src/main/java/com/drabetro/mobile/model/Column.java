/*
 * Holds one news column of a group. It is either made empty and filled through the setters, or
 * parsed from a server column object along with the key of the group it belongs to.
 */
package com.drabetro.mobile.model;

import org.json.JSONObject;

import com.drabetro.mobile.exception.DataParseException;

/**
 * A news column of one group (key). The group's local order is the order of the list
 * ColumnDBHelper stored (the server's order, position, until columns are merged).
 */
public class Column {

    private int id;
    /**
     * The "" defaults keep the getters from returning null for a column made with the no-argument
     * constructor and not yet filled.
     */
    private String name = "";
    private String icon = "";
    private int siteId;
    private String key = "";

    public Column() {
    }

    public Column(JSONObject json, int position, String key) throws DataParseException {
        // id is the only required key. By the opt methods, a missing name or icon reads as "" and
        // a missing siteid reads as 0.
        if (!json.has("id")) {
            throw new DataParseException("id");
        }
        id = json.optInt("id");
        name = json.optString("name");
        icon = json.optString("icon");
        siteId = json.optInt("siteid");
        this.key = key;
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

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
