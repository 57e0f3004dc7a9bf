// Stand-in for outside code that cannot be had: the SDK vendor's server (account, pay, notice, user-centre and
// click-data calls, plus the game server's authorize-code trade), serving the protocol in the contract from
// memory so the SDK, its tests and the example game run against this machine. Plain Java + Gson, no Android.
package com.sdkvendor.standin;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String ALNUM = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final Set<String> UNSIGNED = Set.of("/v1/getClickData", "/v1/game/getAccessToken");
    private static final Set<String> PATHS = Set.of("/v1/activate", "/v1/getRegisterInfo", "/v1/register",
            "/v1/login", "/v1/verifyPhoneDuplicate", "/v1/sendVerifyCode", "/v1/registerOrLoginByVerifyCode",
            "/v1/registerByPassword", "/v1/checkBindTel", "/v1/bindTel", "/v1/forgetPassword", "/v1/pay/antiAddiction",
            "/v1/pay/order", "/v1/notice/getNoticeInfo", "/v1/notice/getExitPushInfo",
            "/v1/userCenter/getFloatingTabInfo", "/v1/getClickData", "/v1/game/getAccessToken");
    private static final Set<String> SMS_TYPES = Set.of("loginOrRegister", "forgetPassword", "bindTel");

    private static final class Account {
        final String name;
        final String token;
        final long unionUserId;
        String md5;   // "" while the account has no password
        String phone; // null while unbound

        Account(String name, String md5, String token, long unionUserId) {
            this.name = name; this.md5 = md5; this.token = token; this.unionUserId = unionUserId;
        }
    }

    /** A refusal: answered as {"ret":0,"msg":...}. */
    @SuppressWarnings("serial")
    private static final class Refusal extends RuntimeException {
        Refusal(String msg) {
            super(msg, null, false, false);
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService pool;
    private final String startAppKey;
    private volatile String appKey;

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();       // phone|kind -> code
    private final Map<String, String> authorizeCodes = new HashMap<>(); // code -> account
    private final Map<String, String> accessTokens = new HashMap<>();   // token -> account
    private final Set<String> antiAddiction = new HashSet<>();
    private final List<JsonObject> activations = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> clicks = new ArrayList<>();
    private JsonArray notices = new JsonArray();
    private JsonArray exitPush = new JsonArray();
    private JsonArray tabs = new JsonArray();
    private long nextUserId = 100001;
    private long nextOrder = 1;

    private StandInServer(int port, String appKey) throws IOException {
        this.startAppKey = appKey;
        this.appKey = appKey;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1:port (0 = any free port, see port()) with empty operator content. */
    public static StandInServer start(int port, String appKey) {
        try {
            StandInServer server = new StandInServer(port, appKey);
            server.http.start();
            System.out.println("[stand-in] listening on http://127.0.0.1:" + server.port());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot listen on port " + port, e);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: StandInServer <port> <app key> [operator content json file]");
            System.exit(2);
        }
        StandInServer server = start(Integer.parseInt(args[0]), args[1]);
        if (args.length > 2) {
            JsonObject content = JsonParser.parseString(
                    new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8)).getAsJsonObject();
            if (content.has("notices")) server.setNotices(content.get("notices").toString());
            if (content.has("exit_push")) server.setExitPush(content.get("exit_push").toString());
            if (content.has("tabs")) server.setTabs(content.get("tabs").toString());
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() { return http.getAddress().getPort(); }

    // ---- operator and test helpers ----

    public void setAppKey(String appKey) { this.appKey = appKey; }

    public synchronized void setNotices(String jsonArray) { notices = JsonParser.parseString(jsonArray).getAsJsonArray(); }

    public synchronized void setExitPush(String jsonArray) { exitPush = JsonParser.parseString(jsonArray).getAsJsonArray(); }

    public synchronized void setTabs(String jsonArray) { tabs = JsonParser.parseString(jsonArray).getAsJsonArray(); }

    public synchronized void markAntiAddiction(String account) { antiAddiction.add(account); }

    /** An existing player (plainPassword null or "" = no password yet, phone may be null); returns its auto-login token. */
    public synchronized String createAccount(String account, String plainPassword, String phone) {
        if (accounts.containsKey(account)) throw new IllegalArgumentException("account taken: " + account);
        if (phone != null && byPhone(phone) != null) throw new IllegalArgumentException("phone bound: " + phone);
        String md5 = plainPassword == null || plainPassword.isEmpty() ? "" : md5(plainPassword);
        Account a = newAccount(account, md5);
        a.phone = phone;
        return a.token;
    }

    /** The unused code last "sent" to phone for kind (loginOrRegister, forgetPassword, bindTel), or null. */
    public synchronized String smsCode(String phone, String kind) { return smsCodes.get(phone + "|" + kind); }

    /** The game server's trade: {access_token, union_user_id}, or null when the code is unknown or used. */
    public synchronized Map<String, String> trade(String authorizeCode) {
        String name = authorizeCode == null ? null : authorizeCodes.remove(authorizeCode);
        Account a = name == null ? null : accounts.get(name);
        if (a == null) return null;
        String accessToken = randomHex(32);
        accessTokens.put(accessToken, a.name);
        Map<String, String> result = new LinkedHashMap<>();
        result.put("access_token", accessToken);
        result.put("union_user_id", String.valueOf(a.unionUserId));
        return result;
    }

    public synchronized List<JsonObject> activations() { return copy(activations); }

    public synchronized List<JsonObject> orders() { return copy(orders); }

    public synchronized List<JsonObject> clicks() { return copy(clicks); }

    /** Forgets accounts, codes, tokens, orders, events and content; the app key goes back to the one given at start. */
    public synchronized void reset() {
        accounts.clear(); smsCodes.clear(); authorizeCodes.clear(); accessTokens.clear(); antiAddiction.clear();
        activations.clear(); orders.clear(); clicks.clear();
        notices = new JsonArray(); exitPush = new JsonArray(); tabs = new JsonArray();
        nextUserId = 100001; nextOrder = 1;
        appKey = startAppKey;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject answer;
        int status = 200;
        try {
            if (!PATHS.contains(path)) throw new Refusal("接口不存在");
            if (!"POST".equals(exchange.getRequestMethod())) throw new Refusal("请使用POST请求");
            String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body;
            try {
                body = JsonParser.parseString(raw).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Refusal("请求格式错误");
            }
            if (!UNSIGNED.contains(path) && !sign(body, appKey).equals(str(body, "sign"))) throw new Refusal("签名错误");
            JsonElement content;
            synchronized (this) {
                content = route(path, body);
            }
            answer = obj("ret", 1, "msg", "success");
            answer.add("content", content);
        } catch (Refusal r) {
            answer = obj("ret", 0, "msg", r.getMessage());
            if ("接口不存在".equals(r.getMessage())) status = 404;
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = obj("ret", 0, "msg", "服务器内部错误");
            status = 500;
        }
        System.out.println("[stand-in] " + path + " -> ret " + answer.get("ret")
                + (answer.get("ret").getAsInt() == 0 ? " " + answer.get("msg").getAsString() : ""));
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(String path, JsonObject b) {
        switch (path) {
            case "/v1/activate": {
                JsonElement data = b.get("app_data");
                if (data == null || !data.isJsonObject()) throw new Refusal("参数错误");
                if ("start".equals(str(data.getAsJsonObject(), "action_type"))) {
                    activations.add(data.getAsJsonObject().deepCopy());
                }
                return null;
            }
            case "/v1/getRegisterInfo":
                return obj("union_user_account", unusedAccountName(), "union_password", randomString(ALNUM, 8));
            case "/v1/register": {
                String name = need(b, "union_user_account", "帐号不能为空");
                String md5 = need(b, "union_password", "密码不能为空");
                if (accounts.containsKey(name)) throw new Refusal("该帐号已被注册");
                newAccount(name, md5);
                return null;
            }
            case "/v1/login": {
                String name = need(b, "union_user_account", "帐号不能为空");
                Account a = byNameOrPhone(name);
                if ("1".equals(str(b, "is_auto"))) {
                    if (a == null || !a.token.equals(str(b, "auto_login_token"))) throw new Refusal("自动登录已失效,请重新登录");
                } else {
                    String md5 = str(b, "union_password");
                    if (a == null || a.md5.isEmpty() || !a.md5.equals(md5)) throw new Refusal("帐号或密码错误");
                }
                return login(a);
            }
            case "/v1/verifyPhoneDuplicate":
                return obj("is_duplicate", byPhone(need(b, "phone", "手机号不能为空")) != null);
            case "/v1/sendVerifyCode": {
                String phone = need(b, "phone", "手机号不能为空");
                String kind = str(b, "sms_type");
                if (!phone.matches("1\\d{10}")) throw new Refusal("手机号格式错误");
                if (!SMS_TYPES.contains(kind)) throw new Refusal("短信类型错误");
                String code = randomString("0123456789", 6);
                smsCodes.put(phone + "|" + kind, code);
                System.out.println("[stand-in] SMS to " + phone + " (" + kind + "): " + code);
                return null;
            }
            case "/v1/registerOrLoginByVerifyCode": {
                String phone = need(b, "phone", "手机号不能为空");
                useCode(phone, "loginOrRegister", str(b, "verify_code"));
                Account a = byPhone(phone);
                if (a == null) {
                    a = newAccount(accounts.containsKey(phone) ? unusedAccountName() : phone, "");
                    a.phone = phone;
                }
                if (!a.md5.isEmpty()) return login(a);
                return obj("authorize_code", "", "union_user_account", a.name, "user_show_name", showName(a));
            }
            case "/v1/registerByPassword": {
                Account a = byPhone(need(b, "phone", "手机号不能为空"));
                String md5 = need(b, "union_password", "密码不能为空");
                if (a == null) throw new Refusal("该手机号未注册");
                if (!a.md5.isEmpty()) throw new Refusal("该手机号已设置密码");
                a.md5 = md5;
                return login(a);
            }
            case "/v1/checkBindTel":
                return obj("need_bind", byToken(b).phone == null);
            case "/v1/bindTel": {
                Account a = byToken(b);
                String phone = need(b, "phone", "手机号不能为空");
                Account owner = byPhone(phone);
                if (owner != null && owner != a) throw new Refusal("该手机号已被绑定");
                useCode(phone, "bindTel", str(b, "verify_code"));
                a.phone = phone;
                return null;
            }
            case "/v1/forgetPassword": {
                String phone = need(b, "phone", "手机号不能为空");
                String md5 = need(b, "union_password", "密码不能为空");
                Account a = byPhone(phone);
                if (a == null) throw new Refusal("该手机号未绑定帐号");
                useCode(phone, "forgetPassword", str(b, "verify_code"));
                a.md5 = md5;
                return null;
            }
            case "/v1/pay/antiAddiction":
                return obj("is_show", antiAddiction.contains(str(b, "union_user_account")));
            case "/v1/pay/order":
                return order(b);
            case "/v1/notice/getNoticeInfo":
                return notices.deepCopy();
            case "/v1/notice/getExitPushInfo":
                return exitPush.deepCopy();
            case "/v1/userCenter/getFloatingTabInfo":
                accountOfAccessToken(b);
                return tabs.deepCopy();
            case "/v1/getClickData": {
                JsonElement click = b.get("click");
                if (click == null || !click.isJsonArray()) throw new Refusal("参数错误");
                for (JsonElement e : click.getAsJsonArray()) {
                    if (e.isJsonObject()) clicks.add(e.getAsJsonObject().deepCopy());
                }
                return null;
            }
            case "/v1/game/getAccessToken": {
                Map<String, String> traded = trade(str(b, "authorize_code"));
                if (traded == null) throw new Refusal("授权码无效");
                return GSON.toJsonTree(traded);
            }
            default:
                throw new Refusal("接口不存在");
        }
    }

    private JsonElement order(JsonObject b) {
        Account a = accountOfAccessToken(b);
        JsonElement o = b.get("order");
        if (o == null || !o.isJsonObject()) throw new Refusal("订单参数错误");
        JsonObject order = o.getAsJsonObject();
        String outTradeNo = str(order, "out_trade_no");
        if (outTradeNo == null || outTradeNo.isEmpty()) throw new Refusal("订单号不能为空");
        long fen;
        try {
            fen = Long.parseLong(str(order, "total_charge"));
        } catch (RuntimeException e) {
            fen = 0;
        }
        if (fen <= 0) throw new Refusal("订单金额错误");
        String orderId = String.format("DL%d%06d", System.currentTimeMillis() / 1000, nextOrder++);
        String subject = str(order, "product_name") == null ? "" : str(order, "product_name");
        String totalFee = BigDecimal.valueOf(fen, 2).toPlainString();
        String tokenId = randomHex(32);
        String alipayInfo = "out_trade_no=" + enc(outTradeNo) + "&order_id=" + orderId
                + "&total_fee=" + totalFee + "&subject=" + enc(subject);

        JsonObject kept = obj("order_id", orderId, "union_user_account", a.name,
                "union_user_id", String.valueOf(a.unionUserId), "total_fee", totalFee, "swiftpass_token_id", tokenId);
        kept.add("order", order.deepCopy());
        orders.add(kept);
        JsonObject c = obj("order_id", orderId, "alipay_info", alipayInfo);
        c.add("swiftpass_info", obj("token_id", tokenId));
        return c;
    }

    // ---- accounts, codes, tokens ----

    private Account newAccount(String name, String md5) {
        Account a = new Account(name, md5, randomHex(32), nextUserId++);
        accounts.put(name, a);
        return a;
    }

    private JsonObject login(Account a) {
        String code = randomHex(32);
        authorizeCodes.put(code, a.name);
        return obj("authorize_code", code, "auto_login_token", a.token, "union_user_account", a.name,
                "user_show_name", showName(a));
    }

    private static String showName(Account a) { return a.phone != null ? a.phone : a.name; }

    private Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (phone != null && phone.equals(a.phone)) return a;
        }
        return null;
    }

    private Account byNameOrPhone(String name) {
        Account a = accounts.get(name);
        return a != null ? a : byPhone(name);
    }

    private Account byToken(JsonObject b) {
        Account a = accounts.get(str(b, "union_user_account"));
        if (a == null || !a.token.equals(str(b, "auto_login_token"))) throw new Refusal("登录已失效");
        return a;
    }

    private Account accountOfAccessToken(JsonObject b) {
        String token = str(b, "access_token");
        Account a = token == null ? null : accounts.get(accessTokens.get(token));
        if (a == null) throw new Refusal("access_token无效");
        return a;
    }

    /** Checks the code "sent" to phone for kind and uses it up. */
    private void useCode(String phone, String kind, String code) {
        String key = phone + "|" + kind;
        if (code == null || !code.equals(smsCodes.get(key))) throw new Refusal("验证码错误");
        smsCodes.remove(key);
    }

    private String unusedAccountName() {
        String name;
        do {
            name = "dl" + randomString(ALNUM, 8);
        } while (accounts.containsKey(name));
        return name;
    }

    // ---- sign and small helpers ----

    /** md5 of the sorted primitive entries (plus the "order" object's, except extend/union_extend) + "&key=" + app key. */
    static String sign(JsonObject body, String key) {
        Map<String, String> fields = new TreeMap<>();
        addPrimitives(body, fields, Set.of("sign"));
        JsonElement order = body.get("order");
        if (order != null && order.isJsonObject()) addPrimitives(order.getAsJsonObject(), fields, Set.of("extend", "union_extend"));
        StringBuilder joined = new StringBuilder();
        fields.forEach((k, v) -> joined.append(k).append('=').append(v).append('&'));
        return md5(joined.append("key=").append(key).toString());
    }

    private static void addPrimitives(JsonObject o, Map<String, String> into, Set<String> except) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!except.contains(e.getKey()) && e.getValue().isJsonPrimitive()) into.put(e.getKey(), e.getValue().getAsString());
        }
    }

    static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static String need(JsonObject o, String key, String refusal) {
        String v = str(o, key);
        if (v == null || v.isEmpty()) throw new Refusal(refusal);
        return v;
    }

    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    /** A JSON object from key, value pairs (String, Number or Boolean values). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private String randomString(String alphabet, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    private String randomHex(int length) { return randomString("0123456789abcdef", length); }

    private static List<JsonObject> copy(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) out.add(o.deepCopy());
        return out;
    }
}
