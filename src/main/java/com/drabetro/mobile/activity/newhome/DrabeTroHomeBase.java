/*
 * Builds a row of column titles and a ViewPager from the columns that ColumnDBHelper returns for
 * the subclass's group key, in "localsort" order. Tapping a title moves the pager to that index. A
 * page change recolours the titles, so the row and the pager stay in step through the shared
 * position. Subclasses supply getColumnKey and createFragment. pager is protected so subclasses
 * can read it once super.onCreate has returned.
 */
package com.drabetro.mobile.activity.newhome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.db.ColumnDBHelper;
import com.drabetro.mobile.model.Column;
import com.drabetro.mobile.util.ActivityStack;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组栏目的页面：栏目标题排成一行，下面的ViewPager每个栏目一页。
 * 栏目取自启动时同步到ColumnDBHelper的那一组（本地顺序）。
 * 子类说明显示哪一组栏目、每个栏目用哪个Fragment。
 */
public abstract class DrabeTroHomeBase extends FragmentActivity {

    protected ViewPager pager;
    private LinearLayout titleRow;
    /**
     * Starts empty, so the adapter would count 0 pages. The adapter reads this field rather than
     * the list passed to showColumns.
     */
    private List<Column> columns = new ArrayList<Column>();

    /** 栏目组的key（ColumnKeys.KEYS之一） */
    protected abstract String getColumnKey();

    /**
     * Called from the adapter's getItem. FragmentPagerAdapter calls that only for pages it does
     * not already hold, so a fragment is not rebuilt when the user swipes back to it.
     */
    protected abstract Fragment createFragment(Column column);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_home);
        ActivityStack.add(this);
        titleRow = (LinearLayout) findViewById(R.id.column_titles);
        pager = (ViewPager) findViewById(R.id.column_pager);
        // A swipe as well as a title tap ends here, so the highlight always follows the page
        // shown.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTitle(position);
            }
        });

        // The helper is closed as soon as the list is returned; from then on only the returned
        // List of Column is used.
        ColumnDBHelper helper = new ColumnDBHelper(this);
        showColumns(helper.queryColumns("localsort", getColumnKey()));
        helper.close();
    }

    protected void showColumns(List<Column> list) {
        // Call this only once: titles are appended without clearing titleRow, so a second call
        // would add duplicate titles whose indices no longer match the pages.
        columns = list;
        for (int i = 0; i < list.size(); i++) {
            TextView title = (TextView) getLayoutInflater().inflate(R.layout.news_home_title, titleRow, false);
            title.setText(list.get(i).getName());
            // Copied into a final local so each listener keeps its own index; with three columns
            // the titles move the pager to pages 0, 1 and 2.
            final int position = i;
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            titleRow.addView(title);
        }
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return createFragment(columns.get(position));
            }

            @Override
            public int getCount() {
                return columns.size();
            }
        });
        // The pager starts on page 0 without firing onPageSelected, so the first title is
        // highlighted here. With an empty list there are no titles and nothing is coloured.
        selectTitle(0);
    }

    /**
     * Colours the title at position with title_bg and all the others black; a position past the
     * last child leaves every title black.
     */
    private void selectTitle(int position) {
        for (int i = 0; i < titleRow.getChildCount(); i++) {
            ((TextView) titleRow.getChildAt(i)).setTextColor(getResources().getColor(
                    i == position ? R.color.title_bg : R.color.black));
        }
    }

    /** 把栏目的id、名称和组key交给Fragment */
    protected Fragment withColumn(Fragment fragment, Column column) {
        // The group key goes under "appName", next to catID and catName. setArguments puts this
        // bundle on the fragment passed in, and that same fragment is returned.
        Bundle args = new Bundle();
        args.putInt("catID", column.getId());
        args.putString("catName", column.getName());
        args.putString("appName", column.getKey());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onDestroy() {
        ActivityStack.remove(this);
        super.onDestroy();
    }
}
