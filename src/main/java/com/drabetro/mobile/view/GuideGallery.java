/*
 * A Gallery that, while a finger is down or moving on it, asks its enclosing ViewPager not to
 * intercept touches. Horizontal drags then scroll the gallery instead of turning the page. Nothing
 * happens until setmPager is called.
 */
package com.drabetro.mobile.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 放在ViewPager页面里的图集：拖动图集时不让ViewPager截走触摸事件。
 */
@SuppressWarnings("deprecation")
public class GuideGallery extends Gallery {
    private ViewPager mPager;

    public GuideGallery(Context context) {
        super(context);
    }

    public GuideGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 图集所在的ViewPager */
    public void setmPager(ViewPager pager) {
        mPager = pager;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPager != null) {
            int action = event.getActionMasked();
            // Up and cancel clear the flag, so the pager can intercept again on the next gesture.
            mPager.requestDisallowInterceptTouchEvent(action == MotionEvent.ACTION_DOWN
                    || action == MotionEvent.ACTION_MOVE);
        }
        return super.onTouchEvent(event);
    }
}
