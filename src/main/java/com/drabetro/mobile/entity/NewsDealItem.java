/*
 * A changeable holder for one news_deal row; NewsDealDBHelper writes its three values with insert
 * or update. The fields start at 0, so an item built without setters reads as neither read nor
 * collected.
 */
package com.drabetro.mobile.entity;

/**
 * A content's local state: read (1) and collected (1).
 */
public class NewsDealItem {

    private int contentId;
    private int readState;
    private int collectState;

    public int getContentId() {
        return contentId;
    }

    public int getReadState() {
        return readState;
    }

    public int getCollectState() {
        return collectState;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public void setCollectState(int collectState) {
        this.collectState = collectState;
    }
}
