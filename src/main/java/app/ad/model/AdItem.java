/*
 * Plain holder for one ad's material: a title, an image and an icon drawable, a width, a height
 * and a delay, all read through getters.
 */
package app.ad.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Description:广告物料
 */
public class AdItem {
    private int width;
    private int height;
    private String title;
    private int delay;
    private Drawable icon;
    private Drawable image;
    private Context context;

    /**
     * Only the Context is stored here; the ints stay 0 and the title and drawables stay null until
     * their setters are called.
     */
    public AdItem(Context context){
        this.context = context;
    }

    public Drawable getImage() {
        return image;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDelay() {
        return delay;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
