/*
 * Drives SplashActivity against a NewsServer along its launch paths: the first-run intro, version
 * checks that offer or force an update, column sync, the no-network dialog, the splash ad, and
 * back on its dialogs. setUp starts the server, points drabetro.api at it and grants the phone,
 * storage and location permissions before any splash is built. launchAgain saves a config and
 * turns the intro off to act as a later launch, then polls until the splash shows a dialog, queues
 * a start or finishes; run keeps polling until a started screen is queued and takes it. The
 * assertions read queued intents and the latest AlertDialog from Robolectric's shadows.
 */
package com.drabetro.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.drabetro.mobile.R;
import com.drabetro.mobile.db.ColumnDBHelper;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.Column;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.newsserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private NewsServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = NewsServer.start(0);
        System.setProperty("drabetro.api", server.getBaseUrl());
        context = RuntimeEnvironment.getApplication();
        // Granted on the application, which every splash built in the test shares.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstLaunchShowsTheIntroAndALaterOneGoesStraightToMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A fresh install shows the intro and starts nothing yet.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.introduction_layout).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());
        ((ViewPager) splash.findViewById(R.id.viewpage)).setCurrentItem(2);
        // The welcome button is tapped with the pager on its third page.
        splash.findViewById(R.id.welcomebtn).performClick();
        assertEquals(DrabeTroActivity.class.getName(), run(splash).getComponent().getClassName());

        // A second launch skips the intro, since the first one marked it seen.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(DrabeTroActivity.class.getName(), run(splash).getComponent().getClassName());
        assertEquals(View.GONE, splash.findViewById(R.id.introduction_layout).getVisibility());
        // The launch also caches the server's report form under report_form.
        assertTrue(AppUtils.readCacheString(context, "report_form").contains("我要爆料"));
    }

    @Test
    public void aNewerVersionOffersTheUpdateAndCancelGoesToMain() throws Exception {
        // The server reports 1.1 while launchAgain saves 1.0, so the splash offers an update.
        server.set("config", "version", "1.1");
        SplashActivity splash = launchAgain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.NewVersiong), shadowOf(dialog).getTitle());
        // Declining the update goes on to the main screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(DrabeTroActivity.class.getName(), run(splash).getComponent().getClassName());
        // The server's config is saved even when the update is declined.
        assertEquals("1.1", AppUtils.getAppConfig(context).getVersion());
    }

    @Test
    public void belowTheMinimumVersionTheUpdateIsForcedAndAForeignDownloadNotInstalled() throws Exception {
        // With minversion at 2.0 the update is forced, and the dialog leaves out its cancel
        // button.
        server.set("config", "version", "2.0");
        server.set("config", "minversion", "2.0");
        // The download URL points at the server's config endpoint rather than a package, so what
        // gets downloaded is not installed.
        server.set("config", "downloadurl", server.getBaseUrl() + "/mobile/index.php?app=mobile&controller=system&action=config");
        SplashActivity splash = launchAgain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work so the download-and-install dialog appears.
        ShadowLooper.idleMainLooper();
        assertEquals(splash.getString(R.string.downAndInstall),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The splash finishes once the download ends; up to 250 rounds.
        for (int i = 0; i < 250 && !splash.isFinishing(); i++) {
            idle();
        }
        assertTrue(splash.isFinishing());
        // The file is saved as mobile/<version>.apk under external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "mobile/2.0.apk").exists());
        // No installer or other screen is started for the file.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void columnsKeepTheLocalOrderTakeNewNamesAndDropAndAppend() throws Exception {
        ColumnDBHelper helper = new ColumnDBHelper(context);
        // Local order: ids 2, 3, 1.
        helper.insertColumns(Arrays.asList(column(2, "本地"), column(3, "民生"), column(1, "要闻")));
        helper.close();
        // Server now: id 1 renamed, id 2 unchanged, id 3 gone, id 4 new.
        server.set("columns", "news", new JSONArray("[{\"id\":1,\"name\":\"头条\"},{\"id\":2,\"name\":\"本地\"},"
                + "{\"id\":4,\"name\":\"体育\"}]"));
        run(launchAgain());
        List<String> names = new ArrayList<String>();
        for (Column column : new ColumnDBHelper(context).queryColumns("localsort asc", "news")) {
            names.add(column.getId() + column.getName());
        }
        // Trace: local order 2, 3, 1; dropping 3 leaves 2, 1; id 1 takes the server's new name;
        // new id 4 is appended after the kept ones.
        assertEquals(Arrays.asList("2本地", "1头条", "4体育"), names);
    }

    @Test
    public void withoutNetworkTheErrorDialogOpensTheSettingsAndRetriesOnReturn() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the retry.
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        SplashActivity splash = launchAgain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.setnetwork), shadowOf(dialog).getMessage());
        // The positive button opens the system settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_SETTINGS, settings.getAction());

        shadowOf(manager).setActiveNetworkInfo(network);
        // Coming back from settings, even cancelled, retries the launch, which now reaches main
        // with the network back.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(DrabeTroActivity.class.getName(), run(splash).getComponent().getClassName());
    }

    @Test
    public void aTapOnTheSplashOpensTheAdAndClosingItOpensMain() throws Exception {
        String link = server.getBaseUrl() + "/ad.html";
        // The ad link is in the saved config and in the server's config alike.
        AppUtils.saveAppConfig(context, new AppConfig(new JSONObject("{\"version\":\"1.0\",\"ad\":\"" + link + "\"}")));
        server.set("config", "ad", link);
        // Intro off so the splash image is shown straight away.
        AppUtils.setShowIntroduction(context, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.splash_image).performClick();
        Intent ad = shadowOf(splash).getNextStartedActivity();
        // The ad screen gets the link as its content extra.
        assertEquals(link, ad.getStringExtra("content"));
        for (int i = 0; i < 250 && !splash.isFinishing(); i++) {
            idle();
        }
        // The splash finishes without starting main itself; the ad page starts it when closed.
        assertNull(shadowOf(splash).getNextStartedActivity());

        Activity page = Robolectric.buildActivity(DrabeTroLinkHomeAd.class, ad).setup().get();
        // Closing the ad page with cancel_btn goes on to the main screen.
        page.findViewById(R.id.cancel_btn).performClick();
        assertEquals(DrabeTroActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnTheUpdateOrTheNoNetworkDialogStartsMainOnce() throws Exception {
        server.set("config", "version", "1.1");
        SplashActivity splash = launchAgain();
        // First back on the update dialog.
        assertBackStartsMainOnce(splash);

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        // Then back on the no-network dialog, on a fresh launch.
        assertBackStartsMainOnce(launchAgain());
    }

    private static void assertBackStartsMainOnce(Activity splash) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Back is sent as a down and then an up, as a key press arrives.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(DrabeTroActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A second read finds nothing, so main was started exactly once.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** A launch after an earlier one saved the server's config and saw the intro. */
    private SplashActivity launchAgain() throws Exception {
        // The saved version 1.0 and the intro turned off act as an earlier launch; the server
        // values each test sets differ from these to choose its path.
        AppUtils.saveAppConfig(context, new AppConfig(new JSONObject("{\"version\":\"1.0\",\"introversion\":1}")));
        AppUtils.setShowIntroduction(context, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Stops at the first sign of progress; peek leaves the intent in the queue for run or the
        // test to take.
        for (int i = 0; i < 250 && ShadowAlertDialog.getLatestAlertDialog() == null
                && shadowOf(splash).peekNextStartedActivity() == null && !splash.isFinishing(); i++) {
            idle();
        }
        return splash;
    }

    /** Lets the splash's requests come back; the screen it started next. */
    private static Intent run(Activity splash) {
        // Dialogs are not checked here; it waits only for a queued screen start.
        for (int i = 0; i < 250 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            idle();
        }
        return shadowOf(splash).getNextStartedActivity();
    }

    private static void idle() {
        // Looper first, then sleep: posted results are handled, then background threads get time.
        ShadowLooper.idleMainLooper();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Rewrapped so the callers need not declare InterruptedException.
            throw new RuntimeException(e);
        }
    }

    private static Column column(int id, String name) {
        // Only id, name and key are set; key news puts the column among those queryColumns reads
        // back for news.
        Column column = new Column();
        column.setId(id);
        column.setName(name);
        column.setKey("news");
        return column;
    }
}
