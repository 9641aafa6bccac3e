/*
 * Tests the phone captcha step that registration and login pass through when the saved config has
 * captcha mode 1. A valid register, or a login to an account without a mobile, starts the captcha
 * screen. sendCode waits for that start, builds the captcha screen from the same intent and checks
 * that send becomes clickable only for a full number. The tests read the code back from the local
 * server, so they can enter the right code after a wrong one.
 */
package com.drabetro.mobile.activity;

import static com.drabetro.mobile.activity.AccountTestHelper.assertShows;
import static com.drabetro.mobile.activity.AccountTestHelper.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DrabeTroCheckCaptchaTest {

    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        // Captcha mode 1 in the saved config makes register and login here lead to the captcha
        // screen.
        server = AccountTestHelper.start(1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Activity login(int isRegistActivity) {
        return Robolectric.buildActivity(DrabeTroLoginActivity.class,
                new Intent().putExtra("isRegistActivity", isRegistActivity)).setup().get();
    }

    /** Opens the captcha screen that login starts and has a code sent to phone. */
    private static DrabeTroCheckCaptcha sendCode(Activity login, String phone) throws Exception {
        Intent next = null;
        // Polls up to 500 times at 10 ms, about 5 s, because the login screen starts the captcha
        // screen only after its request has returned.
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            next = shadowOf(login).getNextStartedActivity();
        }
        assertEquals(DrabeTroCheckCaptcha.class.getName(), next.getComponent().getClassName());
        // Built from the started intent, so the captcha screen gets the extras the login screen
        // put in it.
        DrabeTroCheckCaptcha captcha = Robolectric.buildActivity(DrabeTroCheckCaptcha.class, next).setup().get();
        TextView send = (TextView) captcha.findViewById(R.id.check_phone_send_tv);
        // The number without its first digit is one digit short and must leave send unclickable.
        // The full number then makes it clickable.
        type(captcha, R.id.check_phone_et, phone.substring(1));
        assertFalse(send.isClickable());
        type(captcha, R.id.check_phone_et, phone);
        assertTrue(send.isClickable());
        send.performClick();
        // The countdown text appearing shows that the send went through.
        assertShows(send, "60秒后重新获取");
        return captcha;
    }

    @Test
    public void registersByMobileWithTheCodeTheServerSent() throws Exception {
        Activity login = login(1);
        type(login, R.id.setting_register_name_et, "mobilereader");
        type(login, R.id.setting_register_email_et, "m@example.cn");
        type(login, R.id.setting_register_password_et, "secret3");
        login.findViewById(R.id.setting_register_btn).performClick();
        DrabeTroCheckCaptcha captcha = sendCode(login, "13800138000");
        TextView submit = (TextView) captcha.findViewById(R.id.send_check_number);
        // Three digits leave submit unclickable and four make it clickable. 0000 is then expected
        // to be refused as a wrong code.
        type(captcha, R.id.check_phone_back_et, "123");
        assertFalse(submit.isClickable());
        type(captcha, R.id.check_phone_back_et, "0000");
        assertTrue(submit.isClickable());
        submit.performClick();
        assertShows(null, "验证码错误");

        // The code the server recorded as sent to this number.
        type(captcha, R.id.check_phone_back_et, server.getSentCode("13800138000"));
        submit.performClick();
        assertShows(null, captcha.getString(R.string.RegisterSuccess));
        // The mobile is stored on the user only once the right code has been accepted.
        assertEquals("13800138000", AppUtils.getUserInfo(captcha).getMobile());
        assertTrue(captcha.isFinishing());
    }

    @Test
    public void aSecondTapOnSendKeepsOneCountdown() throws Exception {
        DrabeTroCheckCaptcha captcha = Robolectric.buildActivity(DrabeTroCheckCaptcha.class,
                new Intent().putExtra("isRegistActivity", 1)).setup().get();
        TextView send = (TextView) captcha.findViewById(R.id.check_phone_send_tv);
        type(captcha, R.id.check_phone_et, "13800138002");
        // Two taps in a row before any looper time passes.
        send.performClick();
        send.performClick();
        assertShows(send, "60秒后重新获取");
        // Runs the main looper for 1.5 s of real time. The text must then read 59, one step from
        // the start, which is what one countdown gives.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("59秒后重新获取", send.getText().toString());
    }

    @Test
    public void loginWithoutMobileBindsOneFirst() throws Exception {
        // Registers the account straight through the API without a mobile, so the login that
        // follows must bind one first.
        DrabeTro.getApi().register("reader", "reader@example.cn", "secret1");
        Activity login = login(0);
        type(login, R.id.setting_login_name_et, "reader");
        type(login, R.id.setting_login_password_et, "secret1");
        login.findViewById(R.id.setting_login_btn).performClick();
        DrabeTroCheckCaptcha captcha = sendCode(login, "13800138001");
        type(captcha, R.id.check_phone_back_et, server.getSentCode("13800138001"));
        captcha.findViewById(R.id.send_check_number).performClick();
        assertShows(null, captcha.getString(R.string.LoginSuccess));
        assertEquals("13800138001", AppUtils.getUserInfo(captcha).getMobile());
    }
}
