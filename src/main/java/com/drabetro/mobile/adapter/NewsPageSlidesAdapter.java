/*
 * Adapts a list to the image slides of a Gallery. Each view is an ImageView that fills the
 * gallery, centre-cropped, and shows the image named by getThumb(position). Subclasses can pass
 * any item list to the protected constructor and override getThumb to read it; the public
 * constructor accepts DrabeTroItem only.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.entity.DrabeTroItem;
import com.drabetro.mobile.util.AppUtils;

import java.util.List;

/**
 * The slides of a news column's gallery: each slide shows its image over the whole gallery.
 */
@SuppressWarnings("deprecation")
public class NewsPageSlidesAdapter extends BaseAdapter {

	protected final Activity activity;
	/**
	 * List<?> so subclasses can hold other item types; getThumb is the only place that reads an
	 * item's fields.
	 */
	protected final List<?> items;

	public NewsPageSlidesAdapter(Context context, Activity activity, List<DrabeTroItem> items) {
		this(activity, items);
	}

	protected NewsPageSlidesAdapter(Activity activity, List<?> items) {
		this.activity = activity;
		this.items = items;
	}

	/**
	 * The image URL of the slide at position.
	 */
	protected String getThumb(int position) {
		// Casts to DrabeTroItem, so a subclass with another item type must override this or the
		// cast throws.
		return ((DrabeTroItem) items.get(position)).getThumb();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Gallery may hand back an earlier ImageView. A new one is built only when none is given,
		// so the size and crop set below carry over to reused views.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(activity);
			image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Loaded on every call, reused views included, so a recycled slide shows the image of its
		// new position.
		AppUtils.displayImage(AppUtils.getImageLoader(), AppUtils.getImageUrl(getThumb(position)), image,
				AppUtils.getDisplayOptions(R.drawable.icon));
		return image;
	}
}
