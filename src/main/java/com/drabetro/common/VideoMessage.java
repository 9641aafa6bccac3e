/*
 * An immutable report of the player's state code and its URL, both fixed when constructed, so a
 * reader can match on both.
 */
package com.drabetro.common;

/**
 * Posted by AudioIjkView: code 1 playing, 2 paused, 3 completed, for the URL it plays.
 */
public class VideoMessage {

    public final int code;
    public final String url;

    public VideoMessage(int code, String url) {
        this.code = code;
        this.url = url;
    }
}
