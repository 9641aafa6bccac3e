/*
 * Checks that ColumnDBHelper keeps columns grouped by key and returns them in the order they were
 * inserted rather than by id or server position. It also checks that CacheDao.getColumns reads
 * that same order and that deleting one key leaves the others. The helper opens its own database
 * on the application context and is closed at the end.
 */
package com.drabetro.mobile.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.drabetro.mobile.model.Column;

@RunWith(RobolectricTestRunner.class)
public class ColumnDBHelperTest {

    @Test
    public void columnsComeBackInLocalOrderAndDeleteOnlyTheirKey() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ColumnDBHelper helper = new ColumnDBHelper(context);
        // stored in local order 3, 1, 2 although the server listed them 1, 2, 3
        helper.insertColumns(Arrays.asList(column(3, 2, "news"), column(1, 0, "news"),
                column(2, 1, "news")));
        helper.insertColumns(Arrays.asList(column(5, 0, "video")));
        // The result follows the list passed to insertColumns (3, 1, 2), not the position argument
        // of column(). Those positions (2, 0, 1) would have ordered the ids 1, 2, 3.
        assertEquals(Arrays.asList(3, 1, 2), ids(helper.queryColumns("localsort asc", "news")));
        assertEquals(Arrays.asList(3, 1, 2), ids(CacheDao.getColumns(context, 1, "news")));

        // deleteColumns reports whether any row was removed: true the first time, false once the
        // key has none left. The video row under its own key survives.
        assertTrue(helper.deleteColumns("news"));
        assertFalse(helper.deleteColumns("news"));
        assertEquals(0, helper.queryColumns("localsort asc", "news").size());
        assertEquals(Arrays.asList(5), ids(helper.queryColumns("localsort asc", "video")));
        helper.close();
    }

    /**
     * Builds a Column from minimal JSON holding only id and siteid, with its server position and
     * the key it is grouped under.
     */
    private static Column column(int id, int position, String key) throws Exception {
        return new Column(new JSONObject("{\"id\":" + id + ",\"siteid\":1}"), position, key);
    }

    private static List<Integer> ids(List<Column> columns) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Column column : columns) {
            ids.add(column.getId());
        }
        return ids;
    }
}
