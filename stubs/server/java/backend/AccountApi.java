/*
 * Part of the backend stand-in (see BackendServer): accounts, SMS codes, logins and the start-up ads.
 * Seeded from stubs/server/data/accounts.json: imageCheckSwitch, users [{userName, password, phone}] and
 * startupAds [{id, adName, adTargetUrl, adShowDuration (ms), comment, imageUrl, visibleFromHours, visibleToHours}],
 * the visible window counted in hours from the server's start (the list may be empty).
 */
package backend;

import static backend.BackendServer.json;
import static backend.BackendServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.net.URI;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AccountApi {
    private static final long HOUR = 3600_000L;

    /** A user and the balances the other domains read and change. */
    public static class User {
        public String name, password, phone, nickname;
        boolean newUser;
        /** 炫豆, render-fee account, earnings, download points. */
        public double dou, renderFee, earnings, downDots;
        /** End of the gold membership (ms), 0 for none. */
        public long goldEnd;
    }

    private final BackendServer server;
    /** By lower-case user name: user names are not case-sensitive. */
    private final Map<String, User> users = new LinkedHashMap<>();
    /** One-time reset code -> user name. */
    private final Map<String, String> resetCodes = new HashMap<>();
    private final Map<Integer, Integer> clientStatus = new HashMap<>();
    /** Ad id -> {skips, clicks}. */
    private final Map<Integer, int[]> adCounts = new HashMap<>();
    private final JSONArray ads = new JSONArray();
    private final boolean imageCheck;

    AccountApi(BackendServer server) throws Exception {
        this.server = server;
        JSONObject seed = BackendServer.seed("accounts.json");
        imageCheck = seed.getBoolean("imageCheckSwitch");
        long now = System.currentTimeMillis();
        JSONArray seedUsers = seed.getJSONArray("users");
        for (int i = 0; i < seedUsers.length(); i++) {
            JSONObject u = seedUsers.getJSONObject(i);
            User user = add(u.getString("userName"), u.getString("password"), u.getString("phone"), false);
            user.nickname = u.optString("nickname", user.name);
            user.dou = u.optDouble("dou", 0);
            user.renderFee = u.optDouble("renderFee", 0);
            user.earnings = u.optDouble("earnings", 0);
            user.downDots = u.optDouble("downDots", 0);
            user.goldEnd = u.optBoolean("gold") ? now + 200 * 24 * HOUR : 0;
        }
        JSONArray seedAds = seed.getJSONArray("startupAds");
        for (int i = 0; i < seedAds.length(); i++) {
            JSONObject ad = seedAds.getJSONObject(i);
            String imageUrl = ad.getString("imageUrl");
            byte[] md5 = MessageDigest.getInstance("MD5").digest(BackendServer.png(URI.create(imageUrl).getPath()));
            ads.put(json("advertisementBase", json("id", ad.getInt("id"), "adName", ad.getString("adName"),
                            "adTargetUrl", ad.getString("adTargetUrl"), "adShowDuration", ad.getInt("adShowDuration"),
                            "adVisibleStartTime", now + ad.getLong("visibleFromHours") * HOUR,
                            "adVisibleEndTime", now + ad.getLong("visibleToHours") * HOUR,
                            "comment", ad.getString("comment")),
                    "otherInfo", json("imageUrl", imageUrl, "imageMd5", String.format("%032x", new BigInteger(1, md5)))));
            adCounts.put(ad.getInt("id"), new int[2]);
        }

        server.on("sendRegisterCode", this::sendCode);
        server.on("sendLostPasswordCode", this::sendCode);
        server.on("checkSmsCode", this::sendCode);
        server.on("register", this::register);
        server.on("reportClientStatus", req -> {
            clientStatus.merge(req.intParam("status"), 1, Integer::sum);
            return ok();
        });
        server.on("retrievePassword", this::retrievePassword);
        server.on("resetPassword", this::resetPassword);
        server.on("loginAccount", this::loginAccount);
        server.on("getImageCheckSwitch", req -> ok(imageCheck));
        server.on("updateUidPassword", this::updateUidPassword);
        server.on("listStartupAdvertisements", req -> ok(json("data", ads)));
        server.on("saveAdStatistics", this::saveAdStatistics);
    }

    private User add(String name, String password, String phone, boolean newUser) {
        User user = new User();
        user.name = name;
        user.nickname = name;
        user.password = password;
        user.phone = phone;
        user.newUser = newUser;
        users.put(name.toLowerCase(), user);
        return user;
    }

    /** A user by name (not case-sensitive), or null. */
    public User user(String name) {
        return users.get(name.toLowerCase());
    }

    private User byPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    private static void checkSmsCode(String phone, String code) {
        if (!BackendServer.useSmsCode(phone, code)) {
            throw new BackendServer.Refused(20014, "验证码不正确");
        }
    }

    /** The register, lost-password and login codes: a code by SMS. */
    private JSONObject sendCode(Request req) throws Exception {
        String phone = req.param("phone");
        if (!phone.matches("1[0-9]{10}")) {
            throw new BackendServer.Refused(20013, "手机号不正确");
        }
        BackendServer.sendSms(phone);
        return ok();
    }

    private JSONObject register(Request req) throws Exception {
        String name = req.param("username");
        String phone = req.param("phone");
        if (users.containsKey(name.toLowerCase())) {
            throw new BackendServer.Refused(20011, "用户名已注册");
        }
        if (byPhone(phone) != null) {
            throw new BackendServer.Refused(20012, "手机号已注册");
        }
        checkSmsCode(phone, req.param("smsCode"));
        add(name, req.param("password"), phone, false);
        return ok();
    }

    private JSONObject retrievePassword(Request req) throws Exception {
        User user = users.get(req.param("username").toLowerCase());
        if (user == null || !user.phone.equals(req.param("phone"))) {
            throw new BackendServer.Refused(20016, "用户名和手机号不匹配");
        }
        checkSmsCode(user.phone, req.param("smsCode"));
        String resetCode = UUID.randomUUID().toString();
        resetCodes.put(resetCode, user.name);
        return ok(json("resetCode", resetCode));
    }

    private JSONObject resetPassword(Request req) throws Exception {
        String name = resetCodes.get(req.param("resetCode"));
        if (name == null || !name.equalsIgnoreCase(req.param("username"))) {
            throw new BackendServer.Refused(201, "重置码无效");
        }
        resetCodes.remove(req.param("resetCode"));
        users.get(name.toLowerCase()).password = req.param("newPassword");
        return ok();
    }

    /** "ACCOUNT": user name and password; "CODE": phone and SMS code, an unknown phone is signed up as a new user. */
    private JSONObject loginAccount(Request req) throws Exception {
        User user;
        if (req.param("loginMode").equals("ACCOUNT")) {
            user = users.get(req.param("account").toLowerCase());
            if (user == null || !req.param("password").equals(user.password)) {
                throw new BackendServer.Refused(20000, "用户名或密码错误");
            }
        } else if (req.param("loginMode").equals("CODE")) {
            String phone = req.param("phone");
            checkSmsCode(phone, req.param("smsCode"));
            user = byPhone(phone);
            if (user == null) {
                user = add("m" + phone, null, phone, true);
            }
        } else {
            throw new BackendServer.Refused(201, "登录方式错误");
        }
        return ok(json("token", server.login(user.name), "account", user.name,
                "newUserFlag", String.valueOf(user.newUser)));
    }

    /** A new user (signed up by SMS) chooses a user name and password; the session moves to the new name. */
    private JSONObject updateUidPassword(Request req) throws Exception {
        String current = req.user();
        String name = req.param("userName");
        if (!name.equalsIgnoreCase(current) && users.containsKey(name.toLowerCase())) {
            throw new BackendServer.Refused(20011, "用户名已注册");
        }
        User user = users.remove(current.toLowerCase());
        user.name = name;
        user.password = req.param("password");
        user.newUser = false;
        users.put(name.toLowerCase(), user);
        server.logout(req.param("token"));
        return ok(json("userName", name, "token", server.login(name)));
    }

    private JSONObject saveAdStatistics(Request req) throws Exception {
        int[] counts = adCounts.get(req.intParam("adId"));
        if (counts == null) {
            throw new BackendServer.Refused(201, "广告不存在");
        }
        counts[0] += req.param("skipped").equals("true") ? 1 : 0;
        counts[1] += req.param("clicked").equals("true") ? 1 : 0;
        return ok();
    }
}
