/*
 * Stores and reads the news columns kept on the device for each group key, in the columns table.
 * queryColumns selects one key's rows and passes the cursor to readColumns, which builds one
 * Column per row. insertColumns writes a whole list in one transaction and numbers the rows by
 * their list position. deleteColumns removes a key's rows. Each instance opens its own
 * DatabaseHelper, and close releases it.
 */
package com.drabetro.mobile.db;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.mobile.model.Column;

/**
 * The stored news columns of each group key.
 */
public class ColumnDBHelper {

    /**
     * Belongs to this instance alone; close closes it.
     */
    private DatabaseHelper helper;

    public ColumnDBHelper(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * The columns of key, sorted by orderBy (e.g. "localsort asc").
     */
    public List<Column> queryColumns(String orderBy, String key) {
        // orderBy is used as the ORDER BY clause exactly as given; null leaves the row order to
        // SQLite. An unknown key gives an empty list.
        Cursor cursor = helper.getReadableDatabase().query("columns", null, "groupkey = ?",
                new String[] { key }, null, null, orderBy);
        try {
            // readColumns does not close the cursor, so the finally block closes it, even when
            // reading throws.
            return readColumns(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the columns; their order in the list is their local order.
     */
    public void insertColumns(List<Column> columns) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The inserts commit together: if one throws before setTransactionSuccessful,
        // endTransaction rolls all of them back.
        db.beginTransaction();
        try {
            for (int i = 0; i < columns.size(); i++) {
                Column column = columns.get(i);
                ContentValues values = new ContentValues();
                values.put("id", column.getId());
                values.put("name", column.getName());
                values.put("icon", column.getIcon());
                values.put("siteid", column.getSiteId());
                values.put("groupkey", column.getKey());
                // localsort is the list index. For [A, B, C], A gets 0, B gets 1 and C gets 2, so
                // "localsort asc" returns them in list order.
                values.put("localsort", i);
                // Rows already stored for the key are left in place; this only adds rows.
                db.insert("columns", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the columns of key; true when there were any.
     */
    public boolean deleteColumns(String key) {
        // delete returns the number of rows removed, so removing zero rows gives false.
        return helper.getWritableDatabase().delete("columns", "groupkey = ?",
                new String[] { key }) > 0;
    }

    public void close() {
        helper.close();
    }

    /**
     * Reads from the cursor's current position to its end; an empty cursor gives an empty list.
     * localsort is not read back, and the caller closes the cursor.
     */
    static List<Column> readColumns(Cursor cursor) {
        List<Column> columns = new ArrayList<Column>();
        while (cursor.moveToNext()) {
            Column column = new Column();
            column.setId(cursor.getInt(cursor.getColumnIndex("id")));
            column.setName(cursor.getString(cursor.getColumnIndex("name")));
            column.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
            column.setSiteId(cursor.getInt(cursor.getColumnIndex("siteid")));
            column.setKey(cursor.getString(cursor.getColumnIndex("groupkey")));
            columns.add(column);
        }
        return columns;
    }
}
