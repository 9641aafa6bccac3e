/*
 * A NewsItem from the live list whose publish time falls back to the list's time; its identity
 * joins the content id and the publish time.
 */
package com.drabetro.mobile.entity;

import org.json.JSONObject;

/**
 * An entry of the live broadcasts list.
 */
public class LiveItem extends NewsItem {

    private static final long serialVersionUID = 1L;

    public LiveItem(JSONObject json, String time) {
        super(json, time);
    }

    /**
     * Tells one entry from another: two lists whose first entries share it are the same.
     */
    public String getIdentity() {
        // Content id 42 with published "10:00" gives "42@10:00"; with neither a publish time nor a
        // list time it gives "42@".
        return getContentId() + "@" + getPublished();
    }
}
