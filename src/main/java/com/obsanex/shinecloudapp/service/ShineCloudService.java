/*
 * Keeps the launch ad images cached and runs model downloads, each start on its own thread,
 * resuming from the bytes already on disk with an HTTP Range request. Two static collections
 * coordinate the threads: running holds the ids still wanted, and owners holds the thread allowed
 * to write each model's file. A download goes on only while its thread is the owner and its id is
 * still in running. Stop and delete just take the id out of running, so the loop ends before its
 * next read. Rows and broadcasts produced by download threads are handed to the main thread
 * through report().
 */
package com.obsanex.shinecloudapp.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.obsanex.shinecloudapp.activity.AdActivity;
import com.obsanex.shinecloudapp.entity.AdEntity;
import com.obsanex.shinecloudapp.entity.Model;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.db.ModelDownloadDatabase;
import app.util.DownloadCache;
import app.util.ImageDownloader;

/**
 * 全局Service：缓存启动广告图片，下载模型文件。
 * ModelDownloadAdapter sends ACTION_MODEL_START, ACTION_MODEL_STOP and ACTION_MODEL_DELETE with
 * the Model in the "model" extra. A download is a plain HTTP GET of getmDownPath() into the file
 * the adapter deletes; after a stop it goes on from what the file already holds. Progress goes
 * out as DOWN_MODEL_UPDATE (modelId, finished: percent as a long) and the end as
 * DOWN_MODEL_FINISH (model). The model's row in ModelDownloadDatabase keeps finished and isStart.
 */
public class ShineCloudService extends Service {
    /**
     * 渲染结果下载目录：下载任务写入的目录
     */
    public static String rootPath = OssDownloadTask.taskListDir;
    /**
     * 下载记录中本地路径的前缀
     */
    public static String savePath = rootPath;

    /**
     * Ids of the models being downloaded. Stop and delete take the id out, which ends the loop.
     */
    private static final Set<Integer> running = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());

    /**
     * The thread that currently owns each model's download; a later start waits for the one before.
     */
    private static final ConcurrentHashMap<Integer, Thread> owners = new ConcurrentHashMap<>();

    /**
     * Set in onCreate(); every row read and write below goes through it.
     */
    ModelDownloadDatabase downloadDao;
    /**
     * Rows are written on the main thread, where the adapter deletes them, so the shared database
     * is used by one thread only.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 缓存广告图片：an image whose cached file is missing or does not match the ad's MD5 is
     * downloaded again, under the name AdActivity looks for.
     */
    public static void setAds(List<AdEntity> ads) {
        // Runs in the caller's thread; every image that needs fetching gets its own
        // ImageDownloader thread.
        for (AdEntity ad : ads) {
            // For example, name "spring" and id 7 give "spring7.jpg".
            String fileName = ad.getName() + ad.getId() + ".jpg";
            try {
                if (new File(ImageDownloader.cacheDir + fileName).exists()
                        && AdActivity.fileMd5(ImageDownloader.cacheDir + fileName).equalsIgnoreCase(ad.getMd5Str())) {
                    continue;
                }
            } catch (NoSuchAlgorithmException | IOException e) {
                e.printStackTrace();
            }
            new ImageDownloader(ad.getImgUrl(), fileName).start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by started intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadDao = ModelDownloadDatabase.getInstance(this);
        // The download list starts with the current user's saved rows.
        if (DownloadCache.models.isEmpty()) {
            List<Model> saved = downloadDao.getModels();
            if (saved != null) {
                DownloadCache.models.addAll(saved);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent matches no action and is ignored.
        String action = intent == null ? null : intent.getAction();
        if ("ACTION_MODEL_START".equals(action)) {
            final Model model = (Model) intent.getSerializableExtra("model");
            // add() returns false for a model already running, so a repeated start does nothing.
            if (running.add(model.getmId())) {
                saveStarted(model);
                // An earlier thread may still be between reads after a stop. The new one joins it,
                // so two threads never write the file at once.
                final Thread previous = owners.get(model.getmId());
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        if (previous != null) {
                            try {
                                previous.join();
                            } catch (InterruptedException e) {
                                // The two-argument remove clears the entry only while this thread
                                // is still the owner.
                                owners.remove(model.getmId(), this);
                                running.remove(model.getmId());
                                return;
                            }
                        }
                        download(model);
                    }
                };
                // Replacing the owner before start() makes the previous thread's ownership check
                // fail. It then stops even after a quick stop-then-start has put the id back in
                // running.
                owners.put(model.getmId(), thread);
                thread.start();
            }
        } else if ("ACTION_MODEL_STOP".equals(action)) {
            Model model = (Model) intent.getSerializableExtra("model");
            // The file is kept, so the next start resumes from its length.
            running.remove(model.getmId());
            ContentValues values = new ContentValues();
            values.put("isStart", 0);
            updateRow(model.getmId(), values);
        } else if ("ACTION_MODEL_DELETE".equals(action)) {
            Model model = (Model) intent.getSerializableExtra("model");
            running.remove(model.getmId());
            downloadDao.deleteModel(model.getmId());
            modelFile(model).delete();
        }
        return START_NOT_STICKY;
    }

    /**
     * Same place as ModelDownloadAdapter deletes it: MODESTOREPATH (or the storage root) +
     * "/Models/" + name + id + the extension of the download path.
     */
    private File modelFile(Model model) {
        // With no stored path, the empty default falls back to the external storage root.
        String dir = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("MODESTOREPATH", "");
        if (dir.equals("")) {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        String path = model.getmDownPath();
        // For example, name "Chair", id 12 and path ".../m.zip" give "<dir>/Models/Chair12.zip".
        return new File(dir + "/Models/", model.getmName() + model.getmId() + path.substring(path.lastIndexOf(".")));
    }

    private void updateRow(int modelId, ContentValues values) {
        // Rows are keyed by model id together with CloudApiClient.photoDirName, so each user has
        // their own rows.
        downloadDao.getWritableDatabase().update("ModelDown", values, "modelid=? and username=?",
                new String[]{String.valueOf(modelId), CloudApiClient.photoDirName});
    }

    /**
     * Marks the row started, adding it on the model's first start.
     */
    private void saveStarted(Model model) {
        ContentValues values = new ContentValues();
        values.put("isStart", 1);
        SQLiteDatabase db = downloadDao.getWritableDatabase();
        // update() returns the number of rows changed. Zero means the model has no row yet, and
        // the full row is inserted with isStart already set to 1.
        if (db.update("ModelDown", values, "modelid=? and username=?",
                new String[]{String.valueOf(model.getmId()), CloudApiClient.photoDirName}) == 0) {
            values.put("username", CloudApiClient.photoDirName);
            values.put("modelid", model.getmId());
            values.put("modelname", model.getmName());
            values.put("modelsize", model.getmSize());
            values.put("modelimg", model.getmImg());
            values.put("modelpath", model.getmDownPath());
            values.put("finished", model.getFinished());
            values.put("downtime", System.currentTimeMillis());
            db.insert("ModelDown", null, values);
        }
    }

    /**
     * Writes the row and sends the broadcast on the main thread.
     */
    private void report(final int modelId, final ContentValues values, final Intent broadcast) {
        // The Handler runs posts in order, so a finish posted after an update is applied after it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                updateRow(modelId, values);
                if (broadcast != null) {
                    sendBroadcast(broadcast);
                }
            }
        });
    }

    private void download(Model model) {
        int modelId = model.getmId();
        File file = modelFile(model);
        ContentValues values;
        try {
            file.getParentFile().mkdirs();
            // A missing file has length 0, so a first download asks for the whole file.
            long done = file.length();
            HttpURLConnection conn = (HttpURLConnection) new URL(model.getmDownPath()).openConnection();
            // For example, a file already holding 4096 bytes sends "bytes=4096-".
            conn.setRequestProperty("Range", "bytes=" + done + "-");
            // A server that ignores the range sends the whole file again.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                done = 0;
            }
            long length = conn.getContentLengthLong();
            // For example, 4096 bytes held plus 6144 remaining gives 10240. An unknown length
            // gives -1, and then no progress is reported.
            long total = length < 0 ? -1 : done + length;
            InputStream in = conn.getInputStream();
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            // Cuts off anything past done. When the server ignored the range, this empties the
            // file before it is written again.
            out.setLength(done);
            out.seek(done);
            byte[] chunk = new byte[10240];
            int read;
            long time = System.currentTimeMillis();
            // Ownership and running are checked before each read, so a stopped or replaced thread
            // ends after its current chunk and leaves what it has written for a later resume.
            while (owners.get(modelId) == Thread.currentThread() && running.contains(modelId)
                    && (read = in.read(chunk)) != -1) {
                out.write(chunk, 0, read);
                done += read;
                if (total > 0 && System.currentTimeMillis() - time > 1000) {
                    time = System.currentTimeMillis();
                    // For example, 5120 of 10240 bytes gives 50.
                    long finished = done * 100 / total;
                    values = new ContentValues();
                    values.put("finished", finished);
                    Intent update = new Intent("DOWN_MODEL_UPDATE");
                    update.putExtra("modelId", modelId);
                    update.putExtra("finished", finished);
                    report(modelId, values, update);
                }
            }
            in.close();
            out.close();
            // Still in the set only when the loop read to the end, not when it was stopped.
            if (owners.remove(modelId, Thread.currentThread()) && running.remove(modelId)) {
                // The same model object is updated and sent in the finish broadcast.
                model.setFinished(100);
                model.setIsStart(0);
                values = new ContentValues();
                values.put("finished", 100);
                values.put("isStart", 0);
                Intent finish = new Intent("DOWN_MODEL_FINISH");
                finish.putExtra("model", model);
                report(modelId, values, finish);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Only the current owner resets isStart. A replaced thread's failure leaves the newer
            // download's state alone.
            if (owners.remove(modelId, Thread.currentThread())) {
                running.remove(modelId);
                values = new ContentValues();
                values.put("isStart", 0);
                report(modelId, values, null);
            }
        }
    }
}
