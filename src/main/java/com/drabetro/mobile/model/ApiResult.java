/*
 * Reads the outcome of an action: a missing "state" reads as false and a missing "message" as "".
 */
package com.drabetro.mobile.model;

import org.json.JSONObject;

/**
 * The server's answer to an action: {"state": bool, "message": "..."}.
 */
public class ApiResult {

    private boolean success;
    private String message = "";

    /**
     * Gives a failed result with an empty message.
     */
    public ApiResult() {
    }

    public ApiResult(JSONObject json) {
        success = json.optBoolean("state");
        message = json.optString("message");
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
