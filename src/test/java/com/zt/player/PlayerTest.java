/*
 * Robolectric tests of the video player: a list row and a recycler row each play in their own
 * container and lose the player once scrolled away, a view moves to a floating overlay window and
 * back, and an audio view turns state events into VideoMessage codes. setUp registers media info
 * for URL with ShadowMediaPlayer, so preparing the player succeeds without any network. tearDown
 * destroys the shared manager instance, so a player from one test does not carry into the next.
 * Time only moves when a test calls idle, so each assertion follows an explicit clock step.
 */
package com.zt.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.drabetro.common.UpdateStateEvent;
import com.drabetro.common.VideoMessage;
import com.drabetro.mobile.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PlayerTest {

    /**
     * Nothing is fetched from this address: ShadowMediaPlayer answers from the media info
     * registered for it in setUp.
     */
    private static final String URL = "http://127.0.0.1/video.mp4";
    /**
     * Id of each row's inner frame; the manager is handed this id to find where the player goes in
     * the chosen row.
     */
    private static final int CONTAINER = 1;

    private Activity activity;
    /**
     * Codes of the VideoMessages that onEvent receives, in the order they arrive.
     */
    private final List<Integer> codes = new ArrayList<Integer>();

    @Before
    public void setUp() {
        // MediaInfo(5000, 100) gives a 5000 ms duration and a 100 ms preparation delay, so
        // idle(200) gets past preparation and idle(6000) runs past the end of playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(5000, 100));
        // setup() takes the activity through create, start and resume, so its content views are
        // attached and get laid out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        IjkVideoPlayerManager.getInstance().destroy();
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task due by then; idle(0) runs
     * only what is already due, such as the layout pass after setContentView.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Builds a new row on every call, with convertView ignored, so each adapter position has its
     * own container of height 100 px.
     */
    private View row() {
        FrameLayout row = new FrameLayout(activity);
        FrameLayout container = new FrameLayout(activity);
        container.setId(CONTAINER);
        row.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        return row;
    }

    @Test
    public void listRowPlaysAndIsReleasedWhenScrolledAway() {
        ListView listView = new ListView(activity);
        listView.setAdapter(new BaseAdapter() {
            public int getCount() { return 50; }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) { return row(); }
        });
        listView.setOnScrollListener(new ListVideoOnScrollListener(ImageLoader.getInstance(), true, true, listView));
        activity.setContentView(listView);
        idle(0);
        IjkVideoPlayerManager manager = IjkVideoPlayerManager.getInstance();
        // Asks for the player in row position 1, which is the second visible child while the list
        // is at the top, hence getChildAt(1) below.
        manager.listVideoPlayer(listView, CONTAINER, 1, URL, "", null, null, false);
        // 200 ms passes the 100 ms preparation delay, so playback has started by the next
        // assertion.
        idle(200);
        ListIjkVideoView player = manager.getCurrentVideoPlayer();
        assertTrue(player.isPlaying());
        assertSame(listView.getChildAt(1).findViewById(CONTAINER), player.getParent());

        // Jumping to position 30 takes row 1 off the screen; the scroll listener is expected to
        // stop the player and detach it.
        listView.setSelection(30);
        idle(0);
        assertFalse(player.isPlaying());
        assertNull(player.getParent());
    }

    @Test
    public void recyclerRowPlaysAndIsReleasedWhenScrolledAway() {
        RecyclerView recyclerView = new RecyclerView(activity);
        // A RecyclerView without a layout manager lays out no children, so findViewByPosition
        // would find nothing.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // ViewHolder is abstract, hence the empty anonymous subclass.
                return new RecyclerView.ViewHolder(row()) { };
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            public int getItemCount() { return 50; }
        });
        recyclerView.addOnScrollListener(new RecyclerViewVideoOnScrollListener(recyclerView, ImageLoader.getInstance(), true, true));
        activity.setContentView(recyclerView);
        idle(0);
        IjkVideoPlayerManager manager = IjkVideoPlayerManager.getInstance();
        manager.recyclerViewVideoPlayer(recyclerView, CONTAINER, 1, URL, "", null, null, false);
        idle(200);
        ListIjkVideoView player = manager.getCurrentVideoPlayer();
        assertTrue(player.isPlaying());
        assertSame(recyclerView.getLayoutManager().findViewByPosition(1).findViewById(CONTAINER), player.getParent());

        // full screen, the player stays while its row scrolls away; back in its row, it goes
        player.handleFullScreenBtnClick();
        // Row 1 leaves the screen while the player is full screen; the next assertion checks that
        // playback continues.
        recyclerView.scrollToPosition(30);
        idle(0);
        assertTrue(player.isPlaying());
        player.handleFullScreenBtnClick();
        // After the player is back in its row, this scroll is the first one that takes effect, and
        // it stops and detaches the player.
        recyclerView.scrollToPosition(40);
        idle(0);
        assertFalse(player.isPlaying());
        assertNull(player.getParent());
    }

    @Test
    public void viewMovesToFloatingWindowAndBack() {
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        StandardIjkVideoView view = new StandardIjkVideoView(activity);
        parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        // Robolectric records started services but does not run them, so the test takes the intent
        // that building the view sent and creates FloatVideoService from it.
        Intent started = shadowOf(activity).getNextStartedService();
        ServiceController<FloatVideoService> service = Robolectric.buildService(FloatVideoService.class, started).create();
        // The activity's content frame, where the full-screen button is expected to move the view.
        View content = activity.findViewById(android.R.id.content);

        view.findViewById(R.id.ijk_tiny_window_btn).performClick();
        assertTrue(view.isTinyWindow);
        // The floating window is expected to be an application overlay window.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) view.getLayoutParams()).type);
        // a window's own root view has no ViewGroup parent
        assertFalse(view.getParent() instanceof ViewGroup);
        // the full-screen button of the floating window: full screen, then back into the window
        view.findViewById(R.id.ijk_full_screen_btn).performClick();
        assertSame(content, view.getParent());
        view.findViewById(R.id.ijk_full_screen_btn).performClick();
        assertFalse(view.getParent() instanceof ViewGroup);

        view.findViewById(R.id.ijk_tiny_window_btn).performClick();
        assertFalse(view.isTinyWindow);
        assertSame(parent, view.getParent());
        assertEquals(200, view.getLayoutParams().height);
        // the service ends with the view floating: its window goes, and so does the service
        view.findViewById(R.id.ijk_tiny_window_btn).performClick();
        service.destroy();
        assertNull(view.getParent());
        assertNull(FloatVideoService.instance);
    }

    /**
     * EventBus of this version finds handlers by the name onEvent and a single parameter; each
     * message must carry URL.
     */
    public void onEvent(VideoMessage message) {
        assertEquals(URL, message.url);
        codes.add(message.code);
    }

    @Test
    public void audioViewPostsItsStates() {
        AudioIjkView audio = new AudioIjkView(activity);
        EventBus.getDefault().register(this);
        // Events go out in order, with idles between them, so the audio view's replies can be
        // checked as the sequence asserted below.
        EventBus.getDefault().post(new UpdateStateEvent(3, URL));
        idle(200);
        EventBus.getDefault().post(new UpdateStateEvent(4, URL));
        EventBus.getDefault().post(new UpdateStateEvent(3, URL));
        // 6000 ms runs past the 5000 ms duration, so playback completes and the last code is
        // posted.
        idle(6000);
        audio.onDestroy();
        EventBus.getDefault().unregister(this);
        // playing, paused, playing again, completed
        assertEquals("[1, 2, 1, 3]", codes.toString());
        // onDestroy is expected to unregister the audio view from EventBus.
        assertFalse(EventBus.getDefault().isRegistered(audio));
    }
}
