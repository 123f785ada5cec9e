/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1
 * (the JDK's com.sun.net.httpserver) that answers the paths the app posts to, from in-memory
 * state and the seed data in stubserver/seed.json. Sign-in codes are printed on the console,
 * and no user is VIP and no order is paid unless a test's own call below says so.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    /** An answer with a code other than 200. */
    static final class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Route {
        Object answer(Map<String, String> params) throws Exception;
    }

    static final class User {
        int id;
        String phone;
        String nickname;
        String password = "";
        String deviceId = "";
        int firstTime = 1;
        long vipEnd;
        int progressLock = 1;
        boolean userChanged;
        boolean childChanged;
        int temporaryPasswordLock;
        int temporaryPasswordTime;
        String temporaryPassword = "";
        final List<Child> children = new ArrayList<Child>();
    }

    static final class Child {
        int id;
        User user;
        String name;
        String gradeId;
        String semester;
        String password;
        String avatar = "";
        int stars;
        String firstToy = "";
        int lockScreen;
        int lockScreenTime;
        final Map<Integer, Integer> lessons = new HashMap<Integer, Integer>();
        final List<Study.Record> records = new ArrayList<Study.Record>();
        final Map<Integer, Integer> collected = new LinkedHashMap<Integer, Integer>();
        final Map<String, JSONObject> gameTimes = new LinkedHashMap<String, JSONObject>();
        final List<JSONObject> exchanges = new ArrayList<JSONObject>();
    }

    static final class Order {
        String id;
        User user;
        JSONObject price;
        boolean paid;
    }

    private static final long DAY = 24L * 3600 * 1000;

    final JSONObject seed;
    final Study study;
    final WebPages pages;
    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<Integer, Child> children = new LinkedHashMap<Integer, Child>();
    private final Map<String, String[]> codes = new HashMap<String, String[]>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final List<JSONObject> reports = new ArrayList<JSONObject>();
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final Random random = new Random();
    private HttpServer http;
    private ExecutorService executor;
    private int nextId = 1;

    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.executor = Executors.newCachedThreadPool();
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server at " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- test-only calls (not reachable over HTTP) ----

    /** Makes the user with this phone VIP for a year, or ends the VIP time he has. */
    public synchronized void setVip(String phone, boolean vip) {
        User user = users.get(phone);
        if (user == null) {
            throw new IllegalArgumentException("no user " + phone);
        }
        long now = System.currentTimeMillis();
        user.vipEnd = vip ? now + 365 * DAY : (user.vipEnd > 0 ? now - 1000 : 0);
        user.userChanged = true;
    }

    /** Sets whether this phone's account may change the lesson progress (1) or not (0), as the backend's settings would. */
    public synchronized void setProgressLock(String phone, int progressLock) {
        users.get(phone).progressLock = progressLock;
    }

    /** Plays the payment service: the order is paid and its user gets its VIP days. */
    public synchronized void markOrderPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        order.paid = true;
        order.user.vipEnd = Math.max(System.currentTimeMillis(), order.user.vipEnd)
                + order.price.optInt("vip_time") * DAY;
        order.user.userChanged = true;
    }

    /** The last order made for this phone, or null. */
    public synchronized String lastOrder(String phone) {
        String last = null;
        for (Order order : orders.values()) {
            if (order.user.phone.equals(phone)) {
                last = order.id;
            }
        }
        return last;
    }

    /** The last sign-in code sent to this phone, or null. */
    public synchronized String lastCode(String phone) {
        String[] sent = codes.get(phone);
        return sent == null ? null : sent[0];
    }

    /** What the device reported for this phone's account: its temporary password and each child's lock and game times. */
    public synchronized JSONObject deviceReports(String phone) {
        User user = users.get(phone);
        JSONArray list = new JSONArray();
        for (Child child : user.children) {
            list.put(obj(new JSONObject(), "id", child.id, "lock_screen", child.lockScreen, "lock_screen_time",
                    child.lockScreenTime, "game_times", new JSONArray(child.gameTimes.values())));
        }
        return obj(new JSONObject(), "temporary_password_lock", user.temporaryPasswordLock, "temporary_password_time",
                user.temporaryPasswordTime, "temporary_password", user.temporaryPassword, "children", list);
    }

    /** Sets the newest app version that app_version offers. */
    public synchronized void setLatestVersion(String version) {
        obj(seed.optJSONObject("latest_version"), "android_version", version);
    }

    // ---- plumbing ----

    StandInServer() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/stubserver/seed.json");
        try {
            seed = new JSONObject(read(in));
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
        study = new Study(this);
        pages = new WebPages(this);
        routes.put("tpi/util/sendmsg", this::sendMsg);
        routes.put("tpi/member/login", this::login);
        routes.put("tpi/member/get_userinfo", p -> userJson(user(p)));
        routes.put("api/user/member_center", this::memberCenter);
        routes.put("api/api/app_version", this::appVersion);
        routes.put("tpi/index/index", this::index);
        routes.put("api/pay/app_pay", this::appPay);
        routes.put("api/user/order_state", this::orderState);
        routes.put("api/user/image_share", p -> obj(new JSONObject(), "url", baseUrl() + "share/" + user(p).id + ".png"));
        routes.put("api/api/report_result", this::reportResult);
        routes.put("api/api/android_lock_screen", p -> lockScreen(p, false));
        routes.put("api/api/android_lock_screen_callback", p -> lockScreen(p, true));
        routes.put("api/api/android_temporary_password", p -> temporaryPassword(p, false));
        routes.put("api/api/android_temporary_password_callback", p -> temporaryPassword(p, true));
        routes.put("api/api/game_time", this::gameTime);
        study.register(routes);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = new HashMap<String, String>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(read(exchange.getRequestBody()), params);
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "").toLowerCase(Locale.ROOT);
            Route route = routes.get(path);
            if (route == null) {
                synchronized (this) {
                    pages.serve(exchange, path, params);
                }
                return;
            }
            JSONObject answer;
            synchronized (this) {
                answer = answer(path, route, params);
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.toString());
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    private JSONObject answer(String path, Route route, Map<String, String> params) throws Exception {
        int code = 200;
        String message = "ok";
        Object data = "";
        User user = users.get(str(params, "velnomex_phone"));
        if (user == null) {
            user = users.get(str(params, "phone"));
        }
        String device = str(params, "velnomex_device_id");
        try {
            if (user != null && !device.isEmpty() && !user.deviceId.isEmpty() && !device.equals(user.deviceId)
                    && !path.equals("tpi/util/sendmsg") && !path.equals("tpi/member/login")) {
                throw new Fail(304, "账号已在其他设备登录");
            }
            data = route.answer(params);
        } catch (Fail fail) {
            code = fail.code;
            message = fail.getMessage();
        }
        JSONObject answer = obj(new JSONObject(), "code", code, "msg", message, "time", format(System.currentTimeMillis()),
                "reset", user != null && user.userChanged ? 1 : 0,
                "reward_reset", user != null && user.childChanged ? 1 : 0, "data", data);
        if (user != null && code != 304) {
            user.userChanged = false;
            user.childChanged = false;
        }
        return answer;
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes("UTF-8"));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static void parse(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    static String str(Map<String, String> params, String key) {
        String value = params.get(key);
        return value == null ? "" : value.trim();
    }

    static int num(Map<String, String> params, String key) {
        try {
            return Integer.parseInt(str(params, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Puts the key/value pairs into the object and returns it. */
    static JSONObject obj(JSONObject object, Object... keysAndValues) {
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return object;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    User user(Map<String, String> params) throws Fail {
        String phone = str(params, "phone").isEmpty() ? str(params, "velnomex_phone") : str(params, "phone");
        User user = users.get(phone);
        if (user == null) {
            throw new Fail(201, "用户不存在");
        }
        return user;
    }

    Child child(Map<String, String> params) throws Fail {
        Child child = children.get(num(params, "child_id"));
        if (child == null) {
            throw new Fail(300, "请先设置孩子信息");
        }
        return child;
    }

    static boolean isVip(User user) {
        return user.vipEnd > System.currentTimeMillis();
    }

    // ---- accounts ----

    private Object sendMsg(Map<String, String> params) throws Fail {
        String phone = str(params, "phone");
        if (!phone.matches("1\\d{10}")) {
            throw new Fail(201, "手机号格式不正确");
        }
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        String msgId = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        codes.put(phone, new String[] {code, msgId, ""});
        System.out.println("[stand-in server] SMS code for " + phone + ": " + code);
        return obj(new JSONObject(), "msgid", msgId, "code", code);
    }

    private Object login(Map<String, String> params) throws Fail {
        String phone = str(params, "phone");
        String[] sent = codes.get(phone);
        if (sent == null || !sent[0].equals(str(params, "code")) || !sent[1].equals(str(params, "msgid"))
                || !sent[2].isEmpty()) {
            throw new Fail(201, "验证码错误");
        }
        sent[2] = "used";
        User user = users.get(phone);
        if (user == null) {
            user = new User();
            user.id = nextId++;
            user.phone = phone;
            user.nickname = "家长" + phone.substring(7);
            users.put(phone, user);
        } else {
            user.firstTime = 0;
        }
        user.deviceId = str(params, "velnomex_device_id");
        return userJson(user);
    }

    JSONObject userJson(User user) {
        JSONArray list = new JSONArray();
        for (Child child : user.children) {
            list.put(obj(new JSONObject(), "id", child.id, "child_name", child.name, "child_avatar", child.avatar,
                    "child_password", child.password, "stars", child.stars, "grade_id", child.gradeId,
                    "grade_name", gradeName(child.gradeId), "semester", child.semester));
        }
        boolean expired = user.vipEnd > 0 && !isVip(user);
        return obj(new JSONObject(), "user", obj(new JSONObject(), "id", user.id, "password", user.password,
                "nickname", user.nickname, "sex", "", "avatar", "", "bind_wx", 0, "vip", isVip(user) ? 1 : 0,
                "share_vip", 0, "vip_endtime", user.vipEnd > 0 ? format(user.vipEnd) : "", "svip", 0,
                "share_vip_last_time", 0, "activity_name", "会员", "first_time", user.firstTime,
                "vip_expired", expired ? 1 : 0, "child", list));
    }

    String gradeName(String gradeId) {
        JSONArray grades = seed.optJSONArray("grades");
        for (int i = 0; i < grades.length(); i++) {
            if (grades.optJSONObject(i).optString("id").equals(gradeId)) {
                return grades.optJSONObject(i).optString("name");
            }
        }
        return "";
    }

    private Object memberCenter(Map<String, String> params) throws Fail {
        User user = user(params);
        int used = 0;
        int stars = 0;
        for (Child child : user.children) {
            used += child.records.size();
            stars += child.stars;
        }
        JSONArray prices = new JSONArray();
        JSONArray seedPrices = seed.optJSONArray("vip_prices");
        for (int i = 0; i < seedPrices.length(); i++) {
            JSONObject price = seedPrices.optJSONObject(i);
            int sold = 0;
            for (Order order : orders.values()) {
                sold += order.paid && order.price == price ? 1 : 0;
            }
            prices.put(obj(Study.copy(price), "stock", price.optInt("stock") - sold, "sell", sold));
        }
        long daysLeft = isVip(user) ? (user.vipEnd - System.currentTimeMillis() + DAY - 1) / DAY : 0;
        String end = user.vipEnd > 0 ? format(user.vipEnd) : "";
        return obj(new JSONObject(),
                "study", obj(new JSONObject(), "use", used, "surplus", Math.max(0, seed.optInt("free_study") - used)),
                "user", obj(new JSONObject(), "id", user.id, "nickname", user.nickname, "phone", user.phone, "avatar", "",
                        "insider_time", end, "insider", isVip(user) ? 1 : 0, "vip", isVip(user) ? 1 : 0,
                        "vip_endtime", end, "vip_time", daysLeft, "integral", stars, "svip", 0),
                "activity", prices);
    }

    private Object appVersion(Map<String, String> params) throws Fail {
        JSONObject latest = seed.optJSONObject("latest_version");
        String[] newest = latest.optString("android_version").split("\\.");
        String[] mine = str(params, "version").split("\\.");
        for (int i = 0; i < Math.max(newest.length, mine.length); i++) {
            int difference = part(newest, i) - part(mine, i);
            if (difference != 0) {
                if (difference < 0) {
                    break;
                }
                return obj(Study.copy(latest), "android_update_url",
                        baseUrl() + latest.optString("android_update_url"));
            }
        }
        throw new Fail(201, "已是最新版本");
    }

    private static int part(String[] version, int index) {
        try {
            return index < version.length ? Integer.parseInt(version[index].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Object index(Map<String, String> params) throws Fail {
        Child child = children.get(num(params, "child_id"));
        User user = child != null ? child.user : users.get(str(params, "velnomex_phone"));
        if (user == null || user.children.isEmpty()) {
            throw new Fail(300, "请先设置孩子信息");
        }
        return study.home(child);
    }

    // ---- payment ----

    private Object appPay(Map<String, String> params) throws Fail {
        User user = user(params);
        JSONObject price = null;
        JSONArray prices = seed.optJSONArray("vip_prices");
        for (int i = 0; i < prices.length(); i++) {
            JSONObject item = prices.optJSONObject(i);
            if (num(params, "activity_vip_id") > 0 ? item.optInt("id") == num(params, "activity_vip_id")
                    : item.optInt("vip_time") == num(params, "vip_time")) {
                price = item;
            }
        }
        if (price == null) {
            throw new Fail(201, "商品不存在");
        }
        double money;
        try {
            money = Double.parseDouble(str(params, "money"));
        } catch (NumberFormatException e) {
            money = -1;
        }
        if (Math.abs(money - price.optDouble("favorable_price")) > 0.001) {
            throw new Fail(201, "金额不正确");
        }
        Order order = new Order();
        order.id = "SB" + System.currentTimeMillis() + (nextId++);
        order.user = user;
        order.price = price;
        orders.put(order.id, order);
        String nonce = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        long timestamp = System.currentTimeMillis() / 1000;
        String signed = "appid=wxstandin&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000000&prepayid=wx"
                + order.id + "&timestamp=" + timestamp;
        return obj(new JSONObject(), "appid", "wxstandin", "noncestr", nonce, "package", "Sign=WXPay",
                "partnerid", "1900000000", "prepayid", "wx" + order.id, "timestamp", timestamp,
                "sign", Integer.toHexString(signed.hashCode()).toUpperCase(Locale.ROOT), "out_trade_no", order.id);
    }

    private Object orderState(Map<String, String> params) throws Fail {
        Order order = orders.get(str(params, "out_trade_no"));
        if (order == null) {
            throw new Fail(201, "订单不存在");
        }
        if (!order.paid) {
            throw new Fail(201, "订单未支付");
        }
        return obj(new JSONObject(), "out_trade_no", order.id, "trade_state", "SUCCESS");
    }

    // ---- reports from the device ----

    private Object reportResult(Map<String, String> params) throws Fail {
        if (study.question(num(params, "exercises_id")) == null || str(params, "result").isEmpty()) {
            throw new Fail(201, "反馈内容不完整");
        }
        reports.add(obj(new JSONObject(), "exercises_id", num(params, "exercises_id"), "result", str(params, "result")));
        return obj(new JSONObject(), "id", reports.size());
    }

    private Object lockScreen(Map<String, String> params, boolean callback) throws Fail {
        Child child = child(params);
        child.lockScreen = callback ? num(params, "lock_screen") : 0;
        child.lockScreenTime = callback ? num(params, "lock_screen_time") : 0;
        return obj(new JSONObject(), "child_id", child.id, "lock_screen", child.lockScreen,
                "lock_screen_time", child.lockScreenTime);
    }

    private Object temporaryPassword(Map<String, String> params, boolean callback) throws Fail {
        User user = null;
        for (User each : users.values()) {
            user = each.id == num(params, "user_id") ? each : user;
        }
        if (user == null) {
            throw new Fail(201, "用户不存在");
        }
        user.temporaryPasswordLock = callback ? num(params, "temporary_password_lock") : 0;
        user.temporaryPasswordTime = callback ? num(params, "temporary_password_time") : 0;
        user.temporaryPassword = callback ? str(params, "temporary_password") : "";
        return obj(new JSONObject(), "user_id", user.id, "temporary_password_lock", user.temporaryPasswordLock,
                "temporary_password_time", user.temporaryPasswordTime);
    }

    /** Takes GameTimeBean.toJson() records (one object or an array of them) in param game_time. */
    private Object gameTime(Map<String, String> params) throws Fail {
        JSONArray records;
        try {
            String text = str(params, "game_time");
            records = text.startsWith("{") ? new JSONArray().put(new JSONObject(text)) : new JSONArray(text);
        } catch (JSONException e) {
            throw new Fail(201, "game_time 格式错误");
        }
        int saved = 0;
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            Child child = record == null ? null : children.get(record.optInt("childId"));
            if (child != null) {
                child.gameTimes.put(record.optString("id") + "/" + record.optLong("startTime"), record);
                saved++;
            }
        }
        if (saved == 0) {
            throw new Fail(201, "没有可保存的记录");
        }
        return obj(new JSONObject(), "saved", saved);
    }

    // ---- used by the web pages ----

    Child addChild(User user, Map<String, String> form) throws Fail {
        String name = str(form, "child_name");
        String gradeId = str(form, "grade_id");
        if (name.isEmpty() || gradeName(gradeId).isEmpty()) {
            throw new Fail(400, "请填写孩子的名字和年级");
        }
        Child child = children.get(num(form, "childid"));
        if (child == null || child.user != user) {
            child = new Child();
            child.id = nextId++;
            child.user = user;
            user.children.add(child);
            children.put(child.id, child);
        }
        child.name = name;
        child.gradeId = gradeId;
        child.semester = "UP".equals(str(form, "semester")) ? "UP" : "DOWN";
        child.password = str(form, "child_password");
        user.childChanged = true;
        return child;
    }
}
