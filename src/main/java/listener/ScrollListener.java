/*
 * Adapts AbsListView's scroll events to a single LoadCallback and acts only on scroll state
 * changes.
 */
package listener;

import android.widget.AbsListView;

/**
 * Calls its LoadCallback when a list or grid comes to rest with its last item in view, so that the
 * screen can load the next page.
 */
public class ScrollListener implements AbsListView.OnScrollListener {

    public interface LoadCallback {
        void onLoadMore();
    }

    private final LoadCallback callback;

    public ScrollListener(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling stops with the last position in view, footer rows included,
        // and fires again on each later stop there.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
            callback.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
