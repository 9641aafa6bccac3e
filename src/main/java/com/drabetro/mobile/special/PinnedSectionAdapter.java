/*
 * Rebuilds a source adapter's CityItems into one list ordered by section, with a parallel list
 * giving each row's section letter. Each row shows its section title only on the first row of its
 * section. As the list's scroll listener, it passes the first visible position to a
 * PinnedHeaderListView, which then calls isSectionStart and configurePinnedHeader to label and
 * place its top header.
 */
package com.drabetro.mobile.special;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drabetro.mobile.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按城市名首字母分组的城市列表：以字母开头的归入该字母，其余归入“#”；分组按字母排序，组内保持原顺序。
 * 每组第一条显示分组头；滚动时让PinnedHeaderListView更新顶部的分组头。getItem返回该行的CityItem。
 */
public class PinnedSectionAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    private final LayoutInflater inflater;
    /**
     * items and sections are parallel: index i holds a row's city and that row's section letter.
     * Both are filled only in the constructor.
     */
    private final List<CityItem> items = new ArrayList<CityItem>();
    private final List<String> sections = new ArrayList<String>();

    public PinnedSectionAdapter(LayoutInflater inflater, ListAdapter adapter, Activity activity) {
        this.inflater = inflater;
        List<String> letters = new ArrayList<String>();
        Map<String, List<CityItem>> groups = new HashMap<String, List<CityItem>>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every item of the source adapter must be a CityItem with a non-empty name; otherwise
            // the cast or the substring fails.
            CityItem item = (CityItem) adapter.getItem(i);
            String letter = item.name.substring(0, 1);
            if (!letter.matches("^[a-z,A-Z].*$")) {
                letter = "#";
            }
            if (!groups.containsKey(letter)) {
                letters.add(letter);
                groups.put(letter, new ArrayList<CityItem>());
            }
            groups.get(letter).add(item);
        }
        // Natural String order puts # before A, and any lowercase key after Z. Within a group,
        // items keep the source order.
        Collections.sort(letters);
        for (String letter : letters) {
            for (CityItem item : groups.get(letter)) {
                items.add(item);
                sections.add(letter);
            }
        }
    }

    /** 该位置是否是一组的第一条 */
    public boolean isSectionStart(int position) {
        // && binds before ||, so any position at or past the end gives false. This covers
        // configureHeaderView asking about position + 1 on the last row.
        return position == 0 || position < sections.size()
                && !sections.get(position).equals(sections.get(position - 1));
    }

    /** 顶部分组头显示该位置所在的组 */
    public void configurePinnedHeader(View header, int position) {
        ((TextView) header.findViewById(R.id.section_title)).setText(sections.get(position));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CityItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only new rows are inflated. A recycled row keeps its old title visibility and text,
            // so both are set again for every position.
            convertView = inflater.inflate(R.layout.special_list_item, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.section_title);
        title.setVisibility(isSectionStart(position) ? View.VISIBLE : View.GONE);
        title.setText(sections.get(position));
        ((TextView) convertView.findViewById(R.id.city_item)).setText(items.get(position).name);
        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The header follows the scroll only if this adapter is also set as the list's
        // OnScrollListener.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }
}
