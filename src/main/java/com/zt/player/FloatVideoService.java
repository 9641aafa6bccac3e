/*
 * Moves a StandardIjkVideoView out of its layout into a floating overlay window, and back again,
 * in response to EBFloatVideoEntity events received in onFloatVideoAction. createTinyView saves
 * the view's layout parent, adds the view to the WindowManager and wires its touch and full-screen
 * button callbacks. backToNormalView returns the view to that saved parent. The drag handlers move
 * the window by rewriting wmParams. The fields videoView, parent, wmParams and originWmX/originWmY
 * are shared by these paths, so SHOW_TINY_WINDOW must arrive before any action that reads them.
 */
package com.zt.player;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import de.greenrobot.event.EventBus;

public class FloatVideoService extends Service implements View.OnTouchListener {

    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static FloatVideoService instance;

    protected WindowManager mWindowManager;
    private WindowManager.LayoutParams wmParams;
    public StandardIjkVideoView videoView;

    /**
     * The comparisons use > DISTANCE, so a value of 0 relayouts the window on any whole-pixel
     * move.
     */
    private final static int DISTANCE = 0;  //不靠边吸附
    private float xInScreen;
    private float yInScreen;
    private float xInView;
    private float yInView;
    private ViewParent parent;

    public FloatVideoService() {

    }
    /**
     * True while the view sits in its saved layout parent in full screen instead of in the
     * overlay; the tiny full-screen button toggles it.
     */
    protected boolean isTinyFullScreen;

    /**
     * originWmX/originWmY hold the last window position during a drag, and also the position saved
     * by changeToTinyFullScreen for backToNormalTinyView to restore.
     */
    private int originWmX;
    private int originWmY;

    /**
     * Captured by hideTinyView so that showTinyView resumes playback only if the video was playing
     * when it was hidden.
     */
    private boolean isPrevPlaying = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        // Events are delivered to the method named onFloatVideoAction, and only for
        // EBFloatVideoEntity.
        EventBus.getDefault().register(this, "onFloatVideoAction", EBFloatVideoEntity.class);
    }

    private void createTinyView(StandardIjkVideoView videoView, int x, int y) {
        this.videoView = videoView;
        // The parent must be read before removeFromParent detaches the view, because
        // backToNormalView re-adds the view to it.
        parent = videoView.getParent();
        // Android rejects addView for a view that still has a parent, so the view is detached
        // first.
        removeFromParent(videoView);
        wmParams = new WindowManager.LayoutParams();
        //设置window type
        wmParams.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;

        //设置图片格式，效果为背景透明
        wmParams.format = PixelFormat.RGBA_8888;

        //设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // 调整悬浮窗口至右上角
        wmParams.gravity = Gravity.TOP | Gravity.RIGHT;

        // 设置悬浮窗口长宽数据
        wmParams.width = videoView.tinyVideoWidth;
        // The overlay size comes from the view's own tiny-window dimensions, not from its current
        // layout size.
        wmParams.height = videoView.tinyVideoHeight;

        // With TOP|RIGHT gravity, x is an offset from the right edge of the screen, so (0, 0) puts
        // the window in the top-right corner.
        wmParams.x = x;
        wmParams.y = y;

        //显示myFloatView图像
        mWindowManager.addView(videoView, wmParams);
        videoView.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));

        mWindowManager.updateViewLayout(videoView, wmParams);
        //设置touch监听
        videoView.setTinyWindowTouchListener(FloatVideoService.this);
        // Each click flips between tiny full screen and the floating window, based on
        // isTinyFullScreen.
        videoView.setTinyFullScreenBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTinyFullScreen) {
                    backToNormalTinyView();
                } else {
                    changeToTinyFullScreen();
                }
            }
        });
    }

    private void destroyTinyView() {
        // Does nothing unless a view was set and it is currently in tiny-window mode.
        if (videoView == null)
            return;
        if (!videoView.isTinyWindow)
            return;
        videoView.clearCacheData();
        // removeViewImmediate detaches the view synchronously, so it is out of the window before
        // removeFromParent runs.
        mWindowManager.removeViewImmediate(videoView);
        removeFromParent(videoView);
    }

    /**
     * Detaches the view only when its parent is a ViewGroup; any other parent is left as is.
     */
    private void removeFromParent(View view) {
        if (view.getParent() == null)
            return;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // In tiny full screen the view is in the activity, not in the window manager.
        if (!isTinyFullScreen)
            destroyTinyView();
        instance = null;
    }

    /**
     * Named constants and raw codes 1388 to 1392 each select one action; unmatched types are
     * ignored.
     */
    public void onFloatVideoAction(EBFloatVideoEntity entity) {
        switch (entity.type) {
            case EBFloatVideoEntity.SHOW_TINY_WINDOW:
                createTinyView(entity.ijkVideoView, 0, 0);
                break;
            case 1389:
                destroyTinyView();
                break;
            case EBFloatVideoEntity.BACK_TO_NORMAL:
                backToNormalView();
                break;
            case 1388:
                backToNormalTinyView();
                break;
            case 1390:
                changeToTinyFullScreen();
                break;
            case 1391:
                hideTinyView();
                break;
            case 1392:
                showTinyView();
                break;
            default:
                break;
        }
    }

    /**
     * Takes the view out of the overlay. If the owning activity is finishing, it clears the view's
     * cached data instead of re-adding it. Otherwise it returns the view to the saved parent at
     * its original width and height. With no saved parent, the view just leaves the window.
     */
    private void backToNormalView() {
        mWindowManager.removeViewImmediate(videoView);
        if (parent != null) {
            if (CTUtils.isActivityFinishing(videoView.getContext())) {
                videoView.clearCacheData();
                return;
            }
            ((ViewGroup) parent).addView(videoView, new ViewGroup.LayoutParams(videoView
                    .getOriginWidth(),
                    videoView.getOriginHeight()));
        }
    }

    /**
     * Clears the flag, exits full screen through the view, then rebuilds the overlay at the
     * position saved by changeToTinyFullScreen.
     */
    private void backToNormalTinyView() {
        isTinyFullScreen = false;
        videoView.handleFullScreenBtnClick();
        createTinyView(videoView, originWmX, originWmY);
    }

    /**
     * The window position is saved before the finishing check, so it is stored even when the
     * method returns early.
     */
    protected void changeToTinyFullScreen() {
        isTinyFullScreen = true;
        originWmX = wmParams.x;
        originWmY = wmParams.y;
        if (CTUtils.isActivityFinishing(videoView.getContext()))
            return;
        backToNormalView();
        videoView.handleFullScreenBtnClick();
    }

    private void hideTinyView() {
        if (videoView == null)
            return;
        if (!videoView.isTinyWindow)
            return;
        // The play state is read before pause(), because after pausing isPlaying would report
        // false.
        isPrevPlaying = videoView.isPlaying();
        videoView.setVisibility(View.GONE);
        videoView.pause();
    }

    private void showTinyView() {
        if (videoView == null)
            return;
        if (!videoView.isTinyWindow)
            return;
        videoView.setVisibility(View.VISIBLE);
        if (isPrevPlaying)
            videoView.handleStartBtnClick();
    }

    /**
     * 用于更新浮动窗口位置的方法
     */
    private void updateViewPosition() {
        //更新浮动窗口位置参数
        wmParams.y = (int) (yInScreen - yInView);
        // Because of RIGHT gravity, x measures the distance from the view's right edge to the
        // screen's right edge. For example, with a 1080-pixel screen, the finger at 700, a
        // 400-pixel-wide view and the touch 100 into it, the right edge is at 700 + 300 = 1000, so
        // x = 1080 - 700 - 300 = 80.
        wmParams.x = (int) (CTUtils.getScreenWidth(this) - xInScreen - (videoView.getWidth() -
                xInView));
        // Skips the relayout when the computed position has not changed since the last event.
        if (Math.abs(wmParams.x - originWmX) > DISTANCE || Math.abs(wmParams.y - originWmY) > DISTANCE) {
            mWindowManager.updateViewLayout(videoView, wmParams);  //刷新显示
        }
        // The new position becomes the baseline for the next ACTION_MOVE comparison.
        originWmY = wmParams.y;
        originWmX = wmParams.x;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //获取相对屏幕的坐标，即以屏幕左上角为原点
        xInScreen = event.getRawX();
        // Raw Y is measured from the top of the screen, so the status bar height is subtracted to
        // match the window's y coordinate.
        yInScreen = event.getRawY() - CTUtils.getStatusBarHeight(this);
        switch (event.getAction()) {
            // ACTION_DOWN only records the starting window position and the touch offset inside
            // the view; the window moves only on ACTION_MOVE.
            case MotionEvent.ACTION_DOWN:

                //获取相对View的坐标，即以此View左上角为原点
                originWmX = wmParams.x;
                originWmY = wmParams.y;

                // Keeping the in-view offset makes the window follow the finger without jumping
                // its corner under it.
                xInView = event.getX();
                yInView = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                updateViewPosition();
                break;
        }
        // Returning false leaves the touch unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}
