/*
 * Wraps every request to the news server. The static calls hand a URL and a request code to
 * ApiRequests with a callback. The instance calls build a form, POST it on the calling thread
 * through send, and parse the answer with reply. A refusal is not thrown: the reply comes back
 * with state false and its message is recorded, so callers check state or a null data. List
 * replies become ListPage objects whose item class is chosen by app name, and several replies are
 * also saved to the app's string cache.
 */
package com.drabetro.mobile.api;

import android.app.Activity;

import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.entity.CommentItem;
import com.drabetro.mobile.entity.LiveDetail;
import com.drabetro.mobile.entity.LiveItem;
import com.drabetro.mobile.entity.VideoItem;
import com.drabetro.mobile.entity.ContentItem;
import com.drabetro.mobile.entity.DrabeTroItem;
import com.drabetro.mobile.entity.DrabeTroItemList;
import com.drabetro.mobile.entity.NewsItem;
import com.drabetro.mobile.entity.OfflineItem;
import com.drabetro.mobile.entity.PageInfo;
import com.drabetro.mobile.entity.SpecialItem;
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
import java.util.List;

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

    /**
     * The content type of every form POST; both call and post send it.
     */
    private static final String FORM = "application/x-www-form-urlencoded";

    /** The server's address: the system property drabetro.api, by default the app's own host. */
    public static String getBaseUrl() {
        // A set system property takes precedence over the built-in host, so the server can be
        // changed without editing this class.
        return System.getProperty("drabetro.api", "http://api.newsapp.example");
    }

    /**
     * Controller and action are appended without encoding, so they must be URL-safe words;
     * url("member", "login") ends in controller=member&action=login.
     */
    private static String url(String controller, String action) {
        return getBaseUrl() + "/mobile/index.php?app=mobile&controller=" + controller + "&action=" + action;
    }

    public static void requestAppConfig(Activity activity, ApiRequests.ResponseCallback callback,
            int widthPixels, int heightPixels) {
        // Width and height go as screen pixels in the query string. The last argument, 1, differs
        // from the 2 and 3 that the columns and report-form requests pass.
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
        // The whole reply is returned, so a wrong password shows up as state false in it rather
        // than as an exception.
        return call("member", "login", "username", name, "password", password);
    }

    public JSONObject register(String name, String email, String password) throws ApiException {
        return call("member", "register", "username", name, "email", email, "password", password);
    }

    public ApiResult findPassword(String name, String email) throws ApiException {
        // A network or parse failure throws; a refusal still yields an ApiResult built from the
        // reply.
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
        // userId is turned into text by String.valueOf in call, like every other non-string value.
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
        // cachedList answers an empty array when data is not an array, so a refused request gives
        // an empty city list and leaves the cache as it was.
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

    /** The weather of city (empty: the server's first city); an accepted reply is kept as the weather cache. */
    public JSONObject getWeather(Activity activity, String city) throws ApiException {
        JSONObject reply = call("system", "weather", "city", city);
        // Only an accepted reply replaces the cached weather, so a refused request keeps the last
        // good one.
        if (reply.optBoolean("state")) {
            AppUtils.saveCacheString(activity, "weather", reply.toString());
        }
        return reply;
    }

    /** Sends a news tip: the report form's fields as name, value, name, value, ... */
    public ApiResult sendReport(Object... fields) throws ApiException {
        // fields must come in name, value pairs, because call reads them two at a time and uses
        // params[i + 1] for each name.
        return new ApiResult(call("system", "report", fields));
    }

    /** Posts a form to url; a url without a host is one of the server's, under /mobile/. */
    public void post(Activity activity, String url, String content) throws ApiException {
        try {
            // A url beginning with http is used as given; otherwise "index.php?x=1" becomes the
            // base address plus "/mobile/index.php?x=1". content must already be form-encoded,
            // because it is sent as is.
            reply(send(url.startsWith("http") ? url : getBaseUrl() + "/mobile/" + url, FORM,
                    content.getBytes("UTF-8")));
        } catch (RequestException | ResponseException | UnsupportedEncodingException e) {
            // Request, response and encoding failures all reach callers as ApiException carrying
            // only the message.
            throw new ApiException(e.getMessage());
        }
    }

    /** Uploads the user's new avatar; answers the user, or null when the server refuses. */
    public UserInfo uploadAvatar(File file, String token)
            throws RequestException, ApiException, ResponseException {
        // The timestamp makes the boundary unlikely to occur inside the file's bytes.
        String boundary = "----drabetro" + System.currentTimeMillis();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // One part named avatar, carrying the file's own name and a generic binary type.
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"avatar\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            // The whole file is read into memory before anything is sent.
            body.write(readAll(in));
            in.close();
            // The boundary followed by two dashes ends the multipart body.
            body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            throw new RequestException(e.getMessage());
        }
        // The token travels URL-encoded in the query string, while the body carries only the file.
        JSONObject reply = reply(send(url("member", "avatar") + "&token=" + encode(token),
                "multipart/form-data; boundary=" + boundary, body.toByteArray()));
        JSONObject user = reply.optJSONObject("data");
        // Null covers both a refusal and a reply whose data is not an object.
        return reply.optBoolean("state") && user != null ? new UserInfo(user) : null;
    }

    /** One page of a list: its entries, where the list stands, and the reply's data as sent. */
    public static class ListPage {
        /**
         * Filled by listPage in reply order; it is never null, though it may be empty.
         */
        public final List<NewsItem> items = new ArrayList<NewsItem>();
        public PageInfo pageInfo;
        /** {"list": [...], "page", "pagesize", "total", "time"}: what the first-page caches keep. */
        public JSONObject data;
    }

    /**
     * Page number page (from 1) of the list that app keeps under id (a column, or a topic for
     * "app:comment"; the one-list apps ("app:live", "app:video", "app:vote", ...) ignore it), its
     * entries made into app's kind of item. A refused request answers an empty page.
     */
    public ListPage getList(String app, int id, int page) throws ApiException {
        // The app name selects both the server's list and, in listPage, the class each entry is
        // built as.
        return listPage(app, call("content", "list", "appname", app, "catid", id, "page", page), page);
    }

    /** Page number page (from 1) of the news whose titles hold keyword. */
    public ListPage searchNews(String keyword, int page) throws ApiException {
        return listPage("app:news", call("content", "search", "keyword", keyword, "page", page), page);
    }

    /**
     * Missing data becomes an empty object, so a refused reply gives no items and PageInfo(page,
     * 0, 0), with the page falling back to the one requested. For example, data with page 3,
     * pagesize 20 and total 45 gives PageInfo(3, 20, 45).
     */
    private static ListPage listPage(String app, JSONObject reply, int page) {
        ListPage result = new ListPage();
        result.data = reply.optJSONObject("data");
        if (result.data == null) {
            result.data = new JSONObject();
        }
        JSONArray list = result.data.optJSONArray("list");
        // The reply's time is handed to the item classes that take one, and is empty when the
        // reply has none.
        String time = result.data.optString("time");
        // When data has no list, the loop ends at once and the page has no items.
        for (int i = 0; list != null && i < list.length(); i++) {
            result.items.add(item(app, list.optJSONObject(i), time));
        }
        result.pageInfo = new PageInfo(result.data.optInt("page", page), result.data.optInt("pagesize"),
                result.data.optInt("total"));
        return result;
    }

    /**
     * Unknown app names fall through to ContentItem. Only live, vote, survey, news and picture
     * entries receive the reply's time.
     */
    private static NewsItem item(String app, JSONObject json, String time) {
        if ("app:live".equals(app)) {
            return new LiveItem(json, time);
        } else if ("app:video".equals(app)) {
            return new VideoItem(json);
        } else if ("app:vote".equals(app) || "app:survey".equals(app)) {
            return new OfflineItem(json, time);
        } else if ("app:comment".equals(app)) {
            return new CommentItem(json);
        } else if ("app:special".equals(app)) {
            return new SpecialItem(json);
        } else if ("app:news".equals(app) || "app:picture".equals(app)) {
            return new NewsItem(json, time);
        }
        return new ContentItem(json);
    }

    /** A column's slides, or null when the server refuses. (Every caller passes "" as extra.) */
    public DrabeTroItemList getSlideList(int catId, String catName, String extra) throws ApiException {
        // data that is missing or not an object means a refusal, hence null rather than an empty
        // slide list.
        JSONObject data = call("content", "slides", "catid", catId).optJSONObject("data");
        if (data == null) {
            return null;
        }
        DrabeTroItemList slides = new DrabeTroItemList();
        JSONArray list = data.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            slides.getList().add(new DrabeTroItem(list.optJSONObject(i)));
        }
        // total is the server's figure, not the number of slides parsed.
        slides.setTotal(data.optInt("total"));
        return slides;
    }

    /** The gallery of a specials column. (Every caller passes "" as extra.) */
    public List<NewsItem> getSpecialGallery(Activity activity, String extra, int catId) throws ApiException {
        // Here data itself is the array, unlike list replies, which hold it under data.list. A
        // refusal gives an empty list.
        JSONArray list = call("content", "gallery", "catid", catId).optJSONArray("data");
        List<NewsItem> items = new ArrayList<NewsItem>();
        for (int i = 0; list != null && i < list.length(); i++) {
            items.add(new SpecialItem(list.optJSONObject(i)));
        }
        return items;
    }

    /** A live's or a video's detail, or null when the server has none. */
    public LiveDetail getLiveDetail(int contentId) throws ApiException {
        JSONObject data = call("content", "detail", "contentid", contentId).optJSONObject("data");
        return data == null ? null : new LiveDetail(data);
    }

    /** Comments on topicId, or, with replyId not 0, answers that comment. */
    public boolean postComment(Activity activity, int topicId, int userId, int replyId, String content,
            int replyType) throws ApiException {
        // Only state is returned; on refusal the server's message is left for
        // DrabeTro.getErrorMessage().
        return call("comment", "post", "topicid", topicId, "userid", userId, "replyid", replyId,
                "content", content, "replytype", replyType).optBoolean("state");
    }

    /**
     * Supports a comment: the result, not successful when the user had supported it already; null
     * when the server refuses for another reason.
     */
    public ApiResult supportComment(Activity activity, int commentId, int userId) throws ApiException {
        return voteResult(call("comment", "support", "commentid", commentId, "userid", userId));
    }

    /** Reports a comment; answers as supportComment. */
    public ApiResult reportComment(Activity activity, int commentId, int userId) throws ApiException {
        return voteResult(call("comment", "report", "commentid", commentId, "userid", userId));
    }

    /**
     * A content's list entry by its id, with "url", the page that shows it; null when the server
     * has none.
     */
    public JSONObject getContent(int contentId) throws ApiException {
        // Null both when the server refuses and when it has no such content.
        return call("content", "info", "contentid", contentId).optJSONObject("data");
    }

    /**
     * A vote or, with app "survey", a survey: the reply, whose data is {"title", "description",
     * "options": [{"optionid", "name", "count"}]}.
     */
    public JSONObject getVote(String app, int contentId) throws ApiException {
        // app is used as the controller name, so it is the bare vote or survey controller rather
        // than an "app:" name.
        return call(app, "detail", "contentid", contentId);
    }

    /**
     * Submits a choice, once per user (the client when logged out): the reply, whose data is the
     * vote with its new counts.
     */
    public JSONObject submitVote(String app, int contentId, int userId, String clientId, int optionId)
            throws ApiException {
        // The whole reply is returned, so a refused repeat is seen through state false and the
        // recorded message.
        return call(app, "submit", "contentid", contentId, "userid", userId, "clientid", clientId,
                "optionid", optionId);
    }

    /** A repeat is refused with data {"repeated": true}. */
    private static ApiResult voteResult(JSONObject reply) {
        JSONObject data = reply.optJSONObject("data");
        // A repeat still yields a result, so the caller can tell it apart from other refusals,
        // which give null.
        if (reply.optBoolean("state") || (data != null && data.optBoolean("repeated"))) {
            return new ApiResult(reply);
        }
        return null;
    }

    /** A form POST to controller/action with name, value, name, value, ... */
    private static JSONObject call(String controller, String action, Object... params) throws ApiException {
        // For example, call("member", "login", "username", "a b", "password", null) sends
        // username=a+b&password=. Values are encoded, names are not, and a null value becomes
        // empty.
        StringBuilder form = new StringBuilder();
        // Steps by two: even indexes hold names, odd indexes their values.
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=')
                    .append(params[i + 1] == null ? "" : encode(String.valueOf(params[i + 1])));
        }
        try {
            // Every instance call is a POST with a form body, even plain reads such as content
            // info.
            return reply(send(url(controller, action), FORM, form.toString().getBytes("UTF-8")));
        } catch (RequestException | ResponseException | UnsupportedEncodingException e) {
            throw new ApiException(e.getMessage());
        }
    }

    /** Reads a reply; a refusal leaves its message for DrabeTro.getErrorMessage(). */
    private static JSONObject reply(String text) throws DataParseException {
        try {
            JSONObject reply = new JSONObject(text);
            // getBoolean throws when state is missing or not a boolean, which surfaces as
            // DataParseException just like text that is not JSON.
            if (!reply.getBoolean("state")) {
                // Only the message is recorded; the reply is still returned for the caller to
                // inspect.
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
            // Connecting may take up to 10 s, and each read up to 30 s. A timeout is an
            // IOException and becomes RequestException.
            con.setConnectTimeout(10000);
            con.setReadTimeout(30000);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", type);
            OutputStream out = con.getOutputStream();
            out.write(body);
            out.close();
            // Any status other than 200, including other 2xx codes, fails with ResponseException
            // before the body is read.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new ResponseException("HTTP " + con.getResponseCode());
            }
            InputStream in = con.getInputStream();
            // The body is decoded as UTF-8 whatever charset the server declares.
            String text = new String(readAll(in), "UTF-8");
            in.close();
            return text;
        } catch (IOException e) {
            // toString keeps the exception's class name in the message along with its text.
            throw new RequestException(e.toString());
        } finally {
            if (con != null) {
                // Runs on every path, including the ResponseException thrown for a bad status.
                con.disconnect();
            }
        }
    }

    /** A list reply's data; an accepted reply is kept under the cache key. */
    private static JSONArray cachedList(Activity activity, String key, JSONObject reply) {
        // Anything other than an array under data, a refusal included, gives an empty array and
        // leaves the cache untouched.
        JSONArray array = reply.optJSONArray("data");
        if (array == null) {
            return new JSONArray();
        }
        // The whole reply is stored, not just data, so a reader of the cache parses the same shape
        // as a live reply.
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
        // A null value encodes to an empty one, matching how call treats null parameters.
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this fallback is not reached.
            return value;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies until read returns -1; a read of 0 bytes simply loops again.
        for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
