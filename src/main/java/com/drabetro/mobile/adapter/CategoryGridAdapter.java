/*
 * Adapts a list of AppItem either to grid tiles or to list rows, the layout chosen by the grid
 * flag fixed at construction. Each view gets the item's name, its icon and a click listener that
 * passes the item to ActivityUtils.openApp.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.AppItem;
import com.drabetro.mobile.util.ActivityUtils;
import com.drabetro.mobile.util.AppUtils;

import java.util.ArrayList;

/**
 * The find screen's entries, as tiles of its grid (grid true) or rows of its list. A tap opens the
 * entry's screen the way the right menu's tiles do.
 */
public class CategoryGridAdapter extends BaseAdapter {
	private ArrayList<AppItem> items;
	private Activity activity;
	/**
	 * Both layouts must contain tvAppName and ivAppIcon, because getView looks up both whatever
	 * the flag is.
	 */
	private boolean grid;

	public CategoryGridAdapter(ArrayList<AppItem> items, Activity activity, boolean grid) {
		this.items = items;
		this.activity = activity;
		this.grid = grid;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an item if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppItem item = items.get(position);
		// Only a null convertView is inflated. Because grid never changes, a recycled view always
		// comes from the same layout.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					grid ? R.layout.rightfrag_app_item : R.layout.find_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvAppName)).setText(item.getName());
		// An entry without an icon URL (the categories) shows the default image.
		AppUtils.displayImage(AppUtils.getImageLoader(), item.getIconUrl(),
				(ImageView) convertView.findViewById(R.id.ivAppIcon),
				AppUtils.getDisplayOptions(R.drawable.select_no), false);
		// Set on every bind, replacing the listener of the view's previous item, so a recycled
		// view opens the item it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.openApp(activity, item);
			}
		});
		return convertView;
	}
}
