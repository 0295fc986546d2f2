/*
 * Encodes a bitmap into an in-memory PNG byte array and can release the bitmap's pixels
 * afterwards.
 */
package bitmap;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * The bitmap as PNG bytes, for WXMediaMessage.thumbData. With needRecycle the bitmap is
     * recycled afterwards and cannot be drawn or compressed again.
     */
    public static byte[] toByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling has to wait until compress has read the pixels.
        if (needRecycle) {
            bitmap.recycle();
        }
        return output.toByteArray();
    }
}
