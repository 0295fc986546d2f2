/*
 * Stand-in for the Baidu statistics SDK's switches (com.baidu.mobstat), with the members named as the app
 * calls them. It sends nothing anywhere: it only records what the app reports.
 */
package com.baidu.mobstat;

import android.content.Context;

public class w_2 {
    /** Last value the app passed to i(): whether statistics may be collected now. */
    public static boolean enabled;
    /** Last consent the app gave through f(). */
    public static boolean authorized;

    public static void i(Context context, boolean enable) {
        enabled = enable;
    }

    public static void f(Context context, boolean authorize, boolean debug) {
        authorized = authorize;
    }

    public static void h(Context context, String eventId, String label, int count) {
        StatService.onEvent(context, eventId, label, count);
    }
}
