/*
 * Runs a side menu panel with an account header (avatar, login and register texts) and a grid of
 * app tiles. The tile list is first rebuilt from cached JSON, then fetched from the network on a
 * worker thread whose result reaches the handler. The handler swaps the list, appends four
 * built-in tiles when none are present and redraws. Avatar changes go from the picker dialog to
 * the camera or gallery, come back through onActivityResult, and then go to an upload thread that
 * reports to the same handler. The apps list is shared with the adapter, and activity and adapter
 * must be set in onActivityCreated before onStart and onResume load anything.
 */
package com.drabetro.mobile.view.drag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroBaoLiaoNew;
import com.drabetro.mobile.activity.DrabeTroCenterMessage;
import com.drabetro.mobile.activity.DrabeTroFavNews;
import com.drabetro.mobile.activity.DrabeTroLinkErWeiMa;
import com.drabetro.mobile.activity.DrabeTroLives;
import com.drabetro.mobile.activity.DrabeTroLoginActivity;
import com.drabetro.mobile.activity.DrabeTroMessage;
import com.drabetro.mobile.activity.DrabeTroSearchNews;
import com.drabetro.mobile.activity.DrabeTroWeibo;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeAction;
import com.drabetro.mobile.activity.newhome.DrabeTroHomePic;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSpecial;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSurvey;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVideo;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVote;
import com.drabetro.mobile.activity.newhome.DrabeTroWeatherActivity;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.exception.EmptyDataException;
import com.drabetro.mobile.exception.RequestException;
import com.drabetro.mobile.exception.ResponseException;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.AppItem;
import com.drabetro.mobile.model.CityInfo;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.model.WeatherInfo;
import com.drabetro.mobile.util.ActivityUtils;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ImageUtils;
import com.drabetro.mobile.util.ViewStateHelper;
import com.drabetro.mobile.view.RoundImageView;
import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the header views itself. Every loader reads activity, which is
 * only assigned in onActivityCreated, so loading starts in onStart and not earlier.
 */
public class RightMenuFragment extends Fragment implements OnClickListener {

    /**
     * One list object, shared by reference with AppGridAdapter. It is only changed on the main
     * thread, in loadApps and the handler, and each change is followed by a notifyDataSetChanged
     * so the grid redraws.
     */
    private ArrayList<AppItem> apps = new ArrayList<AppItem>();
    private Activity activity;
    private GridView appGrid;
    private AppGridAdapter adapter;
    private View rootView;
    private ImageView headerImage;
    private TextView loginText;
    private TextView registerText;
    /**
     * Set when a new avatar preview is shown after picking; cleared when the logged-out state is
     * drawn and when the avatar is cleared.
     */
    private boolean avatarChanged = false;

    /**
     * Created once if absent when the view is created. Besides handling dialog rows, it carries
     * the camera output path from takePhoto to onActivityResult.
     */
    private AvatarPickerListener avatarPicker;

    // 1: avatar uploaded, 2: avatar upload failed, 3: refresh user state,
    // 4: no network, 6: refresh app grid, 8: apps loaded from network
    private Handler handler = new Handler() {

        // Runs on the looper the no-argument Handler was bound to, which is the thread that built
        // the fragment. Worker threads post their results here so the views and the apps list are
        // touched on that thread only.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    AppUtils.showToast(activity, activity.getString(R.string.UpLoadHeadImageSuccess));
                    refreshUserState();
                    break;
                case 2:
                    AppUtils.showToast(activity, activity.getString(R.string.UpLoadHeadImagefaliure));
                    // the saved avatar replaces the preview of the one not uploaded
                    refreshUserState();
                    break;
                case 3:
                    refreshUserState();
                    break;
                // Without a network the grid keeps the apps it has, with the built-in tiles.
                case 4:
                case 6:
                    // needsDefaultApps turns false once any built-in tile is present, so repeated
                    // 4 or 6 messages never append the four tiles a second time.
                    if (needsDefaultApps(apps)) {
                        apps.addAll(defaultApps());
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 8:
                    // The current list is replaced only by a non-empty result.
                    ArrayList<AppItem> resultApps = (ArrayList<AppItem>) msg.obj;
                    if (resultApps.size() > 0 && !AppUtils.isEmpty(resultApps)) {
                        apps.clear();
                        apps.addAll(resultApps);
                    }
                    // Message 6 then appends the built-in tiles if the new list has none of them,
                    // and redraws the grid.
                    AppUtils.sendMessage(handler, 6);
                    // After the grid update, the stored location info is posted on its own thread.
                    // Without a network no post is made, and PostThread checks the network again
                    // before sending.
                    CityInfo.LocationInfo location = AppUtils.getLocationInfo(activity);
                    if (AppUtils.isNetworkAvailable(activity)) {
                        new PostThread(location.getUrl(), location.getContent()).start();
                    }
                    break;
            }
        }
    };

    /**
     * Posts one body to one URL. Any exception, including one from the network check, is
     * swallowed, and nothing is reported back to the handler.
     */
    public class PostThread extends Thread {

        String url;
        String content;

        public PostThread(String url, String content) {
            super();
            this.url = url;
            this.content = content;
        }

        @Override
        public void run() {

            try {
                if (AppUtils.isNetworkAvailable(activity)) {
                    // The post goes through the shared API object with the activity as context,
                    // and its response is not used.
                    DrabeTro.getApi().post(activity, url, content);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Inflates without a parent, then wires the views. The adapter is attached later, in
     * onActivityCreated, because activity is not yet assigned here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.menu_right_fragment_layout, null);
        initViews(rootView);

        if (avatarPicker == null) {
            avatarPicker = new AvatarPickerListener();
        }

        return rootView;
    }

    /**
     * Each return to the foreground, for example after the login screen closes, starts a
     * network-only load with no cache read and redraws the account area from the stored user.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadApps(false);
        refreshUserState();
    }

    /**
     * Runs before onResume, so a fresh start reads the cached list and then starts two network
     * loads: one from here and one from onResume.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadApps(true);
    }

    /**
     * activity and adapter are assigned here, before onStart and onResume, which both use them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        adapter = new AppGridAdapter(apps, activity);
        appGrid.setAdapter(adapter);
        AppUtils.applyViewStyle(activity, rootView);
    }

    /**
     * The transparent selector hides the grid's default press highlight. The avatar, both account
     * texts and the cancel button all route to this fragment's onClick.
     */
    private void initViews(View pView) {
        appGrid = (GridView) pView.findViewById(R.id.app_square_gridview);
        appGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

        headerImage = (RoundImageView) pView.findViewById(R.id.user_header_image);
        headerImage.setOnClickListener(this);

        loginText = (TextView) pView.findViewById(R.id.user_login_tv);
        registerText = (TextView) pView.findViewById(R.id.user_register_tv);

        loginText.setOnClickListener(this);
        registerText.setOnClickListener(this);
        pView.findViewById(R.id.cancel_btn).setOnClickListener(this);
    }

    /**
     * With hasCache, the list is rebuilt from cached JSON, which must have state true and a
     * non-empty data array. A parse error, or an empty array thrown as EmptyDataException, is
     * swallowed and leaves the list as it was. In every case the network load follows, and its
     * result can replace the cached list.
     */
    private void loadApps(boolean hasCache) {
        if (hasCache) {
            String result = AppUtils.getCachedApps(activity);
            if (!AppUtils.isEmpty(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    boolean hasState = json.getBoolean("state");

                    if (hasState) {
                        JSONArray data = json.getJSONArray("data");
                        int len = data.length();
                        if (len == 0) {
                            throw new EmptyDataException();
                        }

                        if (len != 0) {
                            apps.clear();
                            for (int i = 0; i < len; i++) {
                                AppItem item = new AppItem(data.getJSONObject(i));
                                // Items of type app:weibo are dropped from the cached list.
                                if (!"app:weibo".equals(item.getType())) {
                                    apps.add(item);
                                }
                            }
                        }

                        // Built-in tiles go right after the cached apps; for example, 5 cached
                        // items give 9 tiles. Message 6 then only redraws, because
                        // needsDefaultApps finds the tiles already there.
                        if (apps.size() > 0 && !AppUtils.isEmpty(apps)) {
                            apps.addAll(defaultApps());
                            AppUtils.sendMessage(handler, 6);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        loadAppsFromNetwork();
    }

    /**
     * Reads the stored user on every call, and a user id of 0 draws the logged-out prompts. For a
     * logged-in user the method returns early, so the avatar set by the image loader is not
     * cleared by the last line.
     */
    private void refreshUserState() {
        UserInfo user = AppUtils.getUserInfo(activity);
        if (user.getUserId() == 0 || "".equals(user.getUserId())) {
            loginText.setText("点击登录");
            registerText.setText("立即注册");
            avatarChanged = false;
        } else {
            loginText.setText(user.getUserName());
            registerText.setText("注销");

            // The image loader fetches the URL built from the stored avatar value, using display
            // options built around default_user_image. An empty avatar shows no bitmap.
            if (!AppUtils.isEmpty(user.getAvatar())) {
            	AppUtils.displayImage(AppUtils.getImageLoader(), 
        				AppUtils.getImageUrl(user.getAvatar()), headerImage,
        				AppUtils.getDisplayOptions(R.drawable.default_user_image));
            } else {
                headerImage.setImageBitmap(null);
            }

            return;
        }

        // Only the logged-out path gets here, and it removes any previous avatar.
        headerImage.setImageBitmap(null);
    }

    /**
     * The user is read at click time, so each branch follows the current login state rather than
     * what the texts happen to show.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        UserInfo user = AppUtils.getUserInfo(activity);

        // The avatar, login text and register text all open the login screen when logged out; when
        // logged in, the avatar shows the avatar picker and the two texts open the user centre.
        switch (v.getId()) {
            case R.id.user_header_image:
            	if (user.getUserId() == 0 || "".equals(user.getUserId())) {
                    intent.setClass(activity, DrabeTroLoginActivity.class);
                    intent.putExtra("isRegistActivity", 0);
                } else {
                    // Returns early because the dialog handles this case instead of an activity.
                    // avatarPicker maps the chosen row to camera, gallery or clear.
                    new AlertDialog.Builder(activity).setItems(R.array.avatar_picker, avatarPicker).show();
                    return;
                }
                break;
            case R.id.user_login_tv:
                if (user.getUserId() == 0 || "".equals(user.getUserId())) {
                	intent.setClass(activity, DrabeTroLoginActivity.class);
                    intent.putExtra("isRegistActivity", 0);
                } else {
                	intent.setClass(activity, DrabeTroCenterMessage.class);
                }
                break;
            case R.id.user_register_tv:
            	if (user.getUserId() == 0 || "".equals(user.getUserId())) {
                    intent.setClass(activity, DrabeTroLoginActivity.class);
                    intent.putExtra("isRegistActivity", 0);
                } else {
                	intent.setClass(activity, DrabeTroCenterMessage.class);
                }
                break;
            case R.id.cancel_btn:
                // The cancel button exits the whole app through the app manager, not just this
                // menu.
                DrabeTro.getAppManager().exitApp();
                return;
            default:
                return;
        }
        // Only the login and user-centre branches reach here, and each has set an explicit target
        // class.
        activity.startActivity(intent);
    }

    /**
     * Builds four built-in tiles in a fixed order: weather, favourites, search and messages. The
     * weather tile starts with placeholder text and a fixed icon. It takes temperature and weather
     * code from the cached weather JSON only when state is true and the data parses; any exception
     * keeps the placeholder.
     */
    public ArrayList<AppItem> defaultApps() {
        AppItem weather;
        ArrayList<AppItem> defaultApps = new ArrayList<AppItem>();
        weather = new AppItem("8-12°C", "app:weather", R.string.txicon_weather_duoyun);

        try {
            String weatherStr = AppUtils.getCachedWeather(activity);

            if (!AppUtils.isEmpty(weatherStr)) {
                JSONObject json = new JSONObject(weatherStr);
                boolean state = json.getBoolean("state");
                if (state) {
                    WeatherInfo weInfo = new WeatherInfo(json.getJSONObject("data"));
                    if (!AppUtils.isEmpty(weInfo)) {
                        weather.setName(weInfo.getTemperature());
                        // The icon resource slot holds the weather code here. The adapter turns it
                        // into a glyph with ViewStateHelper.getWeatherIcon.
                        weather.setIconRes(weInfo.getWeatherCode());
                    }
                }
            }
        } catch (Exception e1) {

        }
        defaultApps.add(weather);
        defaultApps.add(new AppItem("收藏", "app:favorite", R.string.txicon_to_favorite));
        defaultApps.add(new AppItem("搜索", "app:search", R.string.txicon_search));
        defaultApps.add(new AppItem("消息", "app:message", R.string.txicon_setting_message));

        return defaultApps;
    }

    /**
     * Tells whether the built-in tiles still need appending: false as soon as one of the four
     * built-in types is found, true otherwise. For example, [news, video] gives true and [news,
     * search] gives false. A list that AppUtils.isEmpty reports empty also gives true.
     */
    public boolean needsDefaultApps(ArrayList<AppItem> pApps) {
        if (!AppUtils.isEmpty(pApps)) {
            if (pApps.size() < 1) {
                return true;
            }

            for (AppItem item : pApps) {
                if (AppUtils.isEqual(item.getType(), "app:weather")
                        || AppUtils.isEqual(item.getType(), "app:favorite")
                        || AppUtils.isEqual(item.getType(), "app:search")
                        || AppUtils.isEqual(item.getType(), "app:message")) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Starts a worker thread when a network is available. Otherwise message 4 makes the handler
     * keep the current list, add built-in tiles if missing, and redraw.
     */
    public void loadAppsFromNetwork() {
        if (AppUtils.isNetworkAvailable(activity)) {
            new LoadAppsThread().start();
        } else {
            AppUtils.sendMessage(handler, 4);
        }
    }

    /**
     * On failure only the stack trace is printed, so the grid keeps the cached or previous list.
     */
    public class LoadAppsThread extends Thread {

        @Override
        public void run() {

            try {
                ArrayList<AppItem> resultApps = DrabeTro.getApi().getApps(activity);
                // Message 8 is sent unless getApps throws; the grid's list is changed on the main
                // thread, where the grid reads it.
                AppUtils.sendMessage(handler, 8, resultApps);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the camera and gallery requests started by avatarPicker, and any result other than
     * RESULT_OK changes nothing. For the camera, the photo path comes from avatarPicker, because
     * the camera wrote to the file passed as EXTRA_OUTPUT and that path is the only record of it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Bitmap bmp = null;

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case AvatarPickerListener.REQUEST_CODE_FOR_CAMERA:
                    File imageFile = new File(avatarPicker.getImagePath());
                    Float fileSize = Float.valueOf(ImageUtils.getFileSize(avatarPicker.getImagePath()));

                    // Files whose reported size exceeds 3 are refused with an alert. The upload
                    // starts before the local preview is decoded.
                    if (fileSize <= 3) {
                        if (imageFile.exists()) {
                            uploadAvatar(imageFile);
                            bmp = ImageUtils.decodeFile(imageFile);
                        } else {
                            AppUtils.showAlert(activity, getString(R.string.WenXinTip), getString(R.string.FileIsNotExist));
                        }
                    } else {
                        AppUtils.showAlert(activity, getString(R.string.WenXinTip), getString(R.string.FileIsTooBig));
                    }
                    break;
                case AvatarPickerListener.REQUEST_CODE_FOR_GALLERY:
                    bmp = readPickedImage(intent);
                    break;
                default:
                    break;
            }

            // The preview is scaled to a fixed 80x80 bitmap and shown at once. After the upload
            // succeeds or fails, the handler redraws the header from the saved user.
            if (bmp != null) {
                int width = 80;
                int height = 80;

                Bitmap newBmp = Bitmap.createScaledBitmap(bmp, width, height, true);

                headerImage.setImageBitmap(newBmp);
                avatarChanged = true;
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Resolves the picked Uri to a file path; with no Uri the path stays empty. Within the size
     * limit, it records the path on avatarPicker when decodeBitmap or the decodeFile fallback
     * yields a bitmap. It then starts the upload and returns a fresh decodeFile result for the
     * preview.
     */
    private Bitmap readPickedImage(Intent intent) {
        String filePath = "";
        Uri photoUri = intent.getData();

        if (photoUri != null) {
            filePath = AppUtils.getPathFromUri(photoUri, activity);
        }

        File imageFile = new File(filePath);
        Float fileSize = Float.valueOf(ImageUtils.getFileSize(filePath));

        if (fileSize <= 3) {
            Bitmap bmp = ImageUtils.decodeBitmap(activity, filePath);

            if (AppUtils.isEmpty(bmp)) {
                bmp = ImageUtils.decodeFile(imageFile);
            }

            if (bmp != null) {
                avatarPicker.setImagePath(filePath);
            }

            uploadAvatar(imageFile);
            return ImageUtils.decodeFile(imageFile);
        } else {
            AppUtils.showAlert(activity, getString(R.string.WenXinTip), getString(R.string.FileIsTooBig));
            return null;
        }
    }

    /**
     * Uploads on a new thread with the stored user's token. A non-empty returned user is saved
     * with its avatar set to the local file path, and message 1 is sent. An empty result, or any
     * of the three caught exception types, sends message 2.
     */
    private void uploadAvatar(final File file) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    UserInfo user = AppUtils.getUserInfo(activity);
                    UserInfo newUser = DrabeTro.getApi().uploadAvatar(file, user.getToken());

                    if (!AppUtils.isEmpty(newUser)) {
                        newUser.setAvatar(file.getAbsolutePath());
                        AppUtils.saveUser(activity, newUser);

                        AppUtils.sendMessage(handler, 1);
                    } else {
                        AppUtils.sendMessage(handler, 2);
                    }
                } catch (RequestException e) {
                    e.printStackTrace();
                    AppUtils.sendMessage(handler, 2);
                } catch (ApiException e) {
                    e.printStackTrace();
                    AppUtils.sendMessage(handler, 2);
                } catch (ResponseException e) {
                    e.printStackTrace();
                    AppUtils.sendMessage(handler, 2);
                }

            }
        }).start();
    }

    /**
     * Reads the fragment's apps list by reference, so every change followed by
     * notifyDataSetChanged shows in the grid.
     */
    private class AppGridAdapter extends BaseAdapter {
        private ArrayList<AppItem> apps;
        private Activity context;

        public AppGridAdapter(ArrayList<AppItem> pApps, Activity pContext) {
            apps = pApps;
            context = pContext;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return getApp(position);
        }

        public AppItem getApp(int pPosition) {
            return apps.get(pPosition);
        }

        @Override
        public long getItemId(int id) {
            // The position itself serves as the id.
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The position is taken modulo the size; for any position below getCount, this is the
            // position itself.
            final AppItem app = apps.get(position % apps.size());
            View curView = convertView;
            AppViewHolder holder;

            // A new row is inflated and its child views cached in the tag; a recycled row reuses
            // the cached views.
            if (curView == null) {
                curView = LayoutInflater.from(context).inflate(R.layout.rightfrag_app_item, null);
                holder = new AppViewHolder();
                
                holder.iconLayout = (RelativeLayout) curView.findViewById(R.id.ivAppIcon_laytou);
                holder.icon = (ImageView) curView.findViewById(R.id.ivAppIcon);
                holder.nameText = (TextView) curView.findViewById(R.id.tvAppName);
                holder.iconText = (TextView) curView.findViewById(R.id.ivAppIcon_tv);
                curView.setTag(holder);
            } else {
                holder = (AppViewHolder) curView.getTag();
            }

            holder.nameText.setText(app.getName());
            holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);

            // Weather tiles show an icon-font glyph for the weather code, coloured white. Items
            // with iconRes 0 load their icon from iconUrl with select_no in the display options.
            // The other three built-in types show their own glyph, and any remaining item uses
            // iconRes as a drawable background.
            if ("app:weather".equals(app.getType())) {
                holder.icon.setVisibility(View.GONE);
                holder.iconText.setVisibility(View.VISIBLE);
                ViewStateHelper.setIconTextColor(context, holder.iconText, ViewStateHelper.getWeatherIcon(app.getIconRes()), R.color.white);
            } else {
                if (app.getIconRes() == 0) {
                	AppUtils.displayImage(AppUtils.getImageLoader(), app.getIconUrl(), holder.icon, AppUtils.getDisplayOptions(R.drawable.select_no), false);
                } else {
                    if ("app:favorite".equals(app.getType())) {
                        bindSelectState(holder, R.string.txicon_to_favorite);
                    } else if ("app:search".equals(app.getType())) {
                        bindSelectState(holder, R.string.txicon_search);
                    } else if ("app:message".equals(app.getType())) {
                        bindSelectState(holder, R.string.txicon_setting_message);
                    } else {
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.iconText.setVisibility(View.GONE);
                        holder.icon.setBackgroundResource(app.getIconRes());
                    }
                }
            }
            
            // A new listener is set on every bind, so a recycled row opens the tile it now shows.
            holder.iconLayout.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    ActivityUtils.openApp(context, app);
                }
            });

            return curView;
        }

        class AppViewHolder {
            RelativeLayout iconLayout;
            ImageView icon;
            TextView nameText;
            TextView iconText;
        }

        /**
         * Hides the image view, shows the text view, and sets the icon-font glyph given by resId.
         */
        private void bindSelectState(AppViewHolder holder, int resId) {
            holder.icon.setVisibility(View.GONE);
            holder.iconText.setVisibility(View.VISIBLE);
            ViewStateHelper.setIconText(context, holder.iconText, resId);
        }
    }

    /**
     * Row indexes 0, 1 and 2 follow the order of R.array.avatar_picker. The two request codes are
     * matched in the fragment's onActivityResult.
     */
    private class AvatarPickerListener implements DialogInterface.OnClickListener {

        private static final int REQUEST_CODE_FOR_CAMERA = 0;
        private static final int REQUEST_CODE_FOR_GALLERY = 1;
        private String imagePath = "";

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    takePhoto();
                    break;
                case 1:
                    pickFromGallery();
                    break;
                // Clearing asks for confirmation first. Confirming empties the saved avatar
                // locally, with no server call, and blanks the header; cancelling does nothing.
                case 2: {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(getString(R.string.WenXinTip));
                        builder.setMessage(activity.getString(R.string.SureToClearPhoto));

                        builder.setPositiveButton(getString(R.string.sure),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        avatarChanged = false;
                                        UserInfo user = AppUtils.getUserInfo(activity);
                                        user.setAvatar("");
                                        AppUtils.saveUser(activity, user);
                                        headerImage.setImageBitmap(null);
                                    }
                                });
                        builder.setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                    }
                                });
                        builder.create().show();
                }
                break;
                default:
                    dialog.dismiss();
            }
        }

        /**
         * Requires an SD card and names the file after the current time in milliseconds. The path
         * is stored on avatarPicker before launch, and the camera is started through the fragment
         * so the result reaches this fragment's onActivityResult.
         */
        private void takePhoto() {
            if (!ImageUtils.hasSdCard()) {
                Toast.makeText(activity, getString(R.string.InsertSD), Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String fileName = System.currentTimeMillis() + ".jpg";
            try {
                String filePath = ImageUtils.getImageFilePath(fileName);
                Uri imageUri = Uri.fromFile(new File(filePath));
                avatarPicker.setImagePath(filePath);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            } catch (FileNotFoundException e) {
                // Without a file for the photo the camera is not launched.
                Toast.makeText(activity, getString(R.string.InsertSD), Toast.LENGTH_LONG).show();
                return;
            }
            startActivityForResult(intent, REQUEST_CODE_FOR_CAMERA);
        }

        /**
         * Asks, through a chooser, for any openable image; the returned Uri is read in
         * readPickedImage.
         */
        private void pickFromGallery() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent,
            		activity.getString(R.string.ChoosePhoto)), REQUEST_CODE_FOR_GALLERY);
        }

        /**
         * Empty until takePhoto or a decodable gallery pick sets a path.
         */
        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }
    }
}
