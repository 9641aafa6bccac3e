/*
 * Tests login, register, password reset and third-party login on the login screen against a local
 * news server with captcha mode 0, so none of these flows reaches the captcha screen. setUp
 * registers one known account. Each test builds the screen in login or register mode with launch,
 * fills fields with type and click, and waits with assertShows for the toast the server's answer
 * produces. Checks made locally show their toast at once and are read directly. The stored user
 * shows what was saved.
 */
package com.drabetro.mobile.activity;

import static com.drabetro.mobile.activity.AccountTestHelper.assertShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrabeTroLoginActivityTest {

    private NewsServer server;
    /**
     * Set by launch. Each call replaces it with a newly built screen.
     */
    private DrabeTroLoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AccountTestHelper.start(0);
        // Registered through the API so login has a known name and password to use.
        DrabeTro.getApi().register("reader", "reader@example.cn", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void launch(int isRegistActivity) {
        // isRegistActivity 1 opens the screen in register mode and 0 in login mode.
        activity = Robolectric.buildActivity(DrabeTroLoginActivity.class,
                new Intent().putExtra("isRegistActivity", isRegistActivity)).setup().get();
    }

    private void type(int id, String text) {
        AccountTestHelper.type(activity, id, text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Fills the three register fields in order, then taps register. The agree box keeps whatever
     * state it already has.
     */
    private void register(String name, String email, String password) {
        type(R.id.setting_register_name_et, name);
        type(R.id.setting_register_email_et, email);
        type(R.id.setting_register_password_et, password);
        click(R.id.setting_register_btn);
    }

    @Test
    public void loginSavesTheUser() throws Exception {
        launch(0);
        type(R.id.setting_login_name_et, "reader");
        type(R.id.setting_login_password_et, "secret1");
        click(R.id.setting_login_btn);
        assertShows(null, activity.getString(R.string.LoginSuccess));
        assertEquals("reader", AppUtils.getUserInfo(activity).getUserName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersRefusal() throws Exception {
        launch(0);
        // The empty name is checked before the password, so its message comes first. Once the name
        // is set the password message follows, and neither check sends a request.
        click(R.id.setting_login_btn);
        assertEquals(activity.getString(R.string.userNameNotNull), getTextOfLatestToast());
        type(R.id.setting_login_name_et, "reader");
        click(R.id.setting_login_btn);
        assertEquals(activity.getString(R.string.userPassWordNotNull), getTextOfLatestToast());
        type(R.id.setting_login_password_et, "wrong1");
        click(R.id.setting_login_btn);
        // The wrong password reaches the server, its refusal text is shown and no user is stored.
        assertShows(null, "用户名或密码错误");
        assertEquals(0, AppUtils.getUserInfo(activity).getUserId());
    }

    @Test
    public void registerSavesTheNewUserUnlessItAwaitsReview() throws Exception {
        launch(1);
        register("newreader", "new@example.cn", "secret2");
        assertShows(null, activity.getString(R.string.LoginSuccess));
        assertEquals("new@example.cn", AppUtils.getUserInfo(activity).getEmail());

        // Clears the stored user so that the final user id of 0 shows the review case saved
        // nothing.
        AppUtils.saveUser(activity, new UserInfo());
        // In review mode the screen shows the waiting message and closes without saving a user.
        server.setReview(true);
        launch(1);
        register("otherreader", "other@example.cn", "secret2");
        assertShows(null, "帐号审核中，请耐心等待");
        assertTrue(activity.isFinishing());
        assertEquals(0, AppUtils.getUserInfo(activity).getUserId());
    }

    @Test
    public void registerRulesAndTheDisclaimer() throws Exception {
        launch(1);
        // An address with no domain suffix and then a three-letter password are each refused
        // locally, before any request.
        register("newreader", "new@example", "secret2");
        assertEquals(activity.getString(R.string.userEmailNotIllegal), getTextOfLatestToast());
        register("newreader", "new@example.cn", "sec");
        assertEquals(activity.getString(R.string.userPassWordNotLowsix), getTextOfLatestToast());
        ((CheckBox) activity.findViewById(R.id.agree_checkbox)).setChecked(false);
        register("newreader", "new@example.cn", "secret2");
        assertEquals(activity.getString(R.string.toAgreeDisclaimer), getTextOfLatestToast());

        click(R.id.setting_register_agreeTv);
        // The agree text starts the about screen, and building it from that intent must show the
        // disclaimer title.
        Intent about = shadowOf(activity).getNextStartedActivity();
        DrabeTroAboutUs aboutUs = Robolectric.buildActivity(DrabeTroAboutUs.class, about).setup().get();
        assertEquals(activity.getString(R.string.disclaimer),
                ((TextView) aboutUs.findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    public void passwordResetByNameAndEmail() throws Exception {
        launch(0);
        click(R.id.setting_login_lostPassTv);
        type(R.id.setting_forget_name_et, "reader");
        type(R.id.setting_forget_email_et, "reader@example.cn");
        click(R.id.setting_forget_up_btn);
        assertShows(null, "新密码已发送到您的邮箱");
        // After the reset the login layout must be visible again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_login_layout).getVisibility());
    }

    @Test
    public void aFailedLoginOrResetRequestIsShown() throws Exception {
        launch(0);
        // Stopped before any request, so both login and reset fail with the no-response message.
        server.stop();
        type(R.id.setting_login_name_et, "reader");
        type(R.id.setting_login_password_et, "secret1");
        click(R.id.setting_login_btn);
        assertShows(null, activity.getString(R.string.net_isnot_response));

        // Without this reset, the latest toast would still hold the same message from the login
        // failure, and the next assertShows would pass at once.
        ShadowToast.reset();
        click(R.id.setting_login_lostPassTv);
        type(R.id.setting_forget_name_et, "reader");
        type(R.id.setting_forget_email_et, "reader@example.cn");
        click(R.id.setting_forget_up_btn);
        assertShows(null, activity.getString(R.string.net_isnot_response));
    }

    @Test
    public void thirdPartyLoginThroughTheConfiguredPlatform() throws Exception {
        // Gives the QQ platform an account to return. The config from start enables only QQ, so
        // the WeChat button stays hidden.
        ShareSDK.setAccount(QQ.NAME, "qq-42", "云浮读者", "", "m");
        launch(0);
        assertEquals(View.GONE, activity.findViewById(R.id.login_wechat).getVisibility());
        click(R.id.login_qq);
        assertShows(null, activity.getString(R.string.LoginSuccess));
        // The saved name is the one set on the platform account above.
        assertEquals("云浮读者", AppUtils.getUserInfo(activity).getUserName());
    }
}
