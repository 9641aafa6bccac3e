/*
 * Pictures screen: the "picture" column group, each column a NewsFragment given its id, name and
 * key through withColumn.
 */
package com.drabetro.mobile.activity.newhome;

import android.support.v4.app.Fragment;

import com.drabetro.mobile.model.Column;
import com.drabetro.mobile.view.drag.NewsFragment;

/**
 * 图片：每个图片栏目一页NewsFragment。
 */
public class DrabeTroHomePic extends DrabeTroHomeBase {

    @Override
    protected String getColumnKey() {
        return "picture";
    }

    @Override
    protected Fragment createFragment(Column column) {
        return withColumn(new NewsFragment(), column);
    }
}
