/*
 * Parses a push message's four fields; optInt and optString turn missing ones into 0 and "".
 */
package com.drabetro.mobile.entity;

import org.json.JSONObject;

/**
 * A push message: {"contentid", "modelid", "title", "message"}. status 1 means delivered.
 */
public class PushPayload {

    private int contentId;
    private int modelId;
    private String title;
    private String message;
    /**
     * Not read from the JSON: it stays 0 until setStatus is called, for example with 1 once the
     * message is delivered.
     */
    private int status;

    public PushPayload(JSONObject json) {
        contentId = json.optInt("contentid");
        modelId = json.optInt("modelid");
        title = json.optString("title");
        message = json.optString("message");
    }

    public int getContentId() {
        return contentId;
    }

    public int getModelId() {
        return modelId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
