/*
 * Part of the backend stand-in (see BackendServer): balances, recharge orders, trade records, earnings, lottery.
 * The balances themselves are AccountApi's users' (dou = 炫豆, renderFee, earnings, downDots).
 * Seeded from stubs/server/data/money.json: alipayAccounts {user: {realName, bankcard, bank}} (the withdrawal
 * account; the others have none), rechargeTiers [{id, amount, discounts, discountRate, description, type}] (the last
 * one, type 1, is the reference tier for typed amounts), trades [{user, account (renderFee | dou | downDots), type,
 * desc, amount, hoursAgo}], transactions (earnings) [{user, category, state, price, hoursAgo}] and lottery {rewards
 * [{rewardId, name, weight (percent), description, chit {sum, days} (the render chit a draw gives, CouponApi's)}]
 * (rewardId 6 is "no prize"; 1 and 2 only appear in the seeded history), chances {user: draws left today}, draws
 * [{user, rewardId, hoursAgo, description (else the reward's)}]}.
 * Every list is newest first.
 * Orders are recorded and answered with what the WeChat / Alipay SDKs need (CouponApi's replies); nothing ever marks
 * one paid.
 */
package backend;

import static backend.BackendServer.json;
import static backend.BackendServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class MoneyApi {
    private static final long HOUR = 3600_000L;
    private static final int PAGE_SIZE = 10;

    /** A record of one balance: account is "renderFee", "dou" or "downDots"; amount is signed. */
    public record Trade(String id, String user, String account, String type, String desc, double amount, long time) {
    }

    /** An earnings record: category and state as the app's incomeTypeMap / paymentStatusMap ("1" 提现, "3" 转账). */
    public record Transaction(String id, String user, int category, int state, double price, long time) {
    }

    /** A recharge order as created; channel is "wx" or "alipay", account as in Trade. */
    public record Order(String tradeNo, String user, String account, String channel, double amount, double payAmount) {
    }

    public record Draw(int id, String user, int rewardId, String description, long time) {
    }

    private final BackendServer server;
    private final JSONObject alipayAccounts;
    private final JSONArray tiers;
    private final List<Trade> trades = new ArrayList<>();
    private final List<Transaction> transactions = new ArrayList<>();
    /** Every order created, newest last. */
    public final List<Order> orders = new ArrayList<>();
    /** Every lottery draw of every user, newest first. */
    public final List<Draw> draws = new ArrayList<>();
    private final Map<Integer, JSONObject> rewards = new HashMap<>();
    private final Map<String, Integer> chances = new HashMap<>();
    /** Ids of the recharges that have already given a lottery chance. */
    private final Set<String> rewardedRecharges = new HashSet<>();
    private final Random random = new Random();
    private int sequence;

    MoneyApi(BackendServer server) throws Exception {
        this.server = server;
        JSONObject seed = BackendServer.seed("money.json");
        alipayAccounts = seed.getJSONObject("alipayAccounts");
        tiers = seed.getJSONArray("rechargeTiers");
        long now = System.currentTimeMillis();
        JSONArray seedTrades = seed.getJSONArray("trades");
        for (int i = 0; i < seedTrades.length(); i++) {
            JSONObject t = seedTrades.getJSONObject(i);
            long time = now - t.getLong("hoursAgo") * HOUR;
            trades.add(new Trade(nextId(time), t.getString("user"), t.getString("account"), t.getString("type"),
                    t.getString("desc"), t.getDouble("amount"), time));
        }
        JSONArray seedTransactions = seed.getJSONArray("transactions");
        for (int i = 0; i < seedTransactions.length(); i++) {
            JSONObject t = seedTransactions.getJSONObject(i);
            long time = now - t.getLong("hoursAgo") * HOUR;
            transactions.add(new Transaction(nextId(time), t.getString("user"), t.getInt("category"),
                    t.getInt("state"), t.getDouble("price"), time));
        }
        JSONObject lottery = seed.getJSONObject("lottery");
        JSONArray seedRewards = lottery.getJSONArray("rewards");
        for (int i = 0; i < seedRewards.length(); i++) {
            rewards.put(seedRewards.getJSONObject(i).getInt("rewardId"), seedRewards.getJSONObject(i));
        }
        JSONObject seedChances = lottery.getJSONObject("chances");
        JSONArray users = seedChances.names();
        for (int i = 0; i < users.length(); i++) {
            chances.put(users.getString(i), seedChances.getInt(users.getString(i)));
        }
        JSONArray seedDraws = lottery.getJSONArray("draws");
        for (int i = 0; i < seedDraws.length(); i++) {
            JSONObject d = seedDraws.getJSONObject(i);
            int rewardId = d.getInt("rewardId");
            draws.add(new Draw(draws.size() + 1, d.getString("user"), rewardId,
                    d.optString("description", rewards.get(rewardId).getString("description")),
                    now - d.getLong("hoursAgo") * HOUR));
        }

        server.on("queryAccountDou", req -> ok(json("ua_main", user(req).dou)));
        server.on("getDownDotBalance", req -> ok(user(req).downDots));
        server.on("getDowndotBalance", req -> ok(user(req).downDots));
        server.on("getObsanexBeanBalance", req -> ok(user(req).downDots));
        server.on("getRenderAccount", req -> ok(json("account", user(req).renderFee)));
        server.on("getRenderTradeRecords", req -> ok(tradePage(req, "renderFee")));
        server.on("getBeanRecords", req -> ok(tradePage(req, "dou")));
        server.on("getDownCoinRecords", this::getDownCoinRecords);
        server.on("listMoneyTransactions", this::listMoneyTransactions);
        server.on("getUserPrice", this::getUserPrice);
        server.on("transferBeanToMoney", req -> transfer(req, "dou", 1.1, "收益转入炫豆"));
        server.on("transferMoney", req -> transfer(req, "downDots", 1, "收益转入下载点"));
        server.on("withdrawMoney", this::withdrawMoney);
        server.on("listRechargeDiscounts", req -> ok(tiers));
        server.on("createAlipayOrder", req -> alipayOrder(renderFeeOrder(req, "alipay"), "渲染费充值"));
        server.on("createWxPayOrder", req -> wxOrder(renderFeeOrder(req, "wx")));
        server.on("createAlipayDouOrder",
                req -> alipayOrder(order(req, "dou", "alipay", amount(req, "amountYuan")), "炫豆充值"));
        server.on("createWxDouOrder", req -> wxOrder(order(req, "dou", "wx", req.intParam("amountCents") / 100.0)));
        server.on("createAlipayModelOrder",
                req -> alipayOrder(order(req, "downDots", "alipay", amount(req, "amountYuan")), "下载点充值"));
        server.on("createWxModelOrder", req -> wxOrder(order(req, "downDots", "wx", amount(req, "amountYuan"))));
        server.on("listLotteryWinners", req -> ok(drawsJson(null)));
        server.on("listTodayLotteryChances", req -> ok(json("num", chances.getOrDefault(req.user(), 0))));
        server.on("drawLottery", this::drawLottery);
        server.on("listLotteryRecords", req -> ok(json("lotteryHistory", drawsJson(req.user()))));
        server.on("saveLotteryRecharge", this::saveLotteryRecharge);
    }

    private AccountApi.User user(Request req) {
        return server.user(req.user());
    }

    private static double amount(Request req, String name) {
        return Double.parseDouble(req.param(name));
    }

    private static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /** A trade number: the time's digits and a sequence number. */
    private String nextId(long time) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time)) + String.format("%04d", ++sequence);
    }

    /** Adds a record to user's account ("renderFee", "dou" or "downDots"); for domains that move those balances. */
    public void record(String user, String account, String type, String desc, double amount) {
        long now = System.currentTimeMillis();
        trades.add(0, new Trade(nextId(now), user, account, type, desc, amount, now));
    }

    private List<Trade> trades(String user, String account) {
        return trades.stream().filter(t -> t.user.equals(user) && t.account.equals(account)).toList();
    }

    /** {count, data} of one page of the render-fee or 炫豆 records. */
    private JSONObject tradePage(Request req, String account) throws Exception {
        List<Trade> all = trades(req.user(), account);
        JSONArray data = new JSONArray();
        for (Trade t : BackendServer.page(all, req.intParam("page"), PAGE_SIZE)) {
            data.put(json("tradeId", t.id, "tradeType", t.type, "tradeTime", format(t.time), "dealAmount", t.amount,
                    "tradeDesc", t.desc));
        }
        return json("count", all.size(), "data", data);
    }

    private JSONObject getDownCoinRecords(Request req) throws Exception {
        String user = req.user();
        int page = req.intParam("page");
        List<Trade> all = trades(user, "downDots");
        JSONArray results = new JSONArray();
        for (Trade t : BackendServer.page(all, page, PAGE_SIZE)) {
            int category = t.amount >= 0 ? 1 : 2;
            results.put(json("orderNumber", t.id, "createTime", t.time, "moneyCategory", category, "detail", t.desc,
                    "obsanexBean", JSONObject.numberToString(t.amount), "userName", user, "tCategory", category,
                    "tUuid", UUID.nameUUIDFromBytes(t.id.getBytes(StandardCharsets.UTF_8)).toString(),
                    "money", JSONObject.numberToString(Math.abs(t.amount))));
        }
        int pages = (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        return ok(json("pageNo", page, "pageSize", PAGE_SIZE, "totalPage", pages, "totalRecord", all.size(),
                "pageIndex", page, "state", 0, "results", results)).put("count", all.size());
    }

    private List<Transaction> transactions(String user) {
        return transactions.stream().filter(t -> t.user.equals(user)).toList();
    }

    /** One page of the earnings records; the top-level count is the number of pages, as the screen reads it. */
    private JSONObject listMoneyTransactions(Request req) throws Exception {
        List<Transaction> all = transactions(req.user());
        JSONArray data = new JSONArray();
        for (Transaction t : BackendServer.page(all, req.intParam("page"), PAGE_SIZE)) {
            data.put(json("id", t.id, "state", String.valueOf(t.state), "category", String.valueOf(t.category),
                    "price", t.price, "time", t.time));
        }
        return ok(data).put("count", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    /** totalPrice: all earned, i.e. what is left plus what was withdrawn or transferred. */
    private JSONObject getUserPrice(Request req) throws Exception {
        AccountApi.User user = user(req);
        double out = transactions(user.name).stream().filter(t -> t.category == 1 || t.category == 3)
                .mapToDouble(Transaction::price).sum();
        return ok(json("totalPrice", round2(user.earnings + out), "nowPrice", user.earnings,
                "bankcard", alipayAccounts.has(user.name) ? alipayAccounts.get(user.name) : JSONObject.NULL));
    }

    private void takeEarnings(AccountApi.User user, double amount, int category, int state) {
        user.earnings = round2(user.earnings - amount);
        long now = System.currentTimeMillis();
        transactions.add(0, new Transaction(nextId(now), user.name, category, state, amount, now));
    }

    /** Earnings into 炫豆 (×1.1, the screen's "渲染点") or download points; more than the earnings: 201. */
    private JSONObject transfer(Request req, String account, double rate, String desc) throws Exception {
        AccountApi.User user = user(req);
        double amount = amount(req, "amount");
        if (amount <= 0 || amount > user.earnings) {
            throw new BackendServer.Refused(201, "最多转账" + user.earnings + "元");
        }
        takeEarnings(user, amount, 3, 4);
        double credit = round2(amount * rate);
        if (account.equals("dou")) {
            user.dou = round2(user.dou + credit);
        } else {
            user.downDots = round2(user.downDots + credit);
        }
        record(user.name, account, "转入", desc, credit);
        return ok();
    }

    /** To the bound Alipay account, at least 100; the request stays "待审核". */
    private JSONObject withdrawMoney(Request req) throws Exception {
        AccountApi.User user = user(req);
        double amount = amount(req, "amount");
        if (!alipayAccounts.has(user.name)) {
            throw new BackendServer.Refused(201, "您还没有绑定支付宝账号");
        } else if (amount < 100) {
            throw new BackendServer.Refused(201, "最小提现金额为100元");
        } else if (amount > user.earnings) {
            throw new BackendServer.Refused(201, "最多提现" + user.earnings + "元");
        }
        takeEarnings(user, amount, 1, 1);
        return ok();
    }

    /** Records an order of amount (yuan) into account, paid in full. */
    private Order order(Request req, String account, String channel, double amount) {
        return order(req.user(), account, channel, amount, amount);
    }

    private Order order(String user, String account, String channel, double amount, double payAmount) {
        if (amount <= 0) {
            throw new BackendServer.Refused(201, "充值金额不正确");
        }
        Order order = new Order(nextId(System.currentTimeMillis()), user, account, channel, amount, payAmount);
        orders.add(order);
        return order;
    }

    /**
     * A render-fee order: tier 0 (the old screens) pays the amount; a tier pays its amount less its discounts; the
     * reference tier (typed amounts) pays the amount, less discountRate above the tier's amount. Another payAmount
     * is refused.
     */
    private Order renderFeeOrder(Request req, String channel) throws Exception {
        double amount = amount(req, "amount");
        double payAmount = amount(req, "payAmount");
        long tierId = Long.parseLong(req.param("tierId"));
        JSONObject tier = null;
        for (int i = 0; i < tiers.length(); i++) {
            if (tiers.getJSONObject(i).getLong("id") == tierId) {
                tier = tiers.getJSONObject(i);
            }
        }
        double expected = amount;
        if (tier != null && tier.getInt("type") == 0) {
            expected = amount == tier.getDouble("amount") ? amount - tier.getDouble("discounts") : -1;
        } else if (tier != null && amount > tier.getDouble("amount")) {
            expected = round2(amount - amount * tier.getDouble("discountRate"));
        }
        if ((tier == null && tierId != 0) || Math.abs(expected - payAmount) > 0.005) {
            throw new BackendServer.Refused(201, "充值金额不正确");
        }
        return order(req.user(), "renderFee", channel, amount, payAmount);
    }

    /** The replies that start WeChat Pay / Alipay for an order are CouponApi's. */
    private static JSONObject wxOrder(Order order) throws Exception {
        return CouponApi.wxPayReq(order.tradeNo);
    }

    private static JSONObject alipayOrder(Order order, String subject) throws Exception {
        return CouponApi.alipayOrder(order.tradeNo, BigDecimal.valueOf(order.payAmount), subject);
    }

    /** A user's draws, or (user null) every draw that won a prize. */
    private JSONArray drawsJson(String user) throws Exception {
        JSONArray array = new JSONArray();
        for (Draw d : draws) {
            if (user == null ? d.rewardId != 6 : d.user.equals(user)) {
                array.put(json("id", d.id, "rewardId", d.rewardId, "rewardName",
                        rewards.get(d.rewardId).getString("name"), "description", d.description, "comment", "充值抽奖",
                        "userName", d.user, "createTime", d.time, "updateTime", format(d.time)));
            }
        }
        return array;
    }

    /** Uses one of today's chances (none left: 10000) and draws a reward by the seeded weights. */
    private JSONObject drawLottery(Request req) throws Exception {
        String user = req.user();
        int left = chances.getOrDefault(user, 0);
        if (left <= 0) {
            throw new BackendServer.Refused(10000, "今天的抽奖机会已用完");
        }
        chances.put(user, left - 1);
        int roll = random.nextInt(rewards.values().stream().mapToInt(r -> r.optInt("weight")).sum());
        JSONObject reward = null;
        for (JSONObject r : rewards.values()) {
            reward = r;
            roll -= r.getInt("weight");
            if (roll < 0) {
                break;
            }
        }
        int rewardId = reward.getInt("rewardId");
        JSONObject chit = reward.optJSONObject("chit");
        if (chit != null) {
            server.domain(CouponApi.class).giveChit(user, reward.getString("name"),
                    new BigDecimal(chit.getString("sum")), chit.getInt("days"));
        }
        draws.add(0, new Draw(draws.size() + 1, user, rewardId, reward.getString("description"),
                System.currentTimeMillis()));
        return ok(json("rewardId", rewardId, "rewardName", reward.getString("name")));
    }

    /** A paid recharge of the last day that has not given a chance yet gives one; otherwise 10000. */
    private JSONObject saveLotteryRecharge(Request req) throws Exception {
        String user = req.user();
        long since = System.currentTimeMillis() - 24 * HOUR;
        for (Trade t : trades) {
            if (t.user.equals(user) && t.type.equals("充值") && t.time > since && rewardedRecharges.add(t.id)) {
                chances.merge(user, 1, Integer::sum);
                return ok();
            }
        }
        throw new BackendServer.Refused(10000, "没有可抽奖的充值");
    }
}
