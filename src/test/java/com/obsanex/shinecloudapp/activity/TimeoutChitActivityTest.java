/*
 * Lists the used-up and expired render chits in TimeoutChitActivity and pages until the footer
 * reports that nothing is left. rows unwraps the HeaderViewListAdapter, so its counts leave out
 * the header and the footer. rowText positions still count the header, which is why the first chit
 * is at position 1.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The render chits that are used up or expired, page by page. */
@Config(qualifiers = "w400dp-h4000dp") // every row of a page in view
public class TimeoutChitActivityTest extends JobTest {

    @Test
    public void usedUpAndExpiredChitsShowPageByPageUntilNoneIsLeft() throws Exception {
        loggedIn("designer01");
        TimeoutChitActivity screen = Robolectric.buildActivity(TimeoutChitActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lvTimeoutChit);
        // First page 10, then 12 once the second page has arrived.
        await(() -> rows(list).getCount() == 10);
        assertEquals("¥0.00", rowText(list, 1, R.id.tvOutAvailableBalance)); // the 10 签到奖励, used up
        assertEquals("¥31.40", rowText(list, 2, R.id.tvOutAvailableBalance)); // 50, expired with 31.40 left
        scrolledToEnd(list);
        await(() -> rows(list).getCount() == 12);

        scrolledToEnd(list);
        // The footer is the last laid-out child, and its status text is the second child of its
        // first child, so this lookup depends on that nesting.
        ViewGroup footer = (ViewGroup) ((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0);
        // A scroll past the last page changes the footer text instead of adding rows.
        await(() -> "没有更多数据了".equals(((TextView) footer.getChildAt(1)).getText().toString()));
    }

    /** The list's own adapter, without the header and footer rows. */
    private static ListAdapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}
