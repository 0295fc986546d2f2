/*
 * Stand-in for the start-up hook of an SDK (b3.a_2), which no registry serves, with its members
 * named as StartActivity calls them: b3.a_2.e(activity).b() first thing in onCreate. It touches
 * nothing; it only records that it ran.
 */
package b3;

import android.content.Context;

public class a_2 {
    /** How many times b() ran since the process started. */
    public static int runs;

    public static a_2 e(Context context) {
        return new a_2();
    }

    public void b() {
        runs++;
    }
}
