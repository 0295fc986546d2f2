/*
 * Passes MyApplication's instance as the context and a count of 1, so each call records one
 * occurrence of the event under the given label.
 */
package com.obsanex.shinecloudapp.analytics;

import com.baidu.mobstat.StatService;
import com.obsanex.shinecloudapp.MyApplication;

/** Reports an event to Baidu statistics from places that have no activity at hand. */
public class EventTracker {

    public static void onEvent(String eventId, String label) {
        StatService.onEvent(MyApplication.getInstance(), eventId, label, 1);
    }
}
