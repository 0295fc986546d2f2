/*
 * Tests the coupon centre. It has two tabs, receivable and usable, each with its own adapter
 * inside a header and footer wrapper, and each loading 10 rows per page plus 2 more at the end of
 * the list. Receiving a coupon removes its row and moves it on the test server's CouponApi, whose
 * per-state counts are read before and after. A free render coupon goes straight to used and shows
 * a success dialog. Two screens opened one after the other show that a coupon already taken is
 * refused by the service.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.TicketEntity;

import app.adapter.TicketAdapter2;
import app.adapter.UsableTicketAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import backend.CouponApi;

/** The coupon centre, receive one coupon (a free render coupon becomes a render chit); its two tabs. */
@Config(qualifiers = "w400dp-h4000dp") // every row of a page in view
public class GetTicketCenterActivityTest extends JobTest {
    /**
     * The list of the most recently opened screen; open replaces it.
     */
    private ListView list;

    @Test
    public void aReceivedCouponLeavesTheCentreAndIsHeldForUse() throws Exception {
        open();
        // Read before receiving a coupon, so the check at the end can look for exactly one more.
        long usable = coupons().count("designer01", "usable");
        await(() -> rows() == 10);
        assertEquals("渲染费满200减30", ticket(0).getTicketName());
        // Row 0 of the wrapped adapter, which has no header offset, is the first coupon.
        rows(list).getView(0, null, list).findViewById(R.id.btn_getTicket).performClick();
        awaitToast("领取成功，请尽快使用");
        assertEquals(9, rows());
        // The coupon leaves the receivable set, and 11 remain there on the server.
        assertEquals(11, coupons().count("designer01", "receivable"));
        assertEquals(usable + 1, coupons().count("designer01", "usable"));
    }

    @Test
    public void aFreeRenderCouponIsBoundAsARenderChitAtOnce() throws Exception {
        open();
        long used = coupons().count("designer01", "used");
        await(() -> rows() == 10);
        // Row 3 is the free render coupon.
        assertEquals("免费渲染券", ticket(3).getTicketName());
        rows(list).getView(3, null, list).findViewById(R.id.btn_getTicket).performClick();
        await(() -> shownDialogWith(R.id.tv_getsuccess_ticket) != null);
        Dialog done = shownDialogWith(R.id.tv_getsuccess_ticket);
        assertEquals("代金券已发放到当前用户，可到我的-渲染代金券中查看",
                ((TextView) done.getWindow().findViewById(R.id.tv_getsuccess_ticket)).getText().toString());
        assertEquals(9, rows());
        // It counts as used at once, because it is bound as a render chit on receipt.
        assertEquals(used + 1, coupons().count("designer01", "used")); // bound: it is a render chit now
    }

    @Test
    public void aCouponReceivedMeanwhileOnAnotherScreenIsRefusedWithTheServicesMessage() throws Exception {
        open();
        // Kept before the second open replaces list.
        ListView first = list;
        await(() -> rows() == 10);
        open();
        await(() -> rows() == 10);
        rows(first).getView(1, null, first).findViewById(R.id.btn_getTicket).performClick();
        awaitToast("领取成功，请尽快使用");
        // The second screen still shows the coupon, the service refuses it, and its list stays at
        // 10 rows.
        rows(list).getView(1, null, list).findViewById(R.id.btn_getTicket).performClick();
        awaitToast("优惠券当前不可领取");
        assertEquals(10, rows());
    }

    @Test
    public void bothTabsLoadTheirNextPageAtTheEndOfTheList() throws Exception {
        GetTicketCenterActivity screen = open();
        await(() -> rows() == 10);
        scrolledToEnd(list);
        await(() -> rows() == 12);
        // Row 11 is the last of the 12 receivable coupons.
        assertEquals("新人免费渲染券", ticket(11).getTicketName());

        screen.findViewById(R.id.btnTobeUsed).performClick();
        // The tab switch is seen as the usable adapter type replacing the receivable one.
        await(() -> rows(list) instanceof UsableTicketAdapter && rows() == 10);
        scrolledToEnd(list);
        await(() -> rows() == 12);
        screen.findViewById(R.id.btnGetCoupon).performClick();
        await(() -> rows(list) instanceof TicketAdapter2 && rows() == 10);
        scrolledToEnd(list);
        await(() -> rows() == 12);
    }

    private GetTicketCenterActivity open() {
        loggedIn("designer01");
        GetTicketCenterActivity screen = Robolectric.buildActivity(GetTicketCenterActivity.class).setup().get();
        list = screen.findViewById(R.id.lvTicket);
        return screen;
    }

    private CouponApi coupons() {
        return server.domain(CouponApi.class);
    }

    /** The list's own adapter, without the header and footer rows. */
    private static ListAdapter rows(ListView list) {
        // Null before the first page arrives. After that the list has header and footer rows, so
        // its adapter is the HeaderViewListAdapter wrapper.
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private int rows() {
        // Counts only the coupon rows; 0 when nothing has loaded yet.
        return rows(list) == null ? 0 : rows(list).getCount();
    }

    private TicketEntity ticket(int row) {
        return (TicketEntity) rows(list).getItem(row);
    }
}
