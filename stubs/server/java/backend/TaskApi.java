/*
 * Part of the backend stand-in (see BackendServer): render tasks, their frames, the e-mails sent about them, and their
 * result files in cloud storage, whose bytes serveObject() serves at the addresses the download tasks fetch.
 * Seeded from stubs/server/data/tasks.json: storages {ossType: {endpoint, bucket}} (the COS endpoint is this server)
 * and tasks [{id (job id "J"+id), owner, project, name, app, subType, status (SC_STATUS_JOB_ left off), minutesAgo
 * (this month) or monthsAgo + day, frames [start, end, frames done], frameMinutes, prepaid, addons, promotions,
 * discount, storage, results (paths in the task's folder)}].
 */
package backend;

import static backend.BackendServer.json;
import static backend.BackendServer.ok;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

public class TaskApi {
    private static final int PAGE = 8, FRAME_PAGE = 10, FILE_PAGE = 10;
    /** Per frame: performance (GHz) and price per GHz-hour, or the price of a prepaid frame. */
    private static final double GHZ = 76.8, GHZ_HOUR_PRICE = 0.05, PREPAID_PRICE = 3.0;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A render task: its frames, of which the first done are rendered, and its result files. */
    public static class Job {
        public String jobId, projectId, owner, name, status, storage;
        public LocalDateTime subTime;
        int id, start, end, done;
        String appType, subType, promIds;
        long frameMs;
        boolean prepaid;
        double addons, discount;
        /** Path in the task's folder ("frames/mall_0001.png") -> bytes. */
        public final Map<String, byte[]> results = new TreeMap<>();
    }

    /** A result ("result"), intermediate result ("incomplete") or original scene ("scene") sent by e-mail. */
    public static class Mail {
        public final String kind, email, jobId;

        Mail(String kind, String email, String jobId) {
            this.kind = kind;
            this.email = email;
            this.jobId = jobId;
        }
    }

    /** Newest first. */
    private final List<Job> jobs = new ArrayList<>();
    private final JSONObject storages;
    /** Security token of the storage credentials -> job id. */
    private final Map<String, String> stsTokens = new HashMap<>();
    private final List<Mail> mails = new ArrayList<>();

    TaskApi(BackendServer server) throws Exception {
        JSONObject seed = BackendServer.seed("tasks.json");
        storages = seed.getJSONObject("storages");
        storages.getJSONObject("CLOUD_DRIVE_COS").put("endpoint", "127.0.0.1:" + BackendServer.appPort());
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime month = now.truncatedTo(ChronoUnit.DAYS).withDayOfMonth(1);
        JSONArray seedTasks = seed.getJSONArray("tasks");
        for (int i = 0; i < seedTasks.length(); i++) {
            JSONObject t = seedTasks.getJSONObject(i);
            Job job = new Job();
            job.id = t.getInt("id");
            job.jobId = "J" + job.id;
            job.projectId = t.getString("project");
            job.owner = t.getString("owner");
            job.name = t.getString("name");
            job.appType = t.getString("app");
            job.subType = t.getString("subType");
            job.status = "SC_STATUS_JOB_" + t.getString("status");
            if (t.has("minutesAgo")) {
                LocalDateTime time = now.minusMinutes(t.getLong("minutesAgo")).truncatedTo(ChronoUnit.SECONDS);
                job.subTime = time.isBefore(month) ? month : time;
            } else {
                job.subTime = month.minusMonths(t.getLong("monthsAgo")).plusDays(t.getLong("day") - 1).plusHours(15);
            }
            JSONArray frames = t.getJSONArray("frames");
            job.start = frames.getInt(0);
            job.end = frames.getInt(1);
            job.done = frames.getInt(2);
            job.frameMs = t.getLong("frameMinutes") * 60_000;
            job.prepaid = t.optBoolean("prepaid");
            job.addons = t.optDouble("addons", 0);
            job.promIds = t.optString("promotions");
            job.discount = t.optDouble("discount", 1);
            job.storage = t.optString("storage", "CLOUD_DRIVE_OSS");
            JSONArray results = t.optJSONArray("results");
            for (int r = 0; results != null && r < results.length(); r++) {
                String path = results.getString(r);
                job.results.put(path, path.endsWith(".png") ? BackendServer.png(objectKey(job, path))
                        : ("Render log of " + job.name + " (" + job.jobId + "): frames " + job.start + "-" + job.end
                        + " finished\n").getBytes(StandardCharsets.UTF_8));
            }
            jobs.add(job);
        }
        jobs.sort(Comparator.comparingInt((Job job) -> job.id).reversed());

        server.on("listJobsByMonths", req -> {
            LocalDateTime from = month.minusMonths(req.intParam("months") - 1);
            return jobPage(req, mine(req).stream().filter(job -> !job.subTime.isBefore(from)).toList());
        });
        server.on("listJobsByMarker", req -> jobPage(req, mine(req)));
        server.on("listAllJobsPaged", req -> jobPage(req, mine(req)));
        server.on("listAllJobs", req -> ok(jobArray(BackendServer.page(mine(req), 1, 3))));
        server.on("listJobsByName", this::listJobsByName);
        server.on("updateJob", req -> {
            Job job = job(req);
            return ok(json("uj_status", job.status, "uj_progress", progress(job), "uj_rend_time", rendTime(job),
                    "uj_sum", money(cost(job)), "uj_sum_real", money(cost(job) * job.discount)));
        });
        server.on("stopJob", req -> {
            Job job = job(req);
            if (job.status.endsWith("FINISH") || job.status.endsWith("STOP")) {
                throw new BackendServer.Refused(201, "任务已完成或已停止");
            }
            job.status = "SC_STATUS_JOB_STOP";
            return ok();
        });
        server.on("requeueJob", req -> {
            Job job = job(req);
            if (job.status.endsWith("FINISH")) {
                throw new BackendServer.Refused(201, "任务已完成");
            }
            job.status = "SC_STATUS_JOB_QUEUING";
            return ok();
        });
        server.on("requestJobScreenshot", req -> {
            Job job = job(req);
            if (!job.status.endsWith("PROCESSING")) {
                throw new BackendServer.Refused(201, "任务不在渲染中");
            }
            return ok(json("url", "http://127.0.0.1:" + BackendServer.appPort() + "/img/screenshot-" + job.jobId + ".png"));
        });
        server.on("sendResultEmail", req -> mail(req, "result", job -> !job.results.isEmpty()));
        server.on("sendIncompleteResultEmail", req -> mail(req, "incomplete", job -> job.status.endsWith("PROCESSING")));
        server.on("sendSceneEmail", req -> mail(req, "scene", job -> true));
        server.on("listSubtasks", req -> {
            Job job = job(req);
            List<JSONObject> rows = new ArrayList<>();
            for (int i = 0; i < job.end - job.start + 1; i++) {
                rows.add(frameRow(job, i));
            }
            return ok(new JSONArray(BackendServer.page(rows, req.intParam("page"), FRAME_PAGE)));
        });
        server.on("listRenderResults", this::listRenderResults);
        server.on("getRenderResultSts", req -> {
            Job job = job(req);
            JSONObject storage = storages.getJSONObject(job.storage);
            if (!job.storage.equals(req.param("ossType")) || !storage.getString("bucket").equals(req.param("ossBucket"))) {
                throw new BackendServer.Refused(201, "存储位置不符");
            }
            String token = UUID.randomUUID().toString();
            stsTokens.put(token, job.jobId);
            return ok(json("accessKeyId", "STS." + UUID.randomUUID().toString().replace("-", ""),
                    "accessKeySecret", UUID.randomUUID().toString().replace("-", ""), "securityToken", token,
                    "expiration", Instant.now().plusSeconds(3600).truncatedTo(ChronoUnit.SECONDS).toString()));
        });
    }

    /** A job of the server's state by its job id, or null. */
    public Job job(String jobId) {
        return jobs.stream().filter(job -> job.jobId.equals(jobId)).findFirst().orElse(null);
    }

    /** Every e-mail sent, oldest first. */
    public List<Mail> mails() {
        return mails;
    }

    /**
     * The bytes of a result file, at the address its storage kind gives (see address()): the Host header and the
     * path, as a client fetching it directly or through an HTTP proxy (absolute request URI) sends them. OSS and TOS
     * clients must send a security token that getRenderResultSts issued for the task; COS downloads send none.
     */
    public void serveObject(HttpExchange ex) throws IOException {
        String address = ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath();
        String token = ex.getRequestHeaders().containsKey("x-oss-security-token")
                ? ex.getRequestHeaders().getFirst("x-oss-security-token")
                : ex.getRequestHeaders().getFirst("x-tos-security-token");
        int status = 404;
        byte[] body = new byte[0];
        for (Job job : jobs) {
            for (Map.Entry<String, byte[]> file : job.results.entrySet()) {
                if (address(job, file.getKey()).equals(address)) {
                    boolean allowed = job.storage.equals("CLOUD_DRIVE_COS") || job.jobId.equals(stsTokens.get(token));
                    status = allowed ? 200 : 403;
                    body = allowed ? file.getValue() : body;
                }
            }
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Where the download task of the job's storage kind fetches a result file: host (with port, if any) + path. */
    private String address(Job job, String path) {
        JSONObject storage = storages.optJSONObject(job.storage);
        String endpoint = storage.optString("endpoint"), bucket = storage.optString("bucket");
        String key = objectKey(job, path);
        switch (job.storage) {
            case "CLOUD_DRIVE_OSS": return bucket + ".oss-" + endpoint + ".aliyuncs.com/" + key;
            case "CLOUD_DRIVE_TOS": return "tos-" + endpoint + ".volces.com/" + bucket + "/" + key;
            default: return endpoint + "/" + bucket + "/" + key;
        }
    }

    /** The app's object key: objectKeyPrefix (the user name) / project / job / path. */
    private static String objectKey(Job job, String path) {
        return job.owner + "/" + job.projectId + "/" + job.jobId + "/" + path;
    }

    private List<Job> mine(Request req) {
        String user = req.user();
        return jobs.stream().filter(job -> job.owner.equalsIgnoreCase(user)).toList();
    }

    /** The logged-in user's job of the "jobId" parameter. */
    private Job job(Request req) {
        Job job = job(req.param("jobId"));
        if (job == null || !job.owner.equalsIgnoreCase(req.user())) {
            throw new BackendServer.Refused(201, "任务不存在");
        }
        return job;
    }

    /** The jobs after the "marker" job (0: from the first), PAGE of them; nextMarker is the last one's id, -1 at the end. */
    private JSONObject jobPage(Request req, List<Job> list) throws Exception {
        long marker = Long.parseLong(req.param("marker").isEmpty() ? "0" : req.param("marker"));
        List<Job> rest = list.stream().filter(job -> marker == 0 || job.id < marker).toList();
        List<Job> page = rest.subList(0, Math.min(PAGE, rest.size()));
        return ok(jobArray(page)).put("nextMarker", String.valueOf(rest.size() > PAGE ? page.get(PAGE - 1).id : -1));
    }

    private JSONArray jobArray(List<Job> list) throws Exception {
        JSONArray array = new JSONArray();
        for (Job job : list) {
            array.put(json("id", String.valueOf(job.id), "j_id", job.jobId, "uj_pid", job.projectId,
                    "j_addons_cost", money(job.addons), "j_name", job.name, "j_app_type", job.appType,
                    "j_status", job.status, "j_progress", progress(job), "j_sub_time", job.subTime.format(TIME),
                    "j_sub_type", job.subType, "j_rend_time", rendTime(job), "j_cost", money(cost(job)),
                    "j_cost_real", money(cost(job) * job.discount)));
        }
        return array;
    }

    /** Its own envelope: success, data.{totalPages, data}; the jobs of that month whose name holds the keyword. */
    private JSONObject listJobsByName(Request req) throws Exception {
        List<Job> found = mine(req).stream().filter(job -> job.subTime.getYear() == req.intParam("year")
                && job.subTime.getMonthValue() == req.intParam("month") && job.name.contains(req.param("keyword")))
                .toList();
        JSONArray array = new JSONArray();
        for (Job job : BackendServer.page(found, req.intParam("page"), PAGE)) {
            array.put(json("id", String.valueOf(job.id), "jid", job.jobId, "pid", job.projectId,
                    "sum", money(cost(job) + job.addons), "name", job.name, "appType", job.appType,
                    "status", job.status));
        }
        return json("success", true, "data", json("totalPages", (found.size() + PAGE - 1) / PAGE, "data", array));
    }

    /** Records the sending, if the job has what is to be sent. */
    private JSONObject mail(Request req, String kind, Predicate<Job> possible) throws Exception {
        Job job = job(req);
        if (!possible.test(job)) {
            throw new BackendServer.Refused(201, "任务没有可发送的内容");
        }
        mails.add(new Mail(kind, req.param("email"), job.jobId));
        return ok();
    }

    /** Frame i of the job: rendered, rendering (the first not done while processing), stopped or waiting. */
    private JSONObject frameRow(Job job, int i) throws Exception {
        boolean done = i < job.done;
        String reason = done ? "渲染完成" : job.status.endsWith("PROCESSING") && i == job.done ? "渲染中"
                : job.status.endsWith("STOP") ? "已停止" : "等待渲染";
        double sum = done ? frameCost(job) : 0;
        return json("ut_seq_start", job.start + i, "ut_seq_end", job.start + i, "ut_end_reason", reason,
                "ut_rend_time", done ? job.frameMs : 0, "pr_ctype", job.prepaid ? "0" : String.valueOf(GHZ),
                "pr_price", money(job.prepaid ? PREPAID_PRICE : GHZ_HOUR_PRICE),
                "pr_type", job.prepaid ? "CHARGE_PREPAID" : "CHARGE_HOUR_CPU_GHZ", "ut_sum_real",
                money(sum * job.discount), "ut_sum", money(sum), "ut_prom_ids", job.promIds);
    }

    private static double frameCost(Job job) {
        return job.prepaid ? PREPAID_PRICE : job.frameMs / 3_600_000.0 * GHZ * GHZ_HOUR_PRICE;
    }

    private static double cost(Job job) {
        return job.done * frameCost(job);
    }

    private static double progress(Job job) {
        return Math.round(job.done * 1000.0 / (job.end - job.start + 1)) / 10.0;
    }

    private static String rendTime(Job job) {
        return String.valueOf(job.done * job.frameMs);
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.3f", value);
    }

    private JSONObject listRenderResults(Request req) throws Exception {
        Job job = job(req);
        String folder = req.param("path").startsWith("/") ? req.param("path").substring(1) : req.param("path");
        TreeMap<String, JSONObject> entries = new TreeMap<>();
        for (Map.Entry<String, byte[]> file : job.results.entrySet()) {
            if (!file.getKey().startsWith(folder)) {
                continue;
            }
            String rest = file.getKey().substring(folder.length());
            int slash = rest.indexOf('/');
            entries.put(slash < 0 ? rest : rest.substring(0, slash + 1), slash < 0
                    ? json("key", rest, "dir", false, "sizeValue", size(file.getValue().length))
                    : json("key", rest.substring(0, slash + 1), "dir", true));
        }
        List<JSONObject> rest = new ArrayList<>(entries.tailMap(req.param("marker"), false).values());
        List<JSONObject> page = rest.subList(0, Math.min(FILE_PAGE, rest.size()));
        JSONObject storage = storages.getJSONObject(job.storage);
        return ok(json("truncated", rest.size() > FILE_PAGE, "objectList", new JSONArray(page),
                "nextMarker", page.isEmpty() ? "" : page.get(page.size() - 1).getString("key")))
                .put("oss", json("ossEndpoint", storage.getString("endpoint"), "ossBucket", storage.getString("bucket"),
                        "ossType", job.storage));
    }

    private static String size(long bytes) {
        return bytes < 1024 ? bytes + "B" : bytes < 1 << 20 ? String.format(Locale.ROOT, "%.1fKB", bytes / 1024.0)
                : String.format(Locale.ROOT, "%.1fMB", bytes / 1048576.0);
    }
}
