package com.drabetro.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVote;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;
import com.drabetro.newsserver.NewsServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The lives, videos, votes, favourites and feedback screens against the news server. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    private NewsServer server;

    @Before
    public void startServer() throws Exception {
        server = NewsServer.start(0);
        System.setProperty("drabetro.api", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (delayed posts too) until done holds or two seconds pass. */
    private static void settle(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            Thread.sleep(20);
        }
    }

    private static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.lv_item_news)).getRefreshableView();
    }

    /** Waits for the list to hold count rows (its footer aside). */
    private static ListView rows(Activity activity, final int count) throws Exception {
        final ListView list = list(activity);
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() - list.getFooterViewsCount() >= count;
            }
        });
        assertEquals(count, list.getCount() - list.getFooterViewsCount());
        return list;
    }

    private static String title(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.news_list_item_title)).getText().toString();
    }

    /** Taps a row and returns the screen it starts. */
    private static Intent tap(Activity activity, ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void livesShowTheFirstPageAndLoadPageTwoAtTheEnd() throws Exception {
        Activity activity = Robolectric.buildActivity(DrabeTroLives.class).setup().get();
        ListView list = rows(activity, 5);
        assertEquals("市民论坛现场直播", title(list, 0));

        list.setSelection(4);
        ShadowLooper.idleMainLooper();
        ((PullToRefreshListView) activity.findViewById(R.id.lv_item_news))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        rows(activity, 6);
    }

    @Test
    public void livesWithoutNetworkShowTheEmptyViewAndTheToast() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        Activity activity = Robolectric.buildActivity(DrabeTroLives.class).setup().get();
        assertEquals(activity.getString(R.string.net_isnot_response), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.re_content_with_imageView).getVisibility());
        assertEquals(activity.getString(R.string.net_error),
                ((TextView) activity.findViewById(R.id.add_load_text)).getText().toString());
    }

    @Test
    public void videoTapOpensTheVideoDetail() throws Exception {
        Activity activity = Robolectric.buildActivity(DrabeTroVideos.class).setup().get();
        Intent started = tap(activity, rows(activity, 3), 0);
        assertEquals(DrabeTroVideosDetail.class.getName(), started.getComponent().getClassName());
        assertEquals(401, started.getIntExtra("contentid", 0));
    }

    @Test
    public void voteTileListsVotesAndOpensTheVoteDetail() throws Exception {
        Activity activity = Robolectric.buildActivity(DrabeTroHomeVote.class).setup().get();
        Intent started = tap(activity, rows(activity, 2), 1);
        assertEquals(DrabeTroVoteDetail.class.getName(), started.getComponent().getClassName());
        assertEquals(602, started.getIntExtra("contentid", 0));
    }

    @Test
    public void favouritesHintWhenEmptyAndListAnAddedOne() throws Exception {
        Robolectric.buildActivity(DrabeTroFavNews.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.addFav),
                ShadowToast.getTextOfLatestToast());

        Intent page = new Intent().putExtra("contentid", 101);
        final Activity link = Robolectric.buildActivity(DrabeTroLinkErWeiMa.class, page).setup().get();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                link.findViewById(R.id.link_fav_btn).performClick();
                return link.getString(R.string.FavoriteSuccess).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        Activity activity = Robolectric.buildActivity(DrabeTroFavNews.class).setup().get();
        assertEquals("云浮市召开全市经济工作会议", title(rows(activity, 1), 0));
    }

    @Test
    public void feedbackIsRefusedEmptyThenSentAndClosed() throws Exception {
        final Activity activity = Robolectric.buildActivity(DrabeTroFeedBack.class).setup().get();
        View send = activity.findViewById(R.id.send_btn);
        send.performClick();
        assertEquals(activity.getString(R.string.feedbackNotNull), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.feedback_content_tv)).setText("希望增加夜间模式");
        ((EditText) activity.findViewById(R.id.feedback_email_tv)).setText("abc");
        send.performClick();
        assertEquals(activity.getString(R.string.userEmailNotIllegal), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.feedback_email_tv)).setText("reader@example.com");
        send.performClick();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertTrue(activity.isFinishing());
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }
}
