/*
 * Runs the app's first start end to end under Robolectric against a local news server. It grants
 * permissions and builds the splash activity. It moves the intro pager and clicks the welcome
 * button, then polls the looper until an activity is started. That activity is built from the
 * intent and given time to load. The visible text of the whole screen and of each side menu is
 * printed, and the server is stopped.
 */
package com.drabetro.mobile;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.SplashActivity;
import com.drabetro.newsserver.NewsServer;

/**
 * The start (mvn -B -ntp test -Dtest=StartMain): the news server, then the app started as a user
 * starts it the first time (the intro, the welcome button, the config and columns) to the main
 * screen, and what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {

    @Test
    public void start() throws Exception {
        NewsServer server = NewsServer.start(0);
        // Hands the server's base URL to the app through the drabetro.api property.
        System.setProperty("drabetro.api", server.getBaseUrl());
        // the user allows what the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("新闻服务器: " + server.getBaseUrl() + "，引导页: "
                + (splash.findViewById(R.id.introduction_layout).getVisibility() == View.VISIBLE));
        ((ViewPager) splash.findViewById(R.id.viewpage)).setCurrentItem(2);
        splash.findViewById(R.id.welcomebtn).performClick();
        Intent main = null;
        // Each round advances the main looper; if no activity starts within 500 rounds, main is
        // still null and the next line fails.
        for (int i = 0; i < 500 && (main = shadowOf(splash).getNextStartedActivity()) == null; i++) {
            idle();
        }
        // Built from the intent itself, so the new activity gets the same extras the app sent.
        Activity screen = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName())
                .asSubclass(Activity.class), main).setup().get();
        // 100 rounds, about 2 seconds of looper time plus 2 of real time, for the main screen's
        // loads to finish.
        for (int i = 0; i < 100; i++) {
            idle();
        }
        System.out.println("主界面: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
        // the side menus, as their buttons open them
        DrabeTro.getMenuHost().showLeftMenu();
        idle();
        System.out.println("左侧菜单:");
        print(screen.findViewById(R.id.left_menu));
        DrabeTro.getMenuHost().showRightMenu();
        idle();
        System.out.println("右侧菜单:");
        print(screen.findViewById(R.id.right_menu));
        server.stop();
    }

    private static void print(View view) {
        // A hidden view is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts print, so layouts with no text add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void idle() throws InterruptedException {
        // Runs main-looper tasks due within 20ms, then sleeps 20ms of real time so work on other
        // threads can post back.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        Thread.sleep(20);
    }
}
