package com.drabetro.mobile.activity.newhome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.drabetro.mobile.R;
import com.drabetro.mobile.api.DataApi;
import com.drabetro.mobile.db.ColumnDBHelper;
import com.drabetro.mobile.model.Column;
import com.drabetro.mobile.net.request.ApiRequests;
import com.drabetro.mobile.util.ActivityStack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组栏目的页面：栏目标题排成一行，下面的ViewPager每个栏目一页。
 * 栏目取自启动时同步到ColumnDBHelper的那一组（本地顺序）；本地没有时用服务器返回的栏目，
 * 服务器没有这一组时整个列表作为一个栏目。
 * 子类说明显示哪一组栏目、每个栏目用哪个Fragment。
 */
public abstract class DrabeTroHomeBase extends FragmentActivity {

    protected ViewPager pager;
    private LinearLayout titleRow;
    private List<Column> columns = new ArrayList<Column>();

    /** 栏目组的key（ColumnKeys.KEYS之一，或"app:video"这类只有一个列表的应用） */
    protected abstract String getColumnKey();

    protected abstract Fragment createFragment(Column column);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_home);
        ActivityStack.add(this);
        titleRow = (LinearLayout) findViewById(R.id.column_titles);
        pager = (ViewPager) findViewById(R.id.column_pager);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTitle(position);
            }
        });

        ColumnDBHelper helper = new ColumnDBHelper(this);
        List<Column> stored = helper.queryColumns("localsort", getColumnKey());
        helper.close();
        if (stored.size() > 0) {
            showColumns(stored);
            return;
        }
        DataApi.requestColumns(this, new ApiRequests.ResponseCallback() {
            @Override
            public <T> void onSuccess(T data, int tag) {
                List<Column> list = new ArrayList<Column>();
                try {
                    JSONObject json = new JSONObject((String) data).getJSONObject("data");
                    if (json.has(getColumnKey())) {
                        JSONArray array = new JSONArray(json.getString(getColumnKey()));
                        for (int i = 0; i < array.length(); i++) {
                            list.add(new Column(array.getJSONObject(i), i, getColumnKey()));
                        }
                    } else {
                        // 只有一个列表的应用（视频、活动）：整个列表作为一个栏目
                        Column column = new Column();
                        column.setName(getIntent().getStringExtra("titleName"));
                        column.setKey(getColumnKey());
                        list.add(column);
                    }
                } catch (Exception e) {
                    // 服务器的回复无法解析：页面为空
                }
                showColumns(list);
            }

            @Override
            public void onError(VolleyError error, int tag) {
            }
        });
    }

    protected void showColumns(List<Column> list) {
        columns = list;
        for (int i = 0; i < list.size(); i++) {
            TextView title = (TextView) getLayoutInflater().inflate(R.layout.news_home_title, titleRow, false);
            title.setText(list.get(i).getName());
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
        selectTitle(0);
    }

    private void selectTitle(int position) {
        for (int i = 0; i < titleRow.getChildCount(); i++) {
            ((TextView) titleRow.getChildAt(i)).setTextColor(getResources().getColor(
                    i == position ? R.color.title_bg : R.color.black));
        }
    }

    /** 把栏目的id、名称和组key交给Fragment */
    protected Fragment withColumn(Fragment fragment, Column column) {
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
