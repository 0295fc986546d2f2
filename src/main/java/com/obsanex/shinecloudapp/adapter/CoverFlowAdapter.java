/*
 * Pages a list of views in a ViewPager and also listens to that pager's scroll events to drive a
 * CircleView indicator and a padding-based zoom between neighbouring pages. Clicking a page opens
 * the URL at the same index through a VIEW intent, so urls must line up with views by index. The
 * padding sizes live in static fields that each new adapter overwrites using its own context's
 * screen density.
 */
package com.obsanex.shinecloudapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.obsanex.shinecloudapp.view.CircleView;

import java.util.ArrayList;
import java.util.List;

import listener.PageSelectedListener;

public class CoverFlowAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private List<View> views = new ArrayList<>();
    private List<String> urls;
    private Context context;
    private CircleView indicator;
    /**
     * Static and reset by every constructor call, so all instances share the value from the last
     * one built.
     */
    public static int horizontalPaddingPx;
    public static int verticalPaddingPx;
    private PageSelectedListener pageListener;
    public CoverFlowAdapter(List<View> views, final List<String> urls, Context context, CircleView indicator) {
        this.views = views;
        this.urls = urls;
        this.context = context;
        // Must run after context is assigned, since dpToPx reads its display metrics; at density
        // 2.0 this gives 20 px and 60 px.
        horizontalPaddingPx = dpToPx(10);
        verticalPaddingPx = dpToPx(30);
        this.indicator = indicator;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The view itself is returned as the page key, which is why isViewFromObject can compare
        // by identity.
        View view = views.get(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // Read at click time with the position captured when the page was built; the entry
                // must be non-null because equals is called on it.
                String s = urls.get(position);
                // An empty string falls back to a fixed default address.
                Uri u = Uri.parse(s.equals("") ? "https://homepage.example" : s);
                intent.setData(u);
                context.startActivity(intent);
            }
        });
        ((ViewPager) container).addView(view);
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        if (container != null) {
            container.removeView((View) object);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float offset, int positionOffsetPixels) {
        indicator.setProgress(position, offset);

        if(views.size() >= 0 && position < views.size()) {
            // The page being left gains padding as offset rises while the next page loses it, so
            // the two swap size smoothly. With verticalPaddingPx 60 and offset 0.25, the current
            // page gets 15 px and the next page 45 px of vertical padding per side.
            int verticalOffset = (int) (verticalPaddingPx * (offset));
            int horizontalOffset = (int) (horizontalPaddingPx * (offset));
            views.get(position).setPadding(horizontalOffset, verticalOffset, horizontalOffset, verticalOffset);
            // The last page has no next page to shrink.
            if(position < views.size() - 1) {
                verticalOffset = (int) (verticalPaddingPx * (1-offset));
                horizontalOffset = (int) (horizontalPaddingPx * (1-offset));
                views.get(position + 1).setPadding(horizontalOffset, verticalOffset, horizontalOffset, verticalOffset);

            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The listener is optional; with none set, the selection is ignored here.
        if(pageListener != null) {
            pageListener.onSelected(position);
        }
    }
    public int dpToPx(int dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

}
