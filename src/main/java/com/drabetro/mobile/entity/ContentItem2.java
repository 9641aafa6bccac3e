/*
 * Serializable through NewsItem, so the whole item can be put into an intent; all parsing is
 * NewsItem's.
 */
package com.drabetro.mobile.entity;

import org.json.JSONObject;

/**
 * A content opened from a gallery; it travels in the intent that opens it.
 */
public class ContentItem2 extends NewsItem {

    private static final long serialVersionUID = 1L;

    public ContentItem2(JSONObject json) {
        super(json);
    }
}
