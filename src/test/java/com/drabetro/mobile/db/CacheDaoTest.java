/*
 * Exercises CacheDao's database storage on the Robolectric application context. It covers
 * favourites with duplicate rejection and paging by row id, push messages looked up again by
 * content, and page info stored under a key of site, optional extra id and type string. Each test
 * inserts its own rows and relies on an empty database at the start.
 */
package com.drabetro.mobile.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.drabetro.mobile.entity.FavoriteItem;
import com.drabetro.mobile.entity.PushPayload;
import com.drabetro.mobile.entity.NewsItem;
import com.drabetro.mobile.entity.PageInfo;

@RunWith(RobolectricTestRunner.class)
public class CacheDaoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void favouritesAfterAnIdPageOn() throws Exception {
        for (int i = 1; i <= 5; i++) {
            assertTrue(CacheDao.addFavorite(context,
                    new NewsItem(new JSONObject("{\"contentid\":" + i + "}"))));
        }
        // A content id that is already stored is refused with false, so the five rows stay unique
        // by contentid.
        assertFalse(CacheDao.addFavorite(context, new NewsItem(new JSONObject("{\"contentid\":1}"))));

        // Page 1 of size 2, ordered by id ascending, gives content ids 1 and 2. The id of its last
        // row becomes the cursor for the next call.
        List<FavoriteItem> first = CacheDao.queryFavorites(context, 1, 2, "id asc");
        assertEquals(2, first.get(1).getContentId());
        // Each call returns at most two rows whose id follows the cursor. After content 2 come 3
        // and 4, and after 4 only 5 is left, so a short page marks the end.
        List<FavoriteItem> next = CacheDao.queryFavoritesAfter(context, first.get(1).getId(), 2);
        assertEquals(2, next.size());
        assertEquals(3, next.get(0).getContentId());
        List<FavoriteItem> last = CacheDao.queryFavoritesAfter(context, next.get(1).getId(), 2);
        assertEquals(1, last.size());
        assertEquals(5, last.get(0).getContentId());
    }

    @Test
    public void storedMessageIsFoundAgain() throws Exception {
        String message = "{\"contentid\":9,\"modelid\":1,\"title\":\"t\",\"message\":\"m\"}";
        assertFalse(CacheDao.containsMessage(context, new PushPayload(new JSONObject(message))));
        CacheDao.insertMessage(context, new PushPayload(new JSONObject(message)));
        assertTrue(CacheDao.containsMessage(context, new PushPayload(new JSONObject(message))));
    }

    @Test
    public void pageInfoIsReadOnlyUnderItsOwnKey() {
        // Page 1 at 10 per page with 30 in total has a next page, so true means the saved value
        // was found. A key that differs only in the type or only in the extra id reads as having
        // no next page.
        CacheDao.savePageInfo(context, 5, "app:video", new PageInfo(1, 10, 30));
        CacheDao.savePageInfo(context, -6, "12", "app:comment", new PageInfo(1, 10, 30));
        assertTrue(CacheDao.getPageInfo(context, 5, "app:video").hasNextPage());
        assertFalse(CacheDao.getPageInfo(context, 5, "app:picture").hasNextPage());
        assertTrue(CacheDao.getPageInfo(context, -6, "12", "app:comment").hasNextPage());
        assertFalse(CacheDao.getPageInfo(context, -6, "13", "app:comment").hasNextPage());
    }
}
