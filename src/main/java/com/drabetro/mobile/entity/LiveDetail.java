/*
 * Parses the detail of a live broadcast. Every string starts as "", so the empty constructor gives
 * a detail that is blank and not playable.
 */
package com.drabetro.mobile.entity;

import org.json.JSONObject;

/**
 * A live broadcast's detail: "title", "source", "description", "thumb", "videourl" and
 * "playable" (1 while it can be watched).
 */
public class LiveDetail {

    private String title = "";
    private String source = "";
    private String description = "";
    private String thumbUrl = "";
    private String videoUrl = "";
    private boolean playable;

    public LiveDetail() {
    }

    public LiveDetail(JSONObject json) {
        title = json.optString("title");
        source = json.optString("source");
        description = json.optString("description");
        thumbUrl = json.optString("thumb");
        videoUrl = json.optString("videourl");
        // Only exactly 1 counts as playable: 0, 2 or a missing field all give false.
        playable = json.optInt("playable") == 1;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isPlayable() {
        return playable;
    }
}
