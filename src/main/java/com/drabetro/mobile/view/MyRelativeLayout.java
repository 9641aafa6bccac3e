/*
 * A root layout that sees every touch before its children do. A touch-down outside the registered
 * EditText hides the soft keyboard. A touch-up that ends a mostly horizontal rightward drag
 * finishes the registered Activity. Each behaviour stays off until setEditText or setActivity is
 * called.
 */
package com.drabetro.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * 界面的根布局：向右滑动关闭所在的Activity；点击输入框以外的地方收起软键盘。
 */
public class MyRelativeLayout extends RelativeLayout {
    private Activity activity;
    private EditText editText;
    private float downX, downY;

    public MyRelativeLayout(Context context) {
        super(context);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 右滑时关闭的Activity */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** 点击其外部时收起键盘的输入框 */
    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Kept for the ACTION_UP check. Both down and up use this layout's own
                // coordinates.
                downX = ev.getX();
                downY = ev.getY();
                // isInside compares raw screen coordinates because the EditText may sit deep in
                // the tree, where its local coordinates differ from this layout's.
                if (editText != null && !isInside(editText, ev)) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                // At density 2 the threshold is 160 px. A 200 px rightward drag finishes the
                // activity only if its vertical drift is below 100 px.
                float dx = ev.getX() - downX;
                // 水平向右滑动超过80dp，且竖直方向偏移不到水平的一半
                if (activity != null && dx > 80 * getResources().getDisplayMetrics().density
                        && Math.abs(ev.getY() - downY) < dx / 2) {
                    activity.finish();
                }
                break;
            default:
                break;
        }
        // Children still get every event. On a qualifying up, finish is called before they see
        // that up.
        super.dispatchTouchEvent(ev);
        // 始终接收后续事件，以便判断滑动
        return true;
    }

    private boolean isInside(EditText view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Right and bottom edges are exclusive, so a touch exactly on them counts as outside.
        return ev.getRawX() >= location[0] && ev.getRawX() < location[0] + view.getWidth()
                && ev.getRawY() >= location[1] && ev.getRawY() < location[1] + view.getHeight();
    }
}
