/*
 * Draws the 27 index marks, # and A to Z, evenly down the view's height, and maps a touch's
 * vertical position to one of them. The listener is called each time the touched mark changes. The
 * chosen mark is drawn red, and the view gets a dim background while the finger is down.
 */
package com.drabetro.mobile.special;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的字母栏“#ABC...Z”：按下或滑过一个字母时通知监听者。
 */
public class BladeView extends View {

    /** 字母改变监听 */
    public interface LetterChangeListener {
        void onLetterChanged(String letter);
    }

    private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private LetterChangeListener listener;
    /**
     * -1 means no mark is chosen; it is set back to -1 when the touch ends.
     */
    private int chosen = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BladeView(Context context) {
        this(context, null);
    }

    public BladeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnItemClickListener(LetterChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Trace: a height of 270 px gives a 10 px slot per mark. The text size is the smaller of 8
        // px and 14 sp, so 8 px wherever 14 sp is larger.
        float slot = getHeight() / (float) LETTERS.length();
        paint.setTextSize(Math.min(slot * 0.8f,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics())));
        for (int i = 0; i < LETTERS.length(); i++) {
            paint.setColor(i == chosen ? Color.RED : Color.DKGRAY);
            // The baseline is the slot's bottom less half the spare space. With a slot of 10 and a
            // size of 8, mark 0 is drawn at y 9.
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, slot * (i + 1) - (slot - paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Trace: y 135 on a 270 px view gives 13.5, which is cut to 13, the letter M.
                int index = (int) (event.getY() / getHeight() * LETTERS.length());
                // A move can leave the view, giving a negative index or one of 27 or more, so the
                // index is clamped to the first or last mark.
                index = Math.max(0, Math.min(LETTERS.length() - 1, index));
                if (index != chosen) {
                    chosen = index;
                    if (listener != null) {
                        listener.onLetterChanged(LETTERS.substring(index, index + 1));
                    }
                    invalidate();
                }
                setBackgroundColor(0x40000000);
                break;
            default:
                chosen = -1;
                setBackgroundColor(Color.TRANSPARENT);
                invalidate();
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
