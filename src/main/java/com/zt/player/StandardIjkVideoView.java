/*
 * Plays one URL through a MediaPlayer kept in step with an integer state, and every change of that
 * state goes through setState so the thumbnail and start button follow it. setVideoPath resets to
 * idle, and the start button or updateState opens the player. prepareAsync calls back onPrepared,
 * which starts playback, and completion or an error ends it. The surface callbacks attach and
 * detach the display as the surface comes and goes. Full screen moves this view into the
 * activity's content root and back, using its saved parent, index and params. The tiny window is
 * requested by posting an EBFloatVideoEntity on EventBus.
 */
package com.zt.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.greenrobot.event.EventBus;

import com.drabetro.common.UpdateStateEvent;
import com.drabetro.mobile.R;
import com.zt.player.ijk.widget.media.IjkPlayerSettings;

/**
 * Video view playing through the system MediaPlayer: a surface, a thumbnail, a start button and
 * the full-screen and tiny-window buttons. Full screen moves the view into the activity's content
 * root; the tiny window is FloatVideoService's floating window.
 */
public class StandardIjkVideoView extends FrameLayout implements View.OnClickListener,
        SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    /**
     * Order matters: getCurrentPosition treats every value from STATE_PREPARED up as having a
     * ready player.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;

    /**
     * Public; ListIjkVideoView re-shows it after each state change.
     */
    public ImageView thumbView;
    protected ImageView startBtn;
    protected View fullScreenBtn;
    protected OrientationHelper orientationHelper;

    /**
     * isFullScreen is flipped only by handleFullScreenBtnClick, and VideoPlayView reads it to
     * handle back.
     */
    public boolean isFullScreen;
    public boolean isTinyWindow;
    /**
     * Half the screen width at 16:9: a 1080px screen gives 540 x 303, the integer division
     * dropping 303.75 to 303.
     */
    public int tinyVideoWidth;
    public int tinyVideoHeight;

    /**
     * Null when no player is open; any old player is released and nulled before a new one is made.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Null until the surface exists and again after it is destroyed.
     */
    private SurfaceHolder surfaceHolder;
    private String videoUrl;
    private int currentState = STATE_IDLE;

    /**
     * Where the view sat before full screen, so it can go back at the same index with the same
     * params.
     */
    private ViewGroup normalParent;
    private ViewGroup.LayoutParams normalParams;
    private int normalIndex;
    /**
     * Layout size saved just before the tiny window, read back through the getters.
     */
    private int originWidth;
    private int originHeight;
    private View.OnTouchListener tinyWindowTouchListener;
    private View.OnClickListener tinyFullScreenBtnClickListener;

    public StandardIjkVideoView(Context context) {
        super(context);
        initView();
    }

    public StandardIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StandardIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    protected void initView() {
        // Inflates into this frame, so the ids below are found among its children.
        LayoutInflater.from(getContext()).inflate(R.layout.ijk_video_view, this);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.ijk_surface);
        surfaceView.getHolder().addCallback(this);
        thumbView = (ImageView) findViewById(R.id.ijk_thumb);
        startBtn = (ImageView) findViewById(R.id.ijk_start_btn);
        startBtn.setOnClickListener(this);
        fullScreenBtn = findViewById(R.id.ijk_full_screen_btn);
        fullScreenBtn.setOnClickListener(this);
        findViewById(R.id.ijk_tiny_window_btn).setOnClickListener(this);
        orientationHelper = new OrientationHelper();
        tinyVideoWidth = CTUtils.getScreenWidth(getContext()) / 2;
        tinyVideoHeight = tinyVideoWidth * 9 / 16;
        // The floating window's service has to be up before the first switch posts to it.
        if (FloatVideoService.instance == null)
            getContext().startService(new Intent(getContext(), FloatVideoService.class));
    }

    /**
     * The system player is the one player of this build (IjkPlayerSettings player 1).
     */
    protected IjkPlayerSettings getSettings() {
        // A fresh default object on each call, so the player id is always the system one unless a
        // subclass overrides this.
        return new IjkPlayerSettings();
    }

    /**
     * True for a view that only plays sound: no surface, no UI changes.
     */
    protected boolean playWithNoUI() {
        // Subclasses return true to skip the display and every UI update.
        return false;
    }

    /**
     * Called with each new state (STATE_*).
     */
    protected void changeUIWithState(int state) {
        if (playWithNoUI())
            return;
        // The thumbnail hides only while playing or paused, and the start button only while
        // preparing, when a click would be ignored.
        thumbView.setVisibility(state == STATE_PLAYING || state == STATE_PAUSED ? GONE : VISIBLE);
        startBtn.setVisibility(state == STATE_PREPARING ? GONE : VISIBLE);
    }

    private void setState(int state) {
        currentState = state;
        changeUIWithState(state);
    }

    public void setVideoPath(String path) {
        // Drops any open player, so the old video can't keep playing; idle makes the next start
        // open the new path.
        releasePlayer();
        videoUrl = path;
        setState(STATE_IDLE);
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Prepares and plays when idle, stopped by an error or not yet started; pauses a playing
     * video; resumes a paused, prepared or completed one.
     */
    public void handleStartBtnClick() {
        // IDLE and ERROR fall to default and open the player again from scratch.
        switch (currentState) {
            case STATE_PREPARING:
                break;
            case STATE_PLAYING:
                pause();
                break;
            case STATE_PREPARED:
            case STATE_PAUSED:
            case STATE_COMPLETED:
                // These states all have a prepared player, so start resumes without preparing.
                mediaPlayer.start();
                setState(STATE_PLAYING);
                break;
            default:
                openVideo();
                break;
        }
    }

    private void openVideo() {
        // An empty or null URL leaves the state as it was.
        if (TextUtils.isEmpty(videoUrl))
            return;
        releasePlayer();
        // Any other player id is treated as an error.
        if (getSettings().getPlayer() != IjkPlayerSettings.PV_PLAYER__AndroidMediaPlayer) {
            setState(STATE_ERROR);
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(videoUrl);
            // With no surface yet, surfaceCreated attaches the display later.
            if (surfaceHolder != null && !playWithNoUI())
                mediaPlayer.setDisplay(surfaceHolder);
            // Asynchronous: the state stays PREPARING until onPrepared or onError runs.
            mediaPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (Exception e) {
            // E.g. setDataSource failing; the player stays in the field until the next release.
            setState(STATE_ERROR);
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Passes through PREPARED so changeUIWithState sees it, then starts at once.
        setState(STATE_PREPARED);
        mp.start();
        setState(STATE_PLAYING);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        setState(STATE_ERROR);
        // Returning true marks the error handled, so the completion listener is not called as
        // well.
        return true;
    }

    public boolean isPlaying() {
        // Reads the tracked state, not the player.
        return currentState == STATE_PLAYING;
    }

    public void pause() {
        // Every other state is left as it is.
        if (currentState == STATE_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        }
    }

    /**
     * In milliseconds; 0 until the video is prepared.
     */
    public int getCurrentPosition() {
        // Example: PAUSED (4) and COMPLETED (5) ask the player; IDLE (0), PREPARING (1) and ERROR
        // (-1) give 0.
        if (currentState >= STATE_PREPARED)
            return mediaPlayer.getCurrentPosition();
        return 0;
    }

    /**
     * An UpdateStateEvent asks for STATE_PLAYING of its URL or STATE_PAUSED.
     */
    public void updateState(UpdateStateEvent event) {
        if (event.state == STATE_PLAYING) {
            // A different URL resets to idle first, so the click below opens it; the same URL
            // while paused just resumes. event.url must not be null.
            if (!event.url.equals(videoUrl))
                setVideoPath(event.url);
            if (!isPlaying())
                handleStartBtnClick();
        } else if (event.state == STATE_PAUSED) {
            pause();
        }
    }

    public void onDestroy() {
        onDestroy(false);
    }

    /**
     * Releases the player. back: the view's screen is being left, so a full-screen view first
     * goes back to its place.
     */
    public void onDestroy(boolean back) {
        // Leaving full screen first puts the view back in its own parent before the player goes.
        if (back && isFullScreen)
            handleFullScreenBtnClick();
        releasePlayer();
        setState(STATE_IDLE);
    }

    /**
     * Drops the player and the tiny-window mode, for a view leaving the floating window.
     */
    public void clearCacheData() {
        // The full-screen flag and saved positions are left untouched.
        isTinyWindow = false;
        releasePlayer();
        setState(STATE_IDLE);
    }

    /**
     * Moves the view into the activity's content root, or back to where it was.
     */
    public void handleFullScreenBtnClick() {
        // getContext() must be an Activity.
        Activity activity = (Activity) getContext();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (!isFullScreen) {
            // Parent, params and index are saved before the removal, because they can't be read
            // from the view afterwards.
            normalParent = (ViewGroup) getParent();
            normalParams = getLayoutParams();
            normalIndex = normalParent.indexOfChild(this);
            normalParent.removeView(this);
            content.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
        } else {
            content.removeView(this);
            // Same index and params as before, so sibling order and size come back.
            normalParent.addView(this, normalIndex, normalParams);
        }
        isFullScreen = !isFullScreen;
        // Called after the flip, so it gets the new state.
        orientationHelper.onFullScreenChanged(activity, isFullScreen);
    }

    /**
     * Moves the view into FloatVideoService's floating window, or back to its place.
     */
    public void handleTinyWindowBtnClick() {
        if (isTinyWindow) {
            // The flag changes before posting, so a subscriber that runs during the post already
            // sees it.
            isTinyWindow = false;
            EventBus.getDefault().post(new EBFloatVideoEntity(EBFloatVideoEntity.BACK_TO_NORMAL, this));
        } else {
            // Saved before the post for the same reason: a subscriber running during it can read
            // them.
            originWidth = getLayoutParams().width;
            originHeight = getLayoutParams().height;
            isTinyWindow = true;
            EventBus.getDefault().post(new EBFloatVideoEntity(EBFloatVideoEntity.SHOW_TINY_WINDOW, this));
        }
    }

    public int getOriginWidth() {
        return originWidth;
    }

    public int getOriginHeight() {
        return originHeight;
    }

    public void setTinyWindowTouchListener(View.OnTouchListener listener) {
        tinyWindowTouchListener = listener;
    }

    public void setTinyFullScreenBtnClickListener(View.OnClickListener listener) {
        tinyFullScreenBtnClickListener = listener;
    }

    /**
     * In the floating window every touch also goes to its listener (the drag), and the view keeps
     * the gesture so the moves follow.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only in the tiny window and not full screen; the listener sees every event, the children
        // still get it, and returning true keeps the gesture here.
        if (isTinyWindow && !isFullScreen && tinyWindowTouchListener != null) {
            tinyWindowTouchListener.onTouch(this, ev);
            super.dispatchTouchEvent(ev);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ijk_start_btn) {
            handleStartBtnClick();
        } else if (id == R.id.ijk_full_screen_btn) {
            // In the tiny window, a set listener takes the full-screen click instead of the
            // in-place switch.
            if (isTinyWindow && tinyFullScreenBtnClickListener != null)
                tinyFullScreenBtnClickListener.onClick(v);
            else
                handleFullScreenBtnClick();
        } else if (id == R.id.ijk_tiny_window_btn) {
            handleTinyWindowBtnClick();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so openVideo can attach a player made later.
        surfaceHolder = holder;
        if (mediaPlayer != null && !playWithNoUI())
            mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        // Detaches the display, so the player no longer points at a surface that is going away.
        if (mediaPlayer != null)
            mediaPlayer.setDisplay(null);
    }
}
