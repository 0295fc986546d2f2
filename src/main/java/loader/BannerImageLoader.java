/*
 * Connects the banner library's image loading to ImageLoader with no options, so banners get no
 * placeholder or error image.
 */
package loader;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoaderInterface;

import imageloader.ImageLoader;

/**
 * Loads each banner image from its URL into the ImageView the banner made for it.
 */
public class BannerImageLoader implements ImageLoaderInterface {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // path is cast to String, so the banner must be given its image URLs as strings.
        ImageLoader.with(context).load((String) path).into(imageView);
    }
}
