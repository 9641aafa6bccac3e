/*
 * Covers AppUtils helpers: version comparison, email, mobile number and password rules, expiry of
 * the cached city list, and the stored logged-in user. The cache and user checks run against the
 * application's shared preferences.
 */
package com.drabetro.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drabetro.mobile.model.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void versionsCompareNumberByNumber() {
        // Parts compare as numbers, so 1.2 is lower than 1.10 because 2 < 10, although it sorts
        // higher as text. 2.0 is not lower than 2.0.0.
        assertTrue(AppUtils.isVersionLower("1.2", "1.10"));
        assertTrue(AppUtils.isVersionLower("1.9.9", "2.0"));
        assertFalse(AppUtils.isVersionLower("1.10", "1.9"));
        assertFalse(AppUtils.isVersionLower("2.0", "2.0.0"));
        // no minimum version from the server: no forced update
        assertFalse(AppUtils.isVersionLower("1.0", ""));
    }

    @Test
    public void inputRules() {
        // Valid here means a dot in the part after the @ and no spaces anywhere.
        assertTrue(AppUtils.isEmail("reader@news.example.cn"));
        assertFalse(AppUtils.isEmail("reader@news"));
        assertFalse(AppUtils.isEmail("reader news@example.cn"));
        // Eleven digits starting with 1 pass; ten digits or a leading 2 fail.
        assertTrue(AppUtils.isMobileNumber("13800138000"));
        assertFalse(AppUtils.isMobileNumber("1380013800"));
        assertFalse(AppUtils.isMobileNumber("23800138000"));
        // Six characters of letters, digits and an underscore pass. Five or seventeen characters
        // fail, and so does a space.
        assertTrue(AppUtils.isValidPassword("abc_12"));
        assertFalse(AppUtils.isValidPassword("abc12"));
        assertFalse(AppUtils.isValidPassword("abcdefghij1234567"));
        assertFalse(AppUtils.isValidPassword("abc 123"));
    }

    @Test
    public void citiesCacheExpiresAfterADay() {
        Context context = RuntimeEnvironment.getApplication();
        // With no "cities_time" stored the cache counts as expired. A stamp one minute old is
        // fresh and one 25 hours old is stale, so the limit lies between the two.
        assertTrue(AppUtils.isCacheExpired(context));
        context.getSharedPreferences("cache", Context.MODE_PRIVATE).edit()
                .putLong("cities_time", System.currentTimeMillis() - 60000).commit();
        assertFalse(AppUtils.isCacheExpired(context));
        context.getSharedPreferences("cache", Context.MODE_PRIVATE).edit()
                .putLong("cities_time", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        assertTrue(AppUtils.isCacheExpired(context));
    }

    @Test
    public void loggedOutUserHasAnEmptyId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Before any saveUser, getUserInfo still returns an object, but its user id is empty.
        assertTrue(AppUtils.isEmpty(AppUtils.getUserInfo(context).getUserId()));
        AppUtils.saveUser(context, new UserInfo(new JSONObject("{\"userid\":7,\"username\":\"a\"}")));
        assertFalse(AppUtils.isEmpty(AppUtils.getUserInfo(context).getUserId()));
        assertEquals("a", AppUtils.getUserInfo(context).getUserName());
    }
}
