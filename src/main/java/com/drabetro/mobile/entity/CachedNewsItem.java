/*
 * A NewsItem parsed from cached JSON; it adds nothing, and a missing published field reads as "".
 */
package com.drabetro.mobile.entity;

import org.json.JSONObject;

/**
 * A picture entry read back from the cache.
 */
public class CachedNewsItem extends NewsItem {

    private static final long serialVersionUID = 1L;

    public CachedNewsItem(JSONObject json) {
        super(json);
    }
}
