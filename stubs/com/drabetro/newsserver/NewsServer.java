package com.drabetro.newsserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's news server (a CMS API), which can't be had here. A plain HTTP server on
 * 127.0.0.1 answering the API client's calls, /mobile/index.php?app=mobile&controller=...&action=...,
 * with {"state": bool, "data": ..., "message": "..."}. Config, columns, lists, slides, galleries and
 * details come from data.json beside this class; accounts, captcha codes, feedback, locations,
 * avatars, comments and their supports and reports are kept while it runs. Lists answer a page at a
 * time; a column's offline package is a zip of its news, made on request; an uploaded avatar is
 * served at its URL, /uploads/<name>. It writes its own HTTP so that header names go out as written
 * (the JDK's HttpServer changes their case, and the app looks up "Content-Disposition" exactly).
 */
public class NewsServer {

    private final ServerSocket serverSocket;
    private final JSONObject data;
    private final File uploadDir;
    private final Random random = new Random();

    private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
    private final List<String> locations = new ArrayList<String>();
    private final List<JSONObject> reports = new ArrayList<JSONObject>();
    /** Each topic's comments, newest first: the data file's, then those posted on top. */
    private final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>();
    /** "support:<commentid>:<userid>" and "report:<commentid>:<userid>" once done. */
    private final Set<String> votes = new HashSet<String>();
    private int nextUserId = 1;
    private int nextCommentId = 1;
    /** New accounts await the editors' review while this is on (setReview). */
    private boolean review;
    private final Set<String> unreviewed = new HashSet<String>();

    private NewsServer(int port) throws IOException, JSONException {
        InputStream in = NewsServer.class.getResourceAsStream("data.json");
        data = new JSONObject(new String(readAll(in), "UTF-8"));
        in.close();
        JSONObject topics = data.getJSONObject("lists").getJSONObject("app:comment");
        for (Iterator<?> it = topics.keys(); it.hasNext(); ) {
            String topic = (String) it.next();
            List<JSONObject> list = new ArrayList<JSONObject>();
            JSONArray array = topics.getJSONArray(topic);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getJSONObject(i));
                nextCommentId = Math.max(nextCommentId, array.getJSONObject(i).getInt("commentid") + 1);
            }
            comments.put(topic, list);
        }
        uploadDir = new File(System.getProperty("java.io.tmpdir"), "newsserver-" + UUID.randomUUID());
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** Starts the server on the port (0: a free one) and returns it. */
    public static NewsServer start(int port) throws IOException {
        final NewsServer server;
        try {
            server = new NewsServer(port);
        } catch (JSONException e) {
            throw new IOException("data.json: " + e.getMessage());
        }
        Thread acceptor = new Thread("news-server") {
            public void run() {
                server.acceptLoop();
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
        }
    }

    /** The code last sent to a phone: what its owner reads in the text message. */
    public synchronized String getSentCode(String mobile) {
        return codes.get(mobile);
    }

    /** Whether accounts registered from now on await review before they may log in. */
    public synchronized void setReview(boolean on) {
        review = on;
    }

    /** A test's change of the data: data[group][name] = value, e.g. ("config", "version", "2.0"). */
    public synchronized void set(String group, String name, Object value) throws JSONException {
        data.getJSONObject(group).put(name, value);
    }

    /** The news tips sent, each as its form's fields. */
    public synchronized List<JSONObject> getReports() {
        return reports;
    }

    public static void main(String[] args) throws Exception {
        NewsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("news server at " + server.getBaseUrl());
        Thread.sleep(Long.MAX_VALUE);
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread worker = new Thread("news-server-request") {
                    public void run() {
                        serve(socket);
                    }
                };
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One reply: status, content type, extra headers, body. */
    static class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String headers = "";
        byte[] body;
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<String, String>();
            for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            byte[] body = new byte[headers.containsKey("content-length")
                    ? Integer.parseInt(headers.get("content-length")) : 0];
            for (int n = 0; n < body.length; ) {
                int r = in.read(body, n, body.length - n);
                if (r < 0) break;
                n += r;
            }
            String target = requestLine[1];
            int q = target.indexOf('?');
            Map<String, String> params = new HashMap<String, String>();
            if (q >= 0) {
                parseForm(target.substring(q + 1), params);
            }
            String type = headers.containsKey("content-type") ? headers.get("content-type") : "";
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, "UTF-8"), params);
            }
            Reply reply = new Reply();
            String route = params.get("controller") + "/" + params.get("action");
            JSONObject json = null;
            boolean api = (q >= 0 ? target.substring(0, q) : target).equals("/mobile/index.php")
                    && "mobile".equals(params.get("app"));
            if (api && route.equals("content/offline")) {
                reply.type = "application/zip";
                reply.headers = "Content-Disposition: attachment; filename=\"news_"
                        + Integer.parseInt(params.get("catid")) + ".zip\"\r\n";
                reply.body = offlinePackage(params.get("catid"));
            } else if (api && route.equals("content/show")) {
                JSONObject item = findContent(params.get("contentid"));
                reply.type = "text/html; charset=utf-8";
                reply.body = ("<html><body><h3>" + (item == null ? "内容不存在" : item.getString("title"))
                        + "</h3><p>" + (item == null ? "" : item.optString("published")) + "</p></body></html>")
                        .getBytes("UTF-8");
            } else if (target.startsWith("/uploads/") && new File(uploadDir, new File(target).getName()).isFile()) {
                reply.type = "image/jpeg";
                reply.body = Files.readAllBytes(new File(uploadDir, new File(target).getName()).toPath());
            } else if (api && (json = handle(route, params, type, body)) != null) {
                reply.body = json.toString().getBytes("UTF-8");
            } else {
                reply.status = 404;
                reply.type = "text/plain; charset=utf-8";
                reply.body = "not found".getBytes("UTF-8");
            }
            OutputStream out = socket.getOutputStream();
            String head = "HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Not Found") + "\r\n"
                    + "Content-Type: " + reply.type + "\r\n"
                    + "Content-Length: " + reply.body.length + "\r\n"
                    + reply.headers + "Connection: close\r\n\r\n";
            out.write(head.getBytes("UTF-8"));
            out.write(reply.body);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private synchronized JSONObject handle(String route, Map<String, String> p, String type, byte[] body)
            throws Exception {
        if (route.equals("system/config")) {
            return ok(data.getJSONObject("config"), "");
        } else if (route.equals("category/columns")) {
            return ok(data.getJSONObject("columns"), "");
        } else if (route.equals("system/reportform")) {
            return ok(data.getJSONObject("reportform"), "");
        } else if (route.equals("system/cities")) {
            return ok(data.getJSONArray("cities"), "");
        } else if (route.equals("system/apps")) {
            return ok(data.getJSONArray("apps"), "");
        } else if (route.equals("system/find")) {
            return ok(data.getJSONArray("find"), "");
        } else if (route.equals("system/feedback")) {
            if (empty(p.get("content"))) {
                return fail("反馈内容不能为空");
            }
            feedbacks.add(new JSONObject().put("userid", p.get("userid")).put("content", p.get("content"))
                    .put("email", p.get("email")).put("contact", p.get("contact")));
            return ok(null, "感谢您的反馈");
        } else if (route.equals("system/weather")) {
            JSONArray weather = data.getJSONArray("weather");
            for (int i = 0; i < weather.length(); i++) {
                if (empty(p.get("city")) || weather.getJSONObject(i).getString("city").equals(p.get("city"))) {
                    return ok(weather.getJSONObject(i), "");
                }
            }
            return fail("暂无该城市的天气");
        } else if (route.equals("system/report")) {
            JSONArray fields = data.getJSONObject("reportform").getJSONArray("fields");
            JSONObject report = new JSONObject();
            for (int i = 0; i < fields.length(); i++) {
                String name = fields.getJSONObject(i).getString("name");
                if (fields.getJSONObject(i).optInt("required") == 1 && empty(p.get(name))) {
                    return fail(fields.getJSONObject(i).getString("label") + "不能为空");
                }
                report.put(name, p.get(name));
            }
            reports.add(report);
            return ok(null, "爆料成功");
        } else if (route.equals("content/search")) {
            if (empty(p.get("keyword"))) {
                return fail("请输入搜索关键字");
            }
            return ok(page(search(p.get("keyword")), p.get("page")), "");
        } else if (route.equals("member/location")) {
            locations.add(new String(body, "UTF-8"));
            return ok(null, "");
        } else if (route.equals("member/register")) {
            return register(p.get("username"), p.get("email"), p.get("password"), "");
        } else if (route.equals("member/login")) {
            JSONObject user = users.get(p.get("username"));
            if (user == null || !passwords.get(p.get("username")).equals(p.get("password"))) {
                return fail("用户名或密码错误");
            }
            if (unreviewed.contains(p.get("username"))) {
                return fail("您的帐号未审核");
            }
            return ok(user, "登录成功");
        } else if (route.equals("member/findpassword")) {
            JSONObject user = users.get(p.get("username"));
            if (user == null || !user.getString("email").equals(p.get("email"))) {
                return fail("用户名与邮箱不匹配");
            }
            String password = String.valueOf(100000 + random.nextInt(900000));
            passwords.put(p.get("username"), password);
            System.out.println("news server: new password for " + p.get("username") + ": " + password);
            return ok(null, "新密码已发送到您的邮箱");
        } else if (route.equals("member/thirdlogin")) {
            return thirdLogin(p.get("openid"), p.get("username"), p.get("avatar"));
        } else if (route.equals("member/sendcaptcha")) {
            String mobile = p.get("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                return fail("手机号码格式不正确");
            }
            String code = String.valueOf(100000 + random.nextInt(900000));
            codes.put(mobile, code);
            System.out.println("news server: code for " + mobile + ": " + code);
            return ok(null, "验证码已发送");
        } else if (route.equals("member/mobileregister")) {
            if (!checkCode(p.get("mobile"), p.get("captcha"))) {
                return fail("验证码错误");
            }
            return register(p.get("username"), p.get("email"), p.get("password"), p.get("mobile"));
        } else if (route.equals("member/bindmobile")) {
            JSONObject user = userById(p.get("userid"));
            if (user == null) {
                return fail("用户不存在");
            }
            if (!checkCode(p.get("mobile"), p.get("captcha"))) {
                return fail("验证码错误");
            }
            user.put("mobile", p.get("mobile")).put("mobileverified", "1");
            return ok(user, "绑定成功").put("mobile", p.get("mobile"));
        } else if (route.equals("member/avatar")) {
            return uploadAvatar(p.get("token"), type, body);
        } else if (route.equals("content/list")) {
            return ok(page(list(p.get("appname"), p.get("catid")), p.get("page")), "");
        } else if (route.equals("content/slides")) {
            JSONArray slides = data.getJSONObject("slides").optJSONArray(String.valueOf(p.get("catid")));
            slides = slides == null ? new JSONArray() : slides;
            return ok(new JSONObject().put("total", slides.length()).put("list", slides), "");
        } else if (route.equals("content/gallery")) {
            JSONArray gallery = data.getJSONObject("gallery").optJSONArray(String.valueOf(p.get("catid")));
            return ok(gallery == null ? new JSONArray() : gallery, "");
        } else if (route.equals("content/detail")) {
            JSONObject detail = data.getJSONObject("details").optJSONObject(String.valueOf(p.get("contentid")));
            return detail == null ? fail("内容不存在") : ok(detail, "");
        } else if (route.equals("comment/post")) {
            return postComment(p);
        } else if (route.equals("comment/support")) {
            return vote("support", p.get("commentid"), p.get("userid"), "支持成功", "您已经支持过了");
        } else if (route.equals("comment/report")) {
            return vote("report", p.get("commentid"), p.get("userid"), "举报成功", "您已经举报过了");
        } else if (route.equals("content/info")) {
            JSONObject item = findContent(p.get("contentid"));
            return item == null ? fail("内容不存在") : ok(new JSONObject(item.toString()).put("url", getBaseUrl()
                    + "/mobile/index.php?app=mobile&controller=content&action=show&contentid=" + p.get("contentid")), "");
        } else if (route.equals("vote/detail") || route.equals("survey/detail")) {
            JSONObject vote = data.getJSONObject(p.get("controller")).optJSONObject(p.get("contentid"));
            return vote == null ? fail("内容不存在") : ok(vote, "");
        } else if (route.equals("vote/submit") || route.equals("survey/submit")) {
            return submitVote(p);
        }
        return null;
    }

    private JSONObject register(String name, String email, String password, String mobile) throws Exception {
        if (empty(name) || empty(password)) {
            return fail("用户名和密码不能为空");
        }
        if (users.containsKey(name)) {
            return fail("用户名已存在");
        }
        JSONObject user = newUser(name, email == null ? "" : email, mobile, "");
        passwords.put(name, password);
        if (review) {
            unreviewed.add(name);
            return fail("您的帐号未审核");
        }
        return ok(user, "注册成功");
    }

    private JSONObject thirdLogin(String openId, String name, String avatar) throws Exception {
        if (empty(openId)) {
            return fail("授权信息不完整");
        }
        for (JSONObject user : users.values()) {
            if (openId.equals(user.optString("openid"))) {
                return ok(user, "登录成功");
            }
        }
        String userName = empty(name) ? "用户" + openId : name;
        while (users.containsKey(userName)) {
            userName = userName + random.nextInt(10);
        }
        JSONObject user = newUser(userName, "", "", avatar == null ? "" : avatar).put("openid", openId);
        passwords.put(userName, UUID.randomUUID().toString());
        return ok(user, "登录成功");
    }

    private JSONObject newUser(String name, String email, String mobile, String avatar) throws JSONException {
        JSONObject user = new JSONObject().put("userid", nextUserId++).put("username", name)
                .put("email", email).put("mobile", mobile == null ? "" : mobile)
                .put("mobileverified", empty(mobile) ? "0" : "1").put("avatar", avatar)
                .put("token", UUID.randomUUID().toString());
        users.put(name, user);
        return user;
    }

    private JSONObject userById(String id) {
        for (JSONObject user : users.values()) {
            if (String.valueOf(user.optInt("userid")).equals(id)) {
                return user;
            }
        }
        return null;
    }

    /** A code is good once, for the phone it was sent to. */
    private boolean checkCode(String mobile, String code) {
        if (mobile == null || code == null || !code.equals(codes.get(mobile))) {
            return false;
        }
        codes.remove(mobile);
        return true;
    }

    private JSONObject uploadAvatar(String token, String type, byte[] body) throws Exception {
        JSONObject user = null;
        for (JSONObject u : users.values()) {
            if (u.getString("token").equals(token)) {
                user = u;
            }
        }
        if (user == null) {
            return fail("请先登录");
        }
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return fail("没有上传文件");
        }
        // The first part of the multipart body is the file: its bytes run from the blank line
        // after the part's headers to the CRLF before the next boundary.
        String text = new String(body, "ISO-8859-1");
        String boundary = "--" + type.substring(b + 9);
        int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        if (start < 4 || end < 0) {
            return fail("没有上传文件");
        }
        uploadDir.mkdirs();
        String name = "avatar_" + user.getInt("userid") + ".jpg";
        FileOutputStream out = new FileOutputStream(new File(uploadDir, name));
        out.write(body, start, end - start);
        out.close();
        user.put("avatar", getBaseUrl() + "/uploads/" + name);
        return ok(user, "头像上传成功");
    }

    /**
     * What app lists under id: a column's or a topic's entries, or, for an app with one list,
     * that list whatever the id.
     */
    private List<JSONObject> list(String app, String id) throws JSONException {
        if ("app:comment".equals(app)) {
            return comments.containsKey(id) ? comments.get(id) : new ArrayList<JSONObject>();
        }
        Object lists = data.getJSONObject("lists").opt(app == null ? "" : app);
        JSONArray array = lists instanceof JSONArray ? (JSONArray) lists
                : lists instanceof JSONObject ? ((JSONObject) lists).optJSONArray(String.valueOf(id)) : null;
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** The news, once each, whose titles hold keyword. */
    private List<JSONObject> search(String keyword) throws JSONException {
        JSONObject columns = data.getJSONObject("lists").getJSONObject("app:news");
        List<JSONObject> found = new ArrayList<JSONObject>();
        Set<Integer> ids = new HashSet<Integer>();
        for (Iterator<String> it = columns.keys(); it.hasNext(); ) {
            JSONArray list = columns.getJSONArray(it.next());
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                if (item.getString("title").contains(keyword) && ids.add(item.getInt("contentid"))) {
                    found.add(item);
                }
            }
        }
        return found;
    }

    /** Page number (from 1) of list: {"list", "page", "pagesize", "total", "time"}. */
    private JSONObject page(List<JSONObject> list, String number) throws JSONException {
        int size = data.getInt("pagesize");
        int page = Math.max(1, number == null ? 1 : Integer.parseInt(number));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
            items.put(list.get(i));
        }
        return new JSONObject().put("list", items).put("page", page).put("pagesize", size)
                .put("total", list.size()).put("time", now());
    }

    private JSONObject findComment(String id) {
        for (List<JSONObject> list : comments.values()) {
            for (JSONObject comment : list) {
                if (String.valueOf(comment.optInt("commentid")).equals(id)) {
                    return comment;
                }
            }
        }
        return null;
    }

    /** A new comment on top of its topic; a reply carries the comment it answers. */
    private JSONObject postComment(Map<String, String> p) throws JSONException {
        String topic = p.get("topicid");
        if (empty(p.get("content"))) {
            return fail("评论内容不能为空");
        }
        JSONObject user = userById(p.get("userid"));
        if (user == null && data.getJSONObject("config").optInt("loginrequired") == 1) {
            return fail("请先登录");
        }
        JSONObject comment = new JSONObject().put("commentid", nextCommentId++)
                .put("contentid", Integer.parseInt(topic)).put("title", p.get("content"))
                .put("username", user == null ? "网友" : user.getString("username"))
                .put("published", now()).put("support", 0).put("replytype", Integer.parseInt(p.get("replytype")));
        if (!"0".equals(p.get("replyid"))) {
            JSONObject answered = findComment(p.get("replyid"));
            if (answered == null) {
                return fail("回复的评论不存在");
            }
            comment.put("reply", new JSONObject(answered.toString()));
        }
        if (!comments.containsKey(topic)) {
            comments.put(topic, new ArrayList<JSONObject>());
        }
        comments.get(topic).add(0, comment);
        return ok(comment, "评论成功");
    }

    /**
     * Supports or reports a comment, once per user: a repeat is refused with data
     * {"repeated": true}.
     */
    private JSONObject vote(String kind, String commentId, String userId, String done, String repeated)
            throws JSONException {
        JSONObject comment = findComment(commentId);
        if (comment == null) {
            return fail("评论不存在");
        }
        if (!votes.add(kind + ":" + commentId + ":" + userId)) {
            return fail(repeated).put("data", new JSONObject().put("repeated", true));
        }
        comment.put(kind, comment.optInt(kind) + 1);
        return ok(new JSONObject().put(kind, comment.getInt(kind)), done);
    }

    /** A zip of the column's news: list.json, the list as one page ({"list", ..., "total"}). */
    private synchronized byte[] offlinePackage(String catId) throws IOException, JSONException {
        List<JSONObject> news = list("app:news", catId);
        JSONArray items = new JSONArray();
        for (JSONObject item : news) {
            items.put(item);
        }
        JSONObject page = new JSONObject().put("list", items).put("page", 1).put("pagesize", news.size())
                .put("total", news.size()).put("time", now());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("list.json"));
        zip.write(page.toString().getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    /** The entry of a content in the lists (not the comments), or null. */
    private JSONObject findContent(String id) throws JSONException {
        JSONObject lists = data.getJSONObject("lists");
        for (Iterator<?> it = lists.keys(); it.hasNext(); ) {
            Object value = lists.get((String) it.next());
            List<JSONArray> arrays = new ArrayList<JSONArray>();
            if (value instanceof JSONArray) {
                arrays.add((JSONArray) value);
            } else {
                for (Iterator<?> ids = ((JSONObject) value).keys(); ids.hasNext(); ) {
                    arrays.add(((JSONObject) value).getJSONArray((String) ids.next()));
                }
            }
            for (JSONArray array : arrays) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    if (!item.has("commentid") && String.valueOf(item.optInt("contentid")).equals(id)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Counts a choice of a vote or survey, once per user: the user's id, or the client's when
     * logged out (user id 0).
     */
    private JSONObject submitVote(Map<String, String> p) throws JSONException {
        JSONObject vote = data.getJSONObject(p.get("controller")).optJSONObject(p.get("contentid"));
        if (vote == null) {
            return fail("内容不存在");
        }
        JSONObject option = null;
        JSONArray options = vote.getJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
            if (String.valueOf(options.getJSONObject(i).getInt("optionid")).equals(p.get("optionid"))) {
                option = options.getJSONObject(i);
            }
        }
        if (option == null) {
            return fail("请选择一项");
        }
        String voter = "0".equals(p.get("userid")) ? p.get("clientid") : p.get("userid");
        if (!votes.add(p.get("controller") + ":" + p.get("contentid") + ":" + voter)) {
            return fail("您已经提交过了");
        }
        option.put("count", option.optInt("count") + 1);
        return ok(vote, "提交成功");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JSONObject ok(Object value, String message) throws JSONException {
        return new JSONObject().put("state", true).put("data", value == null ? "" : value)
                .put("message", message);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("state", false).put("data", "").put("message", message);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().length() == 0;
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') line.write(c);
        }
        return line.toString("UTF-8");
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
