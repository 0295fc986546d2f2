/*
 * Scales the source with a matrix so it covers width x height and centres it. It then draws it
 * into a new bitmap of exactly that size, so the parts outside are cut off.
 */
package imagetransform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import imagerequest.ImageOptions;

/**
 * Scales the bitmap until it covers the target size and cuts off what sticks out on either side.
 * Before the target view has a size there is nothing to cut to, and the bitmap stays as it is.
 */
public class CenterCropTransform implements ImageOptions.Transform {

    @Override
    public Bitmap transform(Bitmap source, int width, int height) {
        if (width <= 0 || height <= 0) {
            return source;
        }
        // A 400x200 source for a 100x100 view is scaled by 0.5 to 200x100 and moved 50 px left.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The offset is half the overflow on each axis, so equal amounts are cut from both sides.
        matrix.postTranslate((width - source.getWidth() * scale) / 2, (height - source.getHeight() * scale) / 2);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Filtering smooths the scaled pixels.
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
