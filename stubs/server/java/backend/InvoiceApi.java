/*
 * Part of the backend stand-in (see BackendServer): self-service invoicing of recharge orders.
 * Seeded from stubs/server/data/invoices.json: orders [{user, orderId, tradeType (TRANS_RECHARGE, TRANS_REFUND,
 * TRANS_GOLD), state (NOTINVOICE, APPLIED, INVOICEING, PARTINVOICED, INVOICED, OVERDUE, FAILURE), dealAmount,
 * invoiceAmount, daysAgo}], applications [{user, invoiceId (FP1001 on, in time order), special, title,
 * shares {orderId: amount}, state (已申请, 开票中, 已开票, 已撤回), details, daysAgo}], and by user: titles and
 * recipients (in the reply shapes), vatDetails (the last VAT special invoice's details) and proofUrls.
 * Recharge orders not or partly invoiced can be invoiced; a partly invoiced one must go with any new invoice. An
 * application covers its orders' open amounts in the order given; withdrawn while 已申请, it gives them back.
 */
package backend;

import static backend.BackendServer.json;
import static backend.BackendServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

public class InvoiceApi {
    private static final long DAY = 24 * 3600_000L;
    private static final Map<String, String> NAMES = Map.of("TRANS_RECHARGE", "充值", "TRANS_REFUND", "退款",
            "TRANS_GOLD", "购买金牌", "NOTINVOICE", "未开票", "APPLIED", "已申请", "INVOICEING", "开票中",
            "PARTINVOICED", "部分开票", "INVOICED", "已开票", "OVERDUE", "已过期", "FAILURE", "已失效");
    private static final Map<String, String> emailCodes = new ConcurrentHashMap<>();

    private static class Order {
        int id;
        String user, orderId, tradeType, state;
        double deal, invoiced;
        long time;
    }

    private static class Application {
        String user, invoiceId, title, state, details;
        boolean special;
        double orderAmount, invoiceAmount;
        long time;
        /** Order id -> the amount this application put on it. */
        final Map<String, Double> shares = new LinkedHashMap<>();
    }

    private final List<Order> orders = new ArrayList<>();
    /** Newest first. */
    private final List<Application> applications = new ArrayList<>();
    private final Map<String, List<JSONObject>> titles = new HashMap<>();
    private final Map<String, List<JSONObject>> recipients = new HashMap<>();
    private final Map<String, JSONObject> vatDetails = new HashMap<>();
    private final Map<String, String> proofUrls = new HashMap<>();
    private final Map<String, byte[]> proofs = new HashMap<>();
    private int nextId = 1;
    private final BackendServer server;

    InvoiceApi(BackendServer server) throws Exception {
        this.server = server;
        JSONObject seed = BackendServer.seed("invoices.json");
        long now = System.currentTimeMillis();
        JSONArray seedOrders = seed.getJSONArray("orders");
        for (int i = 0; i < seedOrders.length(); i++) {
            JSONObject o = seedOrders.getJSONObject(i);
            Order order = new Order();
            order.id = i + 1;
            order.user = o.getString("user");
            order.orderId = o.getString("orderId");
            order.tradeType = o.getString("tradeType");
            order.state = o.getString("state");
            order.deal = o.getDouble("dealAmount");
            order.invoiced = o.getDouble("invoiceAmount");
            order.time = now - o.getLong("daysAgo") * DAY;
            orders.add(order);
        }
        JSONArray seedApplications = seed.getJSONArray("applications");
        for (int i = 0; i < seedApplications.length(); i++) {
            JSONObject a = seedApplications.getJSONObject(i);
            Application app = new Application();
            app.user = a.getString("user");
            app.invoiceId = a.getString("invoiceId");
            app.special = a.getBoolean("special");
            app.title = a.getString("title");
            app.state = a.getString("state");
            app.details = a.getString("details");
            app.time = now - a.getLong("daysAgo") * DAY;
            JSONObject shares = a.getJSONObject("shares");
            for (Iterator<String> it = shares.keys(); it.hasNext(); ) {
                String orderId = it.next();
                app.shares.put(orderId, shares.getDouble(orderId));
                app.invoiceAmount += shares.getDouble(orderId);
            }
            app.orderAmount = app.invoiceAmount;
            applications.add(0, app);
        }
        readByUser(seed.getJSONObject("titles"), titles);
        readByUser(seed.getJSONObject("recipients"), recipients);
        JSONObject seedDetails = seed.getJSONObject("vatDetails");
        JSONObject seedProofs = seed.getJSONObject("proofUrls");
        for (Iterator<String> it = seedDetails.keys(); it.hasNext(); ) {
            String user = it.next();
            vatDetails.put(user, seedDetails.getJSONObject(user));
        }
        for (Iterator<String> it = seedProofs.keys(); it.hasNext(); ) {
            String user = it.next();
            proofUrls.put(user, seedProofs.getString(user));
        }

        server.on("listInvoiceOrders", this::listInvoiceOrders);
        server.on("listMustInvoiceOrders", this::listMustInvoiceOrders);
        server.on("listInvoiceApplications", this::listInvoiceApplications);
        server.on("applyInvoiceRefund", this::applyInvoiceRefund);
        server.on("addInvoiceDetail", this::addInvoiceDetail);
        server.on("updateInvoiceDetail", this::updateInvoiceDetail);
        server.on("deleteInvoiceDetail", req -> {
            titles(req.user()).remove(title(req.user(), req.intParam("headId")));
            return ok();
        });
        server.on("listAllInvoiceDetails", req -> ok(json("data", new JSONArray(titles(req.user())))));
        server.on("getInvoiceDetails", req -> ok(json("data", new JSONArray(titles(req.user())))));
        server.on("getInvoiceRecipient", req -> ok(json("data", new JSONArray(recipients(req.user())))));
        server.on("deleteInvoiceRecipient", req -> {
            if (!recipients(req.user()).removeIf(r -> r.optInt("id") == req.intParam("recipientId"))) {
                throw new BackendServer.Refused(201, "收件人不存在");
            }
            return ok();
        });
        server.on("applyInvoice", this::applyInvoice);
        server.on("getInvoiceQrCode", req -> {
            List<Order> chosen = invoiceable(req.user(), req.param("orderIds"));
            return json("code", 20703, "msg", "可以开票", "data", json("orderIds", req.param("orderIds"),
                    "invoiceType", req.intParam("invoiceType"), "amount", open(chosen)).toString());
        });
        server.on("getInvoiceProofDownloadUrl", this::getInvoiceProofDownloadUrl);
        server.on("uploadInvoiceProof", this::uploadInvoiceProof);
        server.on("sendInvoiceEmailCode", req -> {
            req.user();
            String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
            emailCodes.put(req.param("email"), code);
            System.out.println("[EMAIL] " + req.param("email") + ": " + code);
            return ok();
        });
        server.on("validateEmailCode", req -> {
            req.user();
            if (!emailCodes.remove(req.param("email"), req.param("code"))) {
                throw new BackendServer.Refused(20014, "验证码不正确");
            }
            return ok("验证成功");
        });
    }

    /** The last code sent to an e-mail address (the stand-in's e-mail), or null. */
    public static String lastEmailCode(String email) {
        return emailCodes.get(email);
    }

    /** The last proof image a user uploaded, or null. */
    public byte[] proof(String user) {
        return proofs.get(user);
    }

    /** An order's state (NOTINVOICE, APPLIED, ...). */
    public String orderState(String orderId) {
        return orders.stream().filter(o -> o.orderId.equals(orderId)).findFirst().map(o -> o.state).orElse(null);
    }

    /** Titles or recipients by user; new ones get ids after the highest seeded one. */
    private void readByUser(JSONObject byUser, Map<String, List<JSONObject>> into) throws JSONException {
        for (Iterator<String> it = byUser.keys(); it.hasNext(); ) {
            String user = it.next();
            JSONArray items = byUser.getJSONArray(user);
            for (int i = 0; i < items.length(); i++) {
                into.computeIfAbsent(user, k -> new ArrayList<>()).add(items.getJSONObject(i));
                nextId = Math.max(nextId, items.getJSONObject(i).getInt("id") + 1);
            }
        }
    }

    /** A user's invoice titles, in the reply shape. */
    public List<JSONObject> titles(String user) {
        return titles.computeIfAbsent(user, k -> new ArrayList<>());
    }

    /** A user's saved recipients, in the reply shape. */
    public List<JSONObject> recipients(String user) {
        return recipients.computeIfAbsent(user, k -> new ArrayList<>());
    }

    private JSONObject title(String user, int id) {
        for (JSONObject title : titles(user)) {
            if (title.optInt("id") == id) {
                return title;
            }
        }
        throw new BackendServer.Refused(201, "发票抬头不存在");
    }

    private static boolean canInvoice(Order o) {
        return o.tradeType.equals("TRANS_RECHARGE") && (o.state.equals("NOTINVOICE") || o.state.equals("PARTINVOICED"));
    }

    private static double open(List<Order> chosen) {
        return chosen.stream().mapToDouble(o -> o.deal - o.invoiced).sum();
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ms);
    }

    private static JSONArray toJson(List<Order> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (Order o : list) {
            array.put(json("id", o.id, "dealAmount", o.deal, "invoiceAmount", o.invoiced, "orderId", o.orderId,
                    "state", NAMES.get(o.state), "tradeType", NAMES.get(o.tradeType), "createTime", time(o.time),
                    "canInvoice", canInvoice(o) ? 1 : 0, "mustChoice", o.state.equals("PARTINVOICED") ? 1 : 0));
        }
        return array;
    }

    /** The user's orders of a comma list of order ids, each of which must be open for invoicing. */
    private List<Order> invoiceable(String user, String orderIds) {
        List<Order> chosen = new ArrayList<>();
        for (String orderId : orderIds.split(",")) {
            Order order = orders.stream().filter(o -> o.user.equals(user) && o.orderId.equals(orderId))
                    .findFirst().orElse(null);
            if (order == null || !canInvoice(order)) {
                throw new BackendServer.Refused(201, "订单不可开票");
            }
            chosen.add(order);
        }
        return chosen;
    }

    /** Trade type and state filter ("" for all) and a date range (0 for open; the end day counts whole), 15 a page. */
    private JSONObject listInvoiceOrders(Request req) throws Exception {
        String user = req.user();
        long start = Long.parseLong(req.param("startTimeMs"));
        long end = Long.parseLong(req.param("endTimeMs"));
        List<Order> found = new ArrayList<>();
        for (Order o : orders) {
            if (o.user.equals(user) && (req.param("tradeType").isEmpty() || o.tradeType.equals(req.param("tradeType")))
                    && (req.param("state").isEmpty() || o.state.equals(req.param("state")))
                    && o.time >= start && (end == 0 || o.time < end + DAY)) {
                found.add(o);
            }
        }
        found.sort((a, b) -> Long.compare(b.time, a.time));
        return ok(json("total", found.size(), "data", toJson(BackendServer.page(found, req.intParam("page"), 15))));
    }

    /** The partly invoiced orders and their open total. */
    private JSONObject listMustInvoiceOrders(Request req) throws Exception {
        String user = req.user();
        List<Order> must = orders.stream().filter(o -> o.user.equals(user) && o.state.equals("PARTINVOICED")).toList();
        return ok(json("dealAmount", open(must), "data", toJson(must)));
    }

    private JSONObject listInvoiceApplications(Request req) throws Exception {
        String user = req.user();
        List<Application> mine = applications.stream().filter(a -> a.user.equals(user)).toList();
        JSONArray array = new JSONArray();
        for (Application a : BackendServer.page(mine, req.intParam("page"), 10)) {
            array.put(json("isPaper", a.special ? "增值税专用发票" : "电子普通发票",
                    "orderAmount", String.format("%.2f", a.orderAmount), "orders", String.join(",", a.shares.keySet()),
                    "invoiceAmount", String.format("%.2f", a.invoiceAmount), "invoiceId", a.invoiceId,
                    "details", a.details, "state", a.state, "applyTime", time(a.time), "invoiceTitle", a.title));
        }
        return ok(json("total", mine.size(), "data", array));
    }

    /** Withdraws an application that is still 已申请: its amounts go back to its orders. */
    private JSONObject applyInvoiceRefund(Request req) throws Exception {
        String user = req.user();
        Application app = applications.stream()
                .filter(a -> a.user.equals(user) && a.invoiceId.equals(req.param("invoiceId"))).findFirst()
                .orElseThrow(() -> new BackendServer.Refused(201, "开票申请不存在"));
        if (!app.state.equals("已申请")) {
            throw new BackendServer.Refused(201, "该申请已在处理，不能撤回");
        }
        app.state = "已撤回";
        for (Order o : orders) {
            if (o.user.equals(user) && app.shares.containsKey(o.orderId)) {
                o.invoiced -= app.shares.get(o.orderId);
                o.state = o.invoiced < 0.005 ? "NOTINVOICE" : "PARTINVOICED";
            }
        }
        return ok("撤回成功");
    }

    /** A user may keep one VAT special title (invoiceType 1). */
    private JSONObject addInvoiceDetail(Request req) throws Exception {
        String user = req.user();
        int special = req.intParam("invoiceType") == 0 ? 0 : 1;
        if (special == 1 && titles(user).stream().anyMatch(t -> t.optInt("isSpecial") == 1)) {
            throw new BackendServer.Refused(10009, "增值税发票抬头已存在");
        }
        titles(user).add(fill(json("id", nextId++, "isSpecial", special), req));
        return ok("添加成功");
    }

    private JSONObject updateInvoiceDetail(Request req) throws Exception {
        fill(title(req.user(), req.intParam("headId")), req);
        return ok("编辑成功");
    }

    private static JSONObject fill(JSONObject title, Request req) throws JSONException {
        return title.put("invoiceTitle", req.param("title")).put("identifyNumber", req.param("taxpayerNo"))
                .put("regAddress", req.param("regAddress")).put("regPhone", req.param("regPhone"))
                .put("bank", req.param("bank")).put("bankCount", req.param("bankAccount"));
    }

    /**
     * invoiceMode 0 is a common invoice, else a VAT special one (5000 at least, with the company's bank data, kept as
     * the user's last VAT details). A recipient typed by hand (contactFlag 1) is saved.
     */
    private JSONObject applyInvoice(Request req) throws Exception {
        String user = req.user();
        boolean special = req.intParam("invoiceMode") != 0;
        List<Order> chosen = invoiceable(user, req.param("orderIdCsv").replaceAll(",$", ""));
        double amount = Double.parseDouble(req.param("invoiceAmount"));
        if (amount <= 0 || amount > open(chosen) + 0.005) {
            throw new BackendServer.Refused(201, "开票金额不正确");
        }
        if (special && amount < 5000) {
            throw new BackendServer.Refused(201, "金额低于5000，不支持开增值税专用发票");
        }
        List<String> required = new ArrayList<>(List.of("title", "taxpayerNo", "email", "recipientName",
                "recipientPhone"));
        if (special) {
            required.addAll(List.of("regAddress", "regPhone", "bank", "bankAccount"));
        }
        if (required.stream().anyMatch(name -> req.param(name).isEmpty())) {
            throw new BackendServer.Refused(201, "请填写完整并正确的信息");
        }
        String email = req.param("email");
        Application app = new Application();
        app.user = user;
        app.invoiceId = "FP" + (1001 + applications.size());
        app.special = special;
        app.title = req.param("title");
        app.state = "已申请";
        app.details = req.param("description");
        app.time = System.currentTimeMillis();
        app.orderAmount = open(chosen);
        app.invoiceAmount = amount;
        double left = amount;
        for (Order o : chosen) {
            double share = Math.min(left, o.deal - o.invoiced);
            if (share > 0) {
                o.invoiced += share;
                o.state = o.invoiced > o.deal - 0.005 ? "APPLIED" : "PARTINVOICED";
                app.shares.put(o.orderId, share);
                left -= share;
            }
        }
        applications.add(0, app);
        if (req.intParam("contactFlag") == 1
                && recipients(user).stream().noneMatch(r -> r.optString("email").equals(email))) {
            recipients(user).add(json("id", nextId++, "email", email, "recipientName", req.param("recipientName"),
                    "recipientPhone", req.param("recipientPhone")));
        }
        if (special) {
            vatDetails.put(user, json("invoiceTitle", app.title, "identifyNumber", req.param("taxpayerNo"),
                    "regAddress", req.param("regAddress"), "regPhone", req.param("regPhone"), "bank", req.param("bank"),
                    "bankCount", req.param("bankAccount"), "recipientName", req.param("recipientName"),
                    "recipientPhone", req.param("recipientPhone")));
        }
        return ok("申请成功");
    }

    /** The user's last VAT special invoice details and proof image; 201 when there are none. */
    private JSONObject getInvoiceProofDownloadUrl(Request req) throws Exception {
        String user = req.user();
        if (!vatDetails.containsKey(user)) {
            throw new BackendServer.Refused(201, "没有增值税专用发票信息");
        }
        return ok(json("url", proofUrls.getOrDefault(user, ""), "specialInvoiceDetailsVo", vatDetails.get(user)));
    }

    private JSONObject uploadInvoiceProof(Request req) throws Exception {
        String user = req.user();
        byte[] image = req.file("image");
        if (image == null) {
            throw new BackendServer.Refused(201, "请上传图片");
        }
        proofs.put(user, image);
        String path = "/img/invoice-proof-" + user + "-" + System.currentTimeMillis() + ".png";
        server.image(path, image);
        String url = "http://127.0.0.1:18080" + path;
        proofUrls.put(user, url);
        return ok(json("url", url));
    }
}
