/*
 * Drives the lives, videos, votes, favourites and feedback screens under Robolectric against a
 * NewsServer started on a free port for each test, whose base URL goes into the drabetro.api
 * system property. Loads run off the main thread, so the helpers poll: settle runs the main looper
 * in 20 ms steps until a condition holds, rows waits for a row count, and handedOver checks that a
 * load changes the list only through the main thread. open and loadMore combine these to step a
 * screen from its first page to later ones, while title and tap read rows straight from the
 * adapter.
 */
package com.drabetro.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVote;
import com.drabetro.mobile.db.CacheDao;
import com.drabetro.mobile.entity.NewsItem;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;
import com.drabetro.newsserver.NewsServer;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The lives, videos, votes, favourites and feedback screens against the news server. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    /**
     * Started anew before each test and stopped after it, so lists changed with set in one test do
     * not carry into the next.
     */
    private NewsServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, so the real address is only known through
        // getBaseUrl.
        server = NewsServer.start(0);
        // Set before any screen is built, so screens built later in the test send their requests
        // to this server.
        System.setProperty("drabetro.api", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (delayed posts too) until done holds or two seconds pass. */
    private static void settle(Callable<Boolean> done) throws Exception {
        // done is checked before each round, so a condition already true costs no looper run;
        // after 100 rounds of about 20 ms it returns quietly and leaves the caller's assert to
        // fail.
        for (int i = 0; i < 100 && !done.call(); i++) {
            // Delayed tasks run too, so posts scheduled with a delay fire without advancing the
            // clock by hand.
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            // The sleep gives background loads time to finish and post their results before the
            // next looper run.
            Thread.sleep(20);
        }
    }

    private static ListView list(Activity activity) {
        // The id names the pull-to-refresh wrapper; the rows live in the ListView it wraps.
        return ((PullToRefreshListView) activity.findViewById(R.id.lv_item_news)).getRefreshableView();
    }

    /** Waits for the list to hold count rows (its footer aside). */
    private static ListView rows(Activity activity, final int count) throws Exception {
        final ListView list = list(activity);
        settle(new Callable<Boolean>() {
            public Boolean call() {
                // The footer row is left out; >= rather than == also ends the wait when more rows
                // arrive than expected, which the assert below then reports.
                return list.getCount() - list.getFooterViewsCount() >= count;
            }
        });
        assertEquals(count, list.getCount() - list.getFooterViewsCount());
        return list;
    }

    /** n list entries, their content ids from first on. */
    private static JSONArray entries(int first, int n) throws JSONException {
        JSONArray entries = new JSONArray();
        for (int i = 0; i < n; i++) {
            // Content ids run first, first + 1 and on, so entries(411, 11) gives ids 411 to 421.
            entries.put(new JSONObject().put("contentid", first + i).put("title", "条目" + i));
        }
        return entries;
    }

    /**
     * Holds the main thread for a second: a running load must not change the list under the list
     * view meanwhile, but hand its page to the main thread.
     */
    private static void handedOver(ListView list) throws Exception {
        // ListView.getCount is the count the view last took from its adapter, while the adapter's
        // count moves as soon as its data does; with the main thread held by the sleep, the two
        // differ only if another thread changed the adapter's data directly, and the loop stops
        // early then.
        for (int i = 0; i < 50 && list.getCount() == list.getAdapter().getCount(); i++) {
            Thread.sleep(20);
        }
        // Equal counts after the wait show the page is still queued for the main thread, where
        // settle or rows applies it.
        assertEquals(list.getCount(), list.getAdapter().getCount());
    }

    /** Opens a list screen and lets its first load (started after 500 ms) hand its page over. */
    private static Activity open(Class<? extends Activity> screen) throws Exception {
        // setup runs create, start and resume and makes the screen visible.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // Moves the main looper's clock on 500 ms so the delayed first load starts; its fetch then
        // runs while handedOver holds the main thread.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        handedOver(list(activity));
        return activity;
    }

    /** Scrolls to the end, lets the next page be handed over and waits for count rows. */
    private static void loadMore(Activity activity, int count) throws Exception {
        ListView list = list(activity);
        // getCount includes the footer, so with 5 rows the count is 6 and position 4, the last
        // row, is selected.
        list.setSelection(list.getCount() - 2); // the last row, before the footer
        // Lets the selection be laid out so the visible range reaches the end before the idle
        // scroll state is reported.
        ShadowLooper.idleMainLooper();
        ((PullToRefreshListView) activity.findViewById(R.id.lv_item_news))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The idle scroll at the end asks for the next page; handedOver checks it arrives through
        // the main thread before rows waits for the new total.
        handedOver(list);
        rows(activity, count);
    }

    private static String title(ListView list, int position) {
        // A fresh row is built by the adapter with no view to reuse, so the title is read
        // whichever rows the list has laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.news_list_item_title)).getText().toString();
    }

    /** Taps a row and returns the screen it starts. */
    private static Intent tap(Activity activity, ListView list, int position) {
        // The row view comes from the adapter, and position is passed as the item id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call would
        // see the next start.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void livesShowTheFirstPageAndLoadPageTwoAtTheEnd() throws Exception {
        Activity activity = open(DrabeTroLives.class);
        // The lives list comes from the server's defaults: 5 rows on the first page, and the end
        // of the list brings a sixth.
        assertEquals("市民论坛现场直播", title(rows(activity, 5), 0));
        loadMore(activity, 6);
    }

    @Test
    public void videosVotesAndFavouritesTakeTheirNextPagesOnTheMainThread() throws Exception {
        // Eleven videos, ids 411 to 421: pages of 5 give 5, then 10, then a short last page of 11.
        server.set("lists", "app:video", entries(411, 11));
        Activity videos = open(DrabeTroVideos.class);
        rows(videos, 5);
        loadMore(videos, 10);
        loadMore(videos, 11);

        // Six votes, ids 611 to 616: a full page of 5, then one more row.
        server.set("lists", "app:vote", entries(611, 6));
        Activity votes = open(DrabeTroVoteAndSurveys.class);
        rows(votes, 5);
        loadMore(votes, 6);

        // Ten favourites, ids 101 to 110, are stored locally; the favourites screen shows 9 first
        // and the scroll brings the tenth.
        for (int i = 0; i < 10; i++) {
            CacheDao.addFavorite(RuntimeEnvironment.getApplication(),
                    new NewsItem(entries(101 + i, 1).getJSONObject(0)));
        }
        Activity favourites = Robolectric.buildActivity(DrabeTroFavNews.class).setup().get();
        rows(favourites, 9);
        loadMore(favourites, 10);
    }

    @Test
    public void onlyBackIsTakenByVideosAndFavourites() {
        // Both screens go through the same checks in turn.
        for (Class<? extends Activity> screen : new Class[] { DrabeTroVideos.class, DrabeTroFavNews.class }) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // A key other than back is not consumed.
            assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            // Back is consumed and finishes the screen.
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void livesWithoutNetworkShowTheEmptyViewAndTheToast() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is set before the screen is built, so the screen sees no network
        // from its first check.
        shadowOf(manager).setActiveNetworkInfo(null);
        Activity activity = Robolectric.buildActivity(DrabeTroLives.class).setup().get();
        // The toast, the empty-content view and the network-error text are all in place right
        // after setup.
        assertEquals(activity.getString(R.string.net_isnot_response), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.re_content_with_imageView).getVisibility());
        assertEquals(activity.getString(R.string.net_error),
                ((TextView) activity.findViewById(R.id.add_load_text)).getText().toString());
    }

    @Test
    public void videoTapOpensTheVideoDetail() throws Exception {
        Activity activity = Robolectric.buildActivity(DrabeTroVideos.class).setup().get();
        // rows waits for the three default videos; the first carries content id 401 into the
        // detail screen.
        Intent started = tap(activity, rows(activity, 3), 0);
        assertEquals(DrabeTroVideosDetail.class.getName(), started.getComponent().getClassName());
        assertEquals(401, started.getIntExtra("contentid", 0));
    }

    @Test
    public void voteTileListsVotesAndOpensTheVoteDetail() throws Exception {
        Activity activity = Robolectric.buildActivity(DrabeTroHomeVote.class).setup().get();
        // The vote tile lists two votes; tapping the second opens the detail with content id 602.
        Intent started = tap(activity, rows(activity, 2), 1);
        assertEquals(DrabeTroVoteDetail.class.getName(), started.getComponent().getClassName());
        assertEquals(602, started.getIntExtra("contentid", 0));
    }

    @Test
    public void favouritesHintWhenEmptyAndListAnAddedOne() throws Exception {
        Robolectric.buildActivity(DrabeTroFavNews.class).setup();
        // With nothing stored, the favourites screen hints with the addFav toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.addFav),
                ShadowToast.getTextOfLatestToast());

        // The link page is opened for content id 101.
        Intent page = new Intent().putExtra("contentid", 101);
        final Activity link = Robolectric.buildActivity(DrabeTroLinkErWeiMa.class, page).setup().get();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                // The click is repeated inside the condition until the success toast shows, so the
                // test does not depend on when the page's content arrives.
                link.findViewById(R.id.link_fav_btn).performClick();
                return link.getString(R.string.FavoriteSuccess).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        Activity activity = Robolectric.buildActivity(DrabeTroFavNews.class).setup().get();
        // A new favourites screen lists the one stored article, titled as served for id 101.
        assertEquals("云浮市召开全市经济工作会议", title(rows(activity, 1), 0));
    }

    @Test
    public void feedbackIsRefusedEmptyThenSentAndClosed() throws Exception {
        final Activity activity = Robolectric.buildActivity(DrabeTroFeedBack.class).setup().get();
        View send = activity.findViewById(R.id.send_btn);
        send.performClick();
        // Empty content is refused before anything is sent.
        assertEquals(activity.getString(R.string.feedbackNotNull), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.feedback_content_tv)).setText("希望增加夜间模式");
        ((EditText) activity.findViewById(R.id.feedback_email_tv)).setText("abc");
        send.performClick();
        // With content given, an address like abc is still refused with its own toast.
        assertEquals(activity.getString(R.string.userEmailNotIllegal), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.feedback_email_tv)).setText("reader@example.com");
        // A valid address sends the feedback; the screen finishes once the reply is handled, which
        // settle waits for.
        send.performClick();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertTrue(activity.isFinishing());
        // The thanks text is compared literally, not through a string resource.
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }
}
