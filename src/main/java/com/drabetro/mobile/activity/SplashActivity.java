/*
 * Drives app startup: optional intro pages, the splash fade, fetching and applying the server
 * config, syncing columns into the local database, update prompts and APK install, and finally
 * opening the main screen. Nearly every step is a numbered message posted to one Handler, so the
 * order is: 7 (intro or not), then 0 (local config and splash), then loadStartupData, then 8
 * (server config and column sync), then continueStartup, which picks 6, 1 or openMainActivity.
 * Fields such as serverConfig, directToMain, versionTooLow, adContent and adOpened carry state
 * between these steps. ApkDownloadTask runs the update download off the UI thread and hands the
 * verified file back for install.
 */
package com.drabetro.mobile.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.activity.pic.util.ActivityCollector;
import com.drabetro.mobile.activity.tab.DrabeTroTabActivity;
import com.drabetro.mobile.api.ColumnKeys;
import com.drabetro.mobile.api.DataApi;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.Category;
import com.drabetro.mobile.model.Column;
import com.drabetro.mobile.net.request.ApiRequests;
import com.drabetro.mobile.db.ColumnDBHelper;
import com.drabetro.mobile.entity.OfflineItem;
import com.drabetro.mobile.util.ActivityStack;
import com.drabetro.mobile.util.ActivityUtils;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.FileUtils;
import com.drabetro.mobile.view.PageIndicatorView;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen.
 */
public class SplashActivity extends Activity implements View.OnClickListener {
    /**
     * Assigned in onCreate before message 7 is posted; every handler case, dialog and network
     * callback reads it, so it must be set before any of them run.
     */
    private Activity activity;
    /**
     * Stays true unless case 8 finds the installed version name differs from the server's, which
     * routes continueStartup to the optional update dialog instead of straight to the main screen.
     */
    private boolean directToMain = true;

    /**
     * Static, so once case 8 clears it the flag stays false for the rest of the process, across
     * later instances of this activity.
     */
    private static boolean sameVersion = true;
    private boolean versionTooLow = false;  //强制升级 如果该项设置为true那么不允许继续使用app

    private DrabeTro app;
    private AppConfig serverConfig = null;

    private DisplayMetrics displayMetrics;
    private View splashLayout;
    private ImageView splashImage;
    /**
     * Filled from the local config in case 0 and replaced with the server's in case 8; onClick
     * opens the ad only when this is non-empty.
     */
    private String adContent = "";
    /**
     * Set by onClick when the ad screen is launched; from then on openMainActivity only finishes
     * this activity, and case 2 skips the network error dialog.
     */
    private boolean adOpened = false;

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private PageIndicatorView pageIndicator;
    private ArrayList<View> pageViews;
    private ImageView welcomeButton;
    private RelativeLayout introLayout;
    private int[] welcomeImages;

    /**
     * Written and read on the download task's background thread; resolvedApkFile is then read by
     * installApk on the UI thread.
     */
    File localApkFile;
    File resolvedApkFile;


    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * every case below runs on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reached either from case 7 when no intro is due, or from the intro's last-page
                // button. It applies the locally saved config before any network work starts.
                case 0:
                    // 显示启动图
                    final AppConfig config = AppUtils.getAppConfig(activity);
                    DrabeTro.setAppConfig(config);
                    adContent = config.getAdContent();
                    AppUtils.applyLocalConfig(config, activity);
                    // With a splash image, the network step waits for the fade to end; without
                    // one, it starts at once.
                    if (!AppUtils.isEmpty(config.getSplashImage())) {
                        AppUtils.displayImage(AppUtils.getImageLoader(), config.getSplashImage(), splashImage, AppUtils.getDisplayOptions(R.drawable.start));
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                        alphaAnimation.setFillAfter(true);
                        // A 4000 ms fade from fully transparent to opaque; setFillAfter keeps the
                        // layout opaque once it ends instead of snapping back.
                        alphaAnimation.setDuration(4000);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The network step starts first and only then is the image made
                                // clickable (message 3), so an ad tap can only happen while the
                                // config request is in flight or later.
                                proceedWithConfig(config);
                                AppUtils.sendMessage(handler, 3);
                            }
                        });

                        splashLayout.startAnimation(alphaAnimation);
                    } else {
                        proceedWithConfig(config);
                        AppUtils.sendMessage(handler, 3);
                    }

                    break;
                case 1:
                    // Posted only by continueStartup when directToMain is false, which case 8 sets
                    // only after checking serverConfig is non-null, so getUpdateInfo has a config
                    // to read.
                    showOptionalUpdateDialog(serverConfig.getUpdateInfo());
                    break;

                case 3:
                    // The layout already listens from onCreate; this adds the image as a second
                    // click target, which onClick accepts by its id.
                    splashImage.setOnClickListener(SplashActivity.this);
                    break;

                case 2:
                    // Reached when proceedWithConfig finds no network. If the user already tapped
                    // into the ad, the dialog is skipped and openMainActivity just finishes this
                    // screen.
                    if (!adOpened) {
                        showNetworkErrorDialog();
                    } else {
                        openMainActivity();
                    }
                    break;

                case 5:
                    //下载安装包时的提示对话框
                    AlertDialog.Builder builder;
                    // When this activity is hosted inside a parent activity, the dialog is built
                    // on the parent; every dialog in this class picks its builder the same way.
                    if (activity.getParent() != null) {
                        builder = new AlertDialog.Builder(activity.getParent());
                    } else {
                        builder = new AlertDialog.Builder(activity);
                    }
                    builder.setCancelable(false);
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                // While a forced update is pending, neither Back nor OK dismisses
                                // this notice, so the user stays on the download until the task
                                // finishes the activity.
                                if (!versionTooLow) {
                                    dialog.dismiss();
                                    openMainActivity();
                                }
                            }
                            return true;
                        }
                    });
                    builder.setTitle(getString(R.string.WenXinTip));
                    builder.setMessage(activity.getString(R.string.downAndInstall));
                    builder.setPositiveButton(activity.getString(R.string.sure), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (!versionTooLow) {
                                dialog.dismiss();
                                openMainActivity();
                            }
                        }
                    });
                    builder.create().show();
                    break;

                // Posted by continueStartup when case 8 found the installed version below the
                // server's minimum; the dialog cannot be dismissed and Back closes the app.
                case 6:
                    //强制更新版本
                    showForceUpdateDialog("你的版版本较低，需要升级才能使用");
                    break;

                case 7:
                    // 首次启动显示引导页
                    if (AppUtils.isShowIntroduction(activity)) {
                        introLayout.setVisibility(View.VISIBLE);
                    } else {
                        introLayout.setVisibility(View.GONE);
                        AppUtils.sendMessage(handler, 0);
                    }

                    break;

                case 8:   //应用服务端配置并同步栏目
                    // serverConfig stays null when the config request returned state false, so all
                    // version checks are skipped and only the column sync below runs.
                    if (!AppUtils.isNull(serverConfig)) {
                        AppConfig preConfig = AppUtils.getAppConfig(activity);
                        // On a first run the saved config has no version, so none of the
                        // comparisons happen: directToMain stays true, versionTooLow stays false,
                        // and the server config is simply saved.
                        if (!AppUtils.isEmpty(preConfig.getVersion())) {
                            adContent = serverConfig.getAdContent();
                            // Config versions are compared as numbers with !=, so any change, up
                            // or down, clears sameVersion.
                            if (preConfig.getConfigVersion() != serverConfig.getConfigVersion()) {
                                sameVersion = false;
                            }

                            //以下判断可以智能的提示强制或者选择性更新
                            if (!AppUtils.getVersionName(activity).equals(serverConfig.getVersion())) {
                                // Plain string inequality: installed "2.0" against server "2.1"
                                // differs, and so would a server name that is older, so either way
                                // the optional update dialog follows.
                                directToMain = false;
                            }

                            if (AppUtils.isVersionLower(AppUtils.getVersionName(activity),
                                    serverConfig.getVersion())) {
                                directToMain = false;
                            }

                            // versionTooLow wins over directToMain in continueStartup, so falling
                            // below minVersion always leads to the forced update dialog.
                            if (AppUtils.isVersionLower(AppUtils.getVersionName(activity),
                                    serverConfig.getMinVersion())) {
                                versionTooLow = true;
                            }

                            // Only marks the intro to be shown again; this launch has already
                            // passed case 7, so the intro appears on a later start.
                            if (preConfig.getIntroVersion() != serverConfig.getIntroVersion()) {
                                AppUtils.setShowIntroduction(activity, true);
                            }
                        }

                        // Saved after the comparisons, so the next launch compares against this
                        // config as its "previous" one.
                        DrabeTro.setAppConfig(serverConfig);
                        AppUtils.saveAppConfig(activity, serverConfig);
                    }

                    // Continues only after this request, successful or not, because both callbacks
                    // end in continueStartup.
                    DataApi.requestColumns(activity, new ApiRequests.ResponseCallback() {
                        @Override
                        public <T> void onSuccess(T data, int tag) {
                            AppUtils.log("加载后" + System.currentTimeMillis());
                            try {
                                List<Column> cs = new ArrayList<>();
                                String resp = (String) data;
                                JSONObject jsonObject = new JSONObject(resp);
                                if (jsonObject.getBoolean("state")) {
                                    if (jsonObject.has("data")) {
                                        if (!AppUtils.isNull(jsonObject.getJSONObject("data"))) {
                                            jsonObject = jsonObject.getJSONObject("data");
                                            // Each column group is stored under its own key from
                                            // ColumnKeys.KEYS. A key that is missing or has an
                                            // empty string in the response leaves that group's
                                            // local rows untouched.
                                            for (int i = 0, l = ColumnKeys.KEYS.length; i < l; i++) {
                                                String key = ColumnKeys.KEYS[i];
                                                if (jsonObject.has(key) && !AppUtils.isEmpty(jsonObject.getString(key))) {
                                                    JSONArray subArray = new JSONArray(jsonObject.getString(key));
                                                    // The same list is reused for every key, so it is
                                                    // cleared before each group is parsed.
                                                    cs.clear();
                                                    for (int ii = 0, ll = subArray.length(); ii < ll; ii++) {
                                                        // The array index ii is passed with each column, so
                                                        // the server's order travels along with it.
                                                        cs.add(new Column(subArray.getJSONObject(ii), ii, key));
                                                    }
                                                    // An empty array for a key parses to no columns and
                                                    // leaves that group's database rows as they were.
                                                    if (!AppUtils.isNull(cs) && cs.size() != 0) {
                                                        ColumnDBHelper columnDBHelper = new ColumnDBHelper(activity);
                                                        List<Column> oldList = columnDBHelper.queryColumns("localsort asc", key);
                                                        int sizeOld = oldList.size();
                                                        int sizeNew = cs.size();
                                                        // No rows yet for this key, so the server list is
                                                        // stored as it came.
                                                        if (sizeOld < 1) {
                                                            columnDBHelper.insertColumns(cs);
                                                            columnDBHelper.close();
                                                        } else {
                                                            columnDBHelper.close();
                                                            List<Integer> oldSortIdList = new ArrayList<>();
                                                            for (int is = 0; is < sizeOld; is++) {
                                                                oldSortIdList.add(oldList.get(is).getId());
                                                            }
                                                            List<Integer> newSortIdList = new ArrayList<>();
                                                            for (int n = 0; n < sizeNew; n++) {
                                                                newSortIdList.add(cs.get(n).getId());
                                                            }
                                                            // Merge that keeps the user's local order. For
                                                            // example, local order [3,1,2] and server ids
                                                            // [1,2,4] give kept ids [1,2] in local order and new
                                                            // ids [4]. The result becomes columns 1 and 2 (with
                                                            // the server's names and icons), then 4; column 3 is
                                                            // dropped.
                                                            List<Integer> newCountId = new ArrayList<>();
                                                            List<Integer> oldCountId = new ArrayList<>();
                                                            int newCount = newSortIdList.size();
                                                            for (int nc = 0; nc < newCount; nc++) {
                                                                if (!oldSortIdList.contains(newSortIdList.get(nc))) {
                                                                    newCountId.add(newSortIdList.get(nc));
                                                                }
                                                            }
                                                            int oldCount = oldSortIdList.size();
                                                            for (int oc = 0; oc < oldCount; oc++) {
                                                                if (newSortIdList.contains(oldSortIdList.get(oc))) {
                                                                    oldCountId.add(oldSortIdList.get(oc));
                                                                }
                                                            }
                                                            // 保留本地顺序，更新仍存在的栏目，再追加新栏目
                                                            List<Column> tempCs = new ArrayList<>();
                                                            // Kept columns reuse the local Column objects, so
                                                            // only name and icon come from the server while the
                                                            // other local fields, such as the local sort, are
                                                            // preserved.
                                                            int sizeOI = oldCountId.size();
                                                            for (int oi = 0; oi < sizeOI; oi++) {
                                                                int id = oldCountId.get(oi);
                                                                for (int no = 0; no < sizeOld; no++) {
                                                                    if (id == oldList.get(no).getId()) {
                                                                        if (newSortIdList.contains(id)) {
                                                                            for (int ni = 0; ni < sizeNew; ni++) {
                                                                                if (id == cs.get(ni).getId()) {
                                                                                    Column column = oldList.get(no);
                                                                                    column.setName(cs.get(ni).getName());
                                                                                    column.setIcon(cs.get(ni).getIcon());
                                                                                    tempCs.add(column);
                                                                                }
                                                                            }
                                                                        } else {
                                                                            tempCs.add(oldList.get(no));
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            // Brand-new ids are appended after the kept ones, in
                                                            // the order the server sent them.
                                                            int sizeNI = newCountId.size();
                                                            for (int ni = 0; ni < sizeNI; ni++) {
                                                                int id = newCountId.get(ni);
                                                                for (int nn = 0; nn < sizeNew; nn++) {
                                                                    if (id == cs.get(nn).getId()) {
                                                                        tempCs.add(cs.get(nn));
                                                                    }
                                                                }
                                                            }
                                                            // If no ids overlap and none are new, the list is
                                                            // empty and the old rows stay. New rows are written
                                                            // only when deleting the key's old rows reports
                                                            // success.
                                                            if (tempCs.size() > 0) {
                                                                columnDBHelper = new ColumnDBHelper(activity);
                                                                if (columnDBHelper.deleteColumns(key)) {
                                                                    columnDBHelper.insertColumns(tempCs);
                                                                }
                                                                columnDBHelper.close();
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {

                            } catch (ApiException e) {
                            }
                            // Reached after a successful parse and also after a JSON or API
                            // exception, so a bad column response never blocks startup.
                            continueStartup();
                        }

                        @Override
                        public void onError(VolleyError error, int tag) {
                            continueStartup();
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Started from either update dialog. onPreExecute shows the download notice through message 5,
     * doInBackground finds or downloads the APK, and onPostExecute installs it and finishes the
     * activity.
     */
    private class ApkDownloadTask extends AsyncTask<String, Integer, String> {
        protected String downloadApk(String... url) {
            try {
                // Named after the server's version string, so a file downloaded on an earlier
                // launch for the same version can be found again.
                localApkFile = new File(Environment.getExternalStorageDirectory()
                        .getPath() + "/mobile/" + serverConfig.getVersion() + ".apk");
                // The saved file is reused only if it passes the package and signature check;
                // otherwise a fresh copy is downloaded.
                File apkFile = (localApkFile.exists() && isUpdateOfThisApp(localApkFile)) ? localApkFile : FileUtils
                        .downloadFile(serverConfig.getDownloadUrl(), serverConfig.getVersion());
                // Only a file from the same package with matching signatures becomes the install
                // target; anything else leaves it null and no installer is launched.
                resolvedApkFile = (apkFile != null && isUpdateOfThisApp(apkFile)) ? apkFile : null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        /**
         * Calls the base AsyncTask method directly, so there is no loop back into the overriding
         * onProgressUpdate below.
         */
        protected void reportProgress(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        /**
         * The activity finishes whether or not an installer was started.
         */
        protected void installApk(String result) {
            if (resolvedApkFile != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(resolvedApkFile), "application/vnd.android.package-archive");
                startActivity(intent);
            }
            SplashActivity.this.finish();
        }

        /**
         * Accepts an APK only when its package name matches the running app and it carries
         * signatures equal to the installed ones. A missing archive, missing signatures or
         * NameNotFoundException all give false.
         */
        private boolean isUpdateOfThisApp(File apk) {
            try {
                PackageManager pm = getPackageManager();
                PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
                if (archive == null || !getPackageName().equals(archive.packageName)
                        || archive.signatures == null || archive.signatures.length == 0) {
                    return false;
                }
                PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                // Arrays.equals compares the two signature arrays element by element, so count and
                // order must both match.
                return Arrays.equals(archive.signatures, installed.signatures);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }


        // Called when there is progress to report.
        @Override
        protected void onProgressUpdate(Integer... progress) {
            reportProgress(progress);
        }

        // Called once the background activity has completed.
        @Override
        protected void onPostExecute(String result) {
            installApk(result);
        }

        @Override
        protected String doInBackground(String... params) {
            return downloadApk(params);
        }

        // The initialization function.
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so the download notice is showing
            // while the file is fetched.
            AppUtils.sendMessage(handler, 5);
            super.onPreExecute();
        }

    }

    /**
     * Without a network the app config request is skipped and message 2 shows the network error
     * dialog.
     */
    private void proceedWithConfig(AppConfig config) {
        if (AppUtils.isNetworkAvailable(activity)) {
            loadStartupData();
        } else {
            AppUtils.sendMessage(handler, 2);
        }
    }

    /**
     * Cannot be cancelled, and its only button starts the download.
     */
    private void showForceUpdateDialog(String updateInfo) {
        AlertDialog.Builder builder;
        if (activity.getParent() != null) {
            builder = new AlertDialog.Builder(activity.getParent());
        } else {
            builder = new AlertDialog.Builder(activity);
        }
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Checks only the key code, not the action, so the first Back event already
                // finishes the activity and there is no way past a forced update.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    activity.finish();
                }
                return true;
            }
        });
        builder.setTitle(activity.getString(R.string.NewVersiong));
        builder.setMessage(updateInfo);
        builder.setPositiveButton(activity.getString(R.string.sure), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                new ApkDownloadTask().execute("");
            }
        });
        builder.create().show();
    }

    /**
     * OK downloads, while Cancel or Back on key release goes on to the main screen.
     */
    private void showOptionalUpdateDialog(String updateInfo) {
        AlertDialog.Builder builder;
        if (activity.getParent() != null) {
            builder = new AlertDialog.Builder(activity.getParent());
        } else {
            builder = new AlertDialog.Builder(activity);
        }
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key release counts, so one Back press triggers openMainActivity once rather
                // than on both down and up.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    openMainActivity();
                }
                return true;
            }
        });
        builder.setTitle(activity.getString(R.string.NewVersiong));
        builder.setMessage(updateInfo);
        builder.setPositiveButton(activity.getString(R.string.sure), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                new ApkDownloadTask().execute("");
            }
        });
        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                openMainActivity();
            }
        });
        builder.create().show();
    }

    /**
     * Must run after welcomeImages is set, because the loop below builds one intro page per entry.
     */
    private void initViews() {
        introLayout = (RelativeLayout) findViewById(R.id.introduction_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpage);
        viewPager.setOffscreenPageLimit(1);
        welcomeButton = (ImageView) findViewById(R.id.welcomebtn);
        welcomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the intro flag here means the intro is skipped on later launches until
                // case 8 sets it again.
                AppUtils.setShowIntroduction(activity, false);
                introLayout.setVisibility(View.GONE);
                AppUtils.sendMessage(handler, 0);
            }
        });
        pageIndicator = (PageIndicatorView) findViewById(R.id.pageIndicatorView);
        pageViews = new ArrayList<View>();
        for (int r : welcomeImages) {
            ImageView img = new ImageView(activity);
            img.setBackgroundResource(r);
            pageViews.add(img);
        }
        // The indicator gets one dot per intro page.
        pageIndicator.initIndicator(pageViews.size(), 50, 50, 5);
        pageIndicator.setCurrentPage(0);
        pagerAdapter = new ViewListAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // The welcome button shows only on the last page, so the user reaches message 0
                // only by paging through the intro.
                if (position == pageViews.size() - 1) {
                    welcomeButton.setVisibility(View.VISIBLE);
                } else {
                    welcomeButton.setVisibility(View.INVISIBLE);
                }
                pageIndicator.setCurrentPage(position);
            }

        });
    }


    /**
     * 继续启动应用程序
     * */
    public void continueStartup() {
        // Applies the server config (null when the server returned state false) before choosing
        // the next step: forced update first, then the main screen, otherwise the optional update
        // dialog.
        AppUtils.applyServerConfig(serverConfig, activity);
        if (versionTooLow) {
            AppUtils.sendMessage(handler, 6);
        } else if (directToMain) {
            openMainActivity();
        } else {
            AppUtils.sendMessage(handler, 1);
        }
    }

    /**
     * permission
     * */

    protected final int permissionRequestCode = 100;

    /**
     * Always true below Android 6.0, where permissions are granted at install time. Otherwise
     * returns whether every permission is already held.
     */
    protected boolean checkPermissions(String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        boolean granted = true;

        List<String> list = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                list.add(permission);
            }
        }

        if (list.size() > 0) {
            // When any permission is missing, the whole input array is requested again under code
            // 100, not just the missing ones.
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }

        return granted;
    }

    /**
     * Results come back by index, so grantResults[n] is the answer for permissions[n].
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode: {
                List<String> unGrantList = new ArrayList<String>();
                for (int n = 0; n < grantResults.length; n++) {
                    if (grantResults[n] != PackageManager.PERMISSION_GRANTED) {
                        unGrantList.add(permissions[n]);
                    }
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * load startup data
     * */
    public void loadStartupData() {
        // Fires two requests at once: the app config request drives startup, and the report form
        // request only stores its result.
        AppUtils.log("加载前" + System.currentTimeMillis());
        // The screen width and height from onCreate are sent with the config request, so
        // displayMetrics must already be filled.
        DataApi.requestAppConfig(activity, new ApiRequests.ResponseCallback() {
            @Override
            public <T> void onSuccess(T data, int tag) {
                AppUtils.log("加载后" + System.currentTimeMillis());
                try {
                    String resp = (String) data;
                    JSONObject jsonObject = new JSONObject(resp);
                    if (jsonObject.getBoolean("state")) {
                        // When state is false, serverConfig keeps its earlier value (null on a
                        // first attempt), yet message 8 is still sent so the columns still sync.
                        serverConfig = new AppConfig(
                                jsonObject.getJSONObject("data"));
                    }
                    AppUtils.sendMessage(handler, 8);
                    AppUtils.log("再次加载前" + System.currentTimeMillis());
                } catch (JSONException e) {
                    // A response that cannot be parsed, or a network error, skips the version
                    // checks and column sync and goes straight to the main screen.
                    openMainActivity();
                } catch (ApiException e) {
                    openMainActivity();
                }
            }

            @Override
            public void onError(VolleyError error, int tag) {
                openMainActivity();
            }
        }, displayMetrics.widthPixels, displayMetrics.heightPixels);

        // Its failure is ignored; a successful response is stored as a raw string.
        DataApi.requestReportForm(activity, new ApiRequests.ResponseCallback() {
            @Override
            public void onError(VolleyError error, int tag) {
            }

            @Override
            public <T> void onSuccess(T data, int tag) {
                AppUtils.log("爆料的表单" + System.currentTimeMillis());
                AppUtils.saveReportForm(activity, (String) data);
            }
        });
    }


    /**
     * Both exits reach the main screen except OK, which opens system settings and resumes in
     * onActivityResult.
     */
    public void showNetworkErrorDialog() {
        AlertDialog.Builder builder;
        if (activity.getParent() != null) {
            builder = new AlertDialog.Builder(activity.getParent());
        } else {
            builder = new AlertDialog.Builder(activity);
        }
        builder.setCancelable(false);

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    openMainActivity();
                }
                return true;
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.netState);
        builder.setMessage(R.string.setnetwork);
        builder.setPositiveButton(R.string.sure,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Above Android 2.3.3 the general settings screen is opened, and on older
                        // versions the wireless settings. Request code 0 links the return to
                        // onActivityResult.
                        startActivityForResult(new Intent(
                                (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) ? Settings.ACTION_SETTINGS
                                        : Settings.ACTION_WIRELESS_SETTINGS), 0);
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        openMainActivity();
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Every path out of the splash ends here, and the activity always finishes.
     */
    public void openMainActivity() {
        Intent intent = new Intent();
        // If the ad screen was opened, no main screen is started here and this activity simply
        // closes behind the ad.
        if (!adOpened) {
            intent.setClass(activity,
                    AppUtils.useDrabeTroActivity() ? DrabeTroActivity.class
                            : DrabeTroTabActivity.class);
            activity.startActivity(intent);
            // 点推送通知唤起的应用：打开通知里保存的内容（读一次即清除）
            OfflineItem pushed = AppUtils.readOfflineItem(activity);
            if (pushed != null && pushed.isOpen()) {
                // The content screen is started after the main screen, so it opens on top of it.
                ActivityUtils.startContent(activity, new Intent().putExtra("contentid", pushed.getContentId()), pushed.getType());
            }
        }
        activity.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent resultIntent) {
        // Code 0 is the return from the settings screen opened by the network dialog: with a
        // connection now, startup retries the config request, otherwise it goes on to the main
        // screen.
        if (requestCode == 0) {
            if (AppUtils.isNetworkAvailable(activity)) {
                loadStartupData();
            } else {
                openMainActivity();
            }
        }
        super.onActivityResult(requestCode, resultCode, resultIntent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks on the splash (its layout, or its image once message 3 made it clickable) open the ad.
        if (id != R.id.splash_layout && id != R.id.splash_image) {
            return;
        }
        // Tapping with no ad content does nothing and leaves the normal startup flow in charge.
        if (AppUtils.isEmpty(adContent)) {
            adOpened = false;
            return;
        }
        Intent intent = new Intent(activity, DrabeTroLinkHomeAd.class);
        intent.putExtra("content", adContent);
        // Set before starting the ad so later steps (case 2, openMainActivity) know not to start
        // the main screen as well.
        adOpened = true;
        activity.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return value is not used, so startup continues whether or not the permissions are
        // granted; the system dialog appears over the splash.
        checkPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION});
        StatService.trackCustomEvent(this, "onCreate", "");
        ActivityCollector.getInstance().addActivity(this);
        XGPushManager.registerPush(getApplicationContext(),
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        AppUtils.log("+++ register push sucess. token:" + data);
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        AppUtils.log("+++ register push fail. token:" + data + ", errCode:" + errCode + ",msg:" + msg);
                    }
                });
        //把activity实体保存
        ActivityStack.add(this);

        DrabeTro.init(getApplicationContext());
        // Must come before initViews and message 7, which read this field.
        activity = this;
        // Android requires window features to be requested before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        // Filled before any request is sent, because loadStartupData passes its width and height
        // to the server.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        app = (DrabeTro) activity
                .getApplicationContext();

        app.initData();
        DrabeTro.setCategories(ActivityUtils.loadCategories(new ArrayList<Category>()));
        DrabeTro.setScreenHeight(displayMetrics.heightPixels);
        DrabeTro.setScreenWidth(displayMetrics.widthPixels);

        splashImage = (ImageView) findViewById(R.id.splash_image);
        splashLayout = findViewById(R.id.splash_layout);
        splashLayout.setOnClickListener(this);
        // Set before initViews, which loops over this array to build the intro pages.
        welcomeImages = new int[]{R.drawable.welcome1, R.drawable.welcome2, R.drawable.welcome3};
        initViews();
        // Sent last, once all views exist, to start the handler chain at the intro check.
        AppUtils.sendMessage(handler, 7);
    }

    /**
     * Removes this activity from the stack it joined in onCreate; System.gc only asks the VM to
     * collect.
     */
    protected void onDestroy() {
        ActivityStack.remove(this);
        System.gc();
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        // The analytics calls follow the activity lifecycle: onResume here pairs with onPause
        // below.
        MobclickAgent.onResume(this);
        super.onResume();
    }

    /**
     * Holds the already-built intro views; the pager only attaches and detaches them and never
     * creates new ones.
     */
    public class ViewListAdapter extends PagerAdapter {
        private List<View> views = new ArrayList<View>();

        public ViewListAdapter(List<View> viewList) {
            views = viewList;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * Returns the view itself as the page key, which is why isViewFromObject can compare by
         * identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches only the same instance returned by instantiateItem.
            return view == object;
        }
    }
}
