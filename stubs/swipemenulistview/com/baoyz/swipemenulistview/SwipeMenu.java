/*
 * Stand-in for the swipe menu list's row menu (com.baoyz.swipemenulistview), which no registry
 * serves: the items a row offers, in the order they were added.
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * Built with no Context, unlike the library's SwipeMenu(Context).
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
