/*
 * Parses a slide the same way NewsItem parses an entry, plus catid. It is not a NewsItem, though,
 * so code that takes a NewsItem cannot take it. Missing numbers read as 0 and missing strings as
 * "".
 */
package com.drabetro.mobile.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A slide of a column's gallery. Reply fields as NewsItem's, and "catid" (its column).
 */
public class DrabeTroItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int contentid;
    private String title;
    private int type;
    private String thumb;
    private int catId;

    public DrabeTroItem(JSONObject json) {
        contentid = json.optInt("contentid");
        title = json.optString("title");
        // type comes from the "modelid" field, the same as in NewsItem.
        type = json.optInt("modelid");
        thumb = json.optString("thumb");
        catId = json.optInt("catid");
    }

    public int getContentid() {
        return contentid;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getThumb() {
        return thumb;
    }

    /**
     * The column the slide heads.
     */
    public int getCatId() {
        return catId;
    }
}
