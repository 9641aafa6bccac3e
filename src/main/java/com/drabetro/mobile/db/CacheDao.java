/*
 * Stores app data in a local SQLite database through DatabaseHelper: favourites, push messages,
 * paging state per list, cached list entries, slides and columns. Every method opens its own
 * helper and closes it in a finally block, so no connection is held between calls and each needs
 * only a Context. List entries share one cache table keyed by list name and column id, with pos
 * keeping their order. Items go in through itemValues and come back as JSON rows from itemRow,
 * which the entity classes' JSON constructors rebuild.
 */
package com.drabetro.mobile.db;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.drabetro.mobile.entity.FavoriteItem;
import com.drabetro.mobile.entity.PushPayload;
import com.drabetro.mobile.entity.CachedNewsItem;
import com.drabetro.mobile.entity.ContentItem;
import com.drabetro.mobile.entity.DrabeTroItem;
import com.drabetro.mobile.entity.NewsItem;
import com.drabetro.mobile.entity.OfflineItem;
import com.drabetro.mobile.entity.PageInfo;
import com.drabetro.mobile.entity.SpecialItem;
import com.drabetro.mobile.model.Column;

/**
 * Favourites, push messages, paging state and the cached lists the screens show before the
 * network answers. A saved list replaces the one saved before under the same name and column.
 */
public class CacheDao {

    // ---- favourites

    /**
     * Page page (from 1) of pageSize favourites, sorted by orderBy (e.g. "id asc").
     */
    public static List<FavoriteItem> queryFavorites(Context context, int page, int pageSize,
            String orderBy) {
        // page is 1-based and becomes SQLite's "offset,count" limit; page 3 of 20 gives "40,20",
        // rows 41 to 60.
        return readFavorites(context, null, null, orderBy,
                (page - 1) * pageSize + "," + pageSize);
    }

    /**
     * Up to count favourites stored after the one with the given id.
     */
    public static List<FavoriteItem> queryFavoritesAfter(Context context, int id, int count) {
        // Ordering by id ascending returns the next batch in insertion order, which suits loading
        // more after the last row shown.
        return readFavorites(context, "id > ?", new String[] { String.valueOf(id) }, "id asc",
                String.valueOf(count));
    }

    /**
     * Adds item to the favourites; false when its content is there already.
     */
    public static boolean addFavorite(Context context, NewsItem item) {
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // A duplicate is matched on content id alone, whatever its title or thumbnail.
            if (count(db, "favorites", "contentid = ?", String.valueOf(item.getContentId())) > 0) {
                return false;
            }
            db.insert("favorites", null, itemValues(item));
            return true;
        } finally {
            helper.close();
        }
    }

    private static List<FavoriteItem> readFavorites(Context context, String selection,
            String[] args, String orderBy, String limit) {
        List<FavoriteItem> items = new ArrayList<FavoriteItem>();
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            Cursor cursor = helper.getReadableDatabase().query("favorites", null, selection, args,
                    null, null, orderBy, limit);
            while (cursor.moveToNext()) {
                Map<String, Object> row = itemRow(cursor);
                // id is added to the shared item fields because FavoriteItem carries the row's own
                // id, which queryFavoritesAfter pages by.
                row.put("id", cursor.getInt(cursor.getColumnIndex("id")));
                items.add(new FavoriteItem(new JSONObject(row)));
            }
            cursor.close();
        } finally {
            helper.close();
        }
        return items;
    }

    // ---- push messages

    public static boolean containsMessage(Context context, PushPayload payload) {
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            // A message counts as known only if content id, model id, title and text all match, so
            // the same content with new text is a new message.
            return count(helper.getReadableDatabase(), "messages",
                    "contentid = ? AND modelid = ? AND title = ? AND message = ?",
                    String.valueOf(payload.getContentId()), String.valueOf(payload.getModelId()),
                    payload.getTitle(), payload.getMessage()) > 0;
        } finally {
            helper.close();
        }
    }

    public static void insertMessage(Context context, PushPayload payload) {
        ContentValues values = new ContentValues();
        values.put("contentid", payload.getContentId());
        values.put("modelid", payload.getModelId());
        values.put("title", payload.getTitle());
        values.put("message", payload.getMessage());
        values.put("status", payload.getStatus());
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            helper.getWritableDatabase().insert("messages", null, values);
        } finally {
            helper.close();
        }
    }

    /**
     * Sets the read flag of the messages about contentId.
     */
    public static void markMessageRead(Context context, int read, int contentId) {
        ContentValues values = new ContentValues();
        // Updates every message row for contentId, not only the newest.
        values.put("read", read);
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            helper.getWritableDatabase().update("messages", values, "contentid = ?",
                    new String[] { String.valueOf(contentId) });
        } finally {
            helper.close();
        }
    }

    /**
     * The stored push messages, newest first.
     */
    public static List<PushPayload> getMessages(Context context) {
        List<PushPayload> messages = new ArrayList<PushPayload>();
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            Cursor cursor = helper.getReadableDatabase().query("messages", null, null, null, null,
                    null, "rowid desc");
            while (cursor.moveToNext()) {
                Map<String, Object> row = new HashMap<String, Object>();
                // Only these four fields are read back; status and read stay in the table without
                // reaching the PushPayload.
                row.put("contentid", cursor.getInt(cursor.getColumnIndex("contentid")));
                row.put("modelid", cursor.getInt(cursor.getColumnIndex("modelid")));
                row.put("title", cursor.getString(cursor.getColumnIndex("title")));
                row.put("message", cursor.getString(cursor.getColumnIndex("message")));
                messages.add(new PushPayload(new JSONObject(row)));
            }
            cursor.close();
        } finally {
            helper.close();
        }
        return messages;
    }

    // ---- paging state

    public static PageInfo getPageInfo(Context context, int id, String app) {
        // A list without a topic is stored under the empty string, so both overloads share one
        // table.
        return getPageInfo(context, id, "", app);
    }

    /**
     * The paging state saved for (id, topic, app); with none saved there is no next page.
     */
    public static PageInfo getPageInfo(Context context, int id, String topic, String app) {
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            Cursor cursor = helper.getReadableDatabase().query("page_info",
                    new String[] { "page", "pagesize", "total" }, "id = ? AND topic = ? AND app = ?",
                    new String[] { String.valueOf(id), topic, app }, null, null, null);
            // Columns are read by position, in the order of the projection above.
            PageInfo info = cursor.moveToFirst()
                    ? new PageInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2))
                    : new PageInfo(0, 0, 0);
            cursor.close();
            return info;
        } finally {
            helper.close();
        }
    }

    public static void savePageInfo(Context context, int id, String app, PageInfo info) {
        savePageInfo(context, id, "", app, info);
    }

    public static void savePageInfo(Context context, int id, String topic, String app,
            PageInfo info) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("topic", topic);
        values.put("app", app);
        values.put("page", info.getPage());
        values.put("pagesize", info.getPageSize());
        values.put("total", info.getTotal());
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            // CONFLICT_REPLACE replaces any row that clashes on the table's unique constraint, so
            // saving again overwrites instead of failing.
            helper.getWritableDatabase().insertWithOnConflict("page_info", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            helper.close();
        }
    }

    // ---- cached lists (a column's name, catName, is not kept)

    public static List<OfflineItem> getNewsList(Context context, int catId) {
        List<OfflineItem> items = new ArrayList<OfflineItem>();
        for (JSONObject json : readList(context, "news", catId)) {
            // Cached news come back as OfflineItem with an empty time, because no reply time is
            // stored.
            items.add(new OfflineItem(json, ""));
        }
        return items;
    }

    public static void saveNewsList(Context context, List<NewsItem> items, int catId) {
        saveList(context, "news", catId, items);
    }

    public static List<CachedNewsItem> getPictures(Context context, int catId) {
        List<CachedNewsItem> items = new ArrayList<CachedNewsItem>();
        for (JSONObject json : readList(context, "pictures", catId)) {
            items.add(new CachedNewsItem(json));
        }
        return items;
    }

    public static void savePictures(Context context, List<NewsItem> items, int catId,
            String catName) {
        saveList(context, "pictures", catId, items);
    }

    public static List<SpecialItem> getSpecials(Context context, int catId) {
        return readSpecials(context, "specials", catId);
    }

    public static void saveSpecials(Context context, List<NewsItem> items, int catId,
            String catName) {
        saveList(context, "specials", catId, items);
    }

    public static List<SpecialItem> getSpecialGallery(Context context, int catId) {
        return readSpecials(context, "gallery", catId);
    }

    /**
     * Saves the specials gallery of column catId (app is always the specials app).
     */
    public static void saveSpecialGallery(Context context, List<NewsItem> items, int catId,
            String app) {
        saveList(context, "gallery", catId, items);
    }

    public static void clearSpecialGallery(Context context, int catId) {
        // Saving an empty list clears it: saveList deletes the old rows and then inserts none.
        saveList(context, "gallery", catId, new ArrayList<NewsItem>());
    }

    public static List<ContentItem> getContentList(Context context, int catId, String app) {
        List<ContentItem> items = new ArrayList<ContentItem>();
        // app serves directly as the list name, so it must match the name the list was saved
        // under.
        for (JSONObject json : readList(context, app, catId)) {
            items.add(new ContentItem(json));
        }
        return items;
    }

    public static void saveContentList(Context context, List<NewsItem> items, int catId,
            String catName, String app) {
        saveList(context, app, catId, items);
    }

    // ---- slides: only the news app's columns have them, so app names no other list

    public static List<DrabeTroItem> getCachedSlides(Context context, int catId, String app) {
        List<DrabeTroItem> items = new ArrayList<DrabeTroItem>();
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            // app plays no part in the query; slides are keyed by column alone.
            Cursor cursor = helper.getReadableDatabase().query("slides", null, "catid = ?",
                    new String[] { String.valueOf(catId) }, null, null, "pos asc");
            while (cursor.moveToNext()) {
                Map<String, Object> row = new HashMap<String, Object>();
                row.put("catid", catId);
                row.put("contentid", cursor.getInt(cursor.getColumnIndex("contentid")));
                row.put("title", cursor.getString(cursor.getColumnIndex("title")));
                row.put("modelid", cursor.getInt(cursor.getColumnIndex("modelid")));
                row.put("thumb", cursor.getString(cursor.getColumnIndex("thumb")));
                items.add(new DrabeTroItem(new JSONObject(row)));
            }
            cursor.close();
        } finally {
            helper.close();
        }
        return items;
    }

    /**
     * Stores slides under the column each one heads.
     */
    public static void saveSlides(Context context, List<DrabeTroItem> items) {
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Appends without deleting, so deleteCache must run first to replace a column's slides
            // rather than add to them.
            for (int i = 0; i < items.size(); i++) {
                DrabeTroItem item = items.get(i);
                ContentValues values = new ContentValues();
                // Each slide goes under its own column, so one call can store slides of several
                // columns.
                values.put("catid", item.getCatId());
                // pos is the index in the whole list passed in, which still orders each column's
                // slides correctly.
                values.put("pos", i);
                values.put("contentid", item.getContentid());
                values.put("title", item.getTitle());
                values.put("modelid", item.getType());
                values.put("thumb", item.getThumb());
                db.insert("slides", null, values);
            }
        } finally {
            helper.close();
        }
    }

    /**
     * Deletes the cached slides of column catId.
     */
    public static void deleteCache(Context context, int catId, String app) {
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            helper.getWritableDatabase().delete("slides", "catid = ?",
                    new String[] { String.valueOf(catId) });
        } finally {
            helper.close();
        }
    }

    // ---- columns

    /**
     * The stored columns of site siteId in group, in their local order.
     */
    public static List<Column> getColumns(Context context, int siteId, String group)
            throws IOException {
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            // SQLiteException is rethrown as IOException so callers deal with a storage failure
            // through one checked type.
            Cursor cursor = helper.getReadableDatabase().query("columns", null,
                    "siteid = ? AND groupkey = ?", new String[] { String.valueOf(siteId), group },
                    null, null, "localsort asc");
            List<Column> columns = ColumnDBHelper.readColumns(cursor);
            cursor.close();
            return columns;
        } catch (SQLiteException e) {
            throw new IOException(e);
        } finally {
            helper.close();
        }
    }

    // ---- helpers

    private static List<SpecialItem> readSpecials(Context context, String list, int catId) {
        List<SpecialItem> items = new ArrayList<SpecialItem>();
        for (JSONObject json : readList(context, list, catId)) {
            items.add(new SpecialItem(json));
        }
        return items;
    }

    /**
     * Rows come back in saved order as JSON with the reply's field names, ready for any item
     * class's JSON constructor.
     */
    private static List<JSONObject> readList(Context context, String list, int catId) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            Cursor cursor = helper.getReadableDatabase().query("cache", null,
                    "list = ? AND catid = ?", new String[] { list, String.valueOf(catId) }, null,
                    null, "pos asc");
            while (cursor.moveToNext()) {
                rows.add(new JSONObject(itemRow(cursor)));
            }
            cursor.close();
        } finally {
            helper.close();
        }
        return rows;
    }

    private static void saveList(Context context, String list, int catId, List<NewsItem> items) {
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // The delete and the inserts share one transaction, so a reader never sees a
            // half-written list and a failure keeps the old one.
            db.beginTransaction();
            try {
                db.delete("cache", "list = ? AND catid = ?",
                        new String[] { list, String.valueOf(catId) });
                for (int i = 0; i < items.size(); i++) {
                    ContentValues values = itemValues(items.get(i));
                    values.put("list", list);
                    values.put("catid", catId);
                    values.put("pos", i);
                    db.insert("cache", null, values);
                }
                // Without this mark, endTransaction rolls back both the delete and the inserts.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            helper.close();
        }
    }

    private static ContentValues itemValues(NewsItem item) {
        ContentValues values = new ContentValues();
        values.put("contentid", item.getContentId());
        values.put("title", item.getTitle());
        // getType is stored as modelid, the field name the replies use.
        values.put("modelid", item.getType());
        values.put("thumb", item.getThumb());
        values.put("published", item.getPublished());
        return values;
    }

    /**
     * A NewsItem row under the reply's field names, for the items' JSON constructors.
     */
    private static Map<String, Object> itemRow(Cursor cursor) {
        Map<String, Object> row = new HashMap<String, Object>();
        // Keys follow the reply's field names, so the same JSON constructors parse cached rows and
        // live replies.
        row.put("contentid", cursor.getInt(cursor.getColumnIndex("contentid")));
        row.put("title", cursor.getString(cursor.getColumnIndex("title")));
        row.put("modelid", cursor.getInt(cursor.getColumnIndex("modelid")));
        row.put("thumb", cursor.getString(cursor.getColumnIndex("thumb")));
        row.put("published", cursor.getString(cursor.getColumnIndex("published")));
        return row;
    }

    private static int count(SQLiteDatabase db, String table, String selection, String... args) {
        Cursor cursor = db.query(table, new String[] { "count(*)" }, selection, args, null, null,
                null);
        try {
            // count(*) always yields one row, so moveToFirst succeeds and 0 comes back when
            // nothing matches.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }
}
