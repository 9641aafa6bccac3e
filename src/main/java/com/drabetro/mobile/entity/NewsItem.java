/*
 * Parses one list entry's JSON into the fields that every list item shares; the subclasses call
 * one of its constructors and add their own fields. Missing numbers read as 0 and missing strings
 * as "". The exception is published, which falls back to the time the caller passes.
 */
package com.drabetro.mobile.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One entry of a news list. Reply fields: "contentid", "title", "modelid" (the content's type,
 * which picks the screen that opens it), "thumb" (image URL) and "published" (publish time).
 */
public class NewsItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int contentId;
    private String title;
    private int type;
    private String thumb;
    private String published;

    public NewsItem(JSONObject json) {
        // Passes "", so a missing publish time reads as "".
        this(json, "");
    }

    /**
     * time is the list's time, kept as the publish time of an entry that has none.
     */
    public NewsItem(JSONObject json, String time) {
        contentId = json.optInt("contentid");
        title = json.optString("title");
        type = json.optInt("modelid");
        thumb = json.optString("thumb");
        // optString uses its second argument only when the reply has no "published", so
        // {"contentid":7} with time "10:00" gives published "10:00".
        published = json.optString("published", time);
    }

    /**
     * For items built without JSON, such as OfflineItem's id-only form; the strings are set to ""
     * so their getters return "" here rather than null.
     */
    protected NewsItem(int contentId, int type) {
        this.contentId = contentId;
        this.type = type;
        title = "";
        thumb = "";
        published = "";
    }

    public int getContentId() {
        return contentId;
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

    public String getPublished() {
        return published;
    }
}
