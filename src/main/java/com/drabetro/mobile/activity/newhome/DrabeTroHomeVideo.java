/*
 * Videos screen: the "app:video" column group, each column a NewsListFragment that gets the
 * column's id, name and key through withColumn.
 */
package com.drabetro.mobile.activity.newhome;

import android.support.v4.app.Fragment;

import com.drabetro.mobile.model.Column;
import com.drabetro.mobile.view.drag.NewsListFragment;

/**
 * 视频：每个视频栏目一页NewsListFragment。
 */
public class DrabeTroHomeVideo extends DrabeTroHomeBase {

    @Override
    protected String getColumnKey() {
        return "app:video";
    }

    @Override
    protected Fragment createFragment(Column column) {
        return withColumn(new NewsListFragment(), column);
    }
}
