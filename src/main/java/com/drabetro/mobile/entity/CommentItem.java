/*
 * Reads a comment's three extra numbers from the same JSON that NewsItem parses. optInt leaves
 * each of them at 0 when the reply lacks it.
 */
package com.drabetro.mobile.entity;

import org.json.JSONObject;

/**
 * A comment on a content: "commentid", "replytype" and "support" (its supports) beside NewsItem's
 * fields; "title" is its text.
 */
public class CommentItem extends NewsItem {

    private static final long serialVersionUID = 1L;

    private int commentId;
    private int replyType;
    private int support;

    public CommentItem(JSONObject json) {
        super(json);
        commentId = json.optInt("commentid");
        replyType = json.optInt("replytype");
        support = json.optInt("support");
    }

    public int getCommentId() {
        return commentId;
    }

    public int getReplyType() {
        return replyType;
    }

    public int getSupport() {
        return support;
    }
}
