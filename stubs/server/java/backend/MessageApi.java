/*
 * Part of the backend stand-in (see BackendServer): messages: the notices and pop-ups shown at launch, system messages,
 * feedback, and the message tab's notifications, messages, chats and news.
 * Seeded from stubs/server/data/messages.json: systemMessages and feedback by user name, newest first ({id, type,
 * content, isRead, hoursAgo}; feedback also reply, "" until answered), downPopupUsers (who gets the VIP-upgrade
 * pop-up), materials (the marketing pop-ups), notifications, messages and chats ({id, hoursAgo} plus what the polls
 * answer) and news ({id, title, cType, url, cover, daysAgo}). Times are counted back from the server's start.
 */
package backend;

import static backend.BackendServer.json;
import static backend.BackendServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageApi {
    private static final long HOUR = 3600_000L;
    private static final int PAGE_SIZE = 10;
    private static final int NEWS_PAGE_SIZE = 5;

    /** By user name, newest first. */
    private final Map<String, List<JSONObject>> system = new HashMap<>(), feedback = new HashMap<>();
    /** Users whom getDownPopup asks to show the VIP-upgrade pop-up (seeded; tests may change it). */
    public final Set<String> downPopupUsers = new HashSet<>();
    private final List<JSONObject> materials = new ArrayList<>();
    /** "user/material uuid" -> the action saveOperationRecord recorded (1 clicked, 2 closed). */
    private final Map<String, Integer> operations = new HashMap<>();
    private final List<JSONObject> notifications, messages, chats;
    private final List<JSONObject> news = new ArrayList<>();
    /** New feedback gets the ids after this one (the seeded ones are below it). */
    private int lastFeedbackId = 1000;

    MessageApi(BackendServer server) throws Exception {
        JSONObject seed = BackendServer.seed("messages.json");
        long now = System.currentTimeMillis();
        readByUser(seed.getJSONObject("systemMessages"), system, now, "createTime");
        readByUser(seed.getJSONObject("feedback"), feedback, now, "createTime", "updateTime");
        for (int i = 0; i < seed.getJSONArray("downPopupUsers").length(); i++) {
            downPopupUsers.add(seed.getJSONArray("downPopupUsers").getString(i));
        }
        for (int i = 0; i < seed.getJSONArray("materials").length(); i++) {
            materials.add(seed.getJSONArray("materials").getJSONObject(i));
        }
        notifications = stamp(seed.getJSONArray("notifications"), now, "time");
        messages = stamp(seed.getJSONArray("messages"), now, "time");
        chats = stamp(seed.getJSONArray("chats"), now, "time");
        JSONArray seedNews = seed.getJSONArray("news");
        for (int i = 0; i < seedNews.length(); i++) {
            JSONObject n = seedNews.getJSONObject(i);
            LocalDate day = LocalDate.now().minusDays(n.getLong("daysAgo"));
            news.add(json("articleIssueTime", json("year", day.getYear(), "month", day.getMonthValue(),
                            "day", day.getDayOfMonth()),
                    "articleContent", json("id", n.getInt("id"), "cType", n.getInt("cType"),
                            "content", n.getString("url")),
                    "article", json("title", n.getString("title")),
                    "articleCoverImageURL", n.getString("cover"), "articleURL", n.getString("url")));
        }

        server.on("pollNotifications", req -> ok(after(notifications, req)));
        server.on("pollMessages", req -> ok(after(messages, req)));
        server.on("pollChatMessages", req -> ok(after(chats, req)));
        server.on("listNews", req -> ok().put("totalPageCount", (news.size() + NEWS_PAGE_SIZE - 1) / NEWS_PAGE_SIZE)
                .put("articles", new JSONArray(BackendServer.page(news, req.intParam("page"), NEWS_PAGE_SIZE))));
        server.on("getNoticeCount", req -> ok(json("all", unreadCount(req.user()))));
        server.on("getPublicMessages", this::getPublicMessages);
        server.on("getDownPopup", req -> ok(downPopupUsers.contains(req.user()) ? 1 : 0));
        server.on("selectMessages", this::selectMessages);
        server.on("saveOperationRecord", this::saveOperationRecord);
        server.on("listSystemMessages", req -> list(system, req));
        server.on("markSystemInfoRead", req -> markRead(system, req));
        server.on("deleteSystemMessages", req -> delete(system, req));
        server.on("listFeedback", req -> list(feedback, req));
        server.on("markFeedbackRead", req -> markRead(feedback, req));
        server.on("deleteFeedback", req -> delete(feedback, req));
        server.on("submitFeedback", this::submitFeedback);
    }

    /** How many system messages and feedback answers user has not read yet. */
    public int unreadCount(String user) {
        return unread(system, user).size() + unread(feedback, user).size();
    }

    /** The user's feedback, newest first ({content, contact, reply ...}). */
    public List<JSONObject> feedback(String user) {
        return of(feedback, user);
    }

    /** The action saveOperationRecord recorded for a user and a marketing pop-up (1 clicked, 2 closed), or null. */
    public Integer operation(String user, String materialUuid) {
        return operations.get(user + "/" + materialUuid);
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
    }

    /** The seeded items with their "hoursAgo" turned into a time under each of timeKeys. */
    private static List<JSONObject> stamp(JSONArray items, long now, String... timeKeys) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String time = time(now - item.getLong("hoursAgo") * HOUR);
            item.remove("hoursAgo");
            for (String key : timeKeys) {
                item.put(key, time);
            }
            list.add(item);
        }
        return list;
    }

    private static void readByUser(JSONObject byUser, Map<String, List<JSONObject>> into, long now, String... timeKeys)
            throws JSONException {
        for (Iterator<String> names = byUser.keys(); names.hasNext(); ) {
            String name = names.next();
            List<JSONObject> items = stamp(byUser.getJSONArray(name), now, timeKeys);
            for (JSONObject item : items) {
                item.put("isDelete", 0);
            }
            into.put(name, items);
        }
    }

    private static List<JSONObject> of(Map<String, List<JSONObject>> byUser, String user) {
        return byUser.computeIfAbsent(user, name -> new ArrayList<>());
    }

    /** The items newer than the "afterId" the app already holds. */
    private static JSONArray after(List<JSONObject> items, Request req) throws JSONException {
        JSONArray newer = new JSONArray();
        for (JSONObject item : items) {
            if (item.getInt("id") > req.intParam("afterId")) {
                newer.put(item);
            }
        }
        return newer;
    }

    /** Unread system messages, or unread answers to feedback (a feedback without its answer has nothing to read). */
    private static List<JSONObject> unread(Map<String, List<JSONObject>> byUser, String user) {
        List<JSONObject> unread = new ArrayList<>();
        for (JSONObject item : of(byUser, user)) {
            if (item.optInt("isRead") == 0 && !item.optString("reply", "system").isEmpty()) {
                unread.add(item);
            }
        }
        return unread;
    }

    private JSONObject list(Map<String, List<JSONObject>> byUser, Request req) throws JSONException {
        List<JSONObject> items = of(byUser, req.user());
        return ok(json("count", items.size(),
                "data", new JSONArray(BackendServer.page(items, req.intParam("page"), PAGE_SIZE))));
    }

    private JSONObject markRead(Map<String, List<JSONObject>> byUser, Request req) throws JSONException {
        for (JSONObject item : of(byUser, req.user())) {
            item.put("isRead", 1);
        }
        return ok();
    }

    /** Deletes the ids of "idsCsv" ("7,3,"); 201 when none of them is the user's. */
    private JSONObject delete(Map<String, List<JSONObject>> byUser, Request req) throws JSONException {
        Set<String> ids = new HashSet<>(Arrays.asList(req.param("idsCsv").split(",")));
        if (!of(byUser, req.user()).removeIf(item -> ids.contains(item.optString("id")))) {
            throw new BackendServer.Refused(201, "请选择要删除的消息");
        }
        return ok();
    }

    /** The unread notices shown at launch: system messages (infoList) and feedback answers (feedbackList). */
    private JSONObject getPublicMessages(Request req) throws JSONException {
        List<JSONObject> info = unread(system, req.user());
        List<JSONObject> answers = unread(feedback, req.user());
        return ok(json("infoNum", info.size() + answers.size(),
                "infoList", info.isEmpty() ? JSONObject.NULL : json("data", new JSONArray(info)),
                "feedbackList", answers.isEmpty() ? JSONObject.NULL : json("data", new JSONArray(answers))));
    }

    /** The marketing pop-ups the user has neither clicked nor closed. */
    private JSONObject selectMessages(Request req) throws JSONException {
        JSONArray open = new JSONArray();
        for (JSONObject material : materials) {
            if (operation(req.user(), material.getString("mUuid")) == null) {
                open.put(material);
            }
        }
        return ok(json("count", open.length(), "messList", open));
    }

    private JSONObject saveOperationRecord(Request req) throws JSONException {
        String uuid = req.param("materialUuid");
        int action = req.intParam("action");
        if (materials.stream().noneMatch(m -> m.optString("mUuid").equals(uuid)) || action != 1 && action != 2) {
            throw new BackendServer.Refused(201, "失败");
        }
        operations.put(req.user() + "/" + uuid, action);
        return ok();
    }

    private JSONObject submitFeedback(Request req) throws JSONException {
        String time = time(System.currentTimeMillis());
        of(feedback, req.user()).add(0, json("id", ++lastFeedbackId, "type", "MODEL_USER_FEEDBACK",
                "content", req.param("text"), "contact", req.param("contact"), "reply", "", "isRead", 0, "isDelete", 0,
                "createTime", time, "updateTime", time));
        return ok();
    }
}
