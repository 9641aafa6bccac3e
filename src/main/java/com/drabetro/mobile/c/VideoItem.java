package com.drabetro.mobile.c;

import org.json.JSONObject;

import com.drabetro.mobile.entity.NewsItem;

/**
 * An entry of the videos list.
 */
public class VideoItem extends NewsItem {

    private static final long serialVersionUID = 1L;

    public VideoItem(JSONObject json) {
        super(json);
    }
}
