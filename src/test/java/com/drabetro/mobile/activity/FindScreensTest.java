/*
 * Tests the find, weather, city choice, search, message, news tip and weibo screens against a
 * local news server. Each test gets a new server and a bare host activity that serves as context
 * for the cache, the database and connectivity. waitFor polls a condition on the main looper for
 * up to about 5 s, because the screens fill their views from worker threads. Several tests first
 * seed the cache, the config or the database, so the screen has something to show before the
 * server answers or without it.
 */
package com.drabetro.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.newhome.DrabeTroWeatherActivity;
import com.drabetro.mobile.entity.PushPayload;
import com.drabetro.mobile.db.CacheDao;
import com.drabetro.mobile.db.DatabaseHelper;
import com.drabetro.mobile.model.Category;
import com.drabetro.mobile.util.ActivityUtils;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;
import com.drabetro.newsserver.NewsServer;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The right menu's and the find screen's tiles, against the news server. */
@RunWith(RobolectricTestRunner.class)
public class FindScreensTest {
    private NewsServer server;
    /**
     * A bare host activity, used only as the context for storage and system services.
     */
    private Activity context;

    @Before
    public void startServer() throws Exception {
        server = NewsServer.start(0);
        System.setProperty("drabetro.api", server.getBaseUrl());
        context = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 250 rounds of idling and a 20 ms sleep, about 5 s. The condition is checked once
        // more after the loop, so a timeout fails the assert.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void findMergesServerItemsWithCategoriesAndOpensATile() throws Exception {
        // Starts from the app's loaded categories and appends two typed entries, message and
        // search, before DrabeTro hands them to the find screen.
        ArrayList<Category> categories = ActivityUtils.loadCategories(new ArrayList<Category>());
        categories.add(new Category("消息", "app:message", 0));
        categories.add(new Category("搜索", "app:search", 0));
        DrabeTro.setCategories(categories);
        final DrabeTroFind find = Robolectric.buildActivity(DrabeTroFind.class).setup().get();
        final GridView grid = (GridView) find.findViewById(R.id.find_gridview);
        // the server's 5 and the 9 categories, one a type: more than eight, so the grid
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 9;
            }
        });
        // With the grid in use, the list view is hidden.
        assertEquals(View.GONE, find.findViewById(R.id.model_listview).getVisibility());
        // The server's items are cached as they arrive, and a picture type is among them.
        assertTrue(AppUtils.getFindCache(find).contains("app:picture"));
        // Builds tile 7 with no recycled view and clicks it. That tile must start the message
        // screen.
        grid.getAdapter().getView(7, null, grid).performClick();
        assertEquals(DrabeTroMessage.class.getName(),
                shadowOf(find).getNextStartedActivity().getComponent().getClassName());
        // The first back press only warns and keeps the screen open. The second one finishes it.
        find.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!find.isFinishing());
        find.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(find.isFinishing());
    }

    @Test
    public void findWithoutNetworkShowsItsStateAndRetries() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so it can be restored before the retry.
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network the screen shows its retry state instead of loading.
        shadowOf(manager).setActiveNetworkInfo(null);
        DrabeTro.setCategories(new ArrayList<Category>());
        DrabeTroFind find = Robolectric.buildActivity(DrabeTroFind.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, find.findViewById(R.id.re_content_with_imageView).getVisibility());
        assertEquals("网络不给力，点击重试", text(find, R.id.add_load_text));
        shadowOf(manager).setActiveNetworkInfo(network);
        // The retry tap loads again now that the network is back, and the list gets the server's
        // five items.
        find.findViewById(R.id.re_content_with_imageView).performClick();
        final ListView list = (ListView) find.findViewById(R.id.model_listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 5;
            }
        });
    }

    @Test
    public void findShowsItsCacheUntilTheMainThreadTakesTheServersItems() throws Exception {
        DrabeTro.setCategories(new ArrayList<Category>());
        // Written before the screen opens. The JSON uses unquoted keys and single quotes, which
        // org.json's lenient parser accepts.
        AppUtils.saveCacheString(context, "find", "{state: true, data: [{name: '图片', type: 'app:picture'}]}");
        DrabeTroFind find;
        synchronized (server) { // the server answers only once the screen shows its cache
            find = Robolectric.buildActivity(DrabeTroFind.class).setup().get();
        }
        final ListView list = (ListView) find.findViewById(R.id.model_listview);
        // After half a second the list still holds only the cached item. The server's five replace
        // it later.
        Thread.sleep(500);
        assertEquals(1, list.getAdapter().getCount());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 5;
            }
        });
    }

    @Test
    public void weatherShowsTheChosenCityAndCachesIt() throws Exception {
        // A city chosen earlier, for the weather screen to find when it is set up.
        AppUtils.saveCacheString(context, "city", "罗定市");
        final DrabeTroWeatherActivity weather = Robolectric.buildActivity(DrabeTroWeatherActivity.class)
                .setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits on the temperature, then checks the other fields filled from the same
                // answer.
                return text(weather, R.id.weather_temp_tv).equals("20-29°C");
            }
        });
        assertEquals("罗定市", text(weather, R.id.weather_city_tv));
        assertEquals("晴", text(weather, R.id.weather_icon_tv));
        // The forecast is cached once it arrives.
        assertTrue(AppUtils.getCachedWeather(weather).contains("20-29°C"));
        weather.findViewById(R.id.send_btn).performClick();
        assertEquals(DrabeTroChooseCity.class.getName(),
                shadowOf(weather).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingACitySavesItAndReturns() throws Exception {
        final DrabeTroChooseCity choose = Robolectric.buildActivity(DrabeTroChooseCity.class).setup().get();
        final ListView list = (ListView) choose.findViewById(R.id.section_list_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 8;
            }
        });
        // The cities are cached, and the cache counts as fresh right after loading.
        assertTrue(AppUtils.getCachedCities(choose).contains("天河区") && !AppUtils.isCacheExpired(choose));
        // Clicks position 6 without a view. The saved city must equal that row's text, and the
        // screen must close.
        list.performItemClick(null, 6, 6);
        assertEquals(list.getAdapter().getItem(6).toString(), AppUtils.readCacheString(choose, "city"));
        assertTrue(choose.isFinishing());
    }

    @Test
    public void citiesThatFailToLoadEndTheSpinner() throws Exception {
        // Stopped before the screen is built, so its first load fails.
        server.stop();
        final DrabeTroChooseCity choose = Robolectric.buildActivity(DrabeTroChooseCity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The spinner must be hidden on failure too, and the failure toast shown.
                return choose.findViewById(R.id.loading_progressBar).getVisibility() == View.GONE;
            }
        });
        assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchRefusesAnEmptyKeywordAndOpensAResult() throws Exception {
        final DrabeTroSearchNews search = Robolectric.buildActivity(DrabeTroSearchNews.class).setup().get();
        // An empty keyword is refused before any request.
        search.findViewById(R.id.search_btn).performClick();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.search_edit)).setText("龙舟");
        search.findViewById(R.id.search_btn).performClick();
        final ListView list = ((PullToRefreshListView) search.findViewById(R.id.lv_item_news)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Footer rows count in the adapter, so results have arrived only once the count
                // goes past them.
                return list.getAdapter().getCount() > list.getFooterViewsCount();
            }
        });
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("端午龙舟赛报名启动", ((TextView) row.findViewById(R.id.news_list_item_title)).getText());
        row.performClick();
        // Tapping a result must start a screen carrying that result's content id.
        assertEquals(116, shadowOf(search).getNextStartedActivity().getIntExtra("contentid", 0));
    }

    @Test
    public void tappingAMessageMarksItReadAndOpensIt() throws Exception {
        // Two push messages are stored unread, 102 after 101.
        CacheDao.insertMessage(context, new PushPayload(new JSONObject(
                "{contentid: 101, modelid: 1, title: '旧消息', message: 'a'}")));
        CacheDao.insertMessage(context, new PushPayload(new JSONObject(
                "{contentid: 102, modelid: 1, title: '新消息', message: 'b'}")));
        DrabeTroMessage messages = Robolectric.buildActivity(DrabeTroMessage.class).setup().get();
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.lv_item_news)).getRefreshableView();
        assertEquals(2, list.getAdapter().getCount());
        // Position 0 is 102, the later message, so the list shows the newest first.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(messages).getNextStartedActivity();
        assertEquals(102, opened.getIntExtra("contentid", 0));
        // Queries the messages table directly: exactly one row, 102, must be marked read.
        Cursor cursor = new DatabaseHelper(context).getReadableDatabase().rawQuery(
                "SELECT contentid FROM messages WHERE read = 1", null);
        assertTrue(cursor.moveToFirst() && cursor.getInt(0) == 102 && !cursor.moveToNext());
    }

    @Test
    public void newsTipRefusesAMissingRequiredFieldAndSendsAComplete() throws Exception {
        // Fetches the report form straight from the server and saves it for the tip screen. The \A
        // delimiter makes Scanner read the whole stream as one token.
        InputStream in = new URL(server.getBaseUrl()
                + "/mobile/index.php?app=mobile&controller=system&action=reportform").openStream();
        AppUtils.saveReportForm(context, new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        DrabeTroBaoLiaoNew tip = Robolectric.buildActivity(DrabeTroBaoLiaoNew.class).setup().get();
        LinearLayout form = (LinearLayout) tip.findViewById(R.id.baoliao_form_layout);
        ((EditText) form.getChildAt(0)).setText("路灯坏了");
        tip.findViewById(R.id.send_btn).performClick();
        assertEquals("爆料内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) form.getChildAt(1)).setText("人民路路灯不亮");
        tip.findViewById(R.id.send_btn).performClick();
        // Waits until the server has recorded exactly one report.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.getReports().size() == 1;
            }
        });
        assertEquals("人民路路灯不亮", server.getReports().get(0).getString("content"));
    }

    @Test
    public void weiboLoadsTheAccountsPage() throws Exception {
        AppUtils.saveAppConfig(context, new com.drabetro.mobile.model.AppConfig(
                new JSONObject("{version: '1.0', weibostate: 1, weibokey: '2803301701'}")));
        DrabeTroWeibo weibo = Robolectric.buildActivity(DrabeTroWeibo.class).setup().get();
        assertEquals(DrabeTroWeibo.WEIBO_URL + "2803301701",
                shadowOf((android.webkit.WebView) weibo.findViewById(R.id.weibo_webview)).getLastLoadedUrl());
    }
}
