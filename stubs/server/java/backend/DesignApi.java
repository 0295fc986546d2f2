/*
 * Part of the backend stand-in (see BackendServer): design cases and the users' favourite cases. Seeded from
 * stubs/server/data/designs.json: designs, newest first [{id, uuid, title, author, tags, width, height (of the cover), daysAgo
 * (published), showNum (views), originalAuthor (reposts only), and either paragraphs (an HTML case: each paragraph
 * followed by an image) or message and sections [{title, content}] (a case in sections, one image each)}] and favors
 * {user: [uuids, newest first]}. A case's cover is /img/<uuid>.png, its images /img/<uuid>-<n>.png.
 */
package backend;

import static backend.BackendServer.json;
import static backend.BackendServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DesignApi {
    private static final long DAY = 24 * 3600_000L;
    private static final String IMG = "http://127.0.0.1:18080/img/";
    private static final int PAGE_SIZE = 6;
    /** MyFavorActivity counts the pages of its favourites as count / 10 + 1. */
    private static final int FAVOR_PAGE_SIZE = 10;

    private final BackendServer server;
    /** By uuid, newest first. */
    private final Map<String, JSONObject> designs = new LinkedHashMap<>();
    private final Map<String, List<String>> favors = new HashMap<>();

    DesignApi(BackendServer server) throws Exception {
        this.server = server;
        JSONObject seed = BackendServer.seed("designs.json");
        long now = System.currentTimeMillis();
        JSONArray seedDesigns = seed.getJSONArray("designs");
        for (int i = 0; i < seedDesigns.length(); i++) {
            JSONObject d = seedDesigns.getJSONObject(i);
            designs.put(d.getString("uuid"), d.put("createTime", now - d.getLong("daysAgo") * DAY));
        }
        JSONObject seedFavors = seed.getJSONObject("favors");
        for (Iterator<String> users = seedFavors.keys(); users.hasNext(); ) {
            String user = users.next();
            for (int i = 0; i < seedFavors.getJSONArray(user).length(); i++) {
                favors(user).add(seedFavors.getJSONArray(user).getString(i));
            }
        }

        server.on("getDesignList", this::listDesigns);
        server.on("listArticles", this::listDesigns);
        server.on("listAuthorWorks", req -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject d : designs.values()) {
                if (d.getString("author").equalsIgnoreCase(req.param("authorName"))) {
                    found.add(d);
                }
            }
            return ok(json("totalPage", pages(found), "results", entries(req, found, PAGE_SIZE)));
        });
        server.on("getArticleDetail", this::getArticleDetail);
        server.on("favorArticle", req -> {
            String uuid = design(req, "articleUuid").getString("uuid");
            if (!favors(req.user()).contains(uuid)) {
                favors(req.user()).add(0, uuid);
            }
            return ok();
        });
        server.on("unfavorArticle", req -> {
            favors(req.user()).remove(design(req, "articleUuid").getString("uuid"));
            return ok();
        });
        server.on("listDesignFavors", req -> {
            List<JSONObject> found = new ArrayList<>();
            for (String uuid : favors(req.user())) {
                found.add(designs.get(uuid));
            }
            return ok().put("count", found.size()).put("data", entries(req, found, FAVOR_PAGE_SIZE));
        });
        server.on("deleteFavorsBatch", req -> {
            for (String uuid : req.param("designUuidsCsv").split(",")) {
                favors(req.user()).remove(uuid);
            }
            return ok();
        });
    }

    /** The uuids of the user's favourite cases, newest first (the live list). */
    public List<String> favors(String userName) {
        return favors.computeIfAbsent(userName, name -> new ArrayList<>());
    }

    private JSONObject listDesigns(Request req) throws JSONException {
        List<JSONObject> all = new ArrayList<>(designs.values());
        return ok().put("totalPage", pages(all)).put("results", entries(req, all, PAGE_SIZE));
    }

    private static int pages(List<?> all) {
        return (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    /** Page "page" of the cases as the grids parse them. */
    private JSONArray entries(Request req, List<JSONObject> all, int size) throws JSONException {
        JSONArray entries = new JSONArray();
        for (JSONObject d : BackendServer.page(all, req.intParam("page"), size)) {
            String uuid = d.getString("uuid");
            List<String> tags = new ArrayList<>();
            for (int i = 0; i < d.getJSONArray("tags").length(); i++) {
                tags.add(d.getJSONArray("tags").getString(i));
            }
            entries.put(json("id", d.getInt("id"), "uuid", uuid, "path", IMG + uuid + ".png",
                    "title", d.getString("title"), "favor", favor(req, uuid), "width", d.getInt("width"),
                    "height", d.getInt("height"), "tags", String.join(" | ", tags)));
        }
        return entries;
    }

    /** 1 when the session's user favours the case; 0 for others and without a session. */
    private int favor(Request req, String uuid) {
        String user = server.userOf(req.param("token"));
        return user != null && favors(user).contains(uuid) ? 1 : 0;
    }

    /** Counts the view; an HTML case is category 2, a case in sections category 1 with message before them. */
    private JSONObject getArticleDetail(Request req) throws JSONException {
        JSONObject d = design(req, "articleUuid");
        String uuid = d.getString("uuid");
        d.put("showNum", d.getInt("showNum") + 1);
        Object content;
        if (d.has("sections")) {
            JSONArray sections = new JSONArray();
            for (int i = 0; i < d.getJSONArray("sections").length(); i++) {
                JSONObject s = d.getJSONArray("sections").getJSONObject(i);
                sections.put(json("title", s.getString("title"), "content", s.getString("content"),
                        "img", new JSONArray().put(json("path", IMG + uuid + "-" + (i + 1) + ".png"))));
            }
            content = sections;
        } else {
            StringBuilder html = new StringBuilder();
            for (int i = 0; i < d.getJSONArray("paragraphs").length(); i++) {
                html.append("<p>").append(d.getJSONArray("paragraphs").getString(i)).append("</p><img src=\"")
                        .append(IMG).append(uuid).append("-").append(i + 1).append(".png\">");
            }
            content = html.toString();
        }
        int category = d.has("sections") ? 1 : 2;
        int count = 0;
        for (List<String> list : favors.values()) {
            count += list.contains(uuid) ? 1 : 0;
        }
        AccountApi.User author = server.user(d.getString("author"));
        return ok().put("userImg", IMG + "avatar-" + d.getString("author") + ".png")
                .put("userNikename", author == null ? d.getString("author") : author.nickname)
                .put("article", json("createTime", d.getLong("createTime"), "title", d.getString("title"),
                        "showNum", d.getInt("showNum"), "original", d.has("originalAuthor") ? 0 : 1,
                        "category", category, "editType", category))
                .put("original", json("articleOriginalAuthorName", d.optString("originalAuthor")))
                .put("favors", count).put("favor", favor(req, uuid)).put("tags", d.getJSONArray("tags")).put("content", content).put("message", d.optString("message"));
    }

    /** The case of a uuid parameter; refused with 201 when there is none. */
    private JSONObject design(Request req, String param) {
        JSONObject d = designs.get(req.param(param));
        if (d == null) {
            throw new BackendServer.Refused(201, "案例不存在");
        }
        return d;
    }
}
