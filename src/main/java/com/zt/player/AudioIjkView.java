/*
 * Plays a media URL through a hidden player view and reports its playback state over EventBus
 * instead of showing controls. playWithNoUI returns true, and initView disables orientation
 * handling, hides the view and subscribes its updateState method to UpdateStateEvent.
 * changeUIWithState turns each state change into a VideoMessage carrying the current URL, or
 * destroys the player on error. getSettings selects the Android MediaPlayer backend, and
 * onDestroy(boolean) removes the EventBus subscription.
 */
package com.zt.player;

import android.content.Context;
import android.util.AttributeSet;

import de.greenrobot.event.EventBus;

import com.drabetro.common.VideoMessage;
import com.drabetro.common.UpdateStateEvent;
import com.zt.player.ijk.widget.media.IjkPlayerSettings;

public class AudioIjkView extends StandardIjkVideoView {

    public AudioIjkView(Context context) {
        super(context);
    }

    public AudioIjkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioIjkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean playWithNoUI() {
        return true;
    }

    @Override
    protected void changeUIWithState(int state) {
        super.changeUIWithState(state);
        String url = getVideoUrl();
        // Playing, paused and completed post VideoMessage codes 1, 2 and 3, each with the current
        // URL; an error tears the view down.
        switch (state) {
            case STATE_ERROR:
                onDestroy();
                break;
            case STATE_PLAYING:
                EventBus.getDefault().post(new VideoMessage(1, url));
                break;
            case STATE_PAUSED:
                EventBus.getDefault().post(new VideoMessage(2, url));
                break;
            case STATE_COMPLETED:
                EventBus.getDefault().post(new VideoMessage(3, url));
                break;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // Orientation changes are turned off because the view is never shown, so rotating the
        // screen should not switch it to full screen.
        orientationHelper.setOrientationEnable(false);
        // GONE rather than INVISIBLE, so the player takes no layout space in its parent.
        setVisibility(GONE);
        // The isRegistered check means a second initView call does not register the same
        // subscriber again.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this, "updateState", UpdateStateEvent.class);
    }

    @Override
    protected IjkPlayerSettings getSettings() {
        IjkPlayerSettings settings = new IjkPlayerSettings();
        // Replaces the default settings with a fresh object whose only change is the
        // AndroidMediaPlayer backend.
        settings.setPlayer(IjkPlayerSettings.PV_PLAYER__AndroidMediaPlayer);
        return settings;
    }

    @Override
    public void onDestroy(boolean back) {
        super.onDestroy(back);
        // Unregistering after the parent teardown means no further updateState events reach a
        // destroyed view.
        EventBus.getDefault().unregister(this);
    }
}
