/*
 * Tests the side menu of DrabeTroActivity against a local NewsServer whose URL the constructor
 * stores in "drabetro.api". It covers the grid of app tiles, the login and register area, and
 * avatar upload. Tiles come from the cached "apps" string when the server can't be reached and
 * from the server after a resume. Weather, favourites, search and messages tiles always follow the
 * apps. Background loads are awaited by polling with short sleeps, and the helpers read which
 * screen a click started from the activity shadow.
 */
package com.drabetro.mobile.view.drag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroActivity;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.newsserver.NewsServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RightMenuFragmentTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own server, stopped in
     * stop().
     */
    private final NewsServer server = NewsServer.start(0);

    public RightMenuFragmentTest() throws Exception {
        System.setProperty("drabetro.api", server.getBaseUrl());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        // first the cached apps (the weibo one dropped) while the server can't be reached
        NewsServer down = NewsServer.start(0);
        down.stop();
        System.setProperty("drabetro.api", down.getBaseUrl());
        // Of these two cached entries only the second becomes a tile; the weibo entry is left out.
        AppUtils.saveCacheString(RuntimeEnvironment.getApplication(), "apps", "{\"state\":true,\"data\":["
                + "{\"name\":\"微博\",\"type\":\"app:weibo\"},{\"name\":\"爆料\",\"type\":\"app:baoliao\"}]}");
        AppUtils.saveCacheString(RuntimeEnvironment.getApplication(), "weather",
                "{\"state\":true,\"data\":{\"temperature\":\"20-25°C\",\"code\":1}}");
        ActivityController<DrabeTroActivity> controller = Robolectric.buildActivity(DrabeTroActivity.class).setup();
        GridView grid = (GridView) controller.get().findViewById(R.id.app_square_gridview);
        idle(20);
        // The weather tile shows the cached temperature range as its name.
        assertEquals(Arrays.asList("爆料", "20-25°C", "收藏", "搜索", "消息"), names(grid.getAdapter()));
        // then the server's, the built-in tiles added once
        System.setProperty("drabetro.api", server.getBaseUrl());
        // Pausing and resuming reloads the apps, now from the server. The loop waits up to 300
        // polls for all 15 tiles, and the built-in tiles are not doubled.
        controller.pause().resume();
        for (int i = 0; i < 300 && grid.getAdapter().getCount() != 15; i++) {
            idle(1);
        }
        assertEquals(Arrays.asList("直播", "视频", "投票", "调查", "活动", "图片", "专题", "报料", "扫一扫", "微博", "网站",
                "20-25°C", "收藏", "搜索", "消息"), names(grid.getAdapter()));
        List<String> opened = new ArrayList<String>();
        for (int i = 0; i < 15; i++) {
            opened.add(click(grid, i));
        }
        // Tiles 8 and 9 start nothing yet. They start CaptureActivity and DrabeTroWeibo only once
        // a camera and a config with weibostate 1 are present, as checked below.
        assertEquals(Arrays.asList("DrabeTroLives", "DrabeTroHomeVideo", "DrabeTroHomeVote", "DrabeTroHomeSurvey",
                "DrabeTroHomeAction", "DrabeTroHomePic", "DrabeTroHomeSpecial", "DrabeTroBaoLiaoNew", null, null,
                "DrabeTroLinkErWeiMa", "DrabeTroWeatherActivity", "DrabeTroFavNews", "DrabeTroSearchNews",
                "DrabeTroMessage"), opened);
        // a camera, and weibo enabled by the config
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        AppUtils.saveAppConfig(controller.get(), new AppConfig(new JSONObject(
                "{\"version\":\"1.0\",\"weibostate\":1,\"weibokey\":\"k\"}")));
        assertEquals("CaptureActivity", click(grid, 8));
        assertEquals("DrabeTroWeibo", click(grid, 9));
    }

    @Test
    public void userArea() throws Exception {
        DrabeTroActivity activity = Robolectric.buildActivity(DrabeTroActivity.class).setup().get();
        TextView login = (TextView) activity.findViewById(R.id.user_login_tv);
        TextView register = (TextView) activity.findViewById(R.id.user_register_tv);
        // Logged out, the area shows the login and register prompts, and the register link opens
        // DrabeTroLoginActivity.
        assertEquals("点击登录", login.getText().toString());
        assertEquals("立即注册", register.getText().toString());
        register.performClick();
        assertEquals("DrabeTroLoginActivity", started(activity));

        logIn(activity);
        // A new activity instance picks up the saved user. The first field shows the user name,
        // and the second link changes its text and opens DrabeTroCenterMessage.
        activity = Robolectric.buildActivity(DrabeTroActivity.class).setup().get();
        login = (TextView) activity.findViewById(R.id.user_login_tv);
        assertEquals("reader", login.getText().toString());
        register = (TextView) activity.findViewById(R.id.user_register_tv);
        assertEquals("注销", register.getText().toString());
        register.performClick();
        assertEquals("DrabeTroCenterMessage", started(activity));
    }

    @Test
    public void pickedAvatarIsUploadedShownAndSaved() throws Exception {
        DrabeTroActivity activity = Robolectric.buildActivity(DrabeTroActivity.class).setup().get();
        logIn(activity);
        File image = File.createTempFile("avatar", ".png");
        Files.copy(Paths.get("src/main/res/drawable/default_user_image.png"), image.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        ImageView header = (ImageView) activity.findViewById(R.id.user_header_image);
        header.performClick();
        // Item 1 of the header's dialog starts a picker, whose result is faked with a file URI for
        // the copied image.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image)));
        // The picked image is shown in the header at once, 80 pixels wide.
        assertEquals(80, ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth());
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
            idle(1);
        }
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
        // After the success toast, the saved user holds the local file path as its avatar.
        assertEquals(image.getAbsolutePath(), AppUtils.getUserInfo(activity).getAvatar());
        // a new login answers the upload's URL, which the news server serves
        String avatar = DrabeTro.getApi().login("reader", "secret1").getJSONObject("data").getString("avatar");
        // A 200 from the returned avatar URL shows that the server kept the upload.
        assertEquals(200, ((HttpURLConnection) new URL(avatar).openConnection()).getResponseCode());
    }

    private static void logIn(Activity activity) throws Exception {
        // Registers through the app's API against the news server and saves the returned data as
        // the current user, which the screens read as logged in.
        JSONObject reply = DrabeTro.getApi().register("reader", "reader@example.cn", "secret1");
        AppUtils.saveUser(activity, new UserInfo(reply.getJSONObject("data")));
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, null).findViewById(R.id.tvAppName)).getText().toString());
        }
        return names;
    }

    /** Clicks tile i; the simple name of the screen it started, or null. */
    private static String click(GridView grid, int i) {
        // Builds a fresh tile view and clicks its icon view, not the grid item itself.
        grid.getAdapter().getView(i, null, grid).findViewById(R.id.ivAppIcon_laytou).performClick();
        return started((Activity) grid.getContext());
    }

    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Keeps only the last dotted segment, so relative and full class names both compare as
        // simple names.
        return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /**
     * Sleeps before idling so that results posted by background threads during the sleep are run
     * in the same round.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }
}
