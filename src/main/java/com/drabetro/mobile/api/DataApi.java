package com.drabetro.mobile.api;

import android.app.Activity;

import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.exception.DataParseException;
import com.drabetro.mobile.exception.RequestException;
import com.drabetro.mobile.exception.ResponseException;
import com.drabetro.mobile.model.ApiResult;
import com.drabetro.mobile.model.AppItem;
import com.drabetro.mobile.model.CityInfo;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.net.request.ApiRequests;
import com.drabetro.mobile.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The news server's API. Every call is /mobile/index.php?app=mobile&controller=...&action=...
 * and answers {"state": bool, "data": ..., "message": "..."}. The static requests go through
 * Volley and answer on the main thread; the others block, so callers run them off the main
 * thread. A failed request throws ApiException; a refused one leaves the server's message in
 * DrabeTro.getErrorMessage().
 */
public class DataApi {

    private static final String FORM = "application/x-www-form-urlencoded";

    /** The server's address: the system property drabetro.api, by default the app's own host. */
    public static String getBaseUrl() {
        return System.getProperty("drabetro.api", "http://api.newsapp.example");
    }

    private static String url(String controller, String action) {
        return getBaseUrl() + "/mobile/index.php?app=mobile&controller=" + controller + "&action=" + action;
    }

    public static void requestAppConfig(Activity activity, ApiRequests.ResponseCallback callback,
            int widthPixels, int heightPixels) {
        ApiRequests.get(activity, url("system", "config") + "&width=" + widthPixels + "&height="
                + heightPixels, callback, 1);
    }

    public static void requestColumns(Activity activity, ApiRequests.ResponseCallback callback) {
        ApiRequests.get(activity, url("category", "columns"), callback, 2);
    }

    public static void requestReportForm(Activity activity, ApiRequests.ResponseCallback callback) {
        ApiRequests.get(activity, url("system", "reportform"), callback, 3);
    }

    public JSONObject login(String name, String password) throws ApiException {
        return call("member", "login", "username", name, "password", password);
    }

    public JSONObject register(String name, String email, String password) throws ApiException {
        return call("member", "register", "username", name, "email", email, "password", password);
    }

    public ApiResult findPassword(String name, String email) throws ApiException {
        return new ApiResult(call("member", "findpassword", "username", name, "email", email));
    }

    /** Signs in with a third-party account, making a user for it the first time. */
    public JSONObject thirdLogin(String openId, String token, String name, String sex, String avatar)
            throws ApiException {
        return call("member", "thirdlogin", "openid", openId, "token", token, "username", name,
                "sex", sex, "avatar", avatar);
    }

    /** Has the server text a code to the phone. */
    public JSONObject sendCaptcha(String clientId, String mobile) throws ApiException {
        return call("member", "sendcaptcha", "clientid", clientId, "mobile", mobile);
    }

    public JSONObject registerByMobile(String clientId, String name, String email, String password,
            String code, String mobile) throws ApiException {
        return call("member", "mobileregister", "clientid", clientId, "username", name, "email", email,
                "password", password, "captcha", code, "mobile", mobile);
    }

    public JSONObject bindMobile(int userId, String clientId, String code, String mobile)
            throws ApiException {
        return call("member", "bindmobile", "userid", userId, "clientid", clientId, "captcha", code,
                "mobile", mobile);
    }

    public ApiResult submitFeedback(int userId, String content, String email, String contact)
            throws ApiException {
        return new ApiResult(call("system", "feedback", "userid", userId, "content", content,
                "email", email, "contact", contact));
    }

    /** The areas and their cities; the reply is kept as the cities cache. */
    public ArrayList<CityInfo> getCities(Activity activity) throws ApiException {
        JSONArray array = cachedList(activity, "cities", call("system", "cities"));
        ArrayList<CityInfo> cities = new ArrayList<CityInfo>();
        for (int i = 0; i < array.length(); i++) {
            cities.add(new CityInfo(array.optJSONObject(i)));
        }
        return cities;
    }

    /** The right menu's apps; the reply is kept as the apps cache. */
    public ArrayList<AppItem> getApps(Activity activity) throws ApiException {
        return appItems(cachedList(activity, "apps", call("system", "apps")));
    }

    /** The find screen's entries; the reply is kept as the find cache. */
    public ArrayList<AppItem> getFindItems(Activity activity) throws ApiException {
        return appItems(cachedList(activity, "find", call("system", "find")));
    }

    /** Posts a form to url; a url without a host is one of the server's, under /mobile/. */
    public void post(Activity activity, String url, String content) throws ApiException {
        try {
            reply(send(url.startsWith("http") ? url : getBaseUrl() + "/mobile/" + url, FORM,
                    content.getBytes("UTF-8")));
        } catch (RequestException | ResponseException | UnsupportedEncodingException e) {
            throw new ApiException(e.getMessage());
        }
    }

    /** Uploads the user's new avatar; answers the user, or null when the server refuses. */
    public UserInfo uploadAvatar(File file, String token)
            throws RequestException, ApiException, ResponseException {
        String boundary = "----drabetro" + System.currentTimeMillis();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"avatar\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            body.write(readAll(in));
            in.close();
            body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            throw new RequestException(e.getMessage());
        }
        JSONObject reply = reply(send(url("member", "avatar") + "&token=" + encode(token),
                "multipart/form-data; boundary=" + boundary, body.toByteArray()));
        JSONObject user = reply.optJSONObject("data");
        return reply.optBoolean("state") && user != null ? new UserInfo(user) : null;
    }

    /** A form POST to controller/action with name, value, name, value, ... */
    private static JSONObject call(String controller, String action, Object... params) throws ApiException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=')
                    .append(params[i + 1] == null ? "" : encode(String.valueOf(params[i + 1])));
        }
        try {
            return reply(send(url(controller, action), FORM, form.toString().getBytes("UTF-8")));
        } catch (RequestException | ResponseException | UnsupportedEncodingException e) {
            throw new ApiException(e.getMessage());
        }
    }

    /** Reads a reply; a refusal leaves its message for DrabeTro.getErrorMessage(). */
    private static JSONObject reply(String text) throws DataParseException {
        try {
            JSONObject reply = new JSONObject(text);
            if (!reply.getBoolean("state")) {
                DrabeTro.setErrorMessage(reply.optString("message"));
            }
            return reply;
        } catch (JSONException e) {
            throw new DataParseException(e.getMessage());
        }
    }

    private static String send(String url, String type, byte[] body) throws RequestException, ResponseException {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(30000);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", type);
            OutputStream out = con.getOutputStream();
            out.write(body);
            out.close();
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new ResponseException("HTTP " + con.getResponseCode());
            }
            InputStream in = con.getInputStream();
            String text = new String(readAll(in), "UTF-8");
            in.close();
            return text;
        } catch (IOException e) {
            throw new RequestException(e.toString());
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /** A list reply's data; an accepted reply is kept under the cache key. */
    private static JSONArray cachedList(Activity activity, String key, JSONObject reply) {
        JSONArray array = reply.optJSONArray("data");
        if (array == null) {
            return new JSONArray();
        }
        AppUtils.saveCacheString(activity, key, reply.toString());
        return array;
    }

    private static ArrayList<AppItem> appItems(JSONArray array) {
        ArrayList<AppItem> items = new ArrayList<AppItem>();
        for (int i = 0; i < array.length(); i++) {
            items.add(new AppItem(array.optJSONObject(i)));
        }
        return items;
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
