/*
 * An immutable command for AudioIjkView: a state code and the URL it applies to, both fixed when
 * the event is constructed.
 */
package com.drabetro.common;

/**
 * Posted to AudioIjkView: play url (state 3) or pause (state 4).
 */
public class UpdateStateEvent {

    public final int state;
    public final String url;

    public UpdateStateEvent(int state, String url) {
        this.state = state;
        this.url = url;
    }
}
