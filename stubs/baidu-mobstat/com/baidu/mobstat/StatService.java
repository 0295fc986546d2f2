/*
 * Stand-in for the Baidu statistics SDK (com.baidu.mobstat), which no registry serves.
 * It sends nothing anywhere: it only records the events and switches the app reports.
 */
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StatService {
    /** Each reported event as "eventId|label|count". */
    public static final List<String> events = new ArrayList<>();

    public static void onEvent(Context context, String eventId, String label, int count) {
        events.add(eventId + "|" + label + "|" + count);
    }
}
