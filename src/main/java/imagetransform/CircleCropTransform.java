/*
 * Uses the source as a shader and paints a circle with it into a new square bitmap whose side is
 * the source's shorter side. Pixels outside the circle stay transparent, and the width and height
 * from the view are not used.
 */
package imagetransform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import imagerequest.ImageOptions;

/** Cuts the largest centred circle out of the bitmap, as for a round avatar. */
public class CircleCropTransform implements ImageOptions.Transform {

    @Override
    public Bitmap transform(Bitmap source, int width, int height) {
        int size = Math.min(source.getWidth(), source.getHeight());
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the source so its centred square lines up with the result: a 300x200 source moves
        // 50 px left and 0 px up.
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return result;
    }
}
