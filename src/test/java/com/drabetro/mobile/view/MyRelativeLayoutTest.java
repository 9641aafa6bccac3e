/*
 * Checks that MyRelativeLayout finishes its activity only on a swipe to the right. The layout can
 * reach the activity only after setActivity.
 */
package com.drabetro.mobile.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyRelativeLayoutTest {

    /**
     * A swipe here is a down at (20, 200) and an up moved by dx and dy 100 ms later, with no moves
     * in between.
     */
    private static void swipe(MyRelativeLayout layout, float dx, float dy) {
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 20 + dx, 200 + dy, 0));
    }

    @Test
    public void rightSwipeClosesTheScreenOthersDoNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyRelativeLayout layout = new MyRelativeLayout(activity);
        activity.setContentView(layout);
        layout.setActivity(activity);

        // A vertical drag, a left swipe and a 10-pixel nudge right leave the activity open. 400
        // pixels right with a 20-pixel drift closes it.
        swipe(layout, 0, 400);
        swipe(layout, -400, 0);
        swipe(layout, 10, 0);
        assertFalse(activity.isFinishing());
        swipe(layout, 400, 20);
        assertTrue(activity.isFinishing());
    }
}
