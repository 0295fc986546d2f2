/*
 * Adds paging and pull-to-refresh to ListView. A ScrollListener reports when the list rests at its
 * end, and onLoadMore shows the footer spinner and calls the OnLoadListener. The footer hides on
 * loadComplete() or when the adapter's data changes, which the DataSetObserver reports; setAdapter
 * moves that observer from the old adapter to the new one. Touch events drive the header: pulls at
 * the top grow it, and a release that is far enough sets refreshing and calls the
 * OnRefreshListener until onRefreshComplete() resets it.
 */
package com.obsanex.shinecloudapp.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import listener.ScrollListener;

/**
 * ListView that asks its OnLoadListener for the next page each time it comes to rest at its end,
 * with a footer that shows "loading" until the screen calls loadComplete() or the list's data
 * changes, or "no more data" after showNoMoreData(). Its first row is a pull-to-refresh header,
 * hidden until an OnRefreshListener is set and the list is pulled down at its top; the screens
 * count that row when they map positions to their items.
 */
public class CustomListView extends ListView {

    public interface OnLoadListener {
        void onLoad();
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final TextView header;
    private final int padding;
    private final int headerHeight;
    private final LinearLayout footerContent;
    private final ProgressBar footerProgress;
    private final TextView footerText;
    private OnLoadListener loadListener;
    private OnRefreshListener refreshListener;
    /**
     * The adapter dataObserver is registered with, kept so that setAdapter can unregister from it
     * before it switches.
     */
    private ListAdapter observedAdapter;
    /** Where a pull started, or -1 while no pull is going on. */
    private float pullStartY = -1;
    /**
     * True from a released pull until onRefreshComplete(); while it is true, touches leave the
     * header alone and no second refresh can start.
     */
    private boolean refreshing;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // New rows arrived, so a page that was loading is there.
            if (footerProgress.getVisibility() == VISIBLE) {
                loadComplete();
            }
        }
    };

    public CustomListView(Context context) {
        this(context, null);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp in pixels, used as the vertical padding of header and footer and as the gap before
        // the footer text.
        padding = (int) (12 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText("下拉刷新");
        header.setPadding(0, padding, 0, padding);
        // Measured once with unspecified specs to get the header's natural height, which
        // showHeader uses as the amount to hide.
        header.measure(0, 0);
        headerHeight = header.getMeasuredHeight();
        // Starts hidden: a top padding of padding - headerHeight pushes the content up out of the
        // row.
        showHeader(0);
        // The header row is added as not selectable, so it can't be selected or clicked.
        addHeaderView(header, null, false);

        // The footer row stays; only its content is hidden, since a hidden row still takes room.
        LinearLayout footer = new LinearLayout(context);
        footerContent = new LinearLayout(context);
        footerContent.setGravity(Gravity.CENTER);
        footerContent.setPadding(0, padding, 0, padding);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerText = new TextView(context);
        footerText.setPadding(padding, 0, 0, 0);
        footerContent.addView(footerProgress);
        footerContent.addView(footerText);
        footer.addView(footerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footerContent.setVisibility(GONE);
        addFooterView(footer, null, false);

        setOnScrollListener(new ScrollListener(new ScrollListener.LoadCallback() {
            @Override
            public void onLoadMore() {
                // Asks for a page only when the list has rows besides header and footer, so an
                // empty list does not ask; with one header and one footer, getCount() must exceed
                // 2.
                if (loadListener != null && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
                    showFooter(true, "正在加载...");
                    loadListener.onLoad();
                }
            }
        }));
    }

    public void setonLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        super.setAdapter(adapter);
    }

    /** The page asked for by onLoad() is there (or did not come): the footer hides. */
    public void loadComplete() {
        footerContent.setVisibility(GONE);
    }

    /** There is no further page: the footer says so. */
    public void showNoMoreData() {
        showFooter(false, "没有更多数据了");
    }

    /** The refresh asked for by onRefresh() is done: the header hides again. */
    public void onRefreshComplete() {
        refreshing = false;
        showHeader(0);
    }

    private void showFooter(boolean loading, String text) {
        footerProgress.setVisibility(loading ? VISIBLE : GONE);
        footerText.setText(text);
        footerContent.setVisibility(VISIBLE);
    }

    /** Shows the given height of the header, from its bottom; 0 hides it. */
    private void showHeader(int height) {
        // Example: with padding 36 and headerHeight 100, a height of 0 gives top padding -64, and
        // -64 + 28 px text + 36 = 0 rows shown; a height of 100 gives top padding 36, the full
        // header.
        header.setPadding(0, padding - headerHeight + height, 0, padding);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Pull handling runs only with a listener set and no refresh under way; every event still
        // goes on to ListView, so scrolling keeps working.
        if (refreshListener != null && !refreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // A pull starts only where the list shows its top.
                    if (getFirstVisiblePosition() != 0) {
                        pullStartY = -1;
                        break;
                    }
                    // The first event seen at the top fixes the start, so a drag begun further
                    // down counts from where the top came into view.
                    if (pullStartY < 0) {
                        pullStartY = ev.getY();
                    }
                    // The header follows the finger at half its speed.
                    int pulled = (int) (ev.getY() - pullStartY) / 2;
                    // The label switches once the shown height reaches the full header: with
                    // headerHeight 100, after a drag of 200 px or more.
                    header.setText(pulled >= headerHeight ? "松开刷新" : "下拉刷新");
                    showHeader(Math.max(pulled, 0));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The same half-speed distance decides. Only a release at least one header
                    // height down starts a refresh, with the header held fully shown; shorter
                    // pulls snap back to hidden.
                    if (pullStartY >= 0 && (ev.getY() - pullStartY) / 2 >= headerHeight) {
                        refreshing = true;
                        header.setText("正在刷新...");
                        showHeader(headerHeight);
                        refreshListener.onRefresh();
                    } else {
                        showHeader(0);
                    }
                    // Reset on every up or cancel, so the next pull measures from its own start.
                    pullStartY = -1;
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
