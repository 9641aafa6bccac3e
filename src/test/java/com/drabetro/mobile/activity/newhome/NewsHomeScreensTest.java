/*
 * Checks the news home and the picture, special and video channel screens against a NewsServer,
 * each showing the lists the server gives for the columns stored under its key. open stores the
 * columns in the column database as SplashActivity would, builds the screen through a controller
 * kept in a field, and waits for the pull-to-refresh list to exist; waitFor then polls until the
 * list holds the expected rows. stop takes the controller through pause, stop and destroy before
 * stopping the server, so each screen's lifecycle ends with its test. idle moves the main looper's
 * clock 20 ms and sleeps as long, so both delayed posts and background loads progress.
 */
package com.drabetro.mobile.activity.newhome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroLinkErWeiMa;
import com.drabetro.mobile.db.ColumnDBHelper;
import com.drabetro.mobile.model.Column;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;
import com.drabetro.newsserver.NewsServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The news home and the channel screens, each showing the server's lists of its columns. */
@RunWith(RobolectricTestRunner.class)
public class NewsHomeScreensTest {
    private NewsServer server;
    private ActivityController<? extends Activity> controller;
    private Activity activity;

    @Before
    public void startServer() throws Exception {
        server = NewsServer.start(0);
        System.setProperty("drabetro.api", server.getBaseUrl());
    }

    @After
    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void newsHomeShowsSlidesAndFirstPageThenLoadsNextOnScroll() throws Exception {
        // Two news columns; the first is shown with its slides and first page.
        ListView list = open(DrabeTroHome.class, "news", "{\"id\":1,\"name\":\"本地\"}", "{\"id\":2,\"name\":\"民生\"}");
        LinearLayout titles = (LinearLayout) activity.findViewById(R.id.column_titles);
        assertEquals("本地", ((TextView) titles.getChildAt(0)).getText().toString());
        assertEquals("民生", ((TextView) titles.getChildAt(1)).getText().toString());
        waitFor(list, 5);
        Gallery gallery = (Gallery) activity.findViewById(R.id.image_wall_gallery);
        assertEquals(3, gallery.getAdapter().getCount());
        TextView slideTitle = (TextView) activity.findViewById(R.id.gallery_title);
        // the visible column's slides move on by themselves every three seconds
        for (int i = 0; i < 400 && gallery.getSelectedItemPosition() != 1; i++) {
            idle();
        }
        assertEquals("云浮新区规划获批", slideTitle.getText().toString());

        // Tapping slide 0 opens the link page by the slide's content id.
        gallery.performItemClick(null, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrabeTroLinkErWeiMa.class.getName(), opened.getComponent().getClassName());
        assertEquals(111, opened.getIntExtra("contentid", 0));

        // A drag at the end asks for the next page, taking the list from 5 rows to 7.
        scrollToEnd(list);
        waitFor(list, 7);

        // a slide tapped while a refresh (not yet shown) empties the slides opens that slide
        server.set("slides", "1", new JSONArray());
        ((PullToRefreshListView) activity.findViewById(R.id.lv_item_news)).doPullRefreshing(false, 0);
        // The slides for column 1 were just emptied on the server and a refresh started; one task
        // begins it, and the sleep lets the load finish in the background while its result waits
        // on the main looper.
        shadowOf(Looper.getMainLooper()).runOneTask();
        Thread.sleep(2000);
        // The old slides are still on screen, so position 1 opens content 112 from them.
        gallery.performItemClick(null, 1, 0);
        assertEquals(112, shadowOf(activity).getNextStartedActivity().getIntExtra("contentid", 0));
        View slides = activity.findViewById(R.id.need_gone_layout);
        // Once the empty result is applied, the slide area is hidden.
        for (int i = 0; i < 100 && slides.getVisibility() != View.GONE; i++) {
            idle();
        }
        assertEquals(View.GONE, slides.getVisibility());
    }

    @Test
    public void aFailedFirstPageShowsTheNetworkError() throws Exception {
        // Stopping the server first makes the first page fail.
        server.stop();
        open(DrabeTroHomeVideo.class, "app:video", "{\"id\":30,\"name\":\"视频\"}");
        TextView state = (TextView) activity.findViewById(R.id.add_load_text);
        // Waits while the status still reads loading, then expects the network error.
        for (int i = 0; i < 250 && state.getText().toString().equals(activity.getString(R.string.loading)); i++) {
            idle();
        }
        assertEquals(activity.getString(R.string.net_error), state.getText().toString());
    }

    @Test
    public void picturesShowTheColumnsList() throws Exception {
        waitFor(open(DrabeTroHomePic.class, "picture", "{\"id\":10,\"name\":\"图片\"}"), 3);
    }

    @Test
    public void specialsShowGalleryAndList() throws Exception {
        ListView list = open(DrabeTroHomeSpecial.class, "special", "{\"id\":20,\"name\":\"专题\"}");
        waitFor(list, 3);
        // The special column shows two gallery items besides its three list rows.
        assertEquals(2, ((Gallery) activity.findViewById(R.id.image_wall_gallery)).getAdapter().getCount());
    }

    @Test
    public void videosShowTheAppList() throws Exception {
        waitFor(open(DrabeTroHomeVideo.class, "app:video", "{\"id\":30,\"name\":\"视频\"}"), 3);
        LinearLayout titles = (LinearLayout) activity.findViewById(R.id.column_titles);
        assertEquals("视频", ((TextView) titles.getChildAt(0)).getText().toString());
    }

    /** Stores the columns as SplashActivity does, opens the screen and answers its first list. */
    private ListView open(Class<? extends Activity> screen, String key, String... columns) throws Exception {
        List<Column> list = new ArrayList<Column>();
        for (int i = 0; i < columns.length; i++) {
            // The index i becomes the column's sort position.
            list.add(new Column(new JSONObject(columns[i]), i, key));
        }
        ColumnDBHelper helper = new ColumnDBHelper(RuntimeEnvironment.getApplication());
        helper.insertColumns(list);
        helper.close();
        // The controller is kept so stop can tear the screen down.
        controller = Robolectric.buildActivity(screen, new Intent()).setup();
        activity = controller.get();
        // The list view may be in place only after setup, so the test polls for it.
        for (int i = 0; i < 100 && activity.findViewById(R.id.lv_item_news) == null; i++) {
            idle();
        }
        return ((PullToRefreshListView) activity.findViewById(R.id.lv_item_news)).getRefreshableView();
    }

    /** Waits until the list shows rows entries (besides its header and footer). */
    private void waitFor(ListView list, int rows) throws Exception {
        for (int i = 0; i < 250 && rows(list) != rows; i++) {
            idle();
        }
        assertEquals(rows, rows(list));
    }

    private static int rows(ListView list) {
        // Header and footer are left out, so only entries count.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private void scrollToEnd(ListView list) throws Exception {
        // Jumps to the last position, the footer, before dragging.
        list.setSelection(list.getCount() - 1);
        idle();
        long t = SystemClock.uptimeMillis();
        // A drag from y 300 to 100 over 100 ms, released at 1 s, pulls the list past its end,
        // which asks for the next page.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 100, 0));
        idle();
    }

    private static void idle() throws InterruptedException {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        Thread.sleep(20);
    }
}
