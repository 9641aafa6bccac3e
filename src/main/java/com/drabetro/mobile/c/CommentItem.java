package com.drabetro.mobile.c;

import org.json.JSONObject;

import com.drabetro.mobile.entity.NewsItem;

/**
 * A comment on a content: "commentid" and "replytype" beside NewsItem's fields.
 */
public class CommentItem extends NewsItem {

    private static final long serialVersionUID = 1L;

    private int commentId;
    private int replyType;

    public CommentItem(JSONObject json) {
        super(json);
        commentId = json.optInt("commentid");
        replyType = json.optInt("replytype");
    }

    public int getCommentId() {
        return commentId;
    }

    public int getReplyType() {
        return replyType;
    }
}
