/*
 * Part of the backend stand-in (see BackendServer): panoramas (VR tours) with their categories, visibility, display
 * settings, author info and share links. Seeded from stubs/server/data/panos.json: classifies {owner: [{id,
 * classifyName}]}, subAccounts {name: {mainAccount, share, visit, video, copy}} (a sub-account works on its main
 * account's panoramas with these rights, 1 = on; a main account has every right) and panos [{vid, owner, title, desc,
 * date, status (2-4 viewable, 5 审核失败, 6 已删除), views, scenes, publik (1 private, 2 public), password ("" for
 * none), classify, map (optional), vtourpano (2 on), littleplanetintro (1 on), autoRotate (optional), author {name,
 * phone, qq, logoID, weChatQRCodeID} (optional), buttonsOff (viewer buttons shown as off)}].
 * Images (cover, logo, WeChat QR) are /img/ names; an uploaded image gets a new id.
 */
package backend;

import static backend.BackendServer.json;
import static backend.BackendServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class PanoApi {
    private static final String IMG = "http://127.0.0.1:18080/img/";
    private static final String PAGE = "https://vr.panohost.example/pano/page/publik/mobilecheckpage?vivi=";
    /** The viewer buttons, in the order updateVtButtonVisibility sends them; reply keys are name + "ShowState". */
    private static final String[] BUTTONS = {"works", "qrcode", "homepage", "vr", "fullscreen", "usehelp", "title",
            "gyroscope", "clear", "audit", "map", "viewcount", "author", "phone", "wechat", "logo", "qq"};
    private static final Pattern SHARE_CONTENT = Pattern.compile("vivi=(\\d+)&sssaaa=(\\w+)");

    private static class Pano {
        String owner, password;
        int classify, vtourpano, littlePlanet;
        /** The list fields the app parses. */
        JSONObject item;
        JSONObject author, buttons;
        /** The map location or JSONObject.NULL; the auto-rotate settings as JSON text or JSONObject.NULL. */
        Object map, autoRotate;
    }

    /** A share link: kind 0 permanent, 1 burn after reading, 2 time-limited (until expires). */
    private static class Link {
        int vid, kind;
        long expires;
        String notice;
        boolean dead;
    }

    private final BackendServer server;
    private final Map<Integer, Pano> panos = new LinkedHashMap<>();
    /** By lower-case owner. */
    private final Map<String, JSONArray> classifies = new HashMap<>();
    private final Map<String, JSONObject> subAccounts = new HashMap<>();
    private final Map<String, Link> links = new HashMap<>();
    private final Map<Integer, byte[]> uploads = new HashMap<>();
    private int nextImageId = 900;

    PanoApi(BackendServer server) throws Exception {
        this.server = server;
        JSONObject seed = BackendServer.seed("panos.json");
        for (String owner : seed.getJSONObject("classifies").keySet()) {
            classifies.put(owner.toLowerCase(), seed.getJSONObject("classifies").getJSONArray(owner));
        }
        for (String name : seed.getJSONObject("subAccounts").keySet()) {
            subAccounts.put(name.toLowerCase(), seed.getJSONObject("subAccounts").getJSONObject(name));
        }
        JSONArray seedPanos = seed.getJSONArray("panos");
        for (int i = 0; i < seedPanos.length(); i++) {
            JSONObject s = seedPanos.getJSONObject(i);
            Pano p = new Pano();
            p.owner = s.getString("owner");
            p.password = s.getString("password");
            p.classify = s.getInt("classify");
            p.item = json("vid", s.getInt("vid"), "thumbPath", IMG + "pano-" + s.getInt("vid") + ".png",
                    "vtitle", s.getString("title"), "filestorepath", s.getString("date"),
                    "vstatusint", s.getInt("status"), "vtourViewcount", s.getLong("views"),
                    "publik", s.getInt("publik"), "sceneCount", s.getInt("scenes"),
                    "vdescription", s.getString("desc"), "authorInfos", new JSONArray());
            p.map = s.has("map") ? s.getJSONObject("map") : JSONObject.NULL;
            p.vtourpano = s.optInt("vtourpano", 1);
            p.littlePlanet = s.optInt("littleplanetintro", 2);
            p.autoRotate = s.has("autoRotate") ? s.getJSONObject("autoRotate").toString() : JSONObject.NULL;
            JSONObject author = s.optJSONObject("author");
            p.author = author != null ? author
                    : json("name", "", "phone", "", "qq", "", "logoID", 0, "weChatQRCodeID", 0);
            p.buttons = new JSONObject();
            String off = String.valueOf(s.optJSONArray("buttonsOff"));
            for (String button : BUTTONS) {
                boolean on = button.equals("map") ? s.has("map") : !off.contains("\"" + button + "\"");
                p.buttons.put(button + "ShowState", on ? 2 : 1);
            }
            panos.put(s.getInt("vid"), p);
        }

        server.on("listVtours", this::listVtours);
        server.on("listVtoursByTitleKeyword", this::listVtoursByTitleKeyword);
        server.on("getPanoClassify", req -> ok(classifies(owner(req.user()))));
        server.on("getVtUserPermissions", req -> ok(rights(req.user())));
        server.on("uploadWechatQrCode", this::upload);
        server.on("uploadPanoLogo", this::upload);
        server.on("startVtEditInfo", req -> {
            Pano p = pano(req, null);
            return json("vtourpano", p.vtourpano, "littleplanetintro", p.littlePlanet, "autoRotate", p.autoRotate);
        });
        server.on("getVtAuthor", this::getVtAuthor);
        server.on("getVtButtonVisibility", req -> ok(pano(req, null).buttons));
        server.on("getMapNavigation", req -> ok(pano(req, null).map));
        server.on("updateVtPublicity", this::updateVtPublicity);
        server.on("updateVtPassword", this::updateVtPassword);
        server.on("updateVtourPano", req -> {
            pano(req, null).vtourpano = req.intParam("state");
            return ok();
        });
        server.on("updateLittlePlanet", req -> {
            pano(req, null).littlePlanet = req.intParam("state");
            return ok();
        });
        server.on("updateAutoRotate", req -> {
            pano(req, null).autoRotate = json("autoRotate", req.intParam("autoRotate"),
                    "waitTime", req.intParam("waitTime"), "next", req.intParam("next"),
                    "speed", req.intParam("speed")).toString();
            return ok();
        });
        server.on("updateVtButtonVisibility", req -> {
            Pano p = pano(req, null);
            for (String button : BUTTONS) {
                p.buttons.put(button + "ShowState", req.intParam(button));
            }
            return ok();
        });
        server.on("updateVtWorksInfo", this::updateVtWorksInfo);
        server.on("updateVtClassify", this::updateVtClassify);
        server.on("destroyVtUrl", this::destroyVtUrl);
        server.on("getAlwaysUrl", req -> share(req, 0, 0, ""));
        server.on("createBurnAfterReadingUrl", req -> share(req, 1, 0, req.param("notice")));
        server.on("setUrlTimeLimit", req -> share(req, 2, req.intParam("minutes"), "链接已失效"));
        server.on("listPublicPanos", this::listPublicPanos);
    }

    /** What a visitor of the share link code sees: the panorama's page while the link lives, else its notice. */
    public String openLink(String code) {
        Link link = links.get(code);
        if (link == null) {
            return "链接不存在";
        }
        if (link.dead || link.kind == 2 && System.currentTimeMillis() > link.expires) {
            return link.notice;
        }
        link.dead = link.kind == 1;
        return PAGE + link.vid;
    }

    /** The bytes of an uploaded image (logo or WeChat QR), or null. */
    public byte[] uploadedImage(int id) {
        return uploads.get(id);
    }

    /** What the stand-in keeps of panorama vid: its list item plus password, classify, settings, author and buttons. */
    public JSONObject state(int vid) {
        Pano p = panos.get(vid);
        try {
            return new JSONObject(p.item.toString()).put("password", p.password).put("classify", p.classify)
                    .put("vtourpano", p.vtourpano).put("littleplanetintro", p.littlePlanet)
                    .put("autoRotate", p.autoRotate).put("author", p.author).put("buttons", p.buttons);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The account whose panoramas user works on: a sub-account's main account, else user. */
    private String owner(String user) {
        JSONObject sub = subAccounts.get(user.toLowerCase());
        return sub == null ? user : sub.optString("mainAccount");
    }

    private JSONObject rights(String user) throws Exception {
        JSONObject sub = subAccounts.get(user.toLowerCase());
        return sub == null ? json("share", 1, "visit", 1, "video", 1, "copy", 1)
                : json("share", sub.getInt("share"), "visit", sub.getInt("visit"), "video", sub.getInt("video"),
                        "copy", sub.getInt("copy"));
    }

    private JSONArray classifies(String owner) {
        return classifies.getOrDefault(owner.toLowerCase(), new JSONArray());
    }

    private static String uuid(String owner) {
        return UUID.nameUUIDFromBytes(("pano/" + owner.toLowerCase()).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
    }

    private static String image(int id) {
        return id == 0 ? "" : IMG + "pano-image-" + id + ".png";
    }

    /** The panorama "vtourId" of the user's (main) account; right (or null) is the sub-account right it needs. */
    private Pano pano(Request req, String right) throws Exception {
        return pano(req, req.param("vtourId"), right);
    }

    private Pano pano(Request req, String vid, String right) throws Exception {
        String user = req.user();
        Pano p = panos.get(Integer.valueOf(vid));
        if (p == null || !p.owner.equalsIgnoreCase(owner(user))) {
            throw new BackendServer.Refused(201, "全景作品不存在");
        }
        if (right != null && rights(user).getInt(right) != 1) {
            throw new BackendServer.Refused(201, "操作权限已经关闭，请联系主账户开启");
        }
        return p;
    }

    private List<Pano> panosOf(String owner, Predicate<Pano> filter) {
        List<Pano> list = new ArrayList<>();
        for (Pano p : panos.values()) {
            if (p.owner.equalsIgnoreCase(owner) && filter.test(p)) {
                list.add(p);
            }
        }
        return list;
    }

    /** The list items of ps, with the fields that follow from the current state. */
    private JSONArray items(List<Pano> ps) throws Exception {
        JSONArray items = new JSONArray();
        long now = System.currentTimeMillis();
        for (Pano p : ps) {
            String classify = "";
            JSONArray owned = classifies(p.owner);
            for (int i = 0; i < owned.length(); i++) {
                if (owned.getJSONObject(i).getInt("id") == p.classify) {
                    classify = owned.getJSONObject(i).getString("classifyName");
                }
            }
            boolean limited = links.values().stream().anyMatch(l -> l.vid == p.item.optInt("vid") && l.kind == 2
                    && !l.dead && l.expires > now);
            AccountApi.User user = server.user(p.owner);
            items.put(p.item.put("vtClassify", classify).put("needPassword", p.password.isEmpty() ? 1 : 2)
                    .put("timelimitState", limited ? 1 : 0).put("nickName", user == null ? p.owner : user.nickname));
        }
        return items;
    }

    /** Pages of 10; the list sits under vtours and, with its count, under vtList. */
    private JSONObject listVtours(Request req) throws Exception {
        String owner = owner(req.user());
        List<Pano> mine = panosOf(owner, p -> true);
        JSONArray page = items(BackendServer.page(mine, req.intParam("page"), 10));
        return ok(json("totalCount", mine.size(), "userAccount", json("u_uuid", uuid(owner)), "vtours", page,
                "vtList", json("count", mine.size(), "data", page)));
    }

    /** classifyId "" for every category; the keyword is part of the title; pages of 100. */
    private JSONObject listVtoursByTitleKeyword(Request req) throws Exception {
        String classify = req.param("classifyId");
        List<Pano> found = panosOf(owner(req.user()), p -> p.item.optString("vtitle").contains(req.param("keyword"))
                && (classify.isEmpty() || classify.equals(String.valueOf(p.classify))));
        return ok(json("count", found.size(), "data", items(BackendServer.page(found, req.intParam("page"), 100))));
    }

    /** The author's public (no password), viewable panoramas, pages of 10. */
    private JSONObject listPublicPanos(Request req) throws Exception {
        String author = req.param("authorName");
        List<Pano> shown = panosOf(author, p -> p.item.optInt("publik") == 2 && p.password.isEmpty()
                && p.item.optInt("vstatusint") >= 2 && p.item.optInt("vstatusint") <= 4);
        return ok(json("count", shown.size(), "user", json("u_uuid", uuid(author)),
                "data", items(BackendServer.page(shown, req.intParam("page"), 10))));
    }

    /** The picked image, a base64 PNG; its new id goes back to the app, which saves it with updateVtWorksInfo. */
    private JSONObject upload(Request req) throws Exception {
        req.user();
        byte[] png = Base64.getMimeDecoder().decode(req.param("base64Png"));
        if (ImageIO.read(new ByteArrayInputStream(png)) == null) {
            throw new BackendServer.Refused(201, "图片格式错误");
        }
        uploads.put(++nextImageId, png);
        server.image("/img/pano-image-" + nextImageId + ".png", png);
        return ok(nextImageId);
    }

    private JSONObject getVtAuthor(Request req) throws Exception {
        Pano p = pano(req, null);
        JSONObject a = p.author;
        return ok(json("name", a.getString("name"), "phone", a.getString("phone"), "qq", a.getString("qq"),
                "logoURL", image(a.getInt("logoID")), "logoID", a.getInt("logoID"),
                "weChatQRCodeURL", image(a.getInt("weChatQRCodeID")), "weChatQRCodeID", a.getInt("weChatQRCodeID")))
                .put("vtour", json("title", p.item.getString("vtitle"), "desc", p.item.getString("vdescription")));
    }

    private JSONObject updateVtWorksInfo(Request req) throws Exception {
        Pano p = pano(req, null);
        p.item.put("vtitle", req.param("title")).put("vdescription", req.param("description"));
        p.author = json("name", req.param("contactName"), "phone", req.param("contactPhone"),
                "qq", req.param("contactQq"), "logoID", req.intParam("logoId"),
                "weChatQRCodeID", req.intParam("weChatQrId"));
        return ok();
    }

    /** mode 1 private, 2 public. */
    private JSONObject updateVtPublicity(Request req) throws Exception {
        Pano p = pano(req, "visit");
        int mode = req.intParam("mode");
        if (mode != 1 && mode != 2) {
            throw new BackendServer.Refused(201, "设置失败");
        }
        p.item.put("publik", mode);
        return ok().put("msg", "设置成功");
    }

    /** mode 1 removes the password (the app sends the text "null" with it), 2 sets it. */
    private JSONObject updateVtPassword(Request req) throws Exception {
        Pano p = pano(req, "visit");
        String password = req.param("password");
        if (req.intParam("mode") == 1) {
            p.password = "";
        } else if (req.intParam("mode") == 2 && password.matches("[a-zA-Z0-9_]{6,32}")) {
            p.password = password;
        } else {
            throw new BackendServer.Refused(201, "请输入正确格式的密码");
        }
        return ok().put("msg", "设置成功");
    }

    private JSONObject updateVtClassify(Request req) throws Exception {
        Pano p = pano(req, null);
        JSONArray owned = classifies(p.owner);
        for (int i = 0; i < owned.length(); i++) {
            if (String.valueOf(owned.getJSONObject(i).getInt("id")).equals(req.param("classifyId"))) {
                p.classify = owned.getJSONObject(i).getInt("id");
                return ok();
            }
        }
        throw new BackendServer.Refused(201, "分类不存在");
    }

    /** Every link shared so far for the panorama stops working; visitors see the text sent as shareUrl. */
    private JSONObject destroyVtUrl(Request req) throws Exception {
        int vid = pano(req, "share").item.getInt("vid");
        for (Link link : links.values()) {
            if (link.vid == vid) {
                link.dead = true;
                link.notice = req.param("shareUrl");
            }
        }
        return ok().put("msg", "已销毁");
    }

    /** A new share code for content "vivi=<vid>&sssaaa=<u_uuid>&viewType=401#null"; notice shows once it has lapsed. */
    private JSONObject share(Request req, int kind, int minutes, String notice) throws Exception {
        Matcher m = SHARE_CONTENT.matcher(req.param("content"));
        if (!m.find() || !m.group(2).equals(uuid(pano(req, m.group(1), "share").owner))) {
            throw new BackendServer.Refused(201, "分享内容无效");
        }
        if (kind == 2 && minutes <= 0) {
            throw new BackendServer.Refused(201, "请输入有效时间");
        }
        Link link = new Link();
        link.vid = Integer.parseInt(m.group(1));
        link.kind = kind;
        link.expires = System.currentTimeMillis() + minutes * 60_000L;
        link.notice = notice.isEmpty() ? "无访问权限" : notice;
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        links.put(code, link);
        return ok(code);
    }
}
