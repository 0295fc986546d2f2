/*
 * Tests TicketFragment hosted on its own for a logged-in user, through its coupon list lvTicket.
 * The list wraps its adapter in a HeaderViewListAdapter and each tab puts in its own adapter type,
 * so rows() unwraps it and the waits check both the type and the count. A tab opens with 10 rows,
 * and scrolling to the end adds the rest.
 */
package com.obsanex.shinecloudapp.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import app.adapter.TicketAdapter;
import app.adapter.TicketListAdapter;
import app.adapter.UsableTicketAdapter;

/** The coupon fragment: receive a coupon, which then waits under 待使用; the used and expired tabs. */
@Config(qualifiers = "w400dp-h4000dp") // every row of a page in view
public class TicketFragmentTest extends JobTest {
    /**
     * Both set by open(), which each test calls first.
     */
    private TicketFragment coupons;
    private ListView list;

    @Test
    public void aReceivedCouponIsThenListedToBeUsed() throws Exception {
        open();
        await(() -> rows() == 10);
        // The adapter builds row 0 and its receive button is clicked; the received coupon then
        // leaves this list, taking it from 10 to 9.
        rows(list).getView(0, null, list).findViewById(R.id.btn_getTicket).performClick();
        awaitToast("领取成功，请尽快使用");
        assertEquals(9, rows());

        coupons.getView().findViewById(R.id.tvTobeUsed).performClick();
        // The type check keeps the wait from passing on the previous tab's adapter, which also
        // held 10 rows.
        await(() -> rows(list) instanceof UsableTicketAdapter && rows() == 10);
        scrolledToEnd(list);
        await(() -> rows() == 13); // the 12 held before and the one received
    }

    @Test
    public void theUsedAndExpiredTabsListTheirCouponsPageByPage() throws Exception {
        open();
        await(() -> rows() == 10); // the receivable coupons it opens with
        coupons.getView().findViewById(R.id.tvbeUsed).performClick();
        await(() -> rows(list) instanceof TicketAdapter && rows() == 10);
        scrolledToEnd(list);
        // The used tab holds 12 coupons: a page of 10 and 2 more.
        await(() -> rows() == 12);

        coupons.getView().findViewById(R.id.tvTimeout).performClick();
        await(() -> rows(list) instanceof TicketListAdapter && rows() == 10);
        scrolledToEnd(list);
        // The expired tab holds 11: a page of 10 and 1 more.
        await(() -> rows() == 11);
    }

    /** The fragment, which no screen of the app hosts, in a plain host, for a logged-in user. */
    private void open() {
        loggedIn("designer01");
        coupons = hosted(new TicketFragment());
        list = coupons.getView().findViewById(R.id.lvTicket);
    }

    /** The list's own adapter, without the header and footer rows. */
    private static ListAdapter rows(ListView list) {
        // The cast holds only while the list has header or footer views; without them getAdapter
        // gives the plain adapter and this throws.
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private int rows() {
        // 0 until the fragment sets an adapter, so a wait can start at once.
        return rows(list) == null ? 0 : rows(list).getCount();
    }
}
