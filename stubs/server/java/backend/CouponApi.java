/*
 * Part of the backend stand-in (see BackendServer): coupons (优惠券), render chits (渲染代金券), model download
 * tickets (模型下载券) and the coupon payment orders, which are recorded and never paid.
 * Seeded from stubs/server/data/coupons.json: catalogue [{id, uuid, cType, typeName, cName, cNewName, detail (the
 * couponDetail keys its type needs), scope (type 6: where its render chit applies)}] and by user name:
 * coupons [{state receivable|usable|used, from, to, popup, coupons [catalogue ids]}], chits [{type, scope, sum,
 * remark, from, to, count, uses [{job, cost, hoursAgo}]}] and tickets [{category, state usable|used, from, to,
 * count}]; from and to are days from the server's start (a coupon without from is 长期有效). A usable coupon or
 * ticket whose window has ended is listed as expired; a chit is active while it has a balance left and has not
 * ended. Lists come in pages of 10.
 */
package backend;

import static backend.BackendServer.json;
import static backend.BackendServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class CouponApi {
    private static final long DAY = 24 * 3600_000L;
    private static final int PAGE_SIZE = 10;
    private static final String WX_APPID = "wxstandin0000001", WX_PARTNER = "1000000001";
    private static final String ALIPAY_APPID = "2021000000000001", SIGN_KEY = "standin-sign-key";

    /** A catalogue coupon offered to (receivable) or held by a user. */
    private static class Coupon {
        JSONObject base;
        int type;
        String state, userCouponUuid;
        boolean popup;
        long start, end;

        boolean current(long now) {
            return start <= now && now <= end;
        }
    }

    private static class Chit {
        String cid, type, scope, remark;
        BigDecimal sum;
        long start, end;
        /** {t_sum, uj_name, uj_sub_time}, newest first (the seed lists them so). */
        final List<JSONObject> uses = new ArrayList<>();

        BigDecimal remaining() throws Exception {
            BigDecimal left = sum;
            for (JSONObject use : uses) {
                left = left.subtract(new BigDecimal(use.getString("t_sum")));
            }
            return left;
        }

        boolean active(long now) throws Exception {
            return remaining().signum() > 0 && end >= now;
        }
    }

    private static class Ticket {
        int id, category;
        boolean used;
        long start, end;

        /** 1 usable, 2 used, 3 expired: listTickets' status. */
        int status(long now) {
            return used ? 2 : end < now ? 3 : 1;
        }
    }

    /** A coupon payment order; nothing ever marks it paid. */
    public static class Order {
        public final String tradeNo, user, userCouponUuid, channel;
        public final BigDecimal amount;

        Order(String tradeNo, String user, String userCouponUuid, String channel, BigDecimal amount) {
            this.tradeNo = tradeNo;
            this.user = user;
            this.userCouponUuid = userCouponUuid;
            this.channel = channel;
            this.amount = amount;
        }
    }

    private interface Row<T> {
        JSONObject of(T item) throws Exception;
    }

    /** Every coupon order made, oldest first. */
    public final List<Order> orders = new ArrayList<>();
    /** By lower-case user name. */
    private final Map<String, List<Coupon>> coupons = new HashMap<>();
    private final Map<String, List<Chit>> chits = new HashMap<>();
    private final Map<String, List<Ticket>> tickets = new HashMap<>();
    private int userCouponSeq, chitSeq, ticketSeq = 5000, orderSeq;

    CouponApi(BackendServer server) throws Exception {
        JSONObject seed = BackendServer.seed("coupons.json");
        Map<Integer, JSONObject> catalogue = new HashMap<>();
        JSONArray entries = seed.getJSONArray("catalogue");
        for (int i = 0; i < entries.length(); i++) {
            catalogue.put(entries.getJSONObject(i).getInt("id"), entries.getJSONObject(i));
        }
        long now = System.currentTimeMillis();
        JSONObject users = seed.getJSONObject("users");
        for (Iterator<String> names = users.keys(); names.hasNext(); ) {
            String name = names.next();
            JSONObject user = users.getJSONObject(name);
            seedCoupons(list(coupons, name), user.optJSONArray("coupons"), catalogue, now);
            seedChits(list(chits, name), user.optJSONArray("chits"), now);
            seedTickets(list(tickets, name), user.optJSONArray("tickets"), now);
        }

        server.on("listTickets", this::listTickets);
        server.on("listActiveCoupons", req -> chitPage(req, true));
        server.on("listPastCoupons", req -> chitPage(req, false));
        server.on("listUsableCoupons", req -> couponPage(req, c -> c.state.equals("usable") && c.end >= now()));
        server.on("listExpiredCoupons", req -> couponPage(req, c -> c.state.equals("usable") && c.end < now()));
        server.on("listUsedCoupons", req -> couponPage(req, c -> c.state.equals("used")));
        server.on("listReceivableCoupons", req -> ok(json("data", rows(receivable(req, true), this::row))));
        server.on("listReceivableCouponsByClassification", req -> ok(json("data",
                rows(BackendServer.page(receivable(req, false), req.intParam("page"), PAGE_SIZE), this::row))));
        server.on("receiveAllCoupons", req -> {
            receivable(req, true).forEach(this::receive);
            return ok();
        });
        server.on("saveCouponReceiveRecord", this::saveCouponReceiveRecord);
        server.on("bindCoupon", this::bindCoupon);
        server.on("getTaskCoupon", this::getTaskCoupon);
        server.on("createWxCouponOrder", req -> pay(req, true, false));
        server.on("createAlipayCouponOrder", req -> pay(req, false, false));
        server.on("createWxCouponOrderWithFee", req -> pay(req, true, true));
        server.on("createAlipayCouponOrderWithFee", req -> pay(req, false, true));
    }

    /** How many coupons user has in state (receivable, usable or used). */
    public long count(String user, String state) {
        return list(coupons, user).stream().filter(c -> c.state.equals(state)).count();
    }

    private void seedCoupons(List<Coupon> into, JSONArray groups, Map<Integer, JSONObject> catalogue, long now)
            throws Exception {
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            JSONArray ids = group.getJSONArray("coupons");
            for (int j = 0; j < ids.length(); j++) {
                Coupon c = new Coupon();
                c.base = catalogue.get(ids.getInt(j));
                c.type = c.base.getInt("cType");
                c.state = group.getString("state");
                c.userCouponUuid = c.state.equals("receivable") ? null : nextUserCouponUuid();
                c.popup = group.optBoolean("popup");
                c.start = group.has("from") ? now + group.getLong("from") * DAY : 0;
                c.end = now + group.getLong("to") * DAY;
                into.add(c);
            }
        }
    }

    private void seedChits(List<Chit> into, JSONArray seeds, long now) throws Exception {
        for (int i = 0; seeds != null && i < seeds.length(); i++) {
            JSONObject s = seeds.getJSONObject(i);
            for (int n = s.optInt("count", 1); n > 0; n--) {
                Chit chit = chit(s.getString("type"), s.getString("scope"), s.getString("remark"),
                        new BigDecimal(s.getString("sum")), now + s.getLong("from") * DAY, now + s.getLong("to") * DAY);
                JSONArray uses = s.optJSONArray("uses");
                for (int j = 0; uses != null && j < uses.length(); j++) {
                    JSONObject use = uses.getJSONObject(j);
                    chit.uses.add(json("t_sum", use.getString("cost"), "uj_name", use.getString("job"),
                            "uj_sub_time", now - use.getLong("hoursAgo") * 3600_000L));
                }
                into.add(chit);
            }
        }
    }

    private void seedTickets(List<Ticket> into, JSONArray seeds, long now) throws Exception {
        for (int i = 0; seeds != null && i < seeds.length(); i++) {
            JSONObject s = seeds.getJSONObject(i);
            for (int n = s.getInt("count"); n > 0; n--) {
                Ticket t = new Ticket();
                t.id = ++ticketSeq;
                t.category = s.getInt("category");
                t.used = s.getString("state").equals("used");
                t.start = now + s.getLong("from") * DAY;
                t.end = now + s.getLong("to") * DAY;
                into.add(t);
            }
        }
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static <T> List<T> list(Map<String, List<T>> byUser, String user) {
        return byUser.computeIfAbsent(user.toLowerCase(), k -> new ArrayList<>());
    }

    private static <T> JSONArray rows(List<T> items, Row<T> row) throws Exception {
        JSONArray array = new JSONArray();
        for (T item : items) {
            array.put(row.of(item));
        }
        return array;
    }

    private String nextUserCouponUuid() {
        return String.format("uc%05d", ++userCouponSeq);
    }

    private Chit chit(String type, String scope, String remark, BigDecimal sum, long start, long end) {
        Chit chit = new Chit();
        chit.cid = String.format("RC%05d", ++chitSeq);
        chit.type = type;
        chit.scope = scope;
        chit.remark = remark;
        chit.sum = sum;
        chit.start = start;
        chit.end = end;
        return chit;
    }

    /** Gives user a render chit from now on for days (a lottery prize, MoneyApi's). */
    public void giveChit(String user, String remark, BigDecimal sum, int days) {
        list(chits, user).add(0, chit("COUPON_NORMAL_RENDE", "APP_3DSMAX_STILL,APP_VRAY_STILL", remark, sum, now(),
                now() + days * DAY));
    }

    /** A coupon in both places its parsers read couponDetail; the receive record once it is received. */
    private JSONObject row(Coupon c) throws Exception {
        JSONObject detail = new JSONObject(c.base.getJSONObject("detail").toString())
                .put("couponUsageStartTime", c.start).put("couponUsageEndTime", c.end);
        JSONObject row = json("couponBase",
                new JSONObject(c.base, new String[] {"id", "uuid", "cType", "typeName", "cName", "cNewName"}),
                "couponDetail", detail, "otherInfo", json("couponDetail", detail));
        if (c.userCouponUuid != null) {
            row.put("couponReceiveRecord", json("userCouponUuid", c.userCouponUuid,
                    "userCouponUsageStartTime", c.start, "userCouponUsageEndTime", c.end));
        }
        return row;
    }

    private JSONObject couponPage(Request req, Predicate<Coupon> filter) throws Exception {
        List<Coupon> all = list(coupons, req.user()).stream().filter(filter).collect(Collectors.toList());
        JSONArray page = rows(BackendServer.page(all, req.intParam("page"), PAGE_SIZE), this::row);
        return ok(json("count", all.size(), "data", page)).put("countData", json("countAll", all.size()));
    }

    /** The coupons the user may still receive; popupOnly: those Home offers to receive all at once. */
    private List<Coupon> receivable(Request req, boolean popupOnly) {
        return receivable(req.user(), popupOnly);
    }

    /** How many coupons Home offers user to receive all at once. */
    public int pushedCoupons(String user) {
        return receivable(user, true).size();
    }

    private List<Coupon> receivable(String user, boolean popupOnly) {
        long now = now();
        return list(coupons, user).stream()
                .filter(c -> c.state.equals("receivable") && c.end >= now && (c.popup || !popupOnly))
                .collect(Collectors.toList());
    }

    private void receive(Coupon c) {
        c.state = "usable";
        c.userCouponUuid = nextUserCouponUuid();
    }

    private JSONObject saveCouponReceiveRecord(Request req) throws Exception {
        for (Coupon c : receivable(req, false)) {
            if (c.base.getString("uuid").equals(req.param("couponUuid"))) {
                receive(c);
                return ok(json("userCouponUuid", c.userCouponUuid));
            }
        }
        throw new BackendServer.Refused(20611, "优惠券当前不可领取");
    }

    private Coupon held(Request req) {
        for (Coupon c : list(coupons, req.user())) {
            if (req.param("userCouponUuid").equals(c.userCouponUuid)) {
                return c;
            }
        }
        throw new BackendServer.Refused(20600, "代金券未找到");
    }

    /** A free coupon (type 6) is used up and becomes a render chit of its value, valid until the coupon's end. */
    private JSONObject bindCoupon(Request req) throws Exception {
        Coupon c = held(req);
        if (c.type != 6) {
            throw new BackendServer.Refused(20609, "优惠券类型错误");
        }
        if (c.state.equals("used")) {
            throw new BackendServer.Refused(20601, "代金券已绑定");
        }
        if (!c.current(now())) {
            throw new BackendServer.Refused(20604, "优惠券状态错误");
        }
        c.state = "used";
        list(chits, req.user()).add(0, chit("COUPON_NORMAL_RENDE", c.base.getString("scope"), c.base.getString("cName"),
                new BigDecimal(c.base.getJSONObject("detail").getString("couponPrice")), now(), c.end));
        return ok();
    }

    private JSONObject chitPage(Request req, boolean active) throws Exception {
        long now = now();
        List<Chit> all = new ArrayList<>();
        for (Chit chit : list(chits, req.user())) {
            if (chit.active(now) == active) {
                all.add(chit);
            }
        }
        JSONArray page = rows(BackendServer.page(all, req.intParam("page"), PAGE_SIZE), chit -> json(
                "cid", chit.cid, "type", chit.type, "scope", chit.scope, "remark", chit.remark, "start", chit.start,
                "end", chit.end, "sum", chit.sum.toPlainString(), "remaining", chit.remaining().toPlainString()));
        return ok(json("data", json("count", all.size(), "data", page)));
    }

    /** The use records of one of the user's render chits. */
    private JSONObject getTaskCoupon(Request req) throws Exception {
        for (Chit chit : list(chits, req.user())) {
            if (chit.cid.equals(req.param("voucherId"))) {
                return ok(new JSONArray(BackendServer.page(chit.uses, req.intParam("page"), PAGE_SIZE)));
            }
        }
        throw new BackendServer.Refused(20600, "代金券未找到");
    }

    private JSONObject listTickets(Request req) throws Exception {
        long now = now();
        int status = req.intParam("status");
        List<Ticket> all = list(tickets, req.user()).stream().filter(t -> t.status(now) == status)
                .collect(Collectors.toList());
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        JSONArray page = rows(BackendServer.page(all, req.intParam("page"), PAGE_SIZE), t -> json(
                "id", t.id, "uuid", "dt" + t.id, "category", t.category, "state", status, "userName", req.user(),
                "startTime", day.format(new Date(t.start)), "endTime", day.format(new Date(t.end))));
        return ok(page).put("count", all.size());
    }

    /** The user's coupon of userCouponUuid, which has to be usable now. */
    private Coupon usableCoupon(Request req) {
        Coupon c = held(req);
        if (!c.state.equals("usable") || !c.current(now())) {
            throw new BackendServer.Refused(20604, "优惠券状态错误");
        }
        return c;
    }

    private static BigDecimal detail(Coupon c, String key) throws Exception {
        return new BigDecimal(c.base.getJSONObject("detail").getString(key));
    }

    /** What a coupon of a fixed price costs: the goods less the coupon, or the recharge amount (types 10, 11). */
    private static BigDecimal fixedPrice(Coupon c) throws Exception {
        switch (c.type) {
            case 3: case 4: case 5: case 7: case 8:
                return detail(c, "goodsPrice").subtract(detail(c, "couponPrice"));
            case 9:
                return detail(c, "actualChargePrice").subtract(detail(c, "couponPrice"));
            case 10: case 11:
                return detail(c, "couponRechargeAmount");
            default:
                throw new BackendServer.Refused(20609, "优惠券类型错误");
        }
    }

    /** The amount of a recharge with an amount-range coupon (type 12), which has to lie in its range. */
    private static BigDecimal rangeAmount(Coupon c, BigDecimal amount) throws Exception {
        if (c.type != 12) {
            throw new BackendServer.Refused(20609, "优惠券类型错误");
        }
        if (amount.compareTo(detail(c, "couponRechargeAmountMin")) < 0) {
            throw new BackendServer.Refused(20700, "金额过低");
        }
        if (amount.compareTo(detail(c, "couponRechargeAmountMax")) > 0) {
            throw new BackendServer.Refused(201, "金额超出上限");
        }
        return amount;
    }

    /** Records an order for a usable coupon (withFee: a recharge of the amount sent) and answers what the SDK needs. */
    private JSONObject pay(Request req, boolean wx, boolean withFee) throws Exception {
        Coupon c = usableCoupon(req);
        BigDecimal amount = withFee ? rangeAmount(c, new BigDecimal(req.param("amount"))) : fixedPrice(c);
        String tradeNo = String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%2$04d", new Date(), ++orderSeq);
        orders.add(new Order(tradeNo, req.user(), c.userCouponUuid, wx ? "wx" : "alipay", amount));
        return wx ? wxPayReq(tradeNo) : alipayOrder(tradeNo, amount, c.base.getString("cName"));
    }

    /** The reply with what WeChat's PayReq needs for the order tradeNo. */
    public static JSONObject wxPayReq(String tradeNo) throws Exception {
        Map<String, String> req = new TreeMap<>();
        req.put("appid", WX_APPID);
        req.put("partnerid", WX_PARTNER);
        req.put("prepayid", "wx" + tradeNo);
        req.put("package", "Sign=WXPay");
        req.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        req.put("timestamp", String.valueOf(now() / 1000));
        return ok(json("tradeNo", tradeNo, "appid", WX_APPID, "partnerid", WX_PARTNER, "prepayid", req.get("prepayid"),
                "_package", req.get("package"), "noncestr", req.get("noncestr"), "timestamp", req.get("timestamp"),
                "sign", sign(query(req))));
    }

    /** The reply with Alipay's orderInfo for the order tradeNo: its fifth field carries the trade number. */
    public static JSONObject alipayOrder(String tradeNo, BigDecimal amount, String subject) throws Exception {
        // This orderInfo puts out_trade_no, total_amount and subject as top-level fields, and it
        // has no timestamp or sign_type. It is signed with MD5 over the query plus a shared key.
        // Alipay's alipay.trade.app.pay differs on each point: it carries those order fields
        // inside a biz_content JSON, requires timestamp and sign_type, and signs with RSA or RSA2.
        Map<String, String> info = new LinkedHashMap<>();
        info.put("app_id", ALIPAY_APPID);
        info.put("charset", "utf-8");
        info.put("format", "json");
        info.put("method", "alipay.trade.app.pay");
        info.put("out_trade_no", tradeNo);
        info.put("total_amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        info.put("subject", URLEncoder.encode(subject, StandardCharsets.UTF_8));
        info.put("version", "1.0");
        String orderInfo = query(info);
        return ok(json("orderInfo", orderInfo + "&sign=" + sign(orderInfo)));
    }

    private static String query(Map<String, String> params) {
        return params.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
    }

    private static String sign(String text) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5")
                .digest((text + "&key=" + SIGN_KEY).getBytes(StandardCharsets.UTF_8));
        return String.format("%032X", new BigInteger(1, md5));
    }
}
