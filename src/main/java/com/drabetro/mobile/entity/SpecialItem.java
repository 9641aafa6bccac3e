/*
 * A ContentItem2, so it parses as a NewsItem and can travel in an intent the same way.
 */
package com.drabetro.mobile.entity;

import org.json.JSONObject;

/**
 * A special (topic) entry, shown in the specials gallery and list.
 */
public class SpecialItem extends ContentItem2 {

    private static final long serialVersionUID = 1L;

    public SpecialItem(JSONObject json) {
        super(json);
    }
}
