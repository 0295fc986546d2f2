/*
 * Collects one request's settings through chained calls: transform() appends to the list, and
 * placeholder() and error() set resource ids. ImageLoader keeps one instance per request and
 * merges caller options into it with apply(). It reads the ids on the main thread and runs
 * applyTransforms on a worker thread.
 */
package imagerequest;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What ImageLoader does with one image: the transforms it applies, in order, and the drawables it
 * shows while the image loads and when loading fails (0 = none).
 */
public class ImageOptions {

    /** One change made to a loaded bitmap. width and height are the target view's size, 0 before its layout. */
    public interface Transform {
        Bitmap transform(Bitmap source, int width, int height);
    }

    private final List<Transform> transforms = new ArrayList<Transform>();
    private int placeholderId;
    private int errorId;

    public static ImageOptions circleCropOptions(Transform transform) {
        // Returns new options holding only the given transform.
        return new ImageOptions().transform(transform);
    }

    public ImageOptions transform(Transform... transforms) {
        // Appended after any existing transforms, so call order is run order; passing none leaves
        // the list as it was.
        this.transforms.addAll(Arrays.asList(transforms));
        return this;
    }

    public ImageOptions placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public ImageOptions error(int resourceId) {
        errorId = resourceId;
        return this;
    }

    /**
     * Adds other to these options: its transforms run after these ones, and its drawables replace
     * these where it sets them.
     */
    public ImageOptions apply(ImageOptions other) {
        transforms.addAll(other.transforms);
        // 0 counts as unset, so other can't clear an id that is set here.
        if (other.placeholderId != 0) {
            placeholderId = other.placeholderId;
        }
        if (other.errorId != 0) {
            errorId = other.errorId;
        }
        return this;
    }

    public int getPlaceholder() {
        return placeholderId;
    }

    public int getError() {
        return errorId;
    }

    /** Runs every transform over the bitmap, each on the result of the one before. */
    public Bitmap applyTransforms(Bitmap bitmap, int width, int height) {
        for (Transform transform : transforms) {
            // Each step gets the previous result: a center crop followed by rounded corners gives
            // a bitmap of the view's size with rounded corners.
            bitmap = transform.transform(bitmap, width, height);
        }
        return bitmap;
    }
}
