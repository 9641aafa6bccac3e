/*
 * Defines the one SQLite file that the db helpers share and creates all of its tables.
 * SQLiteOpenHelper calls onCreate only when the file does not exist yet, so the tables below are
 * made once per install. Each helper class builds its own DatabaseHelper on the same file name.
 */
package com.drabetro.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database and its schema. Each reader or writer opens it, does its work and
 * closes it again.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String NAME = "drabetro.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade instead of onCreate on installs that
     * already have the file.
     */
    private static final int VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    /**
     * SQLiteOpenHelper runs this inside its own transaction, so a statement that fails leaves no
     * partly created schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // news columns per group key, in their local order
        db.execSQL("CREATE TABLE columns (id INTEGER, name TEXT, icon TEXT, siteid INTEGER,"
                + " groupkey TEXT, localsort INTEGER)");
        // a content's read and collect state
        db.execSQL("CREATE TABLE news_deal (contentid INTEGER PRIMARY KEY, readstate INTEGER,"
                + " collectstate INTEGER)");
        // SQLite counts id up by itself and never reuses a value, so each saved favourite gets its
        // own number.
        db.execSQL("CREATE TABLE favorites (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " contentid INTEGER, title TEXT, modelid INTEGER, thumb TEXT, published TEXT)");
        // read starts at 0 for each new message unless the insert sets it.
        db.execSQL("CREATE TABLE messages (contentid INTEGER, modelid INTEGER, title TEXT,"
                + " message TEXT, status INTEGER, read INTEGER DEFAULT 0)");
        // paging state of a list: per (id, app), or per (id, topic, app)
        db.execSQL("CREATE TABLE page_info (id INTEGER, topic TEXT, app TEXT, page INTEGER,"
                + " pagesize INTEGER, total INTEGER, PRIMARY KEY (id, topic, app))");
        // cached lists: list is "news", "pictures", "specials", "gallery" or an app's name
        db.execSQL("CREATE TABLE cache (list TEXT, catid INTEGER, pos INTEGER,"
                + " contentid INTEGER, title TEXT, modelid INTEGER, thumb TEXT, published TEXT)");
        // Like cache but without list and published; pos places a slide within its catid.
        db.execSQL("CREATE TABLE slides (catid INTEGER, pos INTEGER, contentid INTEGER,"
                + " title TEXT, modelid INTEGER, thumb TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
