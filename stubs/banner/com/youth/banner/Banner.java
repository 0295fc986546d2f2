/*
 * Stand-in for the image carousel of the Banner library (com.youth.banner.Banner), whose version
 * for the support library no registry serves. Its members are named as the app calls them. It
 * shows one ImageView per image, each loaded through the app's image loader, one after another,
 * and reports a click on an image with the image's index.
 */
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ImageView> imageViews = new ArrayList<>();
    private final TextView titleView;
    private ImageLoaderInterface imageLoader;
    private List<?> images = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private OnBannerListener listener;
    private boolean autoPlay = true;
    private int delayTime = 2000;
    private int current;
    /** The two display settings the app passes through r() and x(); kept only, since no indicator is drawn. */
    int settingR, settingX;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            show((current + 1) % imageViews.size());
            handler.postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(0x44000000);
        titleView.setPadding(20, 10, 20, 10);
        titleView.setVisibility(GONE);
    }

    /** Sets the loader that puts each image into its ImageView. */
    public void w(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** Sets the images (URLs or paths, as the loader takes them). */
    public void E(List<?> images) {
        this.images = images;
    }

    /** Sets one title per image, shown over the image. */
    public void t(List<String> titles) {
        this.titles = titles;
    }

    public void r(int value) {
        settingR = value;
    }

    /** Sets the time each image stays before the next, in milliseconds. */
    public void v(int delayTime) {
        this.delayTime = delayTime;
    }

    public void x(int value) {
        settingX = value;
    }

    /** Sets whether the images move on by themselves. */
    public void q(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Sets the listener told the index of a clicked image. */
    public void y(OnBannerListener listener) {
        this.listener = listener;
    }

    /** Builds an ImageView per image, shows the first and, with auto-play, moves on every delayTime ms. */
    public void A() {
        handler.removeCallbacks(next);
        removeAllViews();
        imageViews.clear();
        for (int i = 0; i < images.size(); i++) {
            final int index = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBannerClick(index);
                    }
                }
            });
            imageLoader.displayImage(getContext(), images.get(i), imageView);
            imageViews.add(imageView);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (imageViews.isEmpty()) {
            return;
        }
        show(0);
        if (autoPlay && imageViews.size() > 1) {
            handler.postDelayed(next, delayTime);
        }
    }

    private void show(int index) {
        current = index;
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(i).setVisibility(i == index ? VISIBLE : GONE);
        }
        boolean hasTitle = index < titles.size();
        titleView.setVisibility(hasTitle ? VISIBLE : GONE);
        if (hasTitle) {
            titleView.setText(titles.get(index));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.removeCallbacks(next);
        if (autoPlay && imageViews.size() > 1) {
            handler.postDelayed(next, delayTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(next);
    }
}
