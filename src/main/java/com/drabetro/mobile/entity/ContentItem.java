/*
 * Builds a NewsItem unchanged from one list entry's JSON; the subclass only gives the type its own
 * name.
 */
package com.drabetro.mobile.entity;

import org.json.JSONObject;

/**
 * An entry of a content list (news, videos, ...) of one app.
 */
public class ContentItem extends NewsItem {

    private static final long serialVersionUID = 1L;

    public ContentItem(JSONObject json) {
        super(json);
    }
}
