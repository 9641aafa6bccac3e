/*
 * Holds the chosen player id, which starts as the system-player id; openVideo plays only when it
 * equals PV_PLAYER__AndroidMediaPlayer.
 */
package com.zt.player.ijk.widget.media;

/**
 * Which player a video view plays through; this build has the system player only.
 */
public class IjkPlayerSettings {

    public static final int PV_PLAYER__AndroidMediaPlayer = 1;

    private int player = PV_PLAYER__AndroidMediaPlayer;

    public void setPlayer(int player) {
        this.player = player;
    }

    public int getPlayer() {
        return player;
    }
}
