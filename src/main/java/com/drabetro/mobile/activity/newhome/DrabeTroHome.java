/*
 * Builds the news home from DrabeTroHomeBase using the "news" column group, one
 * NewsCategoryFragment per column made from the column's id and name. It also publishes the pager
 * through a static getter.
 */
package com.drabetro.mobile.activity.newhome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.drabetro.mobile.model.Column;
import com.drabetro.mobile.view.drag.NewsCategoryFragment;

/**
 * 新闻首页：每个新闻栏目一页NewsCategoryFragment。
 */
public class DrabeTroHome extends DrabeTroHomeBase {

    /**
     * Static so gallery fragments can reach the pager without a reference to this activity; it
     * holds the pager of the most recently created news home and is null before one exists.
     */
    private static ViewPager viewPager;

    /** 拖动轮播图时，图集让这个ViewPager不截走触摸事件 */
    public static ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which is where the base class looks up pager; before that
        // call the field is still null.
        viewPager = pager;
    }

    @Override
    protected String getColumnKey() {
        return "news";
    }

    @Override
    protected Fragment createFragment(Column column) {
        return NewsCategoryFragment.newInstance(column.getId(), column.getName());
    }
}
