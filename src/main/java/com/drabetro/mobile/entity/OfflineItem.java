/*
 * A NewsItem kept for later use, built either from JSON plus the list's time or from just a
 * content id and type. Only the second constructor sets open, so items built from JSON always
 * report false.
 */
package com.drabetro.mobile.entity;

import org.json.JSONObject;

/**
 * An entry kept for later: a cached vote/survey entry, or the content of a push that arrived
 * while the app was not running (open tells whether it names a content to open).
 */
public class OfflineItem extends NewsItem {

    private static final long serialVersionUID = 1L;

    private boolean open;

    public OfflineItem(JSONObject json, String time) {
        super(json, time);
    }

    public OfflineItem(int contentId, int modelId, boolean open) {
        super(contentId, modelId);
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Tells one entry from another: two lists whose first entries share a stamp are the same.
     */
    public String getStamp() {
        // Content id 7 with published "10:00" gives "7@10:00"; items from the id-only constructor
        // give "7@".
        return getContentId() + "@" + getPublished();
    }
}
