/*
 * Shows a discovery screen of app entries together with the news categories, laid out as a grid or
 * a list depending on how many there are. loadData first renders any cached JSON, then startLoad
 * fetches fresh entries on a DataLoadThread when the network is up. Results reach the main-thread
 * Handler as message 6. There mergeItems appends the categories and drops repeated types, and the
 * count picks the grid or the list. showStatus puts an empty or network-error overlay over the
 * content only when nothing is left to show. Back must be pressed twice within 2 seconds to leave.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.EmptyDataException;
import com.drabetro.mobile.adapter.CategoryGridAdapter;
import com.drabetro.mobile.model.AppItem;
import com.drabetro.mobile.model.Category;
import com.drabetro.mobile.util.ActivityStack;
import com.drabetro.mobile.util.ActivityUtils;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.util.ViewStateHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrabeTroFind extends DrabeTroAbscractActivity implements View.OnClickListener {
	private TextView titleView;
	private Activity activity;
	private GridView gridView;
	private ListView listView;
	private CategoryGridAdapter gridAdapter;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private RelativeLayout contentLayout;
	private ImageView loadImage;
	private TextView loadText;
    private ProgressBar loadProgress;
	/**
	 * Reassigned on the main thread to whatever mergeItems returns, and read by showStatus to
	 * decide whether to show the overlay.
	 */
	private ArrayList<AppItem> items = new ArrayList<AppItem>();
	/**
	 * Time of the last Back press that showed the exit toast. Starting at 0 makes the first press
	 * always show the toast.
	 */
	private long lastBackTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ActivityStack.add(this);
		activity = this;
		ViewStateHelper.init(activity);
		initViews();
		// The first load shows the cache before the network result arrives.
		loadData(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        ActivityStack.remove(this);
		System.gc();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_news_find;
	}

	/**
	 * With useCache true the cached JSON is shown first. A parse failure or an empty data array is
	 * swallowed, which leaves items unchanged, and the fresh load starts either way.
	 */
	private void loadData(boolean useCache) {
		if (useCache) {
			String cachedJson = AppUtils.getFindCache(activity);
			if (!AppUtils.isEmpty(cachedJson)) {//读取缓存数据
				try {
					JSONObject object = new JSONObject(cachedJson);
					// The cached data is used only when "state" is true. A false state leaves
					// items as they were, like a parse failure does.
					boolean isOK = object.getBoolean("state");
					if (isOK) {
						JSONArray dataArray = object.getJSONArray("data");
						int length = dataArray.length();
						if (length == 0) {
							throw new EmptyDataException();
						} else {
							items.clear();
							for (int i = 0; i < length; i++) {
								AppItem appItem = new AppItem(dataArray.getJSONObject(i));
								if(!"app:weibo".equals(appItem.getType())){//去掉掌微博
									items.add(appItem);
								}	
							}
						}
					}
				} catch (Exception e) {
					
				}
			}					
		} 
		// Message 6 with no payload renders the current items merged with the categories, so
		// categories show even when there is no cache.
		AppUtils.sendMessage(handler, 6);
		startLoad();
	}

	public void showStatus(boolean isNetWrong) {
		if (AppUtils.isEmpty(items) || items.size() == 0) {
			if (isNetWrong) {			
				ViewStateHelper.showLoadState(contentLayout, loadText, loadImage, loadProgress, R.drawable.icon_load_net_down, R.string.net_error);
			} else {
				ViewStateHelper.showLoadState(contentLayout, loadText, loadImage, loadProgress, R.drawable.icon_load_data_none, R.string.collectisnull);
			}
		} else {
			contentLayout.setVisibility(View.GONE);
		}
	}

	public void initViews() {
		findViewById(R.id.send_btn).setVisibility(View.GONE);
		findViewById(R.id.cancel_btn).setVisibility(View.GONE);
		titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText(getString(R.string.activity_new_find));
		gridView = (GridView) findViewById(R.id.find_gridview);
		listView = (ListView) findView(R.id.model_listview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		contentLayout = (RelativeLayout) findViewById(R.id.re_content_with_imageView);
		contentLayout.setOnClickListener(this);
		loadImage = (ImageView)findViewById(R.id.add_load_image);	
		loadProgress= (ProgressBar)findViewById(R.id.add_load_progress);	
		loadProgress.setVisibility(View.GONE);
		loadText = (TextView)findViewById(R.id.add_load_text);
	}

	public class DataLoadThread extends Thread {
		@Override
		public void run() {
			try {
				ArrayList<AppItem> apiItems = DrabeTro.getApi().getFindItems(activity);
				// A non-empty result goes to message 6, which puts it in items on the main thread.
				if(apiItems.size()>0 && !AppUtils.isEmpty(apiItems)){
					AppUtils.sendMessage(handler, 6, apiItems);
				} else {
					AppUtils.sendMessage(handler, 6);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends the categories to api and keeps only the first entry of each type, working on the
	 * list passed in and returning that same list. The inner loop walks backwards, so a removal
	 * does not shift the indexes still to be checked. Example: types [a,b,a] plus categories [c,b]
	 * become [a,b,a,c,b], then [a,b,c,b] and then [a,b,c]. A null or empty api returns a new list
	 * holding only the categories.
	 */
	public ArrayList<AppItem> mergeItems(ArrayList<AppItem> api) {
		ArrayList<AppItem> categoryItems = buildCategoryItems();
		ArrayList<AppItem> appItems = new ArrayList<AppItem>();
		if (!AppUtils.isEmpty(api) && api.size()>=1) {
			api.addAll(categoryItems);
			AppItem earlier = null;
			AppItem later = null;
			for (int i = 0; i < api.size()-1; i++) {
				earlier = api.get(i);
				for(int j= api.size()-1 ; j>i ; j--){					
					later = api.get(j);
					if(later.getType().equals(earlier.getType())){
						api.remove(j);
					}
				}
			}
			return api;
		} else {
			appItems.addAll(categoryItems);
			return appItems;
		}

	}
	
	/**
	 * Builds one AppItem for each category from DrabeTro.getCategories(), or an empty list when
	 * there are none.
	 */
	public ArrayList<AppItem> buildCategoryItems(){
		ArrayList<AppItem> items = new ArrayList<AppItem>();
		ArrayList<Category> cats = DrabeTro.getCategories();
		if (!AppUtils.isEmpty(cats) && cats.size() != 0) {
			for (Category cat : cats) {
				items.add(new AppItem(cat));
			}
		}
		return items;
	}

	public void startLoad() {
		if (AppUtils.isNetworkAvailable(activity)) {
			// The loading overlay stays until message 6 or 4 replaces it.
			ViewStateHelper.showLoadState(contentLayout, loadText, loadImage, loadProgress, R.drawable.icon_load_loading, R.string.loading);
			new DataLoadThread().start();
		} else {
			// Without a network no thread is started. Message 4 toasts and shows the network-error
			// state if there is nothing to display.
			AppUtils.sendMessage(handler, 4);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				AppUtils.showToast(activity, getString(R.string.net_isnot_response));			
				showStatus(true);
				break;
			case 6:
				if (msg.obj != null) {
					items.clear();
					items.addAll((ArrayList<AppItem>) msg.obj);
					items.addAll(buildCategoryItems());
				}
				// Every render re-merges. Because duplicates are dropped by type, categories
				// appended above with DataLoadThread's result are not repeated.
				items = mergeItems(items);
				gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				// Example: 9 or more items use the grid and hide the list, and 1 to 8 items use
				// the list and hide the grid. With 0 items neither view is touched, and showStatus
				// shows the empty-data overlay.
				if (items.size() > 8) {				
					gridView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					gridAdapter = new CategoryGridAdapter(items, activity, true);
					gridView.setAdapter(gridAdapter);
				} else if (items.size() > 0) {				
					listView.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE);
					gridAdapter = new CategoryGridAdapter(items, activity, false);
					listView.setAdapter(gridAdapter);
				}
				showStatus(false);
				break;
			
				
			case 7:
				showStatus(false);
				break;

			default:
				break;
			}
		}
	};

	public void handleBack() {
		// Example: a first press at time t shows the toast. A second press at t + 1500 ms closes
		// the screen, while one at t + 2500 ms shows the toast again and restarts the window.
		if (System.currentTimeMillis() - lastBackTime > 2000) {
			ToastUtil.show(activity, R.string.AgainToExit);
			lastBackTime = System.currentTimeMillis();
		} else {
			finish();
			ActivityUtils.applyTransition(activity, 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			activity.finish();
			ActivityUtils.applyTransition(activity, 1);
			break;
		case R.id.re_content_with_imageView:
			if (AppUtils.isNetworkAvailable(activity)) {
				ViewStateHelper.showLoadState(contentLayout, loadText, loadImage, loadProgress, R.drawable.icon_load_loading, R.string.loading);
				// A tap on the overlay retries without the cache, going straight to the network
				// fetch.
				loadData(false);
			} else {
				AppUtils.sendMessage(handler, 4);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			handleBack();
			return true;

		default:
			break;
		}
		// Back is consumed and goes through the double-press check; other keys get the default
		// handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

}
