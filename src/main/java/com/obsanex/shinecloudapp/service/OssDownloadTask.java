/*
 * Downloads one object from an OSS bucket into a file under taskListDir and reports progress
 * through app-wide broadcasts. startDownload builds the OSS client from the stored session
 * credentials, then calls downloadObject, which starts an asynchronous get. The success callback
 * copies the stream to disk, marks the matching DownloadCache entries complete, and sends a finish
 * broadcast plus a media-scan request.
 */
package com.obsanex.shinecloudapp.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.obsanex.shinecloudapp.MyApplication;
import com.obsanex.shinecloudapp.entity.FileDown;

import app.util.DownloadCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class OssDownloadTask implements Serializable {

    String ossEndpoint;
    private String ossBucket;
    String ossfilename;
    String endpoint;
    String taskFileName;
    FileDown fileDown;
    /**
     * These fields are static. Assigning them through this in the constructor overwrites them for
     * every OssDownloadTask, including tasks created earlier that have not started yet.
     */
    static String accessKeyId, accessKeySecret,securityToken, expiration;
    /**
     * Only startDownload sets this, and downloadObject uses it, so startDownload is the required
     * entry point.
     */
    OSS oss;
    Activity activity;

    /**
     * Root of all task folders on external storage. It ends with a slash, so taskFileName and the
     * file name are appended with no separator added.
     */
    public static final String taskListDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/Obsanex/TaskList/";

    public OssDownloadTask(Activity activity, String accessKeyId, String accessKeySecret, String securityToken,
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

    // 异步下载。
    private void downloadObject() {

        GetObjectRequest get = new GetObjectRequest(ossBucket, ossfilename);
        // asyncGetObject returns at once and one of the two callbacks runs later, so
        // downloadObject ends before any bytes are written.
        oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                InputStream inputStream = result.getObjectContent();
                String path = taskListDir;
                // The directory is created when absent. The output file below is the plain string
                // path + taskFileName + file name, e.g. taskFileName "t1/" and name "a.pdf" give
                // TaskList/t1/a.pdf inside it.
                File file = new File(path + taskFileName);
                if (!file.exists()) {
                    file.mkdirs();
                }

                try {
                    FileOutputStream out = new FileOutputStream(path + taskFileName + fileDown.getfName());
                    // The buffer holds 10 KB. Each write uses only the length returned by read,
                    // since the last chunk is usually partial.
                    byte[] chunk = new byte[10240];
                    int length;
                    int nowLen = 0;
                    long time = System.currentTimeMillis();
                    while ((length = inputStream.read(chunk)) != -1) {
                        out.write(chunk, 0, length);
                        // Progress is broadcast at most once a second. nowLen counts the bytes
                        // read, and the value sent is in KB.
                        nowLen += length;
                        if (System.currentTimeMillis() - time > 1000) {
                            time = System.currentTimeMillis();
                            // For example, 3,500,000 bytes read so far is sent as 3417. Bytes read
                            // after the last update are only covered by the finish broadcast.
                            broadcastProgress(1, fileDown.getSerPath(), nowLen / 1024);
                        }
                    }

                    // Every cached entry with the same server path, duplicates included, gets its
                    // size set to its total size, which marks it as fully downloaded.
                    for (FileDown fileDown2 : DownloadCache.files) {
                        if (fileDown2.getSerPath().equals(fileDown.getSerPath())) {
                            fileDown2.setSize(fileDown2.getAllSize());
                        }
                    }
                    out.close();
                    inputStream.close();
                    // This is sent only after both streams are closed. An exception anywhere above
                    // skips it, and the stack trace is only printed.
                    broadcastProgress(2, fileDown.getSerPath(), 0);
                    Uri uri = Uri.fromFile(file);
                    // Asks the system media scanner to index the path held by file.
                    Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    MyApplication.getInstance().sendBroadcast(scanFileIntent);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常。
                if (clientException != null) {
                    // 本地异常如网络异常等。
                    clientException.printStackTrace();
                }
                // Failures are only logged. Neither a progress nor a finish broadcast is sent from
                // this callback.
                if (serviceException != null) {
                    // 服务异常。
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });


    }

    /**
     * Type 1 sends an update carrying the KB count, and type 2 sends a finish carrying only the
     * server path, ignoring nowLen. Any other type sends nothing. Receivers tell downloads apart
     * by serPath.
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
    public void startDownload() {
        // The region string in ossEndpoint is placed between a fixed http prefix and a fixed host
        // suffix to form the endpoint.
        endpoint = "http://oss-" + ossEndpoint + ".aliyuncs.com";
        // The session credentials are the key id, secret and token. The stored expiration is not
        // passed to the provider.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId,  accessKeySecret,  securityToken);
        oss = new OSSClient(MyApplication.getInstance(), endpoint, credentialProvider);
        downloadObject();
    }
}
