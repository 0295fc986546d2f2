/*
 * Fetches one stored object into a per-task folder, in the thread that calls startTask(), and
 * tells the rest of the app about it through broadcasts. The constructor only keeps the address
 * parts and the FileDown; startTask() does everything in a fixed order. It creates the folder,
 * streams the body into the file, marks every cached entry for the same server path as complete,
 * closes both streams, announces the finish and asks the media scanner to index the folder.
 */
package com.obsanex.shinecloudapp.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obsanex.shinecloudapp.MyApplication;
import com.obsanex.shinecloudapp.entity.FileDown;

import app.util.DownloadCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Third storage back-end next to OssDownloadTask and TosDownloadTask, with the same flow:
 * startTask() reads and writes in the calling thread, into the same taskListDir +
 * taskFileName, and reports through DOWNLODA_UPDATE / DOWNLODA_FINISH.
 * The object is fetched by a plain HTTP GET of the path-style address
 * "http://" + ossEndpoint + "/" + ossBucket + "/" + ossfilename (the key URL-encoded, its "/"
 * kept), where ossEndpoint is the storage host, with its port if any, that the task list reply
 * names. The STS credentials are taken in the same places as by the other back-ends but are not
 * sent.
 */
public class CosDownTask {
    String ossEndpoint;
    String ossBucket;
    String ossfilename;
    String taskFileName;
    FileDown fileDown;

    /**
     * The activity, the three credentials and the expiration are accepted but not kept.
     */
    public CosDownTask(Activity activity, String accessKeyId, String accessKeySecret, String securityToken,
                       String ossEndpoint, String ossBucket, String ossfilename, String taskFileName, FileDown fileDown, String expiration) {
        this.ossEndpoint = ossEndpoint;
        this.ossBucket = ossBucket;
        this.ossfilename = ossfilename;
        this.taskFileName = taskFileName;
        this.fileDown = fileDown;
    }

    /**
     * The serPath extra tells receivers which download the broadcast belongs to; nowLen is
     * attached only to DOWNLODA_UPDATE, so DOWNLODA_FINISH carries the path alone.
     */
    private void broadcastProgress(String action, int nowLen) {
        Intent intent = new Intent(action);
        intent.putExtra("serPath", fileDown.getSerPath());
        if (action.equals("DOWNLODA_UPDATE")) {
            intent.putExtra("nowLen", nowLen);
        }
        MyApplication.getInstance().sendBroadcast(intent);
    }

    public void startTask() {
        // The two parts are joined with no separator added. If mkdirs() fails, the
        // FileOutputStream below throws and the catch handles it.
        File dir = new File(OssDownloadTask.taskListDir + taskFileName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            // Uri.encode with "/" allowed keeps the key's folders, e.g. "a b/c.jpg" becomes
            // "a%20b/c.jpg".
            URL url = new URL("http://" + ossEndpoint + "/" + ossBucket + "/" + Uri.encode(ossfilename, "/"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // HttpURLConnection throws here for an error status, so the download ends in the catch
            // with no file written.
            InputStream inputStream = conn.getInputStream();
            // An existing file with the same name is overwritten from the start.
            FileOutputStream out = new FileOutputStream(new File(dir, fileDown.getfName()));
            byte[] chunk = new byte[10240];
            int length;
            int nowLen = 0;
            long time = System.currentTimeMillis();
            while ((length = inputStream.read(chunk)) != -1) {
                out.write(chunk, 0, length);
                nowLen += length;
                // At most one progress broadcast a second, counted the way the other back-ends do.
                if (System.currentTimeMillis() - time > 1000) {
                    time = System.currentTimeMillis();
                    // The value is in KiB, e.g. 3,500,000 bytes read gives 3417.
                    broadcastProgress("DOWNLODA_UPDATE", nowLen / 1024);
                }
            }
            // A copy: the main thread adds the files it starts to the list meanwhile.
            for (FileDown fileDown2 : DownloadCache.files.toArray(new FileDown[0])) {
                if (fileDown2.getSerPath().equals(fileDown.getSerPath())) {
                    fileDown2.setSize(fileDown2.getAllSize());
                }
            }
            // The finish broadcast is sent only after the file is closed, so receivers see all its
            // bytes written.
            out.close();
            inputStream.close();
            broadcastProgress("DOWNLODA_FINISH", 0);
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dir));
            MyApplication.getInstance().sendBroadcast(scanFileIntent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
