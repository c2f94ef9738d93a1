/*
 * Stand-in for the SDK's game server (API actions): answers each action posted to /sdk/api from
 * the request and the server's in-memory state. Called with the server's lock held.
 * Status codes: 0 ok, -1 no such account / not verified, -2 bad input, -3 wrong code,
 * -4 not logged in, -5 wrong password, -6 already taken, -7 step missing.
 */
package com.sp.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

final class SPApiActions {
    private final SPStandInServer server;

    SPApiActions(SPStandInServer server) {
        this.server = server;
    }

    String handle(String action, JsonObject req, SPStandInServer.Call call) {
        switch (action) {
            case "user.register":
                return register(req).toString();
            case "user.login":
                return login(req, call).toString();
            case "user.phone_login":
                return phoneLogin(req, call).toString();
            case "user.get_password":
                return getPassword(req, call).toString();
            case "user.change_password":
                return changePassword(req, call).toString();
            case "user.binding_phone":
                return bindingPhone(req, call).toString();
            case "user.real_name":
                return realName(req, call).toString();
            case "user.anti_addiction":
                return antiAddiction(req, call).toString();
            case "sdk.config": {
                JsonObject r = status(0, "ok");
                r.add("config", server.config().deepCopy());
                return r.toString();
            }
            case "device.active": {
                boolean first = server.activeDevices.add(str(req, "imei"));
                return status(0, first ? "激活成功" : "设备已激活").toString();
            }
            case "sdk.pay_switch": {
                JsonObject r = status(0, "ok");
                r.addProperty("bool", server.paySwitch);
                return r.toString();
            }
            case "sdk.filter_switch":
                return filterSwitch(req).toString();
            case "combine.login":
                return combineLogin(req, call).toString();
            case "combine.pay":
                return combinePay(req, call).toString();
            case "game.enter":
                return enterGame(req, call).toString();
            case "user.valid":
                return validUser(req, call).toString();
            case "pay.status":
                return payStatus(call, req).toString();
            case "pay.submit":
                call.contentType = "text/html; charset=utf-8";
                return paySubmit(req);
            default:
                return status(-100, "未知的请求: " + action).toString();
        }
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject register(JsonObject req) {
        String username = str(req, "username");
        String password = str(req, "password");
        if (username.isEmpty() || password.isEmpty()) {
            return status(-2, "用户名和密码不能为空");
        }
        SPStandInServer.Account a = server.accounts.get(username);
        if (a != null) {
            // 同一账号密码再次注册(一键注册),视为已注册
            return password.equals(a.password) ? status(1, "账号已注册,请直接登录") : status(-6, "用户名已被注册");
        }
        a = server.newAccount(username);
        a.password = password;
        JsonObject r = status(0, "注册成功");
        r.addProperty("username", username);
        r.addProperty("uid", String.valueOf(a.uid));
        return r;
    }

    private JsonObject login(JsonObject req, SPStandInServer.Call call) {
        SPStandInServer.Account a = server.findAccount(str(req, "username"));
        if (a == null) {
            return status(-1, "账号不存在");
        }
        String password = str(req, "password");
        boolean ok = (!a.password.isEmpty() && a.password.equals(password)) || a.devicePasswords.contains(password);
        if (!ok) {
            return status(-5, "密码错误");
        }
        return loginReply(a, req, call, "登录成功");
    }

    private JsonObject phoneLogin(JsonObject req, SPStandInServer.Call call) {
        String phone = str(req, "username");
        if (!isPhone(phone)) {
            return status(-2, "手机号格式错误");
        }
        if ("1".equals(str(req, "send_captcha"))) {
            server.sendSms(phone);
            return status(0, "验证码已发送");
        }
        if (!checkSms(phone, str(req, "captcha"))) {
            return status(-3, "验证码错误");
        }
        SPStandInServer.Account a = server.accountByPhone(phone);
        if (a == null) {
            a = server.accounts.get(phone);
            if (a == null) {
                a = server.newAccount(phone);
            }
            a.phone = phone;
        }
        String imei = str(req, "imei");
        if (!imei.isEmpty()) {
            a.devicePasswords.add(SPStandInServer.encrypt(imei));
        }
        return loginReply(a, req, call, "登录成功");
    }

    /** step 0: image captcha; step 1: SMS to the bound phone; step 2: SMS code + new password. */
    private JsonObject getPassword(JsonObject req, SPStandInServer.Call call) {
        if (!"phone".equals(str(req, "type"))) {
            return status(-2, "不支持的找回方式");
        }
        SPStandInServer.Account a = server.findAccount(str(req, "username"));
        if (a == null) {
            return status(-1, "账号不存在");
        }
        String step = str(req, "step");
        if ("0".equals(step)) {
            if (!server.checkCaptcha(call, str(req, "captcha"))) {
                return status(-3, "图片验证码错误");
            }
            if (a.phone.isEmpty()) {
                return status(-7, "该账号未绑定手机,请联系客服");
            }
            server.captchaPassed.add(a.username);
            return status(0, "验证通过");
        } else if ("1".equals(step)) {
            if (!server.captchaPassed.remove(a.username)) {
                return status(-7, "请先输入图片验证码");
            }
            server.sendSms(a.phone);
            return status(0, "验证码已发送至" + maskPhone(a.phone));
        } else if ("2".equals(step)) {
            if (a.phone.isEmpty() || !checkSms(a.phone, str(req, "code"))) {
                return status(-3, "短信验证码错误");
            }
            String password = str(req, "password");
            if (password.isEmpty()) {
                return status(-2, "新密码不能为空");
            }
            a.password = password;
            return status(0, "密码修改成功");
        }
        return status(-2, "步骤错误");
    }

    private JsonObject changePassword(JsonObject req, SPStandInServer.Call call) {
        SPStandInServer.Account a = user(req, call);
        if (a == null) {
            return notLoggedIn();
        }
        if (!a.password.isEmpty() && !a.password.equals(str(req, "old_password"))) {
            return status(-5, "原密码错误");
        }
        String password = str(req, "password");
        if (password.isEmpty()) {
            return status(-2, "新密码不能为空");
        }
        a.password = password;
        return status(0, "密码修改成功");
    }

    private JsonObject bindingPhone(JsonObject req, SPStandInServer.Call call) {
        SPStandInServer.Account a = user(req, call);
        if (a == null) {
            return notLoggedIn();
        }
        String phone = str(req, "phone");
        if (!isPhone(phone)) {
            return status(-2, "手机号格式错误");
        }
        SPStandInServer.Account other = server.accountByPhone(phone);
        if (other != null && other != a) {
            return status(-6, "该手机号已绑定其他账号");
        }
        String step = str(req, "step");
        if ("0".equals(step)) {
            server.sendSms(phone);
            return status(0, "验证码已发送");
        } else if ("1".equals(step)) {
            if (!checkSms(phone, str(req, "captcha"))) {
                return status(-3, "验证码错误");
            }
            a.phone = phone;
            JsonObject r = status(0, "绑定成功");
            r.addProperty("phone", phone);
            return r;
        }
        return status(-2, "步骤错误");
    }

    private JsonObject realName(JsonObject req, SPStandInServer.Call call) {
        SPStandInServer.Account a = user(req, call);
        if (a == null) {
            return notLoggedIn();
        }
        String name = str(req, "name").trim();
        String idCard = str(req, "id_card").trim().toUpperCase();
        if (name.isEmpty()) {
            return status(-2, "请输入真实姓名");
        }
        int age = ageOf(idCard);
        if (age < 0) {
            return status(-2, "身份证号码格式错误");
        }
        a.realName = name;
        a.idCard = idCard;
        a.age = age;
        a.adult = age >= 18;
        JsonObject r = status(0, "实名认证成功");
        r.addProperty("is_adult", a.adult ? 1 : 0);
        r.addProperty("age", age);
        return r;
    }

    private JsonObject antiAddiction(JsonObject req, SPStandInServer.Call call) {
        SPStandInServer.Account a = user(req, call);
        JsonObject r;
        if (a == null) {
            r = status(-1, "请先登录");
        } else if (a.idCard.isEmpty()) {
            r = status(-1, "您还未进行实名认证");
        } else {
            String limit = a.adult ? null : payLimit(a.age, str(req, "amount"));
            r = limit != null ? status(-1, limit) : status(0, a.adult ? "已成年" : "未成年");
            r.addProperty("is_adult", a.adult ? 1 : 0);
            r.addProperty("age", a.age);
        }
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_WEEK);
        r.addProperty("is_holiday", day == Calendar.SATURDAY || day == Calendar.SUNDAY ? 1 : 0);
        r.addProperty("current_date", new SimpleDateFormat("yyyy-MM-dd").format(now.getTime()));
        return r;
    }

    /** 未成年人充值限额; null when allowed. */
    private static String payLimit(int age, String amount) {
        if (amount.isEmpty()) {
            return null;
        }
        double money;
        try {
            money = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            return "金额错误";
        }
        if (age < 8) {
            return "根据国家相关规定,未满8周岁的用户不能充值";
        } else if (age < 16 && money > 50) {
            return "根据国家相关规定,未满16周岁的用户单次充值不得超过50元";
        } else if (money > 100) {
            return "根据国家相关规定,未满18周岁的用户单次充值不得超过100元";
        }
        return null;
    }

    // ---------------------------------------------------------------- game / pay

    private JsonObject filterSwitch(JsonObject req) {
        JsonObject item = new JsonObject();
        JsonElement map = req.get("map");
        item.addProperty("title", map != null && map.isJsonObject() ? str(map.getAsJsonObject(), "title") : "");
        item.addProperty("ext1", str(server.config(), "channel_offline"));
        JsonObject r = status(0, "ok");
        r.add("items", SPStandInServer.array(item));
        return r;
    }

    private JsonObject combineLogin(JsonObject req, SPStandInServer.Call call) {
        SPStandInServer.Account a = user(req, call);
        if (a == null) {
            return notLoggedIn();
        }
        String token = server.newId();
        server.tokens.put(token, a.username);
        boolean isRegister = !a.combined;
        a.combined = true;
        JsonObject r = status(0, "登录成功");
        r.addProperty("username", a.username);
        r.addProperty("token", token);
        r.addProperty("timestamp", System.currentTimeMillis() / 1000);
        r.addProperty("session_id", sessionOf(req, call));
        r.addProperty("is_real_auth", !a.idCard.isEmpty());
        r.addProperty("money", a.payAmount);
        r.addProperty("is_register", isRegister);
        r.addProperty("cp", str(req, "cp"));
        return r;
    }

    private JsonObject combinePay(JsonObject req, SPStandInServer.Call call) {
        SPStandInServer.Account a = user(req, call);
        if (a == null) {
            return notLoggedIn();
        }
        String username = str(req, "username");
        if (!username.isEmpty() && !username.equals(a.username)) {
            return status(-2, "用户信息不一致");
        }
        String amount = amount(str(req, "amount"));
        if (amount == null) {
            return status(-2, "金额错误");
        }
        SPStandInServer.Order o = newOrder(a, amount, req, str(req, "cp"));
        JsonObject r = status(0, "下单成功");
        r.addProperty("order_id", o.orderId);
        r.addProperty("amount", Double.parseDouble(amount));
        r.addProperty("product", o.product);
        r.addProperty("extra", o.extra);
        return r;
    }

    /** The pay page (HTML) for the web payment. */
    private String paySubmit(JsonObject req) {
        SPStandInServer.Account a = server.accounts.get(str(req, "username"));
        if (a == null) {
            return SPStandInServer.page("支付", "<p>账号不存在,请重新登录</p>");
        }
        String amount = amount(str(req, "amount"));
        if (amount == null) {
            return SPStandInServer.page("支付", "<p>金额错误</p>");
        }
        return server.payPage(newOrder(a, amount, req, "web"));
    }

    private SPStandInServer.Order newOrder(SPStandInServer.Account a, String amount, JsonObject req, String channel) {
        SPStandInServer.Order o = new SPStandInServer.Order();
        o.orderId = server.newOrderId();
        o.username = a.username;
        o.amount = amount;
        o.product = str(req, "product");
        o.extra = str(req, "extra");
        o.serverId = str(req, "_sid");
        o.channel = channel;
        server.orders.put(o.orderId, o);
        return o;
    }

    private JsonObject enterGame(JsonObject req, SPStandInServer.Call call) {
        SPStandInServer.Account a = user(req, call);
        if (a == null) {
            return notLoggedIn();
        }
        a.serverId = str(req, "_sid");
        a.role = str(req, "role");
        a.roleLevel = str(req, "role_level");
        return status(0, "ok");
    }

    private JsonObject validUser(JsonObject req, SPStandInServer.Call call) {
        SPStandInServer.Account a = user(req, call);
        if (a == null) {
            return notLoggedIn();
        }
        try {
            a.validUserType = Integer.parseInt(str(req, "valid_user_type"));
        } catch (NumberFormatException e) {
            return status(-2, "valid_user_type 错误");
        }
        return status(0, "ok");
    }

    /** The user's last order. */
    private JsonObject payStatus(SPStandInServer.Call call, JsonObject req) {
        SPStandInServer.Account a = user(req, call);
        if (a == null) {
            return notLoggedIn();
        }
        SPStandInServer.Order last = null;
        for (SPStandInServer.Order o : server.orders.values()) {
            if (o.username.equals(a.username)) {
                last = o;
            }
        }
        if (last == null) {
            return status(-1, "暂无订单");
        }
        JsonObject r = status(0, "ok");
        r.addProperty("order_id", last.orderId);
        r.addProperty("amount", last.amount);
        r.addProperty("result", last.paid ? "1" : "0");
        return r;
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject loginReply(SPStandInServer.Account a, JsonObject req, SPStandInServer.Call call, String msg) {
        String sid = server.newId();
        server.sessions.put(sid, a.username);
        call.setCookies.add(SPStandInServer.SESSION_COOKIE + "=" + sid + "; Path=/; HttpOnly");
        String token = server.newId();
        server.tokens.put(token, a.username);
        long now = System.currentTimeMillis() / 1000;
        long last = a.lastLoginTime;
        a.lastLoginTime = now;

        JsonObject u = new JsonObject();
        u.addProperty("uid", String.valueOf(a.uid));
        u.addProperty("openid", "");
        u.addProperty("username", a.username);
        u.addProperty("game_id", str(req, "game_id"));
        u.addProperty("name", a.realName.isEmpty() ? "" : "*" + a.realName.substring(1));
        u.addProperty("id_card", a.idCard.isEmpty() ? "" : a.idCard.substring(0, 6) + "********" + a.idCard.substring(14));
        u.addProperty("phone", a.phone);
        u.addProperty("bind_phone", a.phone.isEmpty() ? 0 : 1);
        u.addProperty("token", token);
        u.addProperty("email", "");
        u.addProperty("last_login_time", last == 0 ? "" : time(last));
        u.addProperty("register_time", time(a.registerTime));
        u.addProperty("pay_amount", plain(a.payAmount));
        u.addProperty("pay_times", String.valueOf(a.payTimes));
        u.addProperty("ws_host", "");
        u.addProperty("ws_port", "");

        JsonObject r = status(0, msg);
        r.addProperty("session_id", sid);
        r.addProperty("timestamp", now);
        r.addProperty("location", "");
        r.add("user", u);
        return r;
    }

    /** The logged-in user: by the session cookie, else by the sessionId field. */
    private SPStandInServer.Account user(JsonObject req, SPStandInServer.Call call) {
        String name = server.sessions.get(sessionOf(req, call));
        return name == null ? null : server.accounts.get(name);
    }

    private String sessionOf(JsonObject req, SPStandInServer.Call call) {
        String sid = call.cookies.get(SPStandInServer.SESSION_COOKIE);
        if (sid != null && server.sessions.containsKey(sid)) {
            return sid;
        }
        return str(req, "sessionId");
    }

    private boolean checkSms(String phone, String code) {
        String expected = server.smsCodes.get(phone);
        if (expected == null || !expected.equals(code.trim())) {
            return false;
        }
        server.smsCodes.remove(phone);
        return true;
    }

    private static JsonObject notLoggedIn() {
        return status(-4, "登录已失效,请重新登录");
    }

    private static boolean isPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    private static String maskPhone(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    /** Age from an 18-char ID number's birth date; -1 when it is not one. */
    static int ageOf(String idCard) {
        if (!idCard.matches("\\d{17}[\\dX]")) {
            return -1;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setLenient(false);
        Date birth;
        try {
            birth = f.parse(idCard.substring(6, 14));
        } catch (ParseException e) {
            return -1;
        }
        Calendar b = Calendar.getInstance();
        b.setTime(birth);
        Calendar now = Calendar.getInstance();
        if (b.after(now) || b.get(Calendar.YEAR) < 1900) {
            return -1;
        }
        int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < b.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == b.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /** Positive amount as plain text ("6", "6.5"), or null. */
    private static String amount(String text) {
        try {
            BigDecimal d = new BigDecimal(text.trim());
            return d.signum() > 0 ? d.stripTrailingZeros().toPlainString() : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String plain(double v) {
        return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }

    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    static JsonObject status(int status, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("msg", msg);
        return r;
    }

    /** A field as text ("" when missing or null). */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
