/*
 * Activities screen: the "app:activity" column group, each column shown as a NewsListFragment that
 * gets the column's id, name and key as arguments through withColumn.
 */
package com.drabetro.mobile.activity.newhome;

import android.support.v4.app.Fragment;

import com.drabetro.mobile.model.Column;
import com.drabetro.mobile.view.drag.NewsListFragment;

/**
 * 活动：每个活动栏目一页NewsListFragment。
 */
public class DrabeTroHomeAction extends DrabeTroHomeBase {

    @Override
    protected String getColumnKey() {
        return "app:activity";
    }

    @Override
    protected Fragment createFragment(Column column) {
        return withColumn(new NewsListFragment(), column);
    }
}
