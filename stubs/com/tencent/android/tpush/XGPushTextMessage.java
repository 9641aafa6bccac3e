package com.tencent.android.tpush;

/**
 * Stand-in for Tencent XG push's XGPushTextMessage: an in-app text message.
 */
public class XGPushTextMessage {

    private String content;
    private String customContent;

    XGPushTextMessage(String content, String customContent) {
        this.content = content;
        this.customContent = customContent;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }
}
