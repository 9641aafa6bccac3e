/*
 * Keeps app-wide state in static fields, so every screen reaches it without a reference to the
 * Application object: the application context, the API client, the app config, the news
 * categories, the last server error, the screen-stack manager, the night-mode helper and the
 * side-menu host. onCreate runs init before initApi, and until it has run both getContext and
 * getApi return null. initData is not called from onCreate, so appConfig stays a fresh AppConfig
 * until initData or setAppConfig replaces it.
 */
package com.drabetro.mobile.activity;

import android.app.Application;
import android.content.Context;

import com.drabetro.mobile.api.DataApi;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.Category;
import com.drabetro.mobile.util.ActivityStack;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.NightModeHelper;

import java.util.ArrayList;

/**
 * The application object: what every screen shares while the app runs.
 */
public class DrabeTro extends Application {

	/** The screen's size in pixels, set by the splash screen. */
	public static int screenWidth;
	public static int screenHeight;

	private static Context context;
	private static AppConfig appConfig = new AppConfig();
	private static ArrayList<Category> categories = new ArrayList<Category>();
	/** The server's message for the last request that failed. */
	private static volatile String errorMessage = "";
	private static final ActivityStack appManager = new ActivityStack();
	private static final NightModeHelper nightModeHelper = new NightModeHelper();
	private static DataApi api;

	@Override
	public void onCreate() {
		super.onCreate();
		init(this);
		initApi();
	}

	/** The news server's API client. */
	public static DataApi getApi() {
		return api;
	}

	public void initApi() {
		api = new DataApi();
	}

	/**
	 * Keeps the application context and reads the saved night-mode switch.
	 */
	public static void init(Context pContext) {
		// The application context is stored, not the one passed in, so this static field never
		// holds an Activity that has finished.
		context = pContext.getApplicationContext();
		// Night mode is off unless the "settings" preferences hold night_mode as true.
		nightModeHelper.setEnabled(context.getSharedPreferences("settings", Context.MODE_PRIVATE)
				.getBoolean("night_mode", false));
	}

	/**
	 * Loads the saved app config and sets up the image loader.
	 */
	public void initData() {
		appConfig = AppUtils.getAppConfig(this);
		AppUtils.getImageLoader();
	}

	public static Context getContext() {
		return context;
	}

	public static AppConfig getAppConfig() {
		return appConfig;
	}

	public static void setAppConfig(AppConfig config) {
		appConfig = config;
	}

	public static ArrayList<Category> getCategories() {
		return categories;
	}

	public static void setCategories(ArrayList<Category> list) {
		categories = list;
	}

	public static void setScreenWidth(int width) {
		screenWidth = width;
	}

	public static void setScreenHeight(int height) {
		screenHeight = height;
	}

	public static String getErrorMessage() {
		return errorMessage;
	}

	public static void setErrorMessage(String message) {
		errorMessage = message;
	}

	/**
	 * Its exitApp finishes every open screen.
	 */
	public static ActivityStack getAppManager() {
		return appManager;
	}

	public static NightModeHelper getNightModeHelper() {
		return nightModeHelper;
	}

	/**
	 * The main screen with the side menus; it registers itself with setMenuHost.
	 */
	public interface MenuHost {
		void showLeftMenu();

		void showRightMenu();
	}

	/**
	 * Only setMenuHost changes it, and it is null until the main screen registers itself.
	 */
	private static MenuHost menuHost;

	public static MenuHost getMenuHost() {
		return menuHost;
	}

	public static void setMenuHost(MenuHost host) {
		menuHost = host;
	}
}
