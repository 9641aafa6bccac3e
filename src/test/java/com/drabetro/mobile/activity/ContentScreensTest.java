/*
 * Drives the live detail, vote, link and comment screens in Robolectric against a new local news
 * server for each test. The tests check what each screen shows, what it posts back and what the
 * server refuses. Each test opens a screen with a content or topic id extra. After every action
 * that goes to the network it calls settle, so the worker-thread answers reach the main looper
 * before the asserts. startContent needs no request and is checked only by the intents it starts.
 */
package com.drabetro.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.entity.FavoriteItem;
import com.drabetro.mobile.db.CacheDao;
import com.drabetro.mobile.db.NewsDealDBHelper;
import com.drabetro.mobile.util.ActivityUtils;
import com.drabetro.mobile.view.VideoPlayView;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;
import com.drabetro.newsserver.NewsServer;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    /**
     * Started before and stopped after every test. One test stops it early to make a post fail.
     */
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

    /** Lets the worker threads answer and the main looper handle what they post. */
    private static void settle() throws InterruptedException {
        // Fifteen rounds of a 40 ms real sleep plus 100 ms of looper time. The sleep lets
        // background threads reach the server, and the idle runs whatever they posted, for about
        // 0.6 s of wall time in all.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static <T extends Activity> T open(Class<T> screen, String name, int id) throws Exception {
        // setup() runs create, start and resume, so the screen has already begun loading when
        // settle is called.
        T activity = Robolectric.buildActivity(screen, new Intent().putExtra(name, id)).setup().get();
        settle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void liveDetailShowsTheServersDetailAndPlays() throws Exception {
        // Registers media info for the source with a 5000 ms length and no preparation delay, so
        // the shadow media player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("video/501.mp4"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        DrabeTroLivesDetail activity = open(DrabeTroLivesDetail.class, "contentid", 501);
        assertEquals("云浮日报", text(activity, R.id.video_from_title));
        assertEquals("市民论坛现场直播", text(activity, R.id.video_detail_title));
        // Opening the detail must leave a record for 501 in the local database.
        assertTrue(new NewsDealDBHelper(activity).exists(501));

        activity.findViewById(R.id.vedio_play_btn).performClick();
        settle();
        assertTrue(((VideoPlayView) activity.findViewById(R.id.play_view)).isPlaying());

        // a right swipe over the text closes the screen
        int[] at = new int[2];
        activity.findViewById(R.id.dec_layout).getLocationInWindow(at);
        // Each pair is an action and an x offset from the left of dec_layout: down at 20, move at
        // 150, up at 280. The finger therefore travels 260 px to the right at a fixed height 20 px
        // into the layout.
        for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 20 }, { MotionEvent.ACTION_MOVE, 150 }, { MotionEvent.ACTION_UP, 280 } }) {
            // All events share down time 0, event time 100 and meta state 0. Only the action and
            // the position change.
            activity.dispatchTouchEvent(MotionEvent.obtain(0, 100, e[0], at[0] + e[1], at[1] + 20, 0));
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void voteIsCountedOnceAndRefusedTheSecondTime() throws Exception {
        DrabeTroVoteDetail activity = open(DrabeTroVoteDetail.class, "contentid", 601);
        ListView options = (ListView) activity.findViewById(R.id.vote_options);
        // With nothing checked the click is refused locally, so the toast can be read without
        // settle.
        activity.findViewById(R.id.vote_submit_btn).performClick();
        assertEquals("请先选择一项", ShadowToast.getTextOfLatestToast());

        options.setItemChecked(0, true);
        activity.findViewById(R.id.vote_submit_btn).performClick();
        settle();
        // The first option's label must carry the server's new count after the vote.
        assertEquals("新兴县六祖镇（13票）", options.getAdapter().getItem(0));

        // Reopens the same vote and picks another option, so the refusal must come from the server
        // and not from the screen's own state.
        activity = open(DrabeTroVoteDetail.class, "contentid", 601);
        ((ListView) activity.findViewById(R.id.vote_options)).setItemChecked(1, true);
        activity.findViewById(R.id.vote_submit_btn).performClick();
        settle();
        assertEquals("您已经提交过了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startContentOpensTheScreenOfEachType() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Pairs of a content type and the screen class that startContent must start for it.
        Object[][] screens = { { 1, DrabeTroLinkErWeiMa.class }, { 4, DrabeTroVideosDetail.class },
                { 5, DrabeTroLivesDetail.class }, { 6, DrabeTroVoteDetail.class }, { 7, DrabeTroSurveyDetail.class } };
        for (Object[] screen : screens) {
            // The same content id 9 goes in each time and must come back on every started intent,
            // so the extras are carried over.
            ActivityUtils.startContent(host, new Intent().putExtra("contentid", 9), (Integer) screen[0]);
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(((Class<?>) screen[1]).getName(), started.getComponent().getClassName());
            assertEquals(9, started.getIntExtra("contentid", 0));
        }
    }

    @Test
    public void linkScreenShowsTheContentAddsAFavouriteAndOpensComments() throws Exception {
        DrabeTroLinkErWeiMa activity = open(DrabeTroLinkErWeiMa.class, "contentid", 101);
        WebView webView = (WebView) activity.findViewById(R.id.link_webview);
        // Only the end of the loaded URL is checked, so the server's base URL can vary.
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("action=show&contentid=101"));

        activity.findViewById(R.id.link_fav_btn).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Reads the first page of ten favourites ordered by id, so on this test's database the
        // first entry is the one just added.
        List<FavoriteItem> favorites = CacheDao.queryFavorites(activity, 1, 10, "id asc");
        assertEquals("云浮市召开全市经济工作会议", favorites.get(0).getTitle());
        // A second tap on the same content must be refused as a duplicate.
        activity.findViewById(R.id.link_fav_btn).performClick();
        assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.link_comment_btn).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrabeTroComment.class.getName(), started.getComponent().getClassName());
        // The comment screen receives the content id under the extra name topicid, not contentid.
        assertEquals(101, started.getIntExtra("topicid", 0));
    }

    @Test
    public void commentsLoadArePostedAndSupportedOnce() throws Exception {
        DrabeTroComment activity = open(DrabeTroComment.class, "topicid", 101);
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_item_news)).getRefreshableView();
        // The adapter holds one row more than the comments, hence the minus one: two comments give
        // a count of three.
        assertEquals(2, list.getAdapter().getCount() - 1);

        // Tapped first so the bottom editor is shown before send is pressed.
        activity.findViewById(R.id.input_comment_edit).performClick();
        activity.findViewById(R.id.comment_bottom_send_btn).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.comment_bottom_Content)).setText("好消息");
        activity.findViewById(R.id.comment_bottom_send_btn).performClick();
        settle();
        assertEquals("评论发表成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getAdapter().getCount() - 1);
        // An extra idle before the first child row is read for the new comment's text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("好消息", ((TextView) list.getChildAt(0).findViewById(R.id.comment_content)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        // The item click alone does not support the comment. Calling the popup listener directly
        // with position 0 picks the support action.
        activity.popupItemClickListener.onItemClick(null, null, 0, 0);
        settle();
        assertEquals("支持成功", ShadowToast.getTextOfLatestToast());
        assertEquals("顶(1)", ((TextView) list.getChildAt(0).findViewById(R.id.comment_support)).getText().toString());
        // The same steps on the same comment must now be refused by the server.
        list.performItemClick(list.getChildAt(0), 0, 0);
        activity.popupItemClickListener.onItemClick(null, null, 0, 0);
        settle();
        assertEquals("您已经支持过了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCommentThatFailsToPostSaysSoAndEndsTheProgress() throws Exception {
        DrabeTroComment activity = open(DrabeTroComment.class, "topicid", 101);
        DrabeTro.setErrorMessage(""); // an earlier test's refusal leaves its message
        // Stopped after the screen has loaded, so only the post fails.
        server.stop();
        activity.findViewById(R.id.input_comment_edit).performClick();
        ((EditText) activity.findViewById(R.id.comment_bottom_Content)).setText("再说一句");
        activity.findViewById(R.id.comment_bottom_send_btn).performClick();
        settle();
        assertEquals("评论发表失败", ShadowToast.getTextOfLatestToast());
        // The progress bar must be hidden again even when the post fails.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar_up).getVisibility());
    }
}
