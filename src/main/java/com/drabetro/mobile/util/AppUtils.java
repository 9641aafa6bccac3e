/*
 * Gathers what the screens share around a few SharedPreferences files. The user and the server
 * config are saved as JSON text and rebuilt on read, falling back to an empty user or config when
 * missing or unreadable. Switches, the install's client id, cached server texts with their save
 * times, pushed content and unpacked offline packages are kept beside them. It also holds the
 * input checks, version comparison, network and device queries, the location form, image loading
 * through Universal Image Loader, and toast and dialog shortcuts. Every write uses commit, so it
 * has finished when the call returns.
 */
package com.drabetro.mobile.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.pic.util.ActivityCollector;
import com.drabetro.mobile.entity.OfflinePage;
import com.drabetro.mobile.db.CacheDao;
import com.drabetro.mobile.entity.NewsItem;
import com.drabetro.mobile.entity.OfflineItem;
import com.drabetro.mobile.entity.PageInfo;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.CityInfo;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.model.WeatherInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tencent.map.geolocation.TencentLocation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the screens share: the saved user, config, switches and cached server texts (in
 * SharedPreferences), the input rules, the network state, images, toasts and dialogs.
 */
public class AppUtils {

	private static final String TAG = "DrabeTro";

	/** SharedPreferences files. */
	private static final String PREFS_USER = "user";
	/**
	 * PREFS_CONFIG also holds show_intro. PREFS_SETTINGS holds the push switch and client id,
	 * PREFS_CACHE the server texts with their _time entries and the report form, and PREFS_OFFLINE
	 * the pushed item and the page_ records.
	 */
	private static final String PREFS_CONFIG = "config";
	private static final String PREFS_SETTINGS = "settings";
	private static final String PREFS_CACHE = "cache";
	private static final String PREFS_OFFLINE = "offline";

	/** The cached cities are asked from the server again after a day. */
	private static final long CITIES_EXPIRY = 24 * 60 * 60 * 1000L;

	/** The id the votes and surveys lists keep their paging state under (CacheDao). */
	public static final int VOTE_SURVEY_PAGE_ID = -8;

	/** Where getLocationInfo's location is posted, on the news server. */
	private static final String LOCATION_URL = "index.php?app=mobile&controller=member&action=location";

	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	/** An 11-digit mainland mobile number. */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 6 to 16 letters, digits or ASCII symbols, no spaces. */
	private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,16}$");

	private static SharedPreferences prefs(Context context, String name) {
		// Every file is opened in private mode, readable only by this app.
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	// ---------------------------------------------------------------- the user

	public static void saveUser(Context context, UserInfo user) {
		// Replaces any saved user. The text always includes userid, which getUserInfo needs to
		// rebuild it.
		prefs(context, PREFS_USER).edit().putString("info", user.toJSON()).commit();
	}

	/**
	 * The saved user, or a user with id 0 when nobody is logged in.
	 */
	public static UserInfo getUserInfo(Context context) {
		// With nothing saved the default "" is caught by isEmpty, so the no-user object is
		// returned without parsing.
		String text = prefs(context, PREFS_USER).getString("info", "");
		if (!isEmpty(text)) {
			try {
				return new UserInfo(new JSONObject(text));
			} catch (Exception e) {
				// An unreadable or userid-less text is logged and treated as no user. It stays
				// saved and fails again on the next read.
				log("saved user unreadable: " + e);
			}
		}
		return new UserInfo();
	}

	// ---------------------------------------------------------------- config and switches

	public static void saveAppConfig(Context context, AppConfig config) {
		prefs(context, PREFS_CONFIG).edit().putString("app_config", config.toJSON()).commit();
	}

	/**
	 * The saved server config, or an empty one (empty version) when none is saved.
	 */
	public static AppConfig getAppConfig(Context context) {
		String text = prefs(context, PREFS_CONFIG).getString("app_config", "");
		if (!isEmpty(text)) {
			try {
				return new AppConfig(new JSONObject(text));
			} catch (Exception e) {
				log("saved config unreadable: " + e);
			}
		}
		return new AppConfig();
	}

	/**
	 * Makes the saved config the one the app runs with, until the server's arrives.
	 */
	public static void applyLocalConfig(AppConfig config, Context context) {
		// Unlike applyServerConfig, there is no null check; the config is set exactly as given.
		DrabeTro.setAppConfig(config);
	}

	/**
	 * Makes the server's config the one the app runs with; null (none came) keeps the current one.
	 */
	public static void applyServerConfig(AppConfig config, Context context) {
		if (config != null) {
			DrabeTro.setAppConfig(config);
		}
	}

	/**
	 * True when the main screen is the one with side menus, false for the tab main screen.
	 */
	public static boolean useDrabeTroActivity() {
		// Trace: homeStyle 0 gives true; 1, 2 or any other value gives false and the tab screen.
		return DrabeTro.getAppConfig().getHomeStyle() == 0;
	}

	public static boolean hasSideMenus() {
		// Only exactly 1 turns the side menus on.
		return DrabeTro.getAppConfig().getSideMenu() == 1;
	}

	public static boolean isNightMode() {
		return DrabeTro.getNightModeHelper().isEnabled();
	}

	/**
	 * Gives a view the night style when night mode is on.
	 */
	public static void applyViewStyle(Context context, View view) {
		// A null view and day mode both leave the view untouched.
		if (isNightMode() && view != null) {
			DrabeTro.getNightModeHelper().apply(view);
		}
	}

	/**
	 * Whether the intro pages show at the next start; true until they were seen.
	 */
	public static boolean isShowIntroduction(Context context) {
		// With no value saved, the default true applies, so the intro shows at first start until
		// setShowIntroduction(false) is stored.
		return prefs(context, PREFS_CONFIG).getBoolean("show_intro", true);
	}

	public static void setShowIntroduction(Context context, boolean show) {
		prefs(context, PREFS_CONFIG).edit().putBoolean("show_intro", show).commit();
	}

	/**
	 * The push switch of the settings; on unless switched off.
	 */
	public static boolean isPushEnabled(Context context) {
		return prefs(context, PREFS_SETTINGS).getBoolean("push_enabled", true);
	}

	/**
	 * This install's id for the server, made once and kept.
	 */
	public static String getClientId(Context context) {
		SharedPreferences prefs = prefs(context, PREFS_SETTINGS);
		String id = prefs.getString("client_id", "");
		// A missing or blank id is replaced by a random UUID and saved, so later calls return that
		// same text.
		if (isEmpty(id)) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("client_id", id).commit();
		}
		return id;
	}

	/**
	 * Saves value under key in the SharedPreferences file name.
	 */
	public static void saveLong(Context context, String name, String key, long value) {
		prefs(context, name).edit().putLong(key, value).commit();
	}

	/**
	 * The long saved under key in the file name, or -1 when there is none.
	 */
	public static long readLong(Context context, String name, String key) {
		// -1 is the not-saved marker, so callers compare against -1 before using the value.
		return prefs(context, name).getLong(key, -1);
	}

	// ---------------------------------------------------------------- offline items

	/**
	 * Keeps the content of a push that came while the app was not running, for the next start.
	 */
	public static void saveOfflineItem(Context context, OfflineItem item) {
		JSONObject json = new JSONObject();
		try {
			json.put("contentid", item.getContentId());
			json.put("modelid", item.getType());
			json.put("open", item.isOpen());
		} catch (JSONException e) {
			// the keys are not null
		}
		// Only one item is kept: a second push before the next start overwrites the first.
		prefs(context, PREFS_OFFLINE).edit().putString("item", json.toString()).commit();
	}

	/**
	 * The push content saved by saveOfflineItem, removed as it is read; null when none is saved.
	 */
	public static OfflineItem readOfflineItem(Context context) {
		String text = prefs(context, PREFS_OFFLINE).getString("item", "");
		// The entry is removed before parsing, so each saved item is handed out once, and a broken
		// one is dropped instead of failing on every start.
		prefs(context, PREFS_OFFLINE).edit().remove("item").commit();
		try {
			JSONObject json = new JSONObject(text);
			// With nothing saved, the text is "", which fails to parse and gives null. A missing
			// key also throws and gives null.
			return new OfflineItem(json.getInt("contentid"), json.getInt("modelid"), json.getBoolean("open"));
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Unpacks a downloaded offline package (a zip) into dir and records the page under its
	 * column: "page_<column id>" = {columnid, columnname, filepath, dir}. The package's news
	 * (list.json) are cached as the column's news list, which the news home shows offline.
	 */
	public static void saveOfflinePage(String fileName, String dir, Context context, OfflinePage page)
			throws IOException {
		File target = new File(dir);
		// The canonical base with a trailing separator lets the prefix test reject sibling
		// folders, such as dir2 next to dir.
		String base = target.getCanonicalPath() + File.separator;
		ZipInputStream zip = new ZipInputStream(new FileInputStream(fileName));
		ByteArrayOutputStream list = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(target, entry.getName());
				// an entry must stay inside dir, so "../" names are refused
				if (!file.getCanonicalPath().startsWith(base)) {
					// The whole call fails here. Entries written before stay on disk, and the page
					// is not recorded.
					throw new IOException("文件名无效 " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are created for entries that arrive before their directory entry,
				// or without one.
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				try {
					int n;
					while ((n = zip.read(buf)) != -1) {
						out.write(buf, 0, n);
						// Only an entry named exactly list.json, at the top of the archive, is
						// also copied into memory; a nested one is only written to disk.
						if (entry.getName().equals("list.json")) {
							list.write(buf, 0, n);
						}
					}
				} finally {
					out.close();
				}
			}
		} finally {
			zip.close();
		}
		JSONObject json = new JSONObject();
		try {
			json.put("columnid", page.getColumnId());
			json.put("columnname", page.getColumnName());
			json.put("filepath", page.getFilePath());
			json.put("dir", dir);
		} catch (JSONException e) {
			// the keys are not null
		}
		// The page record is written before the news are parsed, so it is kept even when the
		// package has no usable news list.
		prefs(context, PREFS_OFFLINE).edit().putString("page_" + page.getColumnId(), json.toString()).commit();
		try {
			JSONObject news = new JSONObject(list.toString("UTF-8"));
			JSONArray items = news.getJSONArray("list");
			List<NewsItem> newsList = new ArrayList<NewsItem>();
			for (int i = 0; i < items.length(); i++) {
				// Every news item gets the package's top-level time value, or "" when the package
				// has none.
				newsList.add(new NewsItem(items.getJSONObject(i), news.optString("time")));
			}
			CacheDao.saveNewsList(context, newsList, page.getColumnId());
		} catch (JSONException e) {
			// a package without its news list leaves the column's cached news as they were
		}
	}

	// ---------------------------------------------------------------- cached server texts

	/**
	 * The server text cached under key, or "" when there is none.
	 */
	public static String readCacheString(Context context, String key) {
		return prefs(context, PREFS_CACHE).getString(key, "");
	}

	/**
	 * Keeps a server text under key, and the time (ms) it came under key + "_time".
	 */
	public static void saveCacheString(Context context, String key, String text) {
		// The text and its time go in one commit, so a saved text always has a matching time.
		prefs(context, PREFS_CACHE).edit().putString(key, text).putLong(key + "_time", System.currentTimeMillis())
				.commit();
	}

	/**
	 * The cities text; it is fresh for a day after the time (ms) saved under "cities_time".
	 */
	public static String getCachedCities(Context context) {
		return readCacheString(context, "cities");
	}

	public static boolean isCacheExpired(Context context) {
		// Trace: with no time saved, 0 is used, the difference is the whole clock value, and the
		// cache counts as expired. A text saved 23 hours ago gives 82,800,000 ms, below the
		// 86,400,000 ms limit, so it is still fresh.
		long time = prefs(context, PREFS_CACHE).getLong("cities_time", 0);
		return System.currentTimeMillis() - time > CITIES_EXPIRY;
	}

	public static String getCachedApps(Context context) {
		return readCacheString(context, "apps");
	}

	public static String getCachedWeather(Context context) {
		return readCacheString(context, "weather");
	}

	public static String getFindCache(Context context) {
		return readCacheString(context, "find");
	}

	/**
	 * The paging state of the surveys list (contentType 0) or the votes list (any other), saved in
	 * CacheDao under id -8 and "app:survey" / "app:vote".
	 */
	public static PageInfo getPageInfo(Context context, int contentType) {
		// Trace: contentType 0 reads the survey state; 1 or 2 read the vote state.
		return CacheDao.getPageInfo(context, VOTE_SURVEY_PAGE_ID, contentType == 0 ? "app:survey" : "app:vote");
	}

	public static void saveReportForm(Context context, String form) {
		// Unlike saveCacheString, this writes no _time entry for the form.
		prefs(context, PREFS_CACHE).edit().putString("report_form", form).commit();
	}

	// ---------------------------------------------------------------- network and device

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network both give false.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when a task of this app is open.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isAppRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Up to 100 tasks are checked; a task counts when its base screen belongs to this package.
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (task.baseActivity != null && context.getPackageName().equals(task.baseActivity.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives "", not null.
			return "";
		}
	}

	public static boolean isCameraAvailable(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * The file path of a picked image, or "" when it has none.
	 */
	public static String getPathFromUri(Uri uri, Context context) {
		if ("file".equals(uri.getScheme())) {
			// file: URIs already carry the path, so no query is made for them.
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
				null, null);
		if (cursor == null) {
			return "";
		}
		try {
			// An empty result and a null column value both end as "", and the finally block closes
			// the cursor on every path.
			String path = cursor.moveToFirst() ? cursor.getString(0) : null;
			return path == null ? "" : path;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The user's last location and where to post it: the form
	 * "userid=..&clientid=..&city=..&district=.." (while no location came: the city chosen for the
	 * weather, if any, and no district).
	 */
	public static CityInfo.LocationInfo getLocationInfo(Context context) {
		TencentLocation location = ActivityCollector.getInstance().getLocation();
		// Trace: user 12, no location yet and a cached city A B give
		// userid=12&clientid=…&city=A+B&district=. URLEncoder turns the space into +, and encoding
		// each value keeps an & inside it from splitting the form. A logged-out user posts
		// userid=0.
		String content = "userid=" + getUserInfo(context).getUserId() + "&clientid=" + encode(getClientId(context))
				+ "&city=" + encode(location == null ? readCacheString(context, "city") : location.getCity()) + "&district="
				+ encode(location == null ? "" : location.getDistrict());
		return new CityInfo.LocationInfo(LOCATION_URL, content);
	}

	private static String encode(String value) {
		try {
			// null becomes "", so a missing city or district posts an empty value. UTF-8 is a
			// charset every Java platform must support.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	// ---------------------------------------------------------------- rules

	/**
	 * True when current is an earlier version than other, compared number by number: "1.2" is
	 * lower than "1.10", and "2.0" equals "2.0.0". An empty version compares as not lower.
	 */
	public static boolean isVersionLower(String current, String other) {
		if (isEmpty(current) || isEmpty(other)) {
			return false;
		}
		String[] a = current.trim().split("\\.");
		String[] b = other.trim().split("\\.");
		// Missing parts count as 0. Trace: 1.3beta against 1.3.1 compares 1 with 1, then 3 with 3,
		// then 0 with 1, so the result is true.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? versionNumber(a[i]) : 0;
			int y = i < b.length ? versionNumber(b[i]) : 0;
			if (x != y) {
				return x < y;
			}
		}
		// All parts equal means the same version, which is not lower.
		return false;
	}

	/** The leading digits of a version part: "3beta" is 3. */
	private static int versionNumber(String part) {
		int end = 0;
		// At most nine digits are read, so the value stays below 1,000,000,000 and parseInt cannot
		// overflow an int; 1234567890 reads as 123456789.
		while (end < part.length() && end < 9 && Character.isDigit(part.charAt(end))) {
			end++;
		}
		// A part that does not start with a digit, such as v2 or beta, counts as 0.
		return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
	}

	public static boolean isEmail(String text) {
		return text != null && EMAIL.matcher(text.trim()).matches();
	}

	public static boolean isMobileNumber(String text) {
		// The trimmed text must be 11 digits: a 1, then a digit from 3 to 9, then nine more.
		return text != null && MOBILE.matcher(text.trim()).matches();
	}

	public static boolean isValidPassword(String text) {
		// Unlike the other checks, this text is not trimmed. A space is outside the allowed range,
		// so a password with a leading or trailing space fails.
		return text != null && PASSWORD.matcher(text).matches();
	}

	/** Null, or only blanks. */
	public static boolean isEmpty(String text) {
		// Blanks count as empty, so the readers and checks above treat a text of spaces like null.
		return text == null || text.trim().length() == 0;
	}

	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	public static boolean isEmpty(Bitmap bitmap) {
		return bitmap == null;
	}

	/** No user: null or id 0. */
	public static boolean isEmpty(UserInfo user) {
		// Delegates to isEmpty(int), so only id 0 counts as no user.
		return user == null || isEmpty(user.getUserId());
	}

	public static boolean isEmpty(WeatherInfo weather) {
		// A reply without a temperature parses to "" in WeatherInfo and counts as no weather here.
		return weather == null || isEmpty(weather.getTemperature());
	}

	/** An id of 0 is no id: a user id of 0 is a logged-out user. */
	public static boolean isEmpty(int id) {
		return id == 0;
	}

	public static boolean isNull(Object object) {
		return object == null;
	}

	public static boolean isEqual(String a, String b) {
		// Two nulls are equal; null and any text are not.
		return a == null ? b == null : a.equals(b);
	}

	// ---------------------------------------------------------------- messages, toasts, dialogs

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void sendMessage(Handler handler, int what) {
		handler.sendEmptyMessage(what);
	}

	public static void sendMessage(Handler handler, int what, Object obj) {
		// obtainMessage takes a pooled Message that is already targeted at this handler.
		handler.sendMessage(handler.obtainMessage(what, obj));
	}

	public static void showToast(Context context, String text) {
		ToastUtil.show(context, text);
	}

	/**
	 * An alert with a title, a message and an OK button.
	 */
	public static void showAlert(Context context, String title, String message) {
		// The OK button has no listener, so it only closes the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.sure, null).show();
	}

	// ---------------------------------------------------------------- images

	/**
	 * Universal Image Loader, set up on first use.
	 */
	public static ImageLoader getImageLoader() {
		ImageLoader loader = ImageLoader.getInstance();
		// Initialization runs once, with the default configuration on the app context; later calls
		// reuse that loader.
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(DrabeTro.getContext()));
		}
		return loader;
	}

	/**
	 * Images cached in memory and on disk, with defaultRes shown while loading, for no URL and on
	 * failure.
	 */
	public static DisplayImageOptions getDisplayOptions(int defaultRes) {
		// The same resource covers all three states.
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes).cacheInMemory(true).cacheOnDisk(true).build();
	}

	public static void displayImage(ImageLoader loader, String url, ImageView view, DisplayImageOptions options) {
		// This overload always fades in.
		displayImage(loader, url, view, options, true);
	}

	/**
	 * Loads url into view; fadeIn fades the image in when it arrives.
	 */
	public static void displayImage(ImageLoader loader, String url, ImageView view, DisplayImageOptions options,
			boolean fadeIn) {
		if (fadeIn) {
			// A new options object is built with a 300 ms fade, so the caller's options are left
			// unchanged.
			options = new DisplayImageOptions.Builder().cloneFrom(options).displayer(new FadeInBitmapDisplayer(300))
					.build();
		}
		loader.displayImage(url, view, options);
	}

	/**
	 * The URL to load an image from: a local file path becomes a file:// URL, anything else stays.
	 */
	public static String getImageUrl(String path) {
		if (path != null && path.startsWith("/")) {
			return "file://" + path;
		}
		return path;
	}
}
