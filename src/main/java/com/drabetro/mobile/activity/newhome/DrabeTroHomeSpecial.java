/*
 * Specials screen: the "special" column group, each column a GalleryFragment given withColumn's
 * arguments. The pager is also kept in a static field that the galleries can read.
 */
package com.drabetro.mobile.activity.newhome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.drabetro.mobile.model.Column;
import com.drabetro.mobile.view.drag.GalleryFragment;

/**
 * 专题：每个专题栏目一页GalleryFragment。
 */
public class DrabeTroHomeSpecial extends DrabeTroHomeBase {

    private static ViewPager viewPager;

    /** 拖动专题图集时，图集让这个ViewPager不截走触摸事件 */
    public static ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate has looked up pager; null until a specials screen has been
        // created, and afterwards it holds the latest one's pager.
        viewPager = pager;
    }

    @Override
    protected String getColumnKey() {
        return "special";
    }

    @Override
    protected Fragment createFragment(Column column) {
        return withColumn(new GalleryFragment(), column);
    }
}
