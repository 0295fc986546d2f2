/*
 * Stand-in for the Banner library's image loader type (com.youth.banner.loader), which no registry
 * serves for the support library: the banner makes the ImageViews, the app's loader fills them.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoaderInterface {
    void displayImage(Context context, Object path, ImageView imageView);
}
