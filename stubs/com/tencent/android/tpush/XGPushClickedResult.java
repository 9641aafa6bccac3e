/*
 * Offers only getCustomContent; Tencent's class also has getTitle and getMsgId.
 */
package com.tencent.android.tpush;

/**
 * Stand-in for Tencent XG push's XGPushClickedResult: a notification that was clicked.
 */
public class XGPushClickedResult {

    private String title;
    private String content;
    private String customContent;

    XGPushClickedResult(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "title:" + title + ",content:" + content + ",custom_content:" + customContent;
    }
}
