/*
 * Stores only three strings, while Tencent's class also offers getMsgId.
 */
package com.tencent.android.tpush;

/**
 * Stand-in for Tencent XG push's XGPushShowedResult: a notification that was shown.
 */
public class XGPushShowedResult {

    private String title;
    private String content;
    private String customContent;

    XGPushShowedResult(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }
}
