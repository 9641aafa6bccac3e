/*
 * Keeps one row per content id in news_deal, holding that content's read and collect flags.
 * Because contentid is the primary key, a row is added once with insert and changed afterwards
 * with update; exists tells which of the two applies. Every call opens the database through this
 * instance's own DatabaseHelper.
 */
package com.drabetro.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drabetro.mobile.entity.NewsDealItem;

/**
 * Each content's local read and collect state.
 */
public class NewsDealDBHelper {

    private DatabaseHelper helper;

    public NewsDealDBHelper(Context context) {
        helper = new DatabaseHelper(context);
    }

    public boolean exists(int contentId) {
        // Only the key column is fetched, because the row count alone gives the answer.
        Cursor cursor = helper.getReadableDatabase().query("news_deal", new String[] { "contentid" },
                "contentid = ?", new String[] { String.valueOf(contentId) }, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    public void insert(NewsDealItem item) {
        ContentValues values = new ContentValues();
        values.put("contentid", item.getContentId());
        values.put("readstate", item.getReadState());
        values.put("collectstate", item.getCollectState());
        // A second insert for the same content id breaks the primary key; SQLiteDatabase.insert
        // then returns -1 instead of throwing, and the stored row stays as it was.
        helper.getWritableDatabase().insert("news_deal", null, values);
    }

    /**
     * Sets the read and collect state of a content that has a row.
     */
    public void update(NewsDealItem item) {
        ContentValues values = new ContentValues();
        values.put("readstate", item.getReadState());
        values.put("collectstate", item.getCollectState());
        // When no row has this id, nothing is written.
        helper.getWritableDatabase().update("news_deal", values, "contentid = ?",
                new String[] { String.valueOf(item.getContentId()) });
    }

    public void close() {
        helper.close();
    }
}
