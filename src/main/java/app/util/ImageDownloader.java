/*
 * Downloads one image into the app's ad image cache directory. run() opens a GET connection to the
 * URL, creates the directory if it is absent, and streams the response body into a file with the
 * given name. Because the class extends Thread, start() runs this on a new thread, while calling
 * run() directly blocks the caller. Malformed URLs and I/O failures are printed and not passed to
 * the caller.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import com.obsanex.shinecloudapp.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageDownloader extends Thread {
    private static Context context = MyApplication.getInstance();
    /**
     * Resolved once at class load from the application's cache directory; each file lands at
     * cacheDir plus its fileName.
     */
    public static String cacheDir = context.getCacheDir() + "/adimgs/";
    private String fileName;
    private String url;

    public ImageDownloader(String url, String fileName) {
        this.fileName = fileName;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url)
                    .openConnection();
            conn.setRequestMethod("GET");
            // The read timeout is 10 * 60 * 1000 = 600000 ms, ten minutes.
            conn.setReadTimeout(10 * 60 * 1000);
            conn.setDoInput(true);
            InputStream is = conn.getInputStream();
            // The input stream is opened before this check, so an unreachable URL throws before
            // the directory is created.
            File dir = new File(cacheDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(cacheDir, fileName);

            FileOutputStream fos = new FileOutputStream(file);
            Log.e("AdsImg", "run: path---" + file.getAbsolutePath());

            // Copies in 2048-byte chunks until read returns -1 at end of stream; an existing file
            // with the same name is overwritten.
            byte[] bs = new byte[2048];
            int len = 0;
            while ((len = is.read(bs)) != -1) {
                fos.write(bs, 0, len);
            }
            fos.flush();
            is.close();
            fos.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
