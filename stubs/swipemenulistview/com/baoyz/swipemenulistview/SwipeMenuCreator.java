/*
 * Stand-in for the swipe menu list's menu factory (com.baoyz.swipemenulistview), which no registry
 * serves: called once per row to fill that row's menu.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
