/*
 * Carries an action and the video view it applies to from StandardIjkVideoView to the
 * floating-window side.
 */
package com.zt.player;

/**
 * An EventBus event for FloatVideoService: type is the action, ijkVideoView the view it moves.
 */
public class EBFloatVideoEntity {

    /**
     * Compared against type; the values only need to be distinct.
     */
    public static final int SHOW_TINY_WINDOW = 1386;
    public static final int BACK_TO_NORMAL = 1387;

    public int type;
    public StandardIjkVideoView ijkVideoView;

    public EBFloatVideoEntity(int type, StandardIjkVideoView ijkVideoView) {
        this.type = type;
        this.ijkVideoView = ijkVideoView;
    }
}
