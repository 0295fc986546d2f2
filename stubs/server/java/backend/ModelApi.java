/*
 * Part of the backend stand-in (see BackendServer): models with their categories and styles, similar models, and
 * the users' favourite folders. Seeded from stubs/server/data/models.json: categories (the kvlist tree the app's
 * ModelType1 reads), styles [name], models [{id, uuid, title, author, kindId, valueId, thirdId, style, software (MAX
 * or SketchUp), renderer, version, price (0 = free), vip, exclusive, multispace, vrPath (null = no panorama), daysAgo
 * (uploaded), views, downloads, same [similar model ids]}] and folders [{id, userName, name, category (1 MAX,
 * 2 SketchUp), models [ids, newest first]}]. Every user has a "默认收藏夹" of each category, made when first needed.
 * A model's list image is /img/<uuid>.png, its detail images /img/<uuid>-<n>.png. A model file is served at
 * /models/<name> (serveFile).
 */
package backend;

import static backend.BackendServer.json;
import static backend.BackendServer.ok;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ModelApi {
    private static final long DAY = 24 * 3600_000L;
    private static final String IMG = "http://127.0.0.1:18080/img/";
    private static final int PAGE_SIZE = 6;
    private static final String DEFAULT_FOLDER = "默认收藏夹";
    /** The filter flags of selectModels, in the order of their tests in matches(). */
    private static final String[] FLAGS = {"freeFlag", "chargeFlag", "vipFlag", "exclusiveFlag", "panoFlag",
            "multispaceFlag"};
    /** Sort key -> the model field sorted on, largest first; "a1" (recommended) keeps the seed order. */
    private static final Map<String, String> SORTS = Map.of("a2", "modelUpTime", "a3", "views", "a4", "downloads");

    private static class Folder {
        final String id, userName;
        final int category;
        String name;
        final List<Long> models = new ArrayList<>();

        Folder(String id, String userName, String name, int category) {
            this.id = id;
            this.userName = userName;
            this.name = name;
            this.category = category;
        }
    }

    private final BackendServer server;
    private final JSONArray kinds, styles = new JSONArray();
    private final Map<Long, JSONObject> models = new LinkedHashMap<>();
    private final Map<String, Folder> folders = new LinkedHashMap<>();
    private int folderSeq;
    /** Where each request of a model file started: 0, or the offset its "Range: bytes=<offset>-" asked for. */
    public final List<Integer> fileRequests = new ArrayList<>();

    ModelApi(BackendServer server) throws Exception {
        this.server = server;
        JSONObject seed = BackendServer.seed("models.json");
        kinds = seed.getJSONArray("categories");
        for (int i = 0; i < seed.getJSONArray("styles").length(); i++) {
            styles.put(json("name", seed.getJSONArray("styles").getString(i)));
        }
        long now = System.currentTimeMillis();
        JSONArray seedModels = seed.getJSONArray("models");
        for (int i = 0; i < seedModels.length(); i++) {
            JSONObject m = seedModels.getJSONObject(i);
            models.put(m.getLong("id"), m.put("modelUpTime", now - m.getLong("daysAgo") * DAY));
        }
        JSONArray seedFolders = seed.getJSONArray("folders");
        for (int i = 0; i < seedFolders.length(); i++) {
            JSONObject f = seedFolders.getJSONObject(i);
            Folder folder = add(f.getString("userName"), f.getString("name"), f.getInt("category"));
            for (int j = 0; j < f.getJSONArray("models").length(); j++) {
                folder.models.add(f.getJSONArray("models").getLong(j));
            }
        }

        server.on("selectModels", this::selectModels);
        server.on("getModelList", this::selectModels);
        server.on("getModelCategories", req -> ok().put("kvlist", kinds).put("style", styles));
        server.on("getModelDetail", this::getModelDetail);
        server.on("listSameModels", req -> {
            JSONArray same = model(req).getJSONArray("same");
            JSONArray items = new JSONArray();
            for (int i = 0; i < same.length(); i++) {
                items.put(item(models.get(same.getLong(i)), discount(req)));
            }
            return ok().put("sameModel", items);
        });
        server.on("getFavorById", req -> {
            long id = model(req).getLong("id");
            String user = req.user();
            for (Folder f : folders.values()) {
                if (f.userName.equals(user) && f.models.contains(id)) {
                    return ok().put("favor", 1);
                }
            }
            return ok().put("favor", 0);
        });
        server.on("getWebFavorites", req -> ok(folderList(req.user(), category(model(req)))));
        server.on("listMyFavorites", req -> ok(folderList(req.user(), req.intParam("fileType"))));
        server.on("saveModelFavorite", req -> {
            Long id = model(req).getLong("id");
            List<Long> ids = folder(req).models;
            if (!ids.contains(id)) {
                ids.add(0, id);
            }
            return ok();
        });
        server.on("cancelModelFavorite", req -> {
            Long id = model(req).getLong("id");
            String user = req.user();
            for (Folder f : folders.values()) {
                if (f.userName.equals(user)) {
                    f.models.remove(id);
                }
            }
            return ok();
        });
        server.on("createFavoriteFolder", req -> {
            int category = category(model(req));
            add(req.user(), newName(req.user(), category, req.param("folderName")), category);
            return ok();
        });
        server.on("updateFavorites", req -> {
            Folder f = folder(req);
            if (f.name.equals(DEFAULT_FOLDER)) {
                throw new BackendServer.Refused(201, "默认收藏夹不能修改");
            }
            f.name = newName(f.userName, f.category, req.param("newName"));
            return ok();
        });
        server.on("deleteAllFavorites", req -> {
            Folder f = folder(req);
            if (f.name.equals(DEFAULT_FOLDER)) {
                throw new BackendServer.Refused(201, "默认收藏夹不能删除");
            }
            folders.remove(f.id);
            return ok();
        });
        server.on("listFavorModels", req -> {
            List<JSONObject> found = new ArrayList<>();
            for (long id : folder(req).models) {
                found.add(models.get(id));
            }
            return ok().put("totalPage", pages(found)).put("totalCount", found.size())
                    .put("data", items(BackendServer.page(found, req.intParam("page"), PAGE_SIZE), discount(req)));
        });
        server.on("deleteFavorModels", req -> {
            List<Long> ids = folder(req).models;
            for (String id : req.param("modelIdsCsv").split(",")) {
                if (!id.isEmpty()) {
                    ids.remove(Long.valueOf(id));
                }
            }
            return ok();
        });
        server.on("listUserModels", req -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject m : models.values()) {
                if (m.getString("author").equalsIgnoreCase(req.param("authorName"))) {
                    found.add(m);
                }
            }
            found.sort(Comparator.comparingLong(m -> -m.optLong("modelUpTime")));
            List<JSONObject> page = BackendServer.page(found, req.intParam("page"), PAGE_SIZE);
            return ok().put("discount", discount(req))
                    .put("models", json("totalPage", pages(found), "results", items(page, discount(req))));
        });
    }

    /** The model ids (newest first) in the user's folder of that name and category (1 MAX, 2 SketchUp), or null. */
    public List<Long> folderModels(String userName, String folderName, int category) {
        for (Folder f : folders.values()) {
            if (f.userName.equals(userName) && f.name.equals(folderName) && f.category == category) {
                return f.models;
            }
        }
        return null;
    }

    private Folder add(String userName, String name, int category) {
        Folder folder = new Folder(String.valueOf(++folderSeq), userName, name, category);
        folders.put(folder.id, folder);
        return folder;
    }

    /**
     * The keyword (sent as "null" when there is none) matches title, style and category names; without one the
     * items carry the keys of every list screen, with one they are search hits {_source}.
     */
    private JSONObject selectModels(Request req) throws JSONException {
        String keyword = req.param("keyword");
        boolean search = !keyword.equals("null");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject m : models.values()) {
            if ((!search || text(m).contains(keyword.toLowerCase())) && matches(req, m)) {
                found.add(m);
            }
        }
        if (SORTS.containsKey(req.param("sortKey"))) {
            found.sort(Comparator.comparingLong(m -> -m.optLong(SORTS.get(req.param("sortKey")))));
        }
        double discount = discount(req);
        JSONArray results = new JSONArray();
        for (JSONObject m : BackendServer.page(found, req.intParam("page"), PAGE_SIZE)) {
            results.put(search ? json("_source", item(m, discount)) : item(m, discount));
        }
        return ok().put("discount", discount)
                .put("page", json("totalPage", pages(found), "totalRecord", found.size(), "results", results));
    }

    private String text(JSONObject m) throws JSONException {
        StringBuilder text = new StringBuilder(m.getString("title") + " " + m.getString("style"));
        for (int i = 0; i < kinds.length(); i++) {
            if (kinds.getJSONObject(i).getLong("kId") == m.getLong("kindId")) {
                text.append(" ").append(kinds.getJSONObject(i).getString("kName"));
                JSONArray values = kinds.getJSONObject(i).getJSONArray("vList");
                for (int j = 0; j < values.length(); j++) {
                    if (values.getJSONObject(j).getLong("vId") == m.getLong("valueId")) {
                        text.append(" ").append(values.getJSONObject(j).getString("value"));
                    }
                }
            }
        }
        return text.toString().toLowerCase();
    }

    /** Ids 0 and texts "", "null" filter nothing; a flag 1 keeps only the models that have it. */
    private static boolean matches(Request req, JSONObject m) throws JSONException {
        for (String id : new String[]{"kindId", "valueId", "thirdId"}) {
            if (!req.param(id).equals("0") && !req.param(id).equals(m.getString(id))) {
                return false;
            }
        }
        for (String text : new String[]{"style", "software", "renderer"}) {
            String value = req.param(text);
            if (!value.isEmpty() && !value.equals("null") && !value.equals(m.getString(text))) {
                return false;
            }
        }
        double price = m.getDouble("price");
        boolean[] has = {price == 0, price > 0, m.getBoolean("vip"), m.getBoolean("exclusive"),
                !m.isNull("vrPath"), m.getBoolean("multispace")};
        for (int i = 0; i < FLAGS.length; i++) {
            if (req.param(FLAGS[i]).equals("1") && !has[i]) {
                return false;
            }
        }
        return true;
    }

    /** A gold member's price rate; everybody else, and a request without a session, pays the full price. */
    private double discount(Request req) {
        String name = server.userOf(req.param("token"));
        AccountApi.User user = name == null ? null : server.user(name);
        return user != null && user.goldEnd > System.currentTimeMillis() ? 0.8 : 1.0;
    }

    private static int pages(List<?> all) {
        return (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    /** A model as the lists parse it: the keys of parseModels, parseDiscountedModels and parseModelsWithRate. */
    private static JSONObject item(JSONObject m, double discount) throws JSONException {
        String image = IMG + m.getString("uuid") + ".png";
        double price = m.getDouble("price");
        return json("id", m.getLong("id"), "uuid", m.getString("uuid"), "title", m.getString("title"),
                "path", image, "imagePath", image, "vip", m.getBoolean("vip") ? "1" : "0", "price", price,
                "modelPrice", price, "discountPrice", Math.round(price * discount * 100) / 100.0,
                "author", m.getString("author"));
    }

    private static JSONArray items(List<JSONObject> page, double discount) throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject m : page) {
            items.put(item(m, discount));
        }
        return items;
    }

    /** Three images each; the first carries the model's panorama, the last has no watermarked copy. */
    private JSONObject getModelDetail(Request req) throws JSONException {
        JSONObject m = null;
        for (JSONObject candidate : models.values()) {
            if (candidate.getString("uuid").equals(req.param("modelUuid"))) {
                m = candidate;
            }
        }
        if (m == null) {
            throw new BackendServer.Refused(201, "模型不存在");
        }
        m.put("views", m.getInt("views") + 1);
        JSONArray images = new JSONArray();
        for (int n = 1; n <= 3; n++) {
            String image = IMG + m.getString("uuid") + "-" + n;
            images.put(json("vrPath", n == 1 ? m.get("vrPath") : JSONObject.NULL,
                    "watermarkImage", n < 3 ? image + "-wm.png" : JSONObject.NULL, "thumbImg", image + ".png"));
        }
        AccountApi.User author = server.user(m.getString("author"));
        return ok().put("userNikename", author == null ? m.getString("author") : author.nickname)
                .put("modeInfo", json("model", json("title", m.getString("title"),
                        "modelType", m.getString("software"), "modelNumber", m.getLong("id"),
                        "style", m.getString("style"), "modelUpTime", m.getLong("modelUpTime"),
                        "modelRender", m.getString("renderer"), "version", m.getString("version"),
                        "author", m.getString("author")), "results", images));
    }

    /** The model of the "modelId" parameter; refused with 201 when there is none. */
    private JSONObject model(Request req) {
        JSONObject m = models.get(Long.valueOf(req.param("modelId")));
        if (m == null) {
            throw new BackendServer.Refused(201, "模型不存在");
        }
        return m;
    }

    /** A model goes into folders of its file type: 1 MAX, 2 SketchUp. */
    private static int category(JSONObject m) throws JSONException {
        return m.getString("software").equals("SketchUp") ? 2 : 1;
    }

    /** The user's folder of the "folderId" parameter; refused with 201 when it is not the user's. */
    private Folder folder(Request req) {
        Folder f = folders.get(req.param("folderId"));
        if (f == null || !f.userName.equals(req.user())) {
            throw new BackendServer.Refused(201, "收藏夹不存在");
        }
        return f;
    }

    /** The user's folders of a category, the default folder first (made here when the user has none yet). */
    private List<Folder> folders(String userName, int category) {
        List<Folder> list = new ArrayList<>();
        for (Folder f : folders.values()) {
            if (f.userName.equals(userName) && f.category == category) {
                list.add(f);
            }
        }
        if (list.isEmpty() || !list.get(0).name.equals(DEFAULT_FOLDER)) {
            list.add(0, add(userName, DEFAULT_FOLDER, category));
        }
        return list;
    }

    private JSONArray folderList(String userName, int category) throws JSONException {
        JSONArray list = new JSONArray();
        for (Folder f : folders(userName, category)) {
            list.put(json("id", f.id, "favoritesName", f.name, "userName", f.userName, "number", f.models.size(),
                    "category", f.category,
                    "path", f.models.isEmpty() ? JSONObject.NULL : IMG + models.get(f.models.get(0)).getString("uuid") + ".png"));
        }
        return list;
    }

    /** The bytes of the model file /models/name: 400 KB made from the name. */
    public static byte[] modelFile(String name) {
        byte[] bytes = new byte[400 * 1024];
        new Random(name.hashCode()).nextBytes(bytes);
        return bytes;
    }

    /**
     * Serves a model file from the offset of its Range (206) or whole (200), 20 KB every 100 ms as over a slow line,
     * so that a download takes 2 s; a client that stops reading ends it.
     */
    public void serveFile(HttpExchange ex) throws IOException {
        byte[] file = modelFile(ex.getRequestURI().getPath().substring("/models/".length()));
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        fileRequests.add(from);
        ex.sendResponseHeaders(from > 0 ? 206 : 200, file.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            for (int at = from; at < file.length; at += 20 * 1024) {
                out.write(file, at, Math.min(20 * 1024, file.length - at));
                out.flush();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            ex.close();
        }
    }

    /** A folder name, trimmed; refused with 201 when the user has a folder of that name and category. */
    private String newName(String userName, int category, String name) {
        for (Folder f : folders(userName, category)) {
            if (f.name.equals(name.trim())) {
                throw new BackendServer.Refused(201, "收藏夹名称已存在");
            }
        }
        return name.trim();
    }
}
