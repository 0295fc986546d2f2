/*
 * Downloads one object into a file under taskListDir on the calling thread. It uses the same file
 * layout, progress broadcasts and completion steps as OssDownloadTask. download obtains an input
 * stream from a chain of calls given the region, a host built from it, the credentials, the bucket
 * and the object name. It then copies the stream in 10 KB chunks, marks the matching DownloadCache
 * entries complete, and broadcasts the finish and a media-scan request. Credentials here are
 * instance fields, so tasks do not share them.
 */
package com.obsanex.shinecloudapp.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.obsanex.shinecloudapp.MyApplication;
import com.obsanex.shinecloudapp.entity.FileDown;

import app.util.DownloadCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import v3.g_2;

public class TosDownloadTask implements Serializable {
    String ossEndpoint;
    private String ossBucket;
    String ossfilename;
    String taskFileName;
    FileDown fileDown;
    Activity activity;
    String accessKeyId, accessKeySecret,securityToken, expiration;

    public static final String taskListDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/Obsanex/TaskList/";
    public TosDownloadTask(Activity activity, String accessKeyId, String accessKeySecret, String securityToken,
                           String ossEndpoint, String ossBucket, String ossfilename, String taskFileName, FileDown fileDown, String expiration) {
        this.activity = activity;
        this.accessKeyId= accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
        this.expiration = expiration;
        this.ossBucket = ossBucket;
        this.taskFileName = taskFileName;
        this.fileDown = fileDown;
        this.ossEndpoint = ossEndpoint;
        this.ossfilename = ossfilename;
    }

    /**
     * Type 1 sends an update with serPath and the KB count, and type 2 sends a finish with serPath
     * only. Other values send nothing.
     */
    private void broadcastProgress(int type, String serPath, int nowLen) {
        if (type == 1) {
            Intent intent = new Intent("DOWNLODA_UPDATE");
            intent.putExtra("serPath", serPath);
            intent.putExtra("nowLen", nowLen);
            MyApplication.getInstance().sendBroadcast(intent);
        } else if (type == 2) {
            Intent intent = new Intent("DOWNLODA_FINISH");
            intent.putExtra("serPath", serPath);
            MyApplication.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * Runs synchronously and returns only after the stream is fully copied or an exception is
     * caught.
     */
    public void download() {
        String path = taskListDir;
        fileDown.getfName();
        // The stream is obtained before the try block, so anything thrown here reaches the caller
        // instead of the catches below.
        InputStream inputStream = new v3.d_2()
                .a(ossEndpoint, "tos-" + ossEndpoint +".volces.com", accessKeyId, accessKeySecret, securityToken)
                .a(new j4.b_2()
                        .n(ossBucket)
                        .o(ossfilename))
                .d();
        File file = new File(path + taskFileName);
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            // Same path rule as OssDownloadTask: taskListDir, taskFileName and the file name are
            // joined with no separator added.
            FileOutputStream out = new FileOutputStream(path + taskFileName + fileDown.getfName());
            byte[] chunk = new byte[10240];
            int length;
            int nowLen = 0;
            long time = System.currentTimeMillis();
            while ((length = inputStream.read(chunk)) != -1) {
                out.write(chunk, 0, length);
                // nowLen is an int counting bytes, and the value sent is in KB, e.g. 1,048,576
                // bytes becomes 1024.
                nowLen += length;
                // A broadcast goes out at most once a second with the bytes read so far, in KB.
                if (System.currentTimeMillis() - time > 1000) {
                    time = System.currentTimeMillis();
                    broadcastProgress(1, fileDown.getSerPath(), nowLen / 1024);
                }
            }

            // Marks every cached entry with this server path as fully downloaded by setting its
            // size to its total size.
            for (FileDown fileDown2 : DownloadCache.files) {
                if (fileDown2.getSerPath().equals(fileDown.getSerPath())) {
                    fileDown2.setSize(fileDown2.getAllSize());
                }
            }
            out.close();
            inputStream.close();
            // Reached only on success. Any caught exception skips the finish broadcast and the
            // scan request.
            broadcastProgress(2, fileDown.getSerPath(), 0);
            Uri uri = Uri.fromFile(file);
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            MyApplication.getInstance().sendBroadcast(scanFileIntent);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (g_2 e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
