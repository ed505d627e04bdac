// Stand-in for the SDK's game server and the aggregator host's server (see README): a plain
// in-memory HTTP server on this machine that the FN_CGI_PREFIX meta-data points at. Each answer
// has the shape the SDK reads, with values computed from the request (device and user ids from
// the ids sent); what it keeps lives in memory only. Every request is logged, and kept so that a
// run can check what arrived. The account settings are fields a run may change; the default is an
// adult, real-named account.
package standin;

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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class FNServer {
    /** One request as it arrived: its path and its form fields. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    // Account settings, read by /box/app/account and /box/app/login.
    public volatile boolean needRealName;
    public volatile boolean realNamed;
    public volatile boolean canLogin;
    public volatile int cutdown;
    public volatile int minorLevel;
    public volatile boolean readPrivacy;
    public volatile String csGhId;
    public volatile String forumGhId;
    public volatile String qqGroupNum;
    public volatile String qqGroupUrl;
    public volatile String mandatoryUpdateVersion;
    public volatile String updateUrl;
    public volatile String releaseNote;
    /** Words that /box/app/msgSecCheck refuses. */
    public final Set<String> blockedWords = new HashSet<>();
    /** The withdrawal amounts on offer, in fen. */
    public final List<Integer> withdrawGear = new ArrayList<>();
    /** The aggregator host's login check refuses every sign-in. */
    public volatile boolean hostLoginRefused;
    /** Orders are refused with ret -100, as for an account that may not pay. */
    public volatile boolean payBanned;
    /** When not 0, sign-in is refused with this ret. */
    public volatile int loginRefusal;
    /** Adjust event tokens by event name (active, register, create_role, login, game_time, pay). */
    public final Map<String, String> adjustTokens = new HashMap<>();

    /** The quiz of /box/app/account (data.text_game); null leaves it out. */
    public volatile JSONObject textGame;

    private final int port;
    private final HttpServer server;
    private final List<Request> received = new ArrayList<>();
    private final Set<String> knownDevices = new HashSet<>();
    /** Orders by order id, with the request that made each; and the ones paid. */
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    private final Set<String> paidOrders = new HashSet<>();
    /** Red packet accounts by user id. */
    private final Map<String, RedPacket> redPackets = new HashMap<>();
    /** Withdrawals of everyone, newest last: user id and amount. */
    private final List<String[]> withdrawals = new ArrayList<>();
    /** The red packet pool, in fen, before withdrawals. */
    private static final long POOL = 1_000_000;
    /** Account tokens this server gave out. */
    private final Set<String> tokens = new HashSet<>();
    /** The aggregator host's users: its user id by FN user id. */
    private final Map<String, String> hostUsers = new HashMap<>();
    private int hostOrders;
    /** The age of the person each device was real-named for. */
    private final Map<String, Integer> realNamedAges = new HashMap<>();
    /** Devices whose user agreed to the privacy terms. */
    private final Set<String> privacyRead = new HashSet<>();
    /** Sign-in counts by user id. */
    private final Map<String, Integer> logins = new HashMap<>();
    /** Phone sign-in codes sent, by code: the phone number. */
    private final Map<String, String> codes = new HashMap<>();
    private final java.util.Random random = new java.util.Random();

    private FNServer(int port) throws IOException {
        this.port = port;
        defaults();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("[FNServer] listening on 127.0.0.1:" + port);
    }

    /** Empties the request log and sets the settings back to their defaults. */
    public void reset() {
        synchronized (received) {
            received.clear();
        }
        defaults();
    }

    /** An adult, real-named account with privacy read, no update and no QQ group. */
    private void defaults() {
        needRealName = false;
        realNamed = true;
        canLogin = true;
        cutdown = -1;
        minorLevel = 0;
        readPrivacy = true;
        csGhId = "gh_standin_cs";
        forumGhId = "gh_standin_forum";
        qqGroupNum = "";
        qqGroupUrl = "";
        mandatoryUpdateVersion = "";
        updateUrl = "";
        releaseNote = "";
        loginRefusal = 0;
        payBanned = false;
        hostLoginRefused = false;
        withdrawGear.clear();
        withdrawGear.addAll(List.of(100, 500, 2000));
        blockedWords.clear();
        blockedWords.add("违禁");
        try {
            textGame = sampleQuiz();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (String event : new String[]{"active", "register", "create_role", "login", "game_time", "pay"}) {
            adjustTokens.put(event, "adj_" + event);
        }
    }

    /** Starts a server on the port of the given URL prefix, such as FN_CGI_PREFIX. */
    public static FNServer start(String urlPrefix) throws IOException {
        return new FNServer(java.net.URI.create(urlPrefix).getPort());
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests that arrived on this path, oldest first. */
    public List<Request> received(String path) {
        List<Request> list = new ArrayList<>();
        synchronized (received) {
            for (Request r : received) {
                if (r.path.equals(path)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    /** Waits up to timeoutMs for the n-th request (from 1) on this path; null when none came. */
    public Request await(String path, int n, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (received(path).size() < n && System.currentTimeMillis() < end) {
                received.wait(Math.max(1, end - System.currentTimeMillis()));
            }
        }
        List<Request> list = received(path);
        return list.size() >= n ? list.get(n - 1) : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = readBody(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-type");
        Map<String, String> params = type != null && type.contains("json") ? parseJson(body) : parseForm(body);
        Request request = new Request(path, params);
        System.out.println("[FNServer] " + path + " " + nonEmpty(params));
        synchronized (received) {
            received.add(request);
            received.notifyAll();
        }
        JSONObject answer;
        try {
            answer = answer(request);
        } catch (JSONException e) {
            answer = null;
        }
        String query = exchange.getRequestURI().getRawQuery();
        String page = answer == null ? page(path, parseForm(query == null ? "" : query)) : null;
        byte[] bytes = (page != null ? page : answer == null ? "" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (page != null ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(bytes.length == 0 ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JSONObject answer(Request r) throws JSONException {
        switch (r.path) {
            case "/box/app/account":
                return ok(account(r.params));
            case "/box/app/login":
                return login(r.params);
            case "/box/app/vcode":
                return verifyCode(r.params);
            case "/box/fcm":
                return realName(r.params);
            case "/box/app/v1/privacy_read":
                synchronized (this) {
                    privacyRead.add(deviceKey(r.params));
                }
                return ok(new JSONObject());
            case "/box/stats_sdk_new":
            case "/box/stats/report/goods_flow":
            case "/box/stats/report/game_activity":
            case "/box/app/push/fire":
            case "/box/app/push/report":
            case "/box/app/payfail":
                return ok(new JSONObject());
            case "/box/app/msgSecCheck":
                return blockedWords.stream().anyMatch(value(r.params, "content")::contains)
                        ? fail(87014, "risky content") : ok(new JSONObject());
            case "/box/rfm/list":
                return rfmList(r.params);
            case "/box/redenvelop/info":
                return redPacketInfo(r.params);
            case "/box/redenvelop/collect":
                return collectTask(r.params);
            case "/box/redenvelop/withdraw":
                return withdraw(r.params);
            case "/box/redenvelop/test/payment":
                return redPacketPayment(r.params);
            case "/box/app/bind":
                return bindWeChat(r.params);
            case "/box/levelup":
                return levelUp(r.params);
            case "/obnetia/sdk/authlogin":
                return hostLogin(r.params);
            case "/obnetia/sdk/orderid":
                return hostOrderId(r.params);
            case "/wxpay/v2/app_order":
                return weChatOrder(r.params);
            case "/wxpay/ali/order":
                return aliOrder(r.params);
            case "/wxpay/site/qr_status":
                return orderStatus(r.params);
            default:
                return null;
        }
    }

    /** The plain pages the SDK's web screens load: FN_PRIVACY_URL's and an order's H5 pay page. */
    private synchronized String page(String path, Map<String, String> query) {
        String orderId = value(query, "order_id");
        if (path.equals("/privacy.html")) {
            return html("隐私政策", "本游戏只收集提供服务所需的信息。");
        } else if (path.equals("/wxpay/mweb") && orders.containsKey(orderId)) {
            int price = parseInt(orders.get(orderId).get("price"));
            return html("微信支付", "订单 " + orderId + "，金额 " + String.format("%.2f", price / 100.0) + " 元");
        }
        return null;
    }

    private static String html(String title, String line) {
        return "<html><meta charset=\"utf-8\"><h1>" + title + "</h1><p>" + line + "</p></html>";
    }

    private synchronized JSONObject account(Map<String, String> p) throws JSONException {
        String device = deviceKey(p);
        boolean isNew = knownDevices.add(device);
        tokens.add("tok_" + digest("token:" + device));
        JSONObject adjust = new JSONObject();
        for (Map.Entry<String, String> e : adjustTokens.entrySet()) {
            adjust.put(e.getKey(), e.getValue());
        }
        return fcmConf(gameConf(new JSONObject()), realNamedAges.get(device))
                .put("is_new", isNew)
                .put("fn_device_id", "fnd_" + digest(device))
                .put("account_token", "tok_" + digest("token:" + device))
                .put("is_reported_openid", false)
                .put("is_read_privacy", readPrivacy || privacyRead.contains(device))
                .put("adjust_info", adjust)
                .putOpt("text_game", textGame);
    }

    /** The game's service ids, QQ group and update, as GameConf.initConf reads them. */
    private JSONObject gameConf(JSONObject data) throws JSONException {
        return data.put("cs_gh_id", csGhId)
                .put("forum_gh_id", forumGhId)
                .put("qq_group_num", qqGroupNum)
                .put("qq_group_url", qqGroupUrl)
                .put("mandatory_update_version", mandatoryUpdateVersion)
                .put("update_url", updateUrl)
                .put("release_note", releaseNote);
    }

    /**
     * The real-name and play-time switches, as GameConf.initFcmCnf reads them: from the settings,
     * or for a person real-named here (age not null) from the age, minors under the play-time
     * settings.
     */
    private JSONObject fcmConf(JSONObject data, Integer age) throws JSONException {
        boolean adult = age != null && age >= 18;
        return data.put("is_real_named", age != null || realNamed)
                .put("need_real_name", needRealName)
                .put("can_login", adult || canLogin)
                .put("cutdown", adult ? -1 : cutdown)
                .put("fcm", 1)
                .put("minor_level", age == null ? minorLevel : adult ? 0 : age >= 16 ? 1 : age >= 8 ? 2 : 3);
    }

    /** Real-names the device of the request for the person of the name and id number sent. */
    private synchronized JSONObject realName(Map<String, String> p) throws JSONException {
        Integer age = ageOfIdNumber(value(p, "id").toUpperCase());
        if (value(p, "name").length() < 2 || age == null) {
            return fail(-1, "身份信息校验失败");
        }
        realNamedAges.put(deviceKey(p), age);
        return ok(fcmConf(gameConf(new JSONObject()), age));
    }

    /**
     * The age in full years of the holder of a mainland id number, null when the number is not
     * valid (15 digits, or 18 with the right check character).
     */
    static Integer ageOfIdNumber(String id) {
        String birth;
        if (id.matches("\\d{15}")) {
            birth = "19" + id.substring(6, 12);
        } else if (id.matches("\\d{17}[\\dX]")) {
            int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * weights[i];
            }
            if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
                return null;
            }
            birth = id.substring(6, 14);
        } else {
            return null;
        }
        try {
            java.time.LocalDate born = java.time.LocalDate.parse(birth, java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
            return java.time.Period.between(born, java.time.LocalDate.now()).getYears();
        } catch (java.time.format.DateTimeParseException e) {
            return null;
        }
    }

    /** A plain three-question quiz with two grades, each grade listing the answers that lead to it. */
    private JSONObject sampleQuiz() throws JSONException {
        String icons = "http://127.0.0.1:" + port + "/icons/";
        return new JSONObject()
                .put("desc", new JSONObject().put("title", "答题有礼").put("desc", "回答3个小问题，领取专属礼包码")
                        .put("result_title", "测试完成").put("result", "你的冒险风格"))
                .put("questions", new JSONArray()
                        .put(question(1, "遇到宝箱你会？", "立刻打开", "先查看陷阱"))
                        .put(question(2, "组队时你更喜欢？", "冲在前面", "在后方支援"))
                        .put(question(3, "空闲时你会？", "挑战副本", "逛逛主城")))
                .put("answers", new JSONArray()
                        .put(new JSONObject().put("gift_code", "GIFT-BRAVE").put("grade_desc", "勇往直前型")
                                .put("grade_opt", new JSONArray().put("AAA").put("AAB").put("ABA").put("BAA"))
                                .put("icons", new JSONArray().put(icons + "gem.png").put(icons + "gold.png")))
                        .put(new JSONObject().put("gift_code", "GIFT-WISE").put("grade_desc", "深思熟虑型")
                                .put("grade_opt", new JSONArray().put("ABB").put("BAB").put("BBA").put("BBB"))
                                .put("icons", new JSONArray().put(icons + "book.png"))));
    }

    private static JSONObject question(int index, String question, String a, String b) throws JSONException {
        return new JSONObject().put("index", index).put("question", question).put("option_a", a).put("option_b", b);
    }

    /** The last code sent to this phone number, null when none was. */
    public synchronized String issuedCode(String tel) {
        for (Map.Entry<String, String> e : codes.entrySet()) {
            if (e.getValue().equals(tel)) {
                return e.getKey();
            }
        }
        return null;
    }

    /** Sends a six-digit code to a mainland mobile number (kept here instead of an SMS). */
    private synchronized JSONObject verifyCode(Map<String, String> p) throws JSONException {
        String tel = value(p, "tel");
        if (!tel.matches("1[3-9]\\d{9}")) {
            return fail(-2, "bad phone number");
        }
        codes.values().remove(tel);
        String code;
        do {
            code = String.format("%06d", random.nextInt(1000000));
        } while (codes.containsKey(code));
        codes.put(code, tel);
        return ok(new JSONObject());
    }

    /**
     * Guest (1), WeChat (2), QQ (3) and phone (4, by the code sent to the number) sign-in; the user
     * id is derived from who signs in.
     */
    private synchronized JSONObject login(Map<String, String> p) throws JSONException {
        int loginType = parseInt(p.get("login_type"));
        String who;
        switch (loginType) {
            case 1:
                who = p.get("fn_device_id_v1");
                break;
            case 2:
                who = p.get("auth_code");
                break;
            case 3:
                who = p.get("qq_openid");
                break;
            case 4:
                who = codes.remove(value(p, "code"));
                break;
            default:
                who = null;
        }
        if (who == null || who.isEmpty()) {
            return fail(-1, "unknown account");
        }
        if (loginRefusal != 0) {
            return fail(loginRefusal, "sign-in refused");
        }
        String uid = "fnu" + digest(loginType + ":" + who);
        boolean isNewUser = !logins.containsKey(uid);
        logins.merge(uid, 1, Integer::sum);
        return ok(new JSONObject()
                .put("fn_deviceid", p.get("fn_device_id_v1"))
                .put("fn_uid", uid)
                .put("nickname", (loginType == 1 ? "游客" : "玩家") + uid.substring(uid.length() - 4))
                .put("headimgurl", "")
                .put("channel_id", value(p, "ads"))
                .put("plat_deviceid", value(p, "fn_device_id_v1"))
                .put("plat_id", "")
                .put("openid", loginType == 3 ? who : "")
                .put("union_id", "")
                .put("mini_openid", "")
                .put("login_type", loginType)
                .put("login_at", System.currentTimeMillis() / 1000)
                .put("is_new", isNewUser)
                .put("is_new_user", isNewUser)
                .put("is_real_named", realNamedAges.containsKey(deviceKey(p)) || realNamed));
    }

    /**
     * The users this server has signed in, with their sign-in counts; a request from no signed-in
     * user is refused.
     */
    private synchronized JSONObject rfmList(Map<String, String> p) throws JSONException {
        if (!logins.containsKey(value(p, "fn_uid"))) {
            return fail(-1, "not signed in");
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Integer> user : new java.util.TreeMap<>(logins).entrySet()) {
            list.put(new JSONObject().put("fn_uid", user.getKey()).put("logins", user.getValue()));
        }
        return new JSONObject().put("ret", 0).put("msg", "ok").put("data", list);
    }

    /**
     * Marks an order paid, as the payment service would tell the server. Billing here answers
     * unpaid until a test marks it; nothing else does.
     */
    public synchronized void markPaid(String orderId) {
        paidOrders.add(orderId);
    }

    /** Keeps an order for a signed-in user and a positive price; null when it cannot be made. */
    private String newOrder(Map<String, String> p) {
        if (parseInt(p.get("price")) <= 0 || !logins.containsKey(value(p, "game_openid"))) {
            return null;
        }
        String id = "ord_" + (orders.size() + 1);
        orders.put(id, p);
        return id;
    }

    /** A WeChat order: pay parameters for the app (APP) or a pay page (MWEB). */
    private synchronized JSONObject weChatOrder(Map<String, String> p) throws JSONException {
        if (payBanned) {
            return fail(-100, "pay banned");
        }
        String id = newOrder(p);
        if (id == null) {
            return fail(-2, "bad order");
        }
        if ("MWEB".equals(p.get("trade_type"))) {
            return ok(new JSONObject().put("order_id", id).put("pay_id", "pay_" + digest(id))
                    .put("mweb_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/wxpay/mweb?order_id=" + id));
        }
        String nonce = digest(id + System.nanoTime());
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        return ok(new JSONObject().put("appid", value(p, "game_appid")).put("partnerid", "1900000109")
                .put("prepayid", "wx_prepay_" + id).put("package", "Sign=WXPay").put("noncestr", nonce)
                .put("timestamp", timestamp).put("sign", digest(id + nonce + timestamp).toUpperCase()));
    }

    /** An Alipay order: the signed order text for PayTask, in the sandbox. */
    private synchronized JSONObject aliOrder(Map<String, String> p) throws JSONException {
        if (payBanned) {
            return fail(-100, "pay banned");
        }
        String id = newOrder(p);
        if (id == null) {
            return fail(-2, "bad order");
        }
        String orderInfo = "app_id=2021000000000000&biz_content=" + new JSONObject().put("out_trade_no", id)
                .put("total_amount", String.format("%.2f", parseInt(p.get("price")) / 100.0)).put("subject", value(p, "title"))
                + "&method=alipay.trade.app.pay&sign=" + digest(id);
        return ok(new JSONObject().put("order_info", orderInfo).put("sandbox", 1));
    }

    /** Whether an order is paid: its transaction id, empty while unpaid or unknown. */
    private synchronized JSONObject orderStatus(Map<String, String> p) throws JSONException {
        String id = value(p, "order_id");
        return new JSONObject().put("ret", 0).put("transaction_id", paidOrders.contains(id) ? "tx_" + digest(id) : "");
    }

    /** One user's part in the red packet activity; amounts in fen. */
    private static class RedPacket {
        long balance;
        long withdrawn;
        boolean boundWeChat;
        int level;
        long paid;
        final Set<String> collected = new HashSet<>();
        final List<JSONObject> withdrawals = new ArrayList<>();

        /** Task status: 0 to do, 1 done and collectable, 2 collected. */
        int status(String taskId) {
            if (collected.contains(taskId)) {
                return 2;
            }
            switch (taskId) {
                case "t1":
                    return 1;
                case "t2":
                    return level >= 10 ? 1 : 0;
                default:
                    return paid >= 10000 ? 1 : 0;
            }
        }
    }

    private static final String[][] TASKS = {{"t1", "首次登录", "100"}, {"t2", "角色达到10级", "200"}, {"t3", "累计充值100元", "500"}};

    /** The red packet account of the signed-in user of the request; null when none is. */
    private RedPacket redPacket(Map<String, String> p) {
        String uid = value(p, "fn_uid");
        return logins.containsKey(uid) ? redPackets.computeIfAbsent(uid, u -> new RedPacket()) : null;
    }

    private JSONObject redPacketState(RedPacket account, long zoneOpenTime) throws JSONException {
        long withdrawnByAll = 0;
        JSONArray broadcasts = new JSONArray();
        for (String[] w : withdrawals) {
            withdrawnByAll += Long.parseLong(w[1]);
            broadcasts.put(new JSONObject().put("id", w[0]).put("amount", Integer.parseInt(w[1])));
        }
        JSONArray tasks = new JSONArray();
        for (String[] task : TASKS) {
            tasks.put(new JSONObject().put("task_id", task[0]).put("desc", task[1]).put("status", account.status(task[0]))
                    .put("amount", Integer.parseInt(task[2])));
        }
        return new JSONObject()
                .put("stats", new JSONObject().put("total_withdraw_amount", withdrawnByAll)
                        .put("participants", redPackets.size()).put("collectable_amount", POOL - withdrawnByAll))
                .put("info", new JSONObject().put("act_end_time", zoneOpenTime + 7 * 86400).put("is_bind_wx", account.boundWeChat)
                        .put("total_amount", account.balance).put("withdraw_amount", account.withdrawn))
                .put("task_details", tasks)
                .put("withdraw_details", new JSONArray(account.withdrawals))
                .put("broadcasts", broadcasts)
                .put("withdraw_gear", new JSONArray(withdrawGear));
    }

    private synchronized JSONObject redPacketInfo(Map<String, String> p) throws JSONException {
        RedPacket account = redPacket(p);
        if (account == null) {
            return fail(-1, "not signed in");
        }
        return ok(redPacketState(account, Long.parseLong(value(p, "zone_open_time").isEmpty() ? "0" : p.get("zone_open_time"))));
    }

    /** Collects a done task's reward into the balance. */
    private synchronized JSONObject collectTask(Map<String, String> p) throws JSONException {
        RedPacket account = redPacket(p);
        String taskId = value(p, "task_id");
        if (account == null || account.status(taskId) != 1) {
            return fail(-2, "task not collectable");
        }
        account.collected.add(taskId);
        for (String[] task : TASKS) {
            if (task[0].equals(taskId)) {
                account.balance += Long.parseLong(task[2]);
            }
        }
        return ok(redPacketState(account, 0));
    }

    /** Withdraws an amount on offer from the balance to WeChat. */
    private synchronized JSONObject withdraw(Map<String, String> p) throws JSONException {
        RedPacket account = redPacket(p);
        int amount = parseInt(p.get("amount"));
        if (account == null || !account.boundWeChat) {
            return fail(-3, "请先绑定微信");
        } else if (!withdrawGear.contains(amount) || account.balance < amount) {
            return fail(-4, "提现金额不可用");
        }
        account.balance -= amount;
        account.withdrawn += amount;
        account.withdrawals.add(new JSONObject().put("amount", amount)
                .put("withdraw_time", new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new java.util.Date())));
        withdrawals.add(new String[]{value(p, "fn_uid"), String.valueOf(amount)});
        return ok(redPacketState(account, 0));
    }

    private synchronized JSONObject bindWeChat(Map<String, String> p) throws JSONException {
        RedPacket account = redPacket(p);
        if (account == null || value(p, "auth_code").isEmpty()) {
            return fail(-1, "bind refused");
        }
        account.boundWeChat = true;
        return ok(new JSONObject());
    }

    private synchronized JSONObject levelUp(Map<String, String> p) throws JSONException {
        RedPacket account = redPacket(p);
        if (account == null) {
            return fail(-1, "not signed in");
        }
        account.level = Math.max(account.level, parseInt(p.get("level")));
        return ok(new JSONObject());
    }

    private synchronized JSONObject redPacketPayment(Map<String, String> p) throws JSONException {
        RedPacket account = redPacket(p);
        if (account == null) {
            return fail(-1, "not signed in");
        }
        account.paid += parseInt(p.get("amount"));
        return ok(new JSONObject());
    }

    /**
     * The aggregator host's login check: an FN user signed in here with a token given out here
     * becomes a host user. Answers in the host's shape: code 0 and data, or code and msg.
     */
    private synchronized JSONObject hostLogin(Map<String, String> p) throws JSONException {
        String uid = value(p, "fn_uid");
        if (hostLoginRefused || !logins.containsKey(uid) || !tokens.contains(value(p, "mt_key"))) {
            return new JSONObject().put("code", 1).put("msg", "登录校验失败");
        }
        String userId = hostUsers.computeIfAbsent(uid, u -> "h" + digest("host:" + u));
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("user_id", userId)
                .put("token", "ht_" + digest(userId + p.get("mt_key"))).put("username", "玩家" + userId.substring(userId.length() - 4)));
    }

    /** The aggregator host's order id, for one of its users. */
    private synchronized JSONObject hostOrderId(Map<String, String> p) throws JSONException {
        if (!hostUsers.containsValue(value(p, "userID"))) {
            return new JSONObject().put("code", 1).put("msg", "获取订单号失败");
        }
        String orderId = "h_ord_" + (++hostOrders);
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("orderId", orderId).put("payType", 1));
    }

    /** The device as the SDK identifies it: OAID first, then the DRM id, then its GUID. */
    private static String deviceKey(Map<String, String> p) {
        for (String key : new String[]{"oaid", "drmid", "guid"}) {
            if (!value(p, key).isEmpty()) {
                return key + ":" + p.get(key);
            }
        }
        return "model:" + value(p, "model");
    }

    static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("ret", 0).put("msg", "ok").put("data", data);
    }

    static JSONObject fail(int ret, String msg) throws JSONException {
        return new JSONObject().put("ret", ret).put("msg", msg);
    }

    private static String value(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String digest(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 12);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static Map<String, String> parseJson(String body) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(body);
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        } catch (JSONException e) {
            System.out.println("[FNServer] not JSON: " + body);
        }
        return map;
    }

    private static Map<String, String> nonEmpty(Map<String, String> params) {
        Map<String, String> shown = new java.util.TreeMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null && !e.getValue().isEmpty() && !"null".equals(e.getValue())) {
                shown.put(e.getKey(), e.getValue());
            }
        }
        return shown;
    }
}
