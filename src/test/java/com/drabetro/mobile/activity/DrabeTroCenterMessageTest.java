/*
 * Checks that the user centre screen shows the stored user's name and email. Logging out must
 * clear the stored user and close the screen. No server is started. The user is saved before the
 * screen is built, so the screen finds it during setup.
 */
package com.drabetro.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.util.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrabeTroCenterMessageTest {

    @Test
    public void showsTheUserAndLogsOut() throws Exception {
        AppUtils.saveUser(RuntimeEnvironment.getApplication(), new UserInfo(new JSONObject(
                "{\"userid\":3,\"username\":\"reader\",\"email\":\"reader@example.cn\"}")));
        DrabeTroCenterMessage activity = Robolectric.buildActivity(DrabeTroCenterMessage.class).setup().get();
        assertEquals("reader", ((TextView) activity.findViewById(R.id.user_name_tv)).getText().toString());
        assertEquals("reader@example.cn", ((TextView) activity.findViewById(R.id.user_email_tv)).getText().toString());
        activity.findViewById(R.id.logout_btn).performClick();
        // After logout the stored user reads back with user id 0.
        assertEquals(0, AppUtils.getUserInfo(activity).getUserId());
        assertTrue(activity.isFinishing());
    }
}
