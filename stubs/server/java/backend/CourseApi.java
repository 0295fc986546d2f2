/*
 * Part of the backend stand-in (see BackendServer): online and offline courses with their catalogues, the
 * classifications, favourite courses, purchases paid in 炫豆 (AccountApi's User.dou), course orders and viewing
 * progress. Seeded from stubs/server/data/courses.json: classify {softwareList, softwareSubList, designSubList};
 * courses [{cid, className, online 1/0, author, teacherSw, isOfficial, price, salePrice (discounted price, optional),
 * the search filters software, classify, sub, level, type, views, daysAgo (published), beginDays/endDays (an offline
 * course's enrolment window), images (banner names under /img/), details (HTML), lessons [{title, isfree,
 * duration (s), videoId}]}]; learners {user: {orders [{cid, daysAgo}] (oldest first), favorites (newest first),
 * looks [{videoId, finished, positionMs}] (oldest first)}}. A course's cover is /img/course-<cid>.png.
 */
package backend;

import static backend.BackendServer.json;
import static backend.BackendServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CourseApi {
    private static final long DAY = 24 * 3600_000L;
    private static final String IMG = "http://127.0.0.1:18080/img/";
    private static final int PAGE_SIZE = 10;

    /** A user's course orders (newest first), favourite course ids (newest first), progress by video (latest last). */
    private static class Learner {
        final List<JSONObject> orders = new ArrayList<>();
        final List<String> favorites = new ArrayList<>();
        final Map<String, long[]> looks = new LinkedHashMap<>();
    }

    private final BackendServer server;
    private final JSONObject classify;
    private final Map<String, JSONObject> courses = new LinkedHashMap<>();
    /** Video id -> its course. */
    private final Map<String, JSONObject> videos = new HashMap<>();
    /** By lower-case user name. */
    private final Map<String, Learner> learners = new HashMap<>();
    private int orderSeq;

    CourseApi(BackendServer server) throws Exception {
        this.server = server;
        JSONObject seed = BackendServer.seed("courses.json");
        classify = seed.getJSONObject("classify");
        long now = System.currentTimeMillis();
        JSONArray seedCourses = seed.getJSONArray("courses");
        for (int i = 0; i < seedCourses.length(); i++) {
            JSONObject course = seedCourses.getJSONObject(i);
            course.put("created", now - course.getLong("daysAgo") * DAY);
            if (course.has("endDays")) {
                course.put("begin", now + course.getLong("beginDays") * DAY)
                        .put("end", now + course.getLong("endDays") * DAY);
            }
            courses.put(course.getString("cid"), course);
            JSONArray lessons = course.getJSONArray("lessons");
            for (int j = 0; j < lessons.length(); j++) {
                videos.put(lessons.getJSONObject(j).getString("videoId"), course);
            }
        }
        JSONObject seedLearners = seed.getJSONObject("learners");
        for (Iterator<String> names = seedLearners.keys(); names.hasNext(); ) {
            String name = names.next();
            JSONObject s = seedLearners.getJSONObject(name);
            Learner learner = learner(name);
            JSONArray orders = s.getJSONArray("orders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                addOrder(learner, courses.get(order.getString("cid")), now - order.getLong("daysAgo") * DAY);
            }
            JSONArray favorites = s.getJSONArray("favorites");
            for (int i = 0; i < favorites.length(); i++) {
                learner.favorites.add(favorites.getString(i));
            }
            JSONArray looks = s.getJSONArray("looks");
            for (int i = 0; i < looks.length(); i++) {
                JSONObject look = looks.getJSONObject(i);
                learner.looks.put(look.getString("videoId"),
                        new long[] {look.getLong("finished"), look.getLong("positionMs")});
            }
        }

        server.on("listOnlineCourses", req -> paged(summaries(courses.values().stream()
                .filter(c -> c.optInt("online") == 1).toList()), req));
        server.on("searchCourses", this::searchCourses);
        server.on("listCourseClassify", req -> ok(json("info", classify)));
        server.on("addCourseAccessCount", req -> {
            JSONObject course = course(req);
            course.put("views", course.getInt("views") + 1);
            return ok();
        });
        server.on("getOnlineCourseByCid", req -> ok(detail(course(req))));
        server.on("getOfflineCourseByCid", req -> ok(detail(course(req))));
        server.on("checkCourseBought", req -> ok(bought(learner(req.user()), course(req)) ? "bought" : "no bought"));
        server.on("checkCourseCollected", req -> ok(learner(req.user()).favorites.contains(course(req).getString("cid"))
                ? "collected" : "no collected"));
        server.on("checkCourseDiscount", req -> {
            JSONObject course = course(req);
            return ok(json("discountPrice", (double) payPrice(course), "price", course.getInt("price"),
                    "activity", false, "isDiscount", course.has("salePrice")));
        });
        server.on("listCartCourses", req -> {
            JSONArray images = course(req).getJSONArray("images");
            JSONArray urls = new JSONArray();
            for (int i = 0; i < images.length(); i++) {
                urls.put(json("url", IMG + images.getString(i) + ".png"));
            }
            return ok(urls);
        });
        server.on("listCourseCatalog", req -> ok(course(req).getJSONArray("lessons")));
        server.on("buyOnlineCourse", req -> buy(req, true));
        server.on("buyOfflineCourse", req -> buy(req, false));
        server.on("addCourseToFavorites", req -> {
            List<String> favorites = learner(req.user()).favorites;
            String cid = course(req).getString("cid");
            favorites.remove(cid);
            favorites.add(0, cid);
            return ok();
        });
        server.on("removeCourseFromFavorites", req -> {
            learner(req.user()).favorites.remove(req.param("courseId"));
            return ok();
        });
        server.on("removeCoursesFromFavorites", req -> {
            List<String> favorites = learner(req.user()).favorites;
            for (String cid : req.param("courseIds").replaceAll("[\\[\\]]", "").split(",")) {
                favorites.remove(cid.trim());
            }
            return ok();
        });
        server.on("listFavoriteCourses", req -> paged(summaries(learner(req.user()).favorites.stream()
                .map(courses::get).toList()), req));
        server.on("getVideoPlayAuth", this::getVideoPlayAuth);
        server.on("updateCourseLookRecord", this::updateCourseLookRecord);
        server.on("listAllCourseOrders", req -> paged(learner(req.user()).orders, req));
        server.on("listUserCourses", req -> paged(summaries(courses.values().stream()
                .filter(c -> c.optString("author").equalsIgnoreCase(req.param("authorName"))).toList()), req));
        server.on("listLearnedCourses", this::listLearnedCourses);
    }

    private Learner learner(String user) {
        return learners.computeIfAbsent(user.toLowerCase(), name -> new Learner());
    }

    /** How often the course was opened. */
    public int views(String cid) {
        return courses.get(cid).optInt("views");
    }

    /** Whether user has an order of the course. */
    public boolean bought(String user, String cid) {
        return bought(learner(user), courses.get(cid));
    }

    /** The ids of user's favourite courses, newest first. */
    public List<String> favorites(String user) {
        return learner(user).favorites;
    }

    /** The position (ms) kept for user's lesson videoId, or -1 when none is kept. */
    public long positionMs(String user, String videoId) {
        long[] look = learner(user).looks.get(videoId);
        return look == null ? -1 : look[1];
    }

    /** The course of the "courseId" parameter; refused with 201 when there is none. */
    private JSONObject course(Request req) {
        JSONObject course = courses.get(req.param("courseId"));
        if (course == null) {
            throw new BackendServer.Refused(201, "课程不存在");
        }
        return course;
    }

    /** The price a buyer pays: the discounted price where there is one. */
    private static int payPrice(JSONObject course) {
        return course.optInt("salePrice", course.optInt("price"));
    }

    private static String cover(JSONObject course) throws JSONException {
        return "/img/course-" + course.getString("cid") + ".png";
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ms);
    }

    private static boolean bought(Learner learner, JSONObject course) {
        return learner.orders.stream().anyMatch(o -> o.optString("cid").equals(course.optString("cid")));
    }

    private static JSONObject paged(List<JSONObject> items, Request req) throws JSONException {
        return ok(json("total", items.size(),
                "data", new JSONArray(BackendServer.page(items, req.intParam("page"), PAGE_SIZE))));
    }

    /** The list item of a course, with the keys of every list parser (realPrice is the price to pay). */
    private static List<JSONObject> summaries(List<JSONObject> list) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject c : list) {
            items.add(json("cid", c.getString("cid"), "className", c.getString("className"),
                    "online", c.getInt("online"), "cover", cover(c), "price", c.getInt("price"),
                    "realPrice", payPrice(c), "isDiscount", c.has("salePrice") ? 1 : 0,
                    "isOfficial", c.getInt("isOfficial")));
        }
        return items;
    }

    /** An online or offline course's detail; price is the price to pay. */
    private static JSONObject detail(JSONObject c) throws JSONException {
        JSONObject detail = json("cid", c.getString("cid"), "name", c.getString("className"),
                "teacherSw", c.get("teacherSw"), "price", payPrice(c), "cover", cover(c),
                "details", c.getString("details"));
        if (c.getInt("online") == 0) {
            detail.put("beginTime", time(c.getLong("begin"))).put("endTime", time(c.getLong("end")))
                    .put("create_time", time(c.getLong("created")) + ".0");
        }
        return detail;
    }

    /** Filters by keyword (in the name) and each filter sent; sortType 1 recommended, 2 newest, 3 most viewed. */
    private JSONObject searchCourses(Request req) throws JSONException {
        String keyword = filter(req, "keyword").toLowerCase();
        boolean freeOnly = req.param("freeOnly").equals("true");
        boolean chargeOnly = req.param("chargeOnly").equals("true");
        boolean saleOnly = req.param("saleOnly").equals("true");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : courses.values()) {
            if (c.getString("className").toLowerCase().contains(keyword) && matches(req, "subId", c, "sub")
                    && matches(req, "softwareId", c, "software") && matches(req, "level", c, "level")
                    && matches(req, "classify", c, "classify") && matches(req, "type", c, "type")
                    && (freeOnly == chargeOnly || freeOnly == (c.getInt("price") == 0))
                    && (!saleOnly || c.has("salePrice"))) {
                found.add(c);
            }
        }
        int sortType = req.intParam("sortType");
        if (sortType == 2 || sortType == 3) {
            String key = sortType == 2 ? "created" : "views";
            found.sort(Comparator.comparingLong((JSONObject c) -> c.optLong(key)).reversed());
        }
        return paged(summaries(found), req);
    }

    /** A filter parameter; "" when not sent (the client sends a null filter as "null"). */
    private static String filter(Request req, String name) {
        String value = req.param(name);
        return value.equals("null") ? "" : value;
    }

    private static boolean matches(Request req, String param, JSONObject course, String key) {
        String value = filter(req, param);
        return value.isEmpty() || value.equals(course.optString(key));
    }

    /** Pays the price in 炫豆: 10019 when the balance is too low, 10000 when bought already. */
    private JSONObject buy(Request req, boolean online) throws JSONException {
        String user = req.user();
        JSONObject course = course(req);
        Learner learner = learner(user);
        if (course.getInt("online") != (online ? 1 : 0)) {
            throw new BackendServer.Refused(201, "课程不存在");
        }
        if (!online && course.getLong("end") < System.currentTimeMillis()) {
            throw new BackendServer.Refused(201, "报名已截止");
        }
        if (bought(learner, course)) {
            throw new BackendServer.Refused(10000, "该课程已购买");
        }
        AccountApi.User buyer = server.user(user);
        if (buyer.dou < payPrice(course)) {
            throw new BackendServer.Refused(10019, "炫豆不足");
        }
        buyer.dou -= payPrice(course);
        addOrder(learner, course, System.currentTimeMillis());
        return ok();
    }

    private void addOrder(Learner learner, JSONObject course, long time) throws JSONException {
        learner.orders.add(0, json("orderId", String.format("KC%1$tY%1$tm%1$td%2$04d", time, ++orderSeq),
                "cid", course.getString("cid"), "courseName", course.getString("className"), "cover", cover(course),
                "price", payPrice(course), "online", course.getInt("online"), "createTime", time(time)));
    }

    /** The lesson of videoId in the course, or its first lesson when videoId is empty; null when there is none. */
    private static JSONObject lesson(JSONObject course, String videoId) throws JSONException {
        JSONArray lessons = course.getJSONArray("lessons");
        for (int i = 0; i < lessons.length(); i++) {
            if (videoId.isEmpty() || lessons.getJSONObject(i).getString("videoId").equals(videoId)) {
                return lessons.getJSONObject(i);
            }
        }
        return null;
    }

    /** Free courses, trial lessons and bought courses can be watched. */
    private static boolean canWatch(Learner learner, JSONObject course, JSONObject lesson) throws JSONException {
        return course.getInt("price") == 0 || lesson.getInt("isfree") == 1 || bought(learner, course);
    }

    /** The play auth is Base64 of JSON holding the VideoMeta (VideoId, Title, Duration in s); 10017 when not bought. */
    private JSONObject getVideoPlayAuth(Request req) throws JSONException {
        Learner learner = learner(req.user());
        JSONObject course = course(req);
        JSONObject lesson = lesson(course, filter(req, "videoId"));
        if (lesson == null) {
            throw new BackendServer.Refused(201, "视频不存在");
        }
        if (!canWatch(learner, course, lesson)) {
            throw new BackendServer.Refused(10017, "该课程还没有购买");
        }
        String videoId = lesson.getString("videoId");
        String meta = json("VideoMeta", json("VideoId", videoId, "Title", lesson.getString("title"),
                "Duration", lesson.getDouble("duration"))).toString();
        return ok(json("videoid", videoId,
                "playAuth", Base64.getEncoder().encodeToString(meta.getBytes(StandardCharsets.UTF_8))));
    }

    /** Keeps the position of a lesson the user may watch (others are not kept); a lesson once finished stays so. */
    private JSONObject updateCourseLookRecord(Request req) throws JSONException {
        Learner learner = learner(req.user());
        String videoId = req.param("videoId");
        JSONObject course = videos.get(videoId);
        if (course != null && canWatch(learner, course, lesson(course, videoId))) {
            long[] old = learner.looks.remove(videoId);
            learner.looks.put(videoId, new long[] {Math.max(req.intParam("finished"), old == null ? 0 : old[0]),
                    Long.parseLong(req.param("positionMs"))});
        }
        return ok();
    }

    /** Courses with a watched lesson, latest first; seeNum counts the lessons watched to the end. */
    private JSONObject listLearnedCourses(Request req) throws JSONException {
        Learner learner = learner(req.user());
        List<String> watched = new ArrayList<>(learner.looks.keySet());
        Set<JSONObject> learned = new LinkedHashSet<>();
        for (int i = watched.size() - 1; i >= 0; i--) {
            learned.add(videos.get(watched.get(i)));
        }
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject c : learned) {
            JSONArray lessons = c.getJSONArray("lessons");
            int seen = 0;
            for (int i = 0; i < lessons.length(); i++) {
                long[] look = learner.looks.get(lessons.getJSONObject(i).getString("videoId"));
                seen += look != null && look[0] == 1 ? 1 : 0;
            }
            items.add(json("cid", c.getString("cid"), "cover", cover(c), "className", c.getString("className"),
                    "seeNum", seen, "allNum", lessons.length()));
        }
        return paged(items, req);
    }
}
