/*
 * Loads one image per request object. with() binds the request to the main looper, load() and
 * apply() fill in the URL and options, and into() starts it. into() records the request as the
 * view's latest and shows the placeholder; then a shared pool downloads, decodes and transforms
 * the bitmap. The result is posted back to the main thread and set only if this request is still
 * the view's latest; otherwise it is dropped.
 */
package imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.ExceptionLogger;
import imagerequest.ImageOptions;

/**
 * ImageLoader.with(context).load(url).apply(options).into(imageView): downloads the image on a
 * worker thread, runs the options' transforms there, and sets the result into the view on the
 * main thread. The placeholder shows while it loads, the error drawable if it fails.
 */
public class ImageLoader {
    /**
     * Shared by every request: at most three downloads run at once, and the rest wait in the
     * pool's queue.
     */
    private static final ExecutorService workers = Executors.newFixedThreadPool(3);
    /**
     * The latest request of each view, read and written on the main thread only. A list row that
     * was reused for another item meanwhile does not get the older item's image.
     */
    private static final Map<ImageView, ImageLoader> latestRequests = new WeakHashMap<ImageView, ImageLoader>();

    private final Handler mainHandler;
    /**
     * Starts empty, and each apply() merges into it, so several apply() calls add up.
     */
    private final ImageOptions options = new ImageOptions();
    private String url;

    private ImageLoader(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader apply(ImageOptions options) {
        this.options.apply(options);
        return this;
    }

    public void into(final ImageView view) {
        // Replaces any earlier request for this view; that request then sees it is no longer the
        // latest and drops its result.
        latestRequests.put(view, this);
        if (options.getPlaceholder() != 0) {
            view.setImageResource(options.getPlaceholder());
        }
        workers.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = download(url);
                    if (bitmap != null) {
                        // Runs on the worker thread with the view's size at that moment; a view
                        // not yet laid out gives 0 x 0.
                        bitmap = options.applyTransforms(bitmap, view.getWidth(), view.getHeight());
                    }
                } catch (IOException e) {
                    // A failed download is logged and leaves bitmap null, so the error drawable is
                    // shown.
                    ExceptionLogger.printException(e);
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Compared by identity: a list row that was reused for another URL has a
                        // newer request, so this one returns without touching the view.
                        if (latestRequests.get(view) != ImageLoader.this) {
                            return;
                        }
                        // Removed once handled, so the map keeps no finished request.
                        latestRequests.remove(view);
                        if (result != null) {
                            view.setImageBitmap(result);
                        } else if (options.getError() != 0) {
                            view.setImageResource(options.getError());
                        }
                    }
                });
            }
        });
    }

    /** The decoded image, or null when the response is not an image. */
    private static Bitmap download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // 15 s to connect and 30 s between reads; a timeout throws an IOException, which into()
        // catches.
        conn.setConnectTimeout(15 * 1000);
        conn.setReadTimeout(30 * 1000);
        try {
            InputStream is = conn.getInputStream();
            try {
                // decodeStream returns null for data it cannot decode, which leads to the error
                // drawable.
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } finally {
            // Disconnects in finally, so the connection is released even when reading or decoding
            // throws.
            conn.disconnect();
        }
    }
}
