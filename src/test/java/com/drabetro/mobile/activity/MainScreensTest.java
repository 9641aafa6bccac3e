/*
 * Checks the main screens against a NewsServer: the news home with its left and right drawer
 * menus, its offline download and the feedback entry, and the tab screen with a menu opened from
 * inside a tab. Each test first stores what the screen reads, either news columns through
 * syncColumns or an app config, then builds the screen and polls with idle, a short sleep followed
 * by a main looper run, while background work completes. stop resets the static state the screens
 * share before stopping the server.
 */
package com.drabetro.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.db.ColumnDBHelper;
import com.drabetro.mobile.model.Column;
import com.drabetro.mobile.activity.tab.DrabeTroTabActivity;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.service.DownloadService;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;
import com.drabetro.newsserver.NewsServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The main screens: the news home between the side menus, and the tab screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server on a free port.
     */
    private final NewsServer server = NewsServer.start(0);

    public MainScreensTest() throws Exception {
        // Set in the constructor so it is in place before any test builds a screen.
        System.setProperty("drabetro.api", server.getBaseUrl());
    }

    @After
    public void stop() {
        // The app config on DrabeTro and DownloadService.downloadFinished are static, so what one
        // test set would otherwise carry into the next test in the same process.
        DrabeTro.setAppConfig(new AppConfig());
        DownloadService.downloadFinished = false;
        server.stop();
    }

    @Test
    public void mainScreenShowsTheColumnsAndOpensItsMenus() throws Exception {
        syncColumns();
        DrabeTroActivity activity = Robolectric.buildActivity(DrabeTroActivity.class).setup().get();
        ListView columns = (ListView) activity.findViewById(R.id.left_menu_list);
        // The left menu's adapter appears once the columns are loaded; up to 300 rounds of about
        // 20 ms.
        for (int i = 0; i < 300 && columns.getAdapter() == null; i++) {
            idle();
        }
        ViewGroup titles = (ViewGroup) activity.findViewById(R.id.column_titles);
        // Three stored columns give three title views in stored order.
        assertEquals(3, titles.getChildCount());
        assertEquals("本地", ((TextView) titles.getChildAt(1)).getText().toString());
        assertEquals("本地", columns.getAdapter().getItem(1));
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.left_menu_btn).performClick();
        assertTrue(drawer.isDrawerVisible(Gravity.LEFT));
        // Choosing the third menu entry moves the column pager to page 2.
        columns.performItemClick(null, 2, 2);
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.column_pager)).getCurrentItem());
        // The right menu is opened through the static menu host rather than a button.
        DrabeTro.getMenuHost().showRightMenu();
        assertTrue(drawer.isDrawerVisible(Gravity.RIGHT));
    }

    @Test
    public void leftMenuDownloadsForOfflineAndOpensTheFeedback() throws Exception {
        syncColumns();
        DrabeTroActivity activity = Robolectric.buildActivity(DrabeTroActivity.class).setup().get();
        TextView offline = (TextView) activity.findViewById(R.id.offline_tv);
        offline.performClick();
        // Robolectric records the service start instead of running it, so the test builds and
        // starts the service by hand below.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        // No flags and start id 1.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        // The offline label reports progress and ends with 100% when the download is done; up to
        // 500 rounds.
        for (int i = 0; i < 500 && !offline.getText().toString().endsWith("100%"); i++) {
            idle();
        }
        assertTrue(offline.getText().toString(), offline.getText().toString().endsWith("100%"));
        // with the network off, the news home shows the first column's downloaded news
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cut only after the download, so the new home must fall back to the stored
        // news.
        shadowOf(manager).setActiveNetworkInfo(null);
        DrabeTroActivity home = Robolectric.buildActivity(DrabeTroActivity.class).setup().get();
        ListView news = ((PullToRefreshListView) home.findViewById(R.id.lv_item_news)).getRefreshableView();
        // Header and footer are left out; the seven rows are the first column's downloaded news.
        assertEquals(7, news.getCount() - news.getHeaderViewsCount() - news.getFooterViewsCount());
        // The first home's left menu still opens the feedback screen after the second home was
        // built.
        activity.findViewById(R.id.feedback_tv).performClick();
        assertEquals(DrabeTroFeedBack.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabScreenSwitchesTabsAndShowsTheMenusForThem() throws Exception {
        AppUtils.saveAppConfig(RuntimeEnvironment.getApplication(),
                new AppConfig(new JSONObject("{\"version\":\"1.0\",\"homestyle\":1,\"sidemenu\":1}")));
        // The config is saved, read back through AppUtils and made DrabeTro's current one before
        // the tab screen is built.
        DrabeTro.setAppConfig(AppUtils.getAppConfig(RuntimeEnvironment.getApplication()));
        DrabeTroTabActivity tabs = Robolectric.buildActivity(DrabeTroTabActivity.class).setup().get();
        ViewGroup row = (ViewGroup) tabs.findViewById(R.id.tab_row);
        assertEquals("视频", ((TextView) row.getChildAt(1)).getText().toString());
        // The third tab starts the lives screen as a new activity, flagged with isTab.
        row.getChildAt(2).performClick();
        Intent lives = shadowOf(tabs).getNextStartedActivity();
        assertEquals(DrabeTroLives.class.getName(), lives.getComponent().getClassName());
        assertTrue(lives.getBooleanExtra("isTab", false));
        // the tab's menu button opens the tab screen's left menu
        DrabeTroLives screen = Robolectric.buildActivity(DrabeTroLives.class, lives).setup().get();
        // Inside a tab, cancel_btn acts as the menu button and opens the tab screen's drawer, not
        // the lives screen's own.
        screen.findViewById(R.id.cancel_btn).performClick();
        assertTrue(((DrawerLayout) tabs.findViewById(R.id.drawer_layout)).isDrawerVisible(Gravity.LEFT));
    }

    /** Stores the news columns as SplashActivity syncs them. */
    private static void syncColumns() throws Exception {
        // Ids 1, 2 and 3 come from the list size before each add, which also gives the sort
        // positions 0, 1 and 2.
        List<Column> synced = new ArrayList<Column>();
        for (String name : new String[] {"要闻", "本地", "民生"}) {
            JSONObject column = new JSONObject().put("id", synced.size() + 1).put("name", name).put("siteid", 1);
            synced.add(new Column(column, synced.size(), "news"));
        }
        ColumnDBHelper helper = new ColumnDBHelper(RuntimeEnvironment.getApplication());
        helper.insertColumns(synced);
        helper.close();
    }

    private static void idle() throws InterruptedException {
        // Sleeping first lets background threads post their results, which this looper run then
        // handles.
        Thread.sleep(20);
        ShadowLooper.idleMainLooper();
    }
}
