/*
 * Exercises PullToRefreshListView over a three-row list with pull-up off and loading on scroll on.
 * Calls to the refresh listener are counted in pullDowns and pullUps. A load stays in progress
 * until the matching onPull…RefreshComplete call, so the tests alternate drags and completions to
 * see when a new load may start. The main looper is idled after setup and after every drag so
 * queued callbacks have run before counts are read.
 */
package com.drabetro.mobile.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
    private PullToRefreshListView refreshView;
    private int pullDowns, pullUps;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        refreshView = new PullToRefreshListView(activity);
        // With pull-up off and scroll loading on, scrolling to the end of the list, not an
        // over-pull, is what calls onPullUpToRefresh.
        refreshView.setPullLoadEnabled(false);
        refreshView.setScrollLoadEnabled(true);
        refreshView.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
                pullDowns++;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
                pullUps++;
            }
        });
        activity.setContentView(refreshView);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drags the list upwards: the list reports its scroll state to the scroll loader. */
    private void dragUp() {
        // Timestamps come from uptimeMillis so the gesture is current. The finger moves 100 pixels
        // up within 100 ms and lifts a second later.
        long t = SystemClock.uptimeMillis();
        MotionEvent[] events = { MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0),
                MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0),
                MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 100, 0),
                MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 100, 0) };
        for (MotionEvent event : events) {
            refreshView.dispatchTouchEvent(event);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scrollToEndLoadsNextPageOnceUntilNoMoreData() {
        // The second drag comes while the first load is unfinished, so it starts none.
        dragUp();
        dragUp();
        assertEquals(1, pullUps);

        refreshView.onPullUpRefreshComplete();
        dragUp();
        assertEquals(2, pullUps);

        refreshView.onPullUpRefreshComplete();
        // Once there is no more data, the footer shows the hint and scrolling starts no load even
        // after a completion.
        refreshView.setHasMoreData(false);
        dragUp();
        assertEquals(2, pullUps);
        assertEquals("没有更多了", refreshView.getFooterLoadingLayout().getmHintView().getText().toString());
    }

    @Test
    public void doPullRefreshingCallsPullDownListenerAfterDelayAndBlocksScrollLoading() {
        // The pull-down callback is posted with a 50 ms delay, so nothing runs until the looper's
        // clock advances that far.
        refreshView.doPullRefreshing(true, 50);
        assertEquals(0, pullDowns);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(1, pullDowns);

        // While the pull-down refresh is running, scroll loading is held off; completing it lets
        // the next drag load.
        dragUp();
        assertEquals(0, pullUps);
        refreshView.onPullDownRefreshComplete();
        dragUp();
        assertEquals(1, pullUps);
    }
}
