/*
 * Shared setup and polling helpers for the account screen tests. start brings up a local news
 * server, points the app at it through a system property and saves an app config. assertShows
 * polls the main looper, because the screens answer from worker threads.
 */
package com.drabetro.mobile.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.newsserver.NewsServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

class AccountTestHelper {

    /** Starts the news server for the app, with a config of the captcha mode and QQ login. */
    static NewsServer start(int captchaMode) throws Exception {
        NewsServer server = NewsServer.start(0);
        // The base URL is read back from the started server, so it must be set after start returns
        // and before any screen is built.
        System.setProperty("drabetro.api", server.getBaseUrl());
        AppUtils.saveAppConfig(RuntimeEnvironment.getApplication(), new AppConfig(new JSONObject(
                "{\"version\":\"1.0\",\"captcha\":" + captchaMode + ",\"thirdlogin\":[{\"name\":\"QQ\",\"enabled\":1}]}")));
        return server;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Runs the main looper until the view (the latest toast when null) reads text, for up to 5 s. */
    static void assertShows(TextView view, String text) throws InterruptedException {
        String shown = null;
        // 500 rounds with a 10 ms sleep give the 5 s limit. The loop stops as soon as the text
        // matches, and the assert then reports the last text it saw.
        for (int i = 0; i < 500 && !text.equals(shown); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            shown = view == null ? ShadowToast.getTextOfLatestToast() : view.getText().toString();
        }
        assertEquals(text, shown);
    }
}
