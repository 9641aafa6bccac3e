/*
 * A NewsItem from the videos list; a missing publish time reads as "".
 */
package com.drabetro.mobile.entity;

import org.json.JSONObject;

/**
 * An entry of the videos list.
 */
public class VideoItem extends NewsItem {

    private static final long serialVersionUID = 1L;

    public VideoItem(JSONObject json) {
        super(json);
    }
}
