/*
 * Drives the push and download paths against a local NewsServer. Messages are delivered through
 * XGPushManager.sendPushMessage, and the main looper is idled so the notification gets posted.
 * Sending the notification's content intent then shows which screen starts. setUp points
 * "drabetro.api" at the server, takes the notification shadow and resets the static
 * DownloadService.downloadFinished flag that the download tests poll. Work on background threads
 * is awaited by polling with short sleeps, capped at 250 rounds so a hang fails instead of
 * blocking.
 */
package com.drabetro.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.drabetro.mobile.activity.DrabeTroActivity;
import com.drabetro.mobile.activity.DrabeTroLinkErWeiMa;
import com.drabetro.mobile.activity.SplashActivity;
import com.drabetro.mobile.db.DatabaseHelper;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.newsserver.NewsServer;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushAndDownloadTest {

    private NewsServer server;
    private Application app;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        server = NewsServer.start(0);
        System.setProperty("drabetro.api", server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
        // The flag is static and outlives a test, so without this reset a later download test
        // would stop polling at once.
        DownloadService.downloadFinished = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPushedMessageIsNotifiedOnceAndPlainTextOpensMain() throws Exception {
        // The same message pushed twice is notified only once: after cancelAll clears the first,
        // the repeat adds none.
        push(101);
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("推送", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("新闻101", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        manager.cancelAll();
        push(101);
        assertEquals(0, notifications.size());

        // A plain text that isn't JSON is still notified, and tapping it opens DrabeTroActivity
        // rather than a content screen.
        XGPushManager.sendPushMessage(app, XGPushManager.TYPE_TEXT_MESSAGE, "", "今日有雨", "");
        ShadowLooper.idleMainLooper();
        notifications.getAllNotifications().get(0).contentIntent.send();
        assertEquals(DrabeTroActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aTapWhileTheAppIsNotRunningLaunchesItAndItOpensTheContent() throws Exception {
        // The splash path needs a saved config, the introduction switched off and these
        // permissions granted; with them the test expects two screens to start in turn.
        AppUtils.saveAppConfig(app, new AppConfig(new JSONObject("{\"version\":\"1.0\",\"introversion\":1}")));
        AppUtils.setShowIntroduction(app, false);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        push(102);
        notifications.getAllNotifications().get(0).contentIntent.send();
        // With no task of the app running, the tap launches SplashActivity. That launch intent is
        // then handed to the splash screen built below.
        Intent launch = next();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        for (int i = 0; i < 250 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            idle();
        }
        // The splash screen starts the content screen for contentid 102 first and the main screen
        // second, and no offline item is left afterwards.
        Intent content = shadowOf(splash).getNextStartedActivity();
        assertEquals(DrabeTroLinkErWeiMa.class.getName(), content.getComponent().getClassName());
        assertEquals(102, content.getIntExtra("contentid", 0));
        assertEquals(DrabeTroActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(AppUtils.readOfflineItem(app));
    }

    @Test
    public void aTapWithTheAppInFrontMarksTheMessageReadAndOpensTheContent() throws Exception {
        // A running task whose base and top activity are DrabeTroActivity makes the app count as
        // being in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = task.topActivity = new ComponentName(app, DrabeTroActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
        push(103);
        notifications.getAllNotifications().get(0).contentIntent.send();
        Intent content = next();
        assertEquals(DrabeTroLinkErWeiMa.class.getName(), content.getComponent().getClassName());
        assertEquals(103, content.getIntExtra("contentid", 0));
        // After the tap, the messages row for content 103 has read set to 1.
        DatabaseHelper helper = new DatabaseHelper(app);
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT read FROM messages WHERE contentid = ?", new String[] { "103" });
        assertTrue(cursor.moveToFirst());
        assertEquals(1, cursor.getInt(0));
        cursor.close();
        helper.close();
    }

    @Test
    public void theDownloadServiceSavesAColumnsPackageAsAnOfflinePage() throws Exception {
        // Creating the service starts the download. The loop waits until downloadFinished is set
        // or 250 rounds of about 20 ms pass.
        Robolectric.buildService(DownloadService.class).create();
        for (int i = 0; i < 250 && !DownloadService.downloadFinished; i++) {
            idle();
        }
        // The offline page is kept as JSON in the "offline" preferences under "page_0". Its
        // filepath names the downloaded package, and dir holds the unpacked list.json.
        JSONObject page = new JSONObject(app.getSharedPreferences("offline", Context.MODE_PRIVATE).getString("page_0", "{}"));
        assertTrue(page.getString("filepath").endsWith("news_0.zip"));
        assertTrue(new File(page.getString("dir"), "list.json").exists());
        // The last broadcast is the progress report, and it ends at a rate of 100.
        Intent progress = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("android.intent.action.MY_RECEIVER", progress.getAction());
        assertEquals(100, progress.getIntExtra("rate", 0));
    }

    @Test
    public void aColumnTheServerRefusesIsGivenUpAndTheServiceStops() throws Exception {
        // Under the /gone base the server refuses the column. The service must still set
        // downloadFinished rather than keep waiting.
        System.setProperty("drabetro.api", server.getBaseUrl() + "/gone");
        Robolectric.buildService(DownloadService.class).create();
        for (int i = 0; i < 250 && !DownloadService.downloadFinished; i++) {
            idle();
        }
        assertTrue(DownloadService.downloadFinished);
    }

    /** An article pushed to the app as JSON text. */
    private void push(int contentId) throws Exception {
        // contentid and modelid name the article, and title and message become the notification's
        // title and text, as the first test checks.
        String message = new JSONObject().put("contentid", contentId).put("modelid", 1).put("title", "推送")
                .put("message", "新闻" + contentId).toString();
        XGPushManager.sendPushMessage(app, XGPushManager.TYPE_TEXT_MESSAGE, "", message, "");
        ShadowLooper.idleMainLooper();
    }

    /** The next screen started by the app, waiting for NotificationReceiver's thread. */
    private Intent next() throws InterruptedException {
        // The receiver starts screens from its own thread, so a single idle can come too early. Up
        // to 250 rounds of 20 ms allow about five seconds.
        for (int i = 0; i < 250 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            idle();
        }
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Runs queued main-thread work, then sleeps 20 ms so background threads have time to post
     * more.
     */
    private static void idle() throws InterruptedException {
        ShadowLooper.idleMainLooper();
        Thread.sleep(20);
    }
}
