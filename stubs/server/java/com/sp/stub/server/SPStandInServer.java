/*
 * Stand-in for the SDK's game server: a loopback-only HTTP server (JDK com.sun.net.httpserver)
 * that answers the SDK's API actions, the notice, the image captcha, the APK download (Range ->
 * 206), the H5 pages and the aggregator's two actions from in-memory state (accounts, phones
 * with SMS codes printed to stdout, sessions by the SPSESSID cookie, orders, notice, config).
 * Nothing is kept on disk.
 */
package com.sp.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SPStandInServer {
    static final String ENCRYPT_KEY = "SpSdkEncryptKey1";
    static final String IV = "1234567890123456";
    static final String SESSION_COOKIE = "SPSESSID";
    static final String CAPTCHA_COOKIE = "SPCAPTCHA";

    /** 账号 */
    static class Account {
        int uid;
        String username;
        String password = "";
        String phone = "";
        String idCard = "";
        String realName = "";
        int age;
        boolean adult;
        long registerTime;
        long lastLoginTime;
        boolean combined;
        double payAmount;
        int payTimes;
        String serverId = "";
        String role = "";
        String roleLevel = "";
        int validUserType;
        /** AES(imei) of devices that logged in by phone; the SDK later logs in with it as password */
        final Set<String> devicePasswords = new HashSet<>();
    }

    /** 订单 */
    static class Order {
        String orderId;
        String username;
        String amount;
        String product;
        String extra;
        String serverId;
        String channel;
        boolean paid;
    }

    /** One HTTP call: its cookies and the cookies/type of the reply. */
    static class Call {
        final Map<String, String> cookies;
        final List<String> setCookies = new ArrayList<>();
        String contentType = "application/json; charset=utf-8";

        Call(Map<String, String> cookies) {
            this.cookies = cookies;
        }
    }

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final SecureRandom mRandom = new SecureRandom();
    private final SPApiActions mApi = new SPApiActions(this);

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    /** SP tokens issued at login / combine.login -> username */
    final Map<String, String> tokens = new HashMap<>();
    /** aggregator tokens issued by user.login_by_union -> username */
    final Map<String, String> unionTokens = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    final Set<String> captchaPassed = new HashSet<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Set<String> activeDevices = new HashSet<>();
    boolean paySwitch;

    private final List<String> mActions = new ArrayList<>();
    private final Map<String, JsonObject> mLastRequests = new HashMap<>();
    private final JsonObject mConfig;
    private JsonObject mNotice;
    private String mLastCaptcha;
    private String mOpenCaptcha;
    private byte[] mApk;
    private int mNextUid = 10001;
    private int mOrderSeq;

    public SPStandInServer(int port) {
        try {
            mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "sp-stand-in-server");
                t.setDaemon(true);
                return t;
            }
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::dispatch);
        mConfig = defaultConfig();
        setNotice(0, 0, 0, 0, "", "");
        // The download body is 64 KiB of a computed byte pattern, not a real APK archive, until
        // setApkBytes replaces it.
        mApk = new byte[64 * 1024];
        for (int i = 0; i < mApk.length; i++) {
            mApk[i] = (byte) (i * 31 + (i >> 8));
        }
    }

    // ---------------------------------------------------------------- public API

    public void start() {
        mServer.start();
        System.out.println("[SPStandInServer] listening on " + baseUrl());
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The last SMS code sent to the phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The code of the last captcha image served, or null. */
    public synchronized String lastCaptcha() {
        return mLastCaptcha;
    }

    /** The live config object returned by sdk.config; change it to change later replies. */
    public JsonObject config() {
        return mConfig;
    }

    public synchronized void setPaySwitch(boolean on) {
        paySwitch = on;
    }

    /** Times in unix seconds; status 1 shows it, type 1 scroll bar, type 2 dialog. */
    public synchronized void setNotice(int status, long startTime, long endTime, int type, String notice, String link) {
        JsonObject d = new JsonObject();
        d.addProperty("status", status);
        d.addProperty("start_time", startTime);
        d.addProperty("end_time", endTime);
        d.addProperty("type", type);
        d.addProperty("notice", notice);
        d.addProperty("link", link);
        mNotice = d;
    }

    /** Every action received, in order (SDK API and aggregator). */
    public synchronized List<String> actions() {
        return new ArrayList<>(mActions);
    }

    /** The decoded JSON of the last request of the action, or null. */
    public synchronized JsonObject lastRequest(String action) {
        JsonObject o = mLastRequests.get(action);
        return o == null ? null : o.deepCopy();
    }

    public synchronized void setApkBytes(byte[] apk) {
        mApk = apk.clone();
    }

    public synchronized void addAccount(String username, String password) {
        Account a = accounts.get(username);
        if (a == null) {
            a = newAccount(username);
        }
        a.password = password;
    }

    /** Marks the account real-name verified with that age (an ID number with the matching birth date). */
    public synchronized void setAdult(String username, int isAdult, int age) {
        Account a = accounts.get(username);
        if (a == null) {
            throw new IllegalArgumentException("no account " + username);
        }
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.YEAR, -age);
        c.add(java.util.Calendar.DAY_OF_MONTH, -1);
        a.idCard = String.format("110101%1$tY%1$tm%1$td0011", c);
        a.realName = "测试用户";
        a.age = age;
        a.adult = isAdult == 1;
    }

    // ---------------------------------------------------------------- state helpers

    Account newAccount(String username) {
        Account a = new Account();
        a.uid = mNextUid++;
        a.username = username;
        a.registerTime = System.currentTimeMillis() / 1000;
        accounts.put(username, a);
        return a;
    }

    /** By user name, else by bound phone. */
    Account findAccount(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        Account a = accounts.get(name);
        return a != null ? a : accountByPhone(name);
    }

    Account accountByPhone(String phone) {
        for (Account a : accounts.values()) {
            if (phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    String newId() {
        byte[] b = new byte[16];
        mRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    String newDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(mRandom.nextInt(10));
        }
        return sb.toString();
    }

    String newOrderId() {
        return "SP" + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date())
                + String.format("%04d", ++mOrderSeq);
    }

    void sendSms(String phone) {
        String code = newDigits(6);
        smsCodes.put(phone, code);
        System.out.println("[SPStandInServer] SMS to " + phone + ": 您的验证码是 " + code);
    }

    /** Checks the image captcha of this cookie (or the last one shown, without a cookie); used once. */
    boolean checkCaptcha(Call call, String answer) {
        String key = call.cookies.get(CAPTCHA_COOKIE);
        String expected;
        if (key != null) {
            expected = captchas.remove(key);
        } else {
            expected = mOpenCaptcha;
            mOpenCaptcha = null;
        }
        return expected != null && expected.equalsIgnoreCase(answer == null ? "" : answer.trim());
    }

    // ---------------------------------------------------------------- HTTP

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                params.putAll(parseBody(readAll(ex.getRequestBody())));
            }
            Call call = new Call(parseCookies(ex));
            if (path.equals("/sdk/api")) {
                send(ex, 200, call, api(params, call).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/sdk/notice")) {
                send(ex, 200, call, notice().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/sdk/captcha")) {
                call.contentType = "image/png";
                send(ex, 200, call, captcha(call));
            } else if (path.equals("/sdk/pay/confirm")) {
                call.contentType = "text/html; charset=utf-8";
                send(ex, 200, call, payConfirm(params.get("order_id")).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/download/") && path.endsWith(".apk")) {
                download(ex);
            } else if (path.startsWith("/h5/")) {
                String page = h5Page(path.substring(4), call);
                call.contentType = "text/html; charset=utf-8";
                send(ex, page == null ? 404 : 200, call, (page == null ? "not found" : page).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/gm88/api")) {
                send(ex, 200, call, gm88(params).getBytes(StandardCharsets.UTF_8));
            } else {
                call.contentType = "text/plain; charset=utf-8";
                send(ex, 404, call, "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Call call = new Call(new HashMap<String, String>());
            call.contentType = "text/plain; charset=utf-8";
            send(ex, 500, call, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, int code, Call call, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", call.contentType);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        for (String c : call.setCookies) {
            ex.getResponseHeaders().add("Set-Cookie", c);
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private String api(Map<String, String> params, Call call) {
        String data = params.get("data");
        JsonObject req;
        try {
            String json = data == null ? "" : data.trim();
            if (!json.startsWith("{")) {
                json = decrypt(json);
            }
            req = JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception e) {
            return SPApiActions.status(-99, "数据解析失败").toString();
        }
        String action = SPApiActions.str(req, "action");
        synchronized (this) {
            mActions.add(action);
            mLastRequests.put(action, req.deepCopy());
            return mApi.handle(action, req, call);
        }
    }

    private synchronized String notice() {
        JsonObject r = SPApiActions.status(0, "ok");
        r.add("data", mNotice.deepCopy());
        return r.toString();
    }

    private synchronized byte[] captcha(Call call) {
        String code = newDigits(4);
        String key = call.cookies.get(CAPTCHA_COOKIE);
        if (key == null) {
            key = newId();
            call.setCookies.add(CAPTCHA_COOKIE + "=" + key + "; Path=/; HttpOnly");
        }
        captchas.put(key, code);
        mLastCaptcha = code;
        mOpenCaptcha = code;
        return SPCaptchaPng.render(code);
    }

    private synchronized String payConfirm(String orderId) {
        Order o = orderId == null ? null : orders.get(orderId);
        if (o == null) {
            return page("支付", "<p>订单不存在</p>");
        }
        if (!o.paid) {
            // Requesting this page is enough to mark the order paid and add it to the account's
            // totals; no payment is actually charged, as a real payment service would do.
            o.paid = true;
            Account a = accounts.get(o.username);
            if (a != null) {
                a.payAmount += Double.parseDouble(o.amount);
                a.payTimes++;
            }
        }
        return page("支付", "<p>支付成功</p><p>订单号: " + esc(o.orderId) + "</p>"
                + "<button onclick=\"window.spsdk&&spsdk.close()\">返回游戏</button>");
    }

    /** Pay page for pay.submit: the order and a button that pays it. */
    String payPage(Order o) {
        return page("支付", "<p>商品: " + esc(o.product) + "</p><p>金额: " + esc(o.amount) + " 元</p>"
                + "<p>订单号: " + esc(o.orderId) + "</p>"
                + "<form method=\"post\" action=\"/sdk/pay/confirm\"><input type=\"hidden\" name=\"order_id\" value=\""
                + esc(o.orderId) + "\"><button type=\"submit\">确认支付</button></form>");
    }

    private void download(HttpExchange ex) throws IOException {
        byte[] apk;
        synchronized (this) {
            apk = mApk;
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        int to = apk.length - 1;
        int code = 200;
        if (range != null) {
            Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
            if (!m.matches() || Long.parseLong(m.group(1)) >= apk.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + apk.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            from = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) {
                to = (int) Math.min(Long.parseLong(m.group(2)), apk.length - 1);
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
        }
        int len = to - from + 1;
        ex.sendResponseHeaders(code, len == 0 ? -1 : len);
        if (len > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(apk, from, len);
            out.close();
        }
    }

    private synchronized String h5Page(String name, Call call) {
        switch (name) {
            case "login":
                return page("登录", "<input id=\"u\" placeholder=\"账号\"><br><input id=\"p\" type=\"password\" placeholder=\"密码\"><br>"
                        + "<button onclick=\"spsdk.login(JSON.stringify({username:u.value,password:p.value,method_name:'onLogin'}))\">登录</button>"
                        + "<button onclick=\"spsdk.close()\">关闭</button><p id=\"r\"></p>"
                        + "<script>function onLogin(s){document.getElementById('r').textContent=typeof s==='string'?s:JSON.stringify(s);}</script>");
            case "password":
                return page("找回密码", "<p>请在登录窗口使用\"忘记密码\"找回密码</p><button onclick=\"spsdk.close()\">关闭</button>");
            case "user": {
                String sid = call.cookies.get(SESSION_COOKIE);
                String user = sid == null ? null : sessions.get(sid);
                return page("用户中心", "<p>" + (user == null ? "未登录" : "当前账号: " + esc(user)) + "</p>"
                        + "<button onclick=\"spsdk.openModifyPassword()\">修改密码</button>"
                        + "<button onclick=\"spsdk.close()\">关闭</button>");
            }
            case "service":
                return page("客服中心", "<p>客服电话: " + esc(SPApiActions.str(mConfig, "gm_phone")) + "</p><p>客服QQ: "
                        + esc(SPApiActions.str(mConfig, "gm_qq")) + "</p>");
            default:
                return null;
        }
    }

    private synchronized String gm88(Map<String, String> q) {
        String action = q.containsKey("action") ? q.get("action") : "";
        JsonObject req = new JsonObject();
        for (Map.Entry<String, String> e : q.entrySet()) {
            req.addProperty(e.getKey(), e.getValue());
        }
        mActions.add(action);
        mLastRequests.put(action, req);
        JsonObject r = new JsonObject();
        if ("user.login_by_union".equals(action)) {
            String uid = q.get("union_uid");
            String owner = tokens.get(q.get("union_token"));
            Account a = owner == null ? null : accounts.get(owner);
            if (a != null && owner.equals(uid)) {
                String token = newId();
                unionTokens.put(token, owner);
                r.addProperty("status", "true");
                r.addProperty("msg", "ok");
                r.addProperty("token", token);
                r.addProperty("uid", String.valueOf(a.uid));
            } else {
                r.addProperty("status", "false");
                r.addProperty("msg", "union_token 无效");
            }
        } else if ("game.info".equals(action)) {
            String owner = unionTokens.get(q.get("token"));
            if (owner != null) {
                String url = SPApiActions.str(mConfig, "download_url");
                r.addProperty("status", "true");
                r.addProperty("msg", "ok");
                r.addProperty("game_id", q.get("id"));
                r.addProperty("down_url", url.isEmpty() ? baseUrl() + "/download/game_" + q.get("id") + ".apk" : url);
            } else {
                r.addProperty("status", "false");
                r.addProperty("msg", "token 无效");
            }
        } else {
            r.addProperty("status", "false");
            r.addProperty("msg", "未知的请求: " + action);
        }
        return r.toString();
    }

    private JsonObject defaultConfig() {
        String base = baseUrl();
        JsonObject c = new JsonObject();
        c.addProperty("examining", "0");
        c.addProperty("buoy", "1");
        c.addProperty("update_switch", 0);
        c.addProperty("channel_offline", 0);
        c.addProperty("sensitive_area", 0);
        c.addProperty("oauth_login_switch", 0);
        c.addProperty("sdk_url", base + "/sdk/api");
        c.addProperty("register_method", "1");
        c.addProperty("login_expression", "");
        c.addProperty("enter_url", "");
        c.addProperty("download_url", "");
        c.addProperty("update_url", "");
        c.addProperty("update_content", "");
        c.addProperty("update_imei", "");
        c.addProperty("gm_url", base + "/h5/service");
        c.addProperty("gm_qq", "800000000");
        c.addProperty("gm_qq_group", "100000000");
        c.addProperty("gm_qq_group_key", "sp-group-key");
        c.addProperty("gm_phone", "400-000-0000");
        c.addProperty("wechat_mp", "");
        c.addProperty("native", "1");
        c.addProperty("notice", "");
        c.addProperty("secret_key", "");
        c.addProperty("jrtt_app_name", "");
        c.addProperty("jrtt_appid", "");
        c.addProperty("jrtt_channel", "");
        c.addProperty("adult_verify", "0");
        c.addProperty("anti_addiction", 0);
        c.addProperty("bind_cellphone", "0");
        c.addProperty("login_swift", 1);
        c.addProperty("backup_app_url", "");
        c.addProperty("version_code", 1);
        c.addProperty("site", base);
        c.addProperty("mobile_site", base + "/h5/service");
        c.addProperty("buoy_distance", 0);
        c.addProperty("buoy_location", "left");
        c.addProperty("adult_verify_skip", 0);
        c.addProperty("login_time_limit", 0);
        c.addProperty("buoy_kefu", 1);
        c.addProperty("buoy_gift", 0);
        c.addProperty("wechat_mp_img", "");
        c.addProperty("user_action_set_id", "");
        c.addProperty("channel_callback", false);
        JsonObject vc = new JsonObject();
        vc.addProperty("download_url", base + "/download/game.apk");
        vc.addProperty("force_update", false);
        vc.addProperty("latest_version", "1");
        c.add("version_control", vc);
        return c;
    }

    // ---------------------------------------------------------------- helpers

    static String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ENCRYPT_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        byte[] raw = Base64.getDecoder().decode(base64.replace(' ', '+').replace("\n", "").replace("\r", ""));
        return new String(cipher.doFinal(raw), StandardCharsets.UTF_8);
    }

    static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ENCRYPT_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Form body; a JSON body ({"data": ...} as a page may post it) is taken field by field. */
    private static Map<String, String> parseBody(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            Map<String, String> m = new HashMap<>();
            JsonObject o = JsonParser.parseString(text).getAsJsonObject();
            for (String k : o.keySet()) {
                m.put(k, SPApiActions.str(o, k));
            }
            return m;
        }
        return parseQuery(text);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        try {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
                m.put(k, v);
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return m;
    }

    private static Map<String, String> parseCookies(HttpExchange ex) {
        Map<String, String> m = new HashMap<>();
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String h : headers) {
                for (String part : h.split(";")) {
                    int i = part.indexOf('=');
                    if (i > 0) {
                        m.put(part.substring(0, i).trim(), part.substring(i + 1).trim());
                    }
                }
            }
        }
        return m;
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
                + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static JsonArray array(JsonObject... items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }
}
