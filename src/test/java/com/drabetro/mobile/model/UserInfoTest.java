/*
 * Shows that UserInfo reads userid from JSON and throws DataParseException when that field is
 * absent, instead of building a user without an id.
 */
package com.drabetro.mobile.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.Test;

import com.drabetro.mobile.exception.DataParseException;

public class UserInfoTest {

    @Test
    public void replyWithoutUserIdIsRefused() throws Exception {
        assertEquals(7, new UserInfo(new JSONObject("{\"userid\":7,\"username\":\"a\"}")).getUserId());
        try {
            new UserInfo(new JSONObject("{\"username\":\"a\"}"));
            // Reached only if the constructor returned normally, which turns a missing exception
            // into a failure.
            fail();
        } catch (DataParseException e) {
            // the login screen shows wrong_data_type
        }
    }
}
