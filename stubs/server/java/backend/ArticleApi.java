/*
 * Part of the backend stand-in (see BackendServer): tech articles, their collections, questions and answers.
 * Seeded from stubs/server/data/articles.json: labels [{id, name}], articles [{uuid, title, labels [label ids],
 * daysAgo, views, enshrine (times collected), content (HTML)}], enshrines {user: [collected uuids, newest first]} and
 * issues [{id, uName, title, content, hoursAgo, likedBy, enshrinedBy, answers [{id, uName, content, hoursAgo, likedBy,
 * comments [{... replies [{...}]}]}]}]. Answers have ids of their own; comments and replies share one id space.
 */
package backend;

import static backend.BackendServer.json;
import static backend.BackendServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ArticleApi {
    private static final long HOUR = 3600_000L;
    /** The children's key of a question, an answer and a comment. */
    private static final String[] CHILDREN = {"answers", "comments", "replies"};

    private static class Article {
        int id, views, enshrine;
        String uuid, title, content;
        long time;
        final List<String> labels = new ArrayList<>();
    }

    /** A question, answer, comment or reply, with the posts that answer it. */
    private static class Post {
        int id;
        String user, title, content;
        long time;
        final Set<String> likes = new HashSet<>(), collectors = new HashSet<>();
        final List<Post> children = new ArrayList<>();
    }

    private final BackendServer server;
    private final Map<String, String> labels = new HashMap<>();
    private final JSONArray labelList;
    private final List<Article> articles = new ArrayList<>();
    private final Map<String, List<String>> enshrines = new HashMap<>();
    private final Map<String, Post> issues = new HashMap<>();
    private final Map<Integer, Post> answers = new HashMap<>();
    private final Map<Integer, Post> comments = new HashMap<>();

    ArticleApi(BackendServer server) throws Exception {
        this.server = server;
        JSONObject seed = BackendServer.seed("articles.json");
        long now = System.currentTimeMillis();
        labelList = seed.getJSONArray("labels");
        for (int i = 0; i < labelList.length(); i++) {
            labels.put(labelList.getJSONObject(i).getString("id"), labelList.getJSONObject(i).getString("name"));
        }
        JSONArray seedArticles = seed.getJSONArray("articles");
        for (int i = 0; i < seedArticles.length(); i++) {
            JSONObject a = seedArticles.getJSONObject(i);
            Article article = new Article();
            article.id = i + 1;
            article.uuid = a.getString("uuid");
            article.title = a.getString("title");
            article.content = a.getString("content");
            article.views = a.getInt("views");
            article.enshrine = a.getInt("enshrine");
            article.time = now - a.getLong("daysAgo") * 24 * HOUR;
            addAll(article.labels, a.getJSONArray("labels"));
            articles.add(article);
        }
        JSONObject seedEnshrines = seed.getJSONObject("enshrines");
        for (Iterator<String> it = seedEnshrines.keys(); it.hasNext(); ) {
            String user = it.next();
            addAll(collected(user), seedEnshrines.getJSONArray(user));
        }
        JSONArray seedIssues = seed.getJSONArray("issues");
        for (int i = 0; i < seedIssues.length(); i++) {
            Post issue = post(seedIssues.getJSONObject(i), now, 0);
            issues.put(String.valueOf(issue.id), issue);
        }

        server.on("searchArticles", this::searchArticles);
        server.on("listLabels", req -> ok(json("labels", labelList)));
        server.on("incrementArticleViewCount", req -> {
            article(req.param("articleUuid")).views++;
            return ok();
        });
        server.on("selectSingleArticle", this::selectSingleArticle);
        server.on("saveArticleEnshrine", req -> {
            Article article = article(req.param("articleUuid"));
            List<String> mine = collected(req.user());
            if (!mine.contains(article.uuid)) {
                mine.add(0, article.uuid);
                article.enshrine++;
            }
            return ok("收藏成功");
        });
        server.on("deleteArticleEnshrines", req -> {
            List<String> mine = collected(req.user());
            for (String uuid : req.param("articleUuids").split(",")) {
                if (mine.remove(uuid)) {
                    article(uuid).enshrine--;
                }
            }
            return ok("取消收藏");
        });
        server.on("listArticleEnshrines", req -> {
            List<Article> mine = collected(req.user()).stream().map(this::article).toList();
            int size = req.intParam("mode") == 0 ? 1 : 10;
            return ok(json("count", mine.size(),
                    "article", items(BackendServer.page(mine, req.intParam("page"), size))));
        });
        server.on("listIssueAnswers", this::listIssueAnswers);
        server.on("saveIssueEnshrine", req -> mark(issue(req).collectors, req.user(), true));
        server.on("deleteIssueEnshrine", req -> mark(issue(req).collectors, req.user(), false));
        server.on("saveIssueLike", req -> mark(issue(req).likes, req.user(), true));
        server.on("deleteIssueLike", req -> mark(issue(req).likes, req.user(), false));
        server.on("saveHeaderAnswer", req -> {
            Post issue = issue(req);
            Post answer = new Post();
            answer.id = answers.keySet().stream().max(Integer::compare).orElse(0) + 1;
            answer.user = req.user();
            answer.content = req.param("text");
            answer.time = System.currentTimeMillis();
            issue.children.add(answer);
            answers.put(answer.id, answer);
            return ok("评论成功");
        });
        server.on("saveAnswerLike", req -> mark(post(answers, req.intParam("answerId")).likes, req.user(), true));
        server.on("deleteAnswerLike", req -> mark(post(answers, req.intParam("answerId")).likes, req.user(), false));
        server.on("saveCommentLike", req -> mark(post(comments, req.intParam("commentId")).likes, req.user(), true));
        server.on("deleteCommentLike", req -> mark(post(comments, req.intParam("commentId")).likes, req.user(), false));
    }

    private static void addAll(Collection<String> into, JSONArray items) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            into.add(items.getString(i));
        }
    }

    /** A post of the seed at a level (0 question, 1 answer, 2 comment, 3 reply) with its children. */
    private Post post(JSONObject p, long now, int level) throws JSONException {
        Post post = new Post();
        post.id = p.getInt("id");
        post.user = p.getString("uName");
        post.title = p.optString("title");
        post.content = p.getString("content");
        post.time = now - p.getLong("hoursAgo") * HOUR;
        addAll(post.likes, p.getJSONArray("likedBy"));
        if (level == 0) {
            addAll(post.collectors, p.getJSONArray("enshrinedBy"));
        } else {
            (level == 1 ? answers : comments).put(post.id, post);
        }
        if (level < CHILDREN.length) {
            JSONArray children = p.getJSONArray(CHILDREN[level]);
            for (int i = 0; i < children.length(); i++) {
                post.children.add(post(children.getJSONObject(i), now, level + 1));
            }
        }
        return post;
    }

    /** The uuids of the articles user collected, newest first. */
    public List<String> collected(String user) {
        return enshrines.computeIfAbsent(user, k -> new ArrayList<>());
    }

    /** How often the article was opened. */
    public int views(String uuid) {
        return article(uuid).views;
    }

    private Article article(String uuid) {
        return articles.stream().filter(a -> a.uuid.equals(uuid)).findFirst()
                .orElseThrow(() -> new BackendServer.Refused(201, "文章不存在"));
    }

    private Post issue(Request req) {
        Post issue = issues.get(req.param("issueId"));
        if (issue == null) {
            throw new BackendServer.Refused(201, "问题不存在");
        }
        return issue;
    }

    private static Post post(Map<Integer, Post> posts, int id) {
        Post post = posts.get(id);
        if (post == null) {
            throw new BackendServer.Refused(201, "回答不存在");
        }
        return post;
    }

    private static JSONObject mark(Set<String> users, String user, boolean on) throws JSONException {
        if (on) {
            users.add(user);
        } else {
            users.remove(user);
        }
        return ok();
    }

    private String nickname(String user) {
        AccountApi.User u = server.user(user);
        return u == null ? user : u.nickname;
    }

    private JSONArray labelNames(Article article) {
        JSONArray names = new JSONArray();
        for (String id : article.labels) {
            names.put(labels.get(id));
        }
        return names;
    }

    /** An article's text without its tags. */
    private static String text(Article article) {
        return article.content.replaceAll("<[^>]*>", "");
    }

    private JSONArray items(List<Article> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (Article a : list) {
            array.put(json("rUuid", a.uuid, "id", a.id, "title", a.title, "content", text(a),
                    "imageUrl", "http://127.0.0.1:18080/img/" + a.uuid + ".png", "labelList", labelNames(a),
                    "issueTime", a.time));
        }
        return array;
    }

    /**
     * Articles with any of the labels of labelIdsCsv ("3,1,", "" for all) whose title or text holds the keyword,
     * sortType 1 the most read first, else the newest first; 10 a page, 4 for the home page (flag 1).
     */
    private JSONObject searchArticles(Request req) throws Exception {
        List<String> wanted = Arrays.stream(req.param("labelIdsCsv").split(",")).filter(id -> !id.isEmpty()).toList();
        String keyword = req.param("keyword").toLowerCase();
        List<Article> found = articles.stream()
                .filter(a -> wanted.isEmpty() || a.labels.stream().anyMatch(wanted::contains))
                .filter(a -> (a.title + text(a)).toLowerCase().contains(keyword))
                .sorted(req.intParam("sortType") == 1 ? Comparator.comparingInt((Article a) -> -a.views)
                        : Comparator.comparingLong((Article a) -> -a.time))
                .toList();
        int size = req.intParam("flag") == 1 ? 4 : 10;
        return ok(json("count", found.size(),
                "articles", items(BackendServer.page(found, req.intParam("page"), size))));
    }

    private JSONObject selectSingleArticle(Request req) throws Exception {
        Article a = article(req.param("articleUuid"));
        return ok(json("article", json("title", a.title, "enshrine", a.enshrine, "issueTime", a.time,
                "orEnshrine", collected(req.user()).contains(a.uuid) ? 1 : 0, "content", a.content),
                "articleLabel", labelNames(a)));
    }

    /** The question with its answers, their comments and the comments' replies, and what the user liked. */
    private JSONObject listIssueAnswers(Request req) throws Exception {
        String user = req.user();
        Post issue = issue(req);
        JSONArray answerList = new JSONArray();
        for (Post a : issue.children) {
            JSONArray commentList = new JSONArray();
            for (Post c : a.children) {
                JSONArray replyList = new JSONArray();
                for (Post r : c.children) {
                    replyList.put(json("id", r.id, "uName", r.user, "uUserNikename", nickname(r.user), "fId", c.id,
                            "fName", c.user, "fUserNikename", nickname(c.user), "content", r.content, "cTime", r.time,
                            "cLike", r.likes.contains(user) ? 1 : 0, "cLikeNum", r.likes.size()));
                }
                commentList.put(json("id", c.id, "uName", c.user, "userNikename", nickname(c.user), "aId", a.id,
                        "content", c.content, "cTime", c.time, "cLike", c.likes.contains(user) ? 1 : 0,
                        "cLikeNum", c.likes.size(), "replyList", replyList));
            }
            answerList.put(json("id", a.id, "uName", a.user, "userNikename", nickname(a.user), "aContent", a.content,
                    "aLike", a.likes.contains(user) ? 1 : 0, "aLikeNum", a.likes.size(), "cCount", a.children.size(),
                    "cTime", a.time, "eId", issue.id, "comment", json("commentDIO", commentList)));
        }
        return ok(json("count", issue.children.size(), "userEnshrine", issue.collectors.contains(user) ? 1 : 0,
                "userLike", issue.likes.contains(user) ? 1 : 0,
                "issue", json("id", issue.id, "uName", issue.user, "userNikename", nickname(issue.user),
                        "title", issue.title, "content", issue.content, "cTime", issue.time,
                        "eLike", issue.likes.size()),
                "answerComment", answerList));
    }
}
