/*
 * Checks page-by-page loading of the news list against a local NewsServer. The adapter returns
 * each page, and the test appends it to the same list the adapter reads, so getCount grows with
 * each load. The page info that CacheDao keeps under site 1 and "app:news" decides whether another
 * page exists. The "drabetro.api" property points the app at the server and is cleared in finally,
 * so later tests never reach a stopped server.
 */
package com.drabetro.mobile.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import com.drabetro.mobile.db.CacheDao;
import com.drabetro.mobile.entity.NewsItem;
import com.drabetro.newsserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class PagingAdapterTest {

    @Test
    public void nextLoadAppendsPageTwoAndAnEmptyPageEndsPaging() throws Exception {
        NewsServer server = NewsServer.start(0);
        System.setProperty("drabetro.api", server.getBaseUrl());
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            List<NewsItem> news = new ArrayList<NewsItem>();
            // The adapter is given the very list that the loaded pages are appended to, which is
            // why its count follows news.
            NewsListAdapter3 adapter = new NewsListAdapter3(activity, news, 1, "", "", "本地");

            news.addAll(adapter.loadFirstPage(null));
            assertEquals(5, adapter.getCount());
            assertTrue(CacheDao.getPageInfo(activity, 1, "app:news").hasNextPage());

            // Page two holds two items, positions 5 and 6, the first with contentid 116. After it
            // the cached page info reports no next page.
            news.addAll(adapter.loadNextPage(null));
            assertEquals(7, adapter.getCount());
            assertEquals(116, news.get(5).getContentId());
            assertFalse(CacheDao.getPageInfo(activity, 1, "app:news").hasNextPage());
            // Past the last page a load returns an empty list, so nothing more is appended.
            assertTrue(adapter.loadNextPage(null).isEmpty());

            // a refresh starts again at page 1
            assertEquals(111, adapter.loadFirstPage(null).get(0).getContentId());
        } finally {
            System.clearProperty("drabetro.api");
            server.stop();
        }
    }
}
