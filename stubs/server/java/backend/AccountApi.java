/*
 * Part of the backend stand-in (see BackendServer): accounts, SMS codes, logins, profiles, gold membership, the
 * version check and the ads (start-up and Home banner).
 * Seeded from stubs/server/data/accounts.json: imageCheckSwitch, appVersion {newer, desc, url}, users [{userName,
 * password, phone, nickname, dou, renderFee, earnings, downDots, gold (200 days left), avatar (image name, or none),
 * fans (followers besides the app's users), contact (getContactInfo's data, or none)}], homeAds [{adName, adTargetUrl,
 * imageUrl}] and startupAds [{id, adName, adTargetUrl, adShowDuration (ms), comment, imageUrl, visibleFromHours,
 * visibleToHours}], the visible window counted in hours from the server's start (the list may be empty).
 */
package backend;

import static backend.BackendServer.json;
import static backend.BackendServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.net.URI;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps accounts, SMS-code flows, sessions, ads and gold membership in memory; the constructor
 * seeds that state and then registers one handler per request name, and each handler refuses by
 * throwing BackendServer.Refused with a code and message.
 */
public class AccountApi {
    /**
     * Milliseconds in an hour and a day; a seeded gold membership, for example, ends 200 * DAY =
     * 17,280,000,000 ms after the seed.
     */
    private static final long HOUR = 3600_000L;
    private static final long DAY = 24 * HOUR;

    /** A user and the balances the other domains read and change. */
    public static class User {
        public String name, password, phone, nickname;
        /**
         * newUser marks an account made by an SMS login for an unknown phone: loginAccount reports
         * it as newUserFlag, and updateUidPassword clears it. cancelled is set by
         * cancelUserAccount, after which loginAccount refuses the account.
         */
        boolean newUser, cancelled;
        /**
         * id is 1001 plus the number of users already added, so the first seeded user gets 1001.
         * fans is a seeded count that getUserProfile adds to followers.size().
         */
        int id, fans;
        /** Base64 PNG, "" for none. */
        public String avatar = "";
        /**
         * What getContactInfo answers for this user; add gives every user an empty default, which
         * the seed may replace.
         */
        JSONObject contact;
        /**
         * User does not override equals, so this set holds each follower object at most once.
         */
        final Set<User> followers = new HashSet<>();
        /** 炫豆, render-fee account, earnings, download points. */
        public double dou, renderFee, earnings, downDots;
        /** End of the gold membership (ms), 0 for none. */
        public long goldEnd;
    }

    /**
     * Used to register handlers, to issue and end sessions, and to reach MoneyApi.
     */
    private final BackendServer server;
    /** By lower-case user name: user names are not case-sensitive. */
    private final Map<String, User> users = new LinkedHashMap<>();
    /** One-time reset code -> user name. */
    private final Map<String, String> resetCodes = new HashMap<>();
    /**
     * Reports per status value: two reports of status 3 give {3=2}.
     */
    private final Map<Integer, Integer> clientStatus = new HashMap<>();
    /** Ad id -> {skips, clicks} that saveAdStatistics counted. */
    public final Map<Integer, int[]> adCounts = new HashMap<>();
    /** User name -> starts recorded by saveRegistration. */
    private final Map<String, Integer> registrations = new HashMap<>();
    /** The start-up ads listStartupAdvertisements answers (seeded; tests may empty it or change one). */
    public final JSONArray ads = new JSONArray();
    /**
     * Built once from the seed and answered by listHomeAdvertisements.
     */
    private final JSONArray homeAds = new JSONArray();
    /** Whether the app must show the captcha before an SMS code (seeded; tests may switch it). */
    public boolean imageCheck;
    /**
     * The seeded appVersion object; checkAppVersion reads desc and url from it on each request.
     */
    private final JSONObject version;
    /** Whether checkAppVersion offers a newer version (seeded; tests may switch it). */
    public boolean newerVersion;

    /**
     * A seed without one of the keys read through get... (rather than opt...) makes the org.json
     * call throw, and the server is not built.
     */
    AccountApi(BackendServer server) throws Exception {
        this.server = server;
        JSONObject seed = BackendServer.seed("accounts.json");
        imageCheck = seed.getBoolean("imageCheckSwitch");
        version = seed.getJSONObject("appVersion");
        newerVersion = version.getBoolean("newer");
        // Taken once, so every seeded gold end and ad window counts from the same instant.
        // visibleFromHours -1 and visibleToHours 2 give a window from an hour before the seed to
        // two hours after it.
        long now = System.currentTimeMillis();
        JSONArray seedUsers = seed.getJSONArray("users");
        for (int i = 0; i < seedUsers.length(); i++) {
            JSONObject u = seedUsers.getJSONObject(i);
            // Seeded users are never new users. A missing nickname falls back to the user name.
            User user = add(u.getString("userName"), u.getString("password"), u.getString("phone"), false);
            user.nickname = u.optString("nickname", user.name);
            user.dou = u.optDouble("dou", 0);
            user.renderFee = u.optDouble("renderFee", 0);
            user.earnings = u.optDouble("earnings", 0);
            user.downDots = u.optDouble("downDots", 0);
            // A gold flag gives 200 days of membership, no flag gives 0, meaning none.
            user.goldEnd = u.optBoolean("gold") ? now + 200 * DAY : 0;
            if (u.has("avatar")) {
                // The seed names an image, and the avatar holds the Base64 of the bytes
                // BackendServer.png returns for that name.
                user.avatar = Base64.getEncoder().encodeToString(BackendServer.png(u.getString("avatar")));
            }
            user.fans = u.optInt("fans");
            if (u.has("contact")) {
                user.contact = u.getJSONObject("contact");
            }
        }
        JSONArray seedHomeAds = seed.getJSONArray("homeAds");
        for (int i = 0; i < seedHomeAds.length(); i++) {
            JSONObject ad = seedHomeAds.getJSONObject(i);
            // Each home ad is nested as advertisementBase {adName, adTargetUrl} and otherInfo
            // {imageUrl}.
            homeAds.put(json("advertisementBase", json("adName", ad.getString("adName"), "adTargetUrl",
                    ad.getString("adTargetUrl")), "otherInfo", json("imageUrl", ad.getString("imageUrl"))));
        }
        JSONArray seedAds = seed.getJSONArray("startupAds");
        for (int i = 0; i < seedAds.length(); i++) {
            JSONObject ad = seedAds.getJSONObject(i);
            String imageUrl = ad.getString("imageUrl");
            // The MD5 of the image the URL's path serves. BigInteger(1, ...) reads the digest as
            // positive, and %032x pads it to 32 hex digits, so a digest that starts with zero
            // bytes still matches the file hash that the tests' imageCached compares.
            byte[] md5 = MessageDigest.getInstance("MD5").digest(BackendServer.png(URI.create(imageUrl).getPath()));
            ads.put(json("advertisementBase", json("id", ad.getInt("id"), "adName", ad.getString("adName"),
                            "adTargetUrl", ad.getString("adTargetUrl"), "adShowDuration", ad.getInt("adShowDuration"),
                            "adVisibleStartTime", now + ad.getLong("visibleFromHours") * HOUR,
                            "adVisibleEndTime", now + ad.getLong("visibleToHours") * HOUR,
                            "comment", ad.getString("comment")),
                    "otherInfo", json("imageUrl", imageUrl, "imageMd5", String.format("%032x", new BigInteger(1, md5)))));
            // Every seeded ad starts at {0 skips, 0 clicks}; saveAdStatistics refuses ids that got
            // no entry here.
            adCounts.put(ad.getInt("id"), new int[2]);
        }

        // These three requests share sendCode: each validates the phone and sends a code.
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
        server.on("listHomeAdvertisements", req -> ok(json("data", homeAds)));
        // The new password replaces the old one, and the session of the request's token ends.
        server.on("modifyPassword", req -> {
            user(req.user()).password = req.param("newPassword");
            server.logout(req.param("token"));
            return ok();
        });
        server.on("logout", req -> {
            server.logout(req.param("token"));
            return ok();
        });
        // The cancelled user keeps its entry, so its name and phone stay taken for register.
        server.on("cancelUserAccount", req -> {
            user(req.user()).cancelled = true;
            server.logout(req.param("token"));
            return ok();
        });
        server.on("saveRegistration", req -> {
            registrations.merge(user(req.user()).name, 1, Integer::sum);
            return ok();
        });
        server.on("checkAppVersion", req -> ok(json("need_update", String.valueOf(newerVersion),
                "desc", version.getString("desc"), "url", version.getString("url"))));
        server.on("getUserInfo", req -> ok(json("account", user(req.user()).renderFee)));
        server.on("getModelUser", req -> ok(json("userNikename", user(req.user()).nickname)));
        // An empty string when the user has no avatar.
        server.on("getJobHeadPortrait", req -> ok(user(req.user()).avatar));
        server.on("updateJobHeadPortrait", req -> {
            user(req.user()).avatar = req.param("base64Png");
            return ok();
        });
        server.on("getMemberInfo", this::getMemberInfo);
        server.on("openGoldMembership", this::openGoldMembership);
        server.on("getUserProfile", this::getUserProfile);
        server.on("getMyProfile",
                req -> ok(json("inviteLink", "https://cloud.example/register?inviter=" + req.user())));
        // The contact of the author named in the request, not of the session's user.
        server.on("getContactInfo", req -> ok(author(req).contact));
        server.on("followUser", req -> {
            // Following twice still counts once. Unfollowing someone not followed changes nothing.
            author(req).followers.add(user(req.user()));
            return ok();
        });
        server.on("unfollowUser", req -> {
            author(req).followers.remove(user(req.user()));
            return ok();
        });
    }

    /** How many starts saveRegistration recorded for a user. */
    public int registrations(String name) {
        // Counted under the stored name, so any casing of a name reaches the same count. An
        // unknown name makes user() return null, and this line throws NullPointerException.
        return registrations.getOrDefault(user(name).name, 0);
    }

    private User add(String name, String password, String phone, boolean newUser) throws Exception {
        User user = new User();
        user.name = name;
        user.nickname = name;
        user.password = password;
        user.phone = phone;
        user.newUser = newUser;
        // Ids come from the map's size; add never removes an entry, so each call gives the next
        // id.
        user.id = 1001 + users.size();
        user.contact = json("userInfo", json("introduction", "", "phone", "", "qq", ""),
                "wechatQRcodes", new JSONArray());
        // The key is lower case, which makes every lookup below case-insensitive, while name keeps
        // the casing given.
        users.put(name.toLowerCase(), user);
        return user;
    }

    /** A user by name (not case-sensitive), or null. */
    public User user(String name) {
        // A null name throws NullPointerException here.
        return users.get(name.toLowerCase());
    }

    private User byPhone(String phone) {
        // Users are searched in insertion order, and the first user with that phone is returned.
        for (User user : users.values()) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    private static void checkSmsCode(String phone, String code) {
        // Refused with 20014 whenever BackendServer.useSmsCode rejects the phone and code pair.
        if (!BackendServer.useSmsCode(phone, code)) {
            throw new BackendServer.Refused(20014, "验证码不正确");
        }
    }

    /** The register, lost-password and login codes: a code by SMS. */
    private JSONObject sendCode(Request req) throws Exception {
        String phone = req.param("phone");
        // matches() needs the whole string to be a 1 followed by ten digits: "13800000000" passes,
        // while a 10-digit number is refused with 20013.
        if (!phone.matches("1[0-9]{10}")) {
            throw new BackendServer.Refused(20013, "手机号不正确");
        }
        BackendServer.sendSms(phone);
        return ok();
    }

    private JSONObject register(Request req) throws Exception {
        String name = req.param("username");
        String phone = req.param("phone");
        // The name is checked first (20011), then the phone (20012), and only then the SMS code.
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
        // A random reset code that resetPassword accepts once, and only together with the same
        // user name.
        String resetCode = UUID.randomUUID().toString();
        resetCodes.put(resetCode, user.name);
        return ok(json("resetCode", resetCode));
    }

    private JSONObject resetPassword(Request req) throws Exception {
        String name = resetCodes.get(req.param("resetCode"));
        // The user name is compared ignoring case. The code is removed after one use, so a second
        // reset with it is refused with 201.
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
                // The new user is named "m" plus the phone and has no password, so ACCOUNT logins
                // fail for it until updateUidPassword sets one.
                user = add("m" + phone, null, phone, true);
            }
        } else {
            throw new BackendServer.Refused(201, "登录方式错误");
        }
        // Checked only after the credentials: a cancelled account with a wrong password gets the
        // wrong-password refusal. Both refusals use 20000.
        if (user.cancelled) {
            throw new BackendServer.Refused(20000, "该账号已注销");
        }
        // newUserFlag is sent as the string "true" or "false", not as a boolean.
        return ok(json("token", server.login(user.name), "account", user.name,
                "newUserFlag", String.valueOf(user.newUser)));
    }

    /** A new user (signed up by SMS) chooses a user name and password; the session moves to the new name. */
    private JSONObject updateUidPassword(Request req) throws Exception {
        String current = req.user();
        String name = req.param("userName");
        // Renaming to the same name in another casing is allowed. Any other name that is already
        // taken is refused.
        if (!name.equalsIgnoreCase(current) && users.containsKey(name.toLowerCase())) {
            throw new BackendServer.Refused(20011, "用户名已注册");
        }
        // The user is moved to its new key. The old token is ended and a new session is issued
        // under the new name.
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
        // Only the exact string "true" counts. skipped=true with clicked=false adds {1, 0}.
        counts[0] += req.param("skipped").equals("true") ? 1 : 0;
        counts[1] += req.param("clicked").equals("true") ? 1 : 0;
        return ok();
    }

    /** The author named by the "userName" parameter. */
    private User author(Request req) {
        User author = user(req.param("userName"));
        if (author == null) {
            throw new BackendServer.Refused(201, "用户不存在");
        }
        return author;
    }

    private JSONObject getMemberInfo(Request req) throws Exception {
        long end = user(req.user()).goldEnd;
        // A membership counts as gold only while its end is still ahead. The end date is formatted
        // in the JVM's default time zone.
        boolean gold = end > System.currentTimeMillis();
        return ok(json("SHINECLOUD_GOLD", gold,
                "SHINECLOUD_GOLD_END", gold ? new SimpleDateFormat("yyyy-MM-dd").format(new Date(end)) : ""));
    }

    /** 99 炫豆 a year; a renewal only in the last 3 months; sub-accounts (names with ".") may not buy. */
    private JSONObject openGoldMembership(Request req) throws Exception {
        User user = user(req.user());
        long now = System.currentTimeMillis();
        // The checks run in a fixed order: a sub-account (10002), then the renewal window (10001),
        // then the balance (10019).
        if (user.name.contains(".")) {
            throw new BackendServer.Refused(10002, "子账号不能购买金牌");
        }
        // With 200 days left, as seeded, a renewal is refused; with 80 days left, it goes through.
        if (user.goldEnd - now > 90 * DAY) {
            throw new BackendServer.Refused(10001, "未到最后3个月，不能续费");
        }
        if (user.dou < 99) {
            throw new BackendServer.Refused(10019, "炫豆不足，请先充值再购买");
        }
        user.dou -= 99;
        // The charge is logged in MoneyApi as a -99 dou consumption.
        server.domain(MoneyApi.class).record(user.name, "dou", "消费", "开通金牌会员一年", -99);
        // An expired membership, or none, runs a year from now. A live one is extended from its
        // end: 80 days left becomes 445 days.
        user.goldEnd = Math.max(now, user.goldEnd) + 365 * DAY;
        return ok();
    }

    /** An author's public profile; attention 1 when I follow them, 2 when not. */
    private JSONObject getUserProfile(Request req) throws Exception {
        User author = author(req);
        // attencount adds the seeded fans to the followers, so fans 5 with one follower gives 6.
        return ok().put("attention", author.followers.contains(user(req.user())) ? 1 : 2)
                .put("attencount", author.fans + author.followers.size())
                .put("user", json("userNikename", author.nickname, "id", author.id,
                        "mobileImg", "http://127.0.0.1:18080/img/avatar-" + author.name + ".png"));
    }
}
