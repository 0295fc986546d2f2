/*
 * Checks BillListActivity, the order list behind My → 自助开票: filtering by state and type, the
 * totals from select-all, the refusal for a sub-account and the empty state. open logs in, builds
 * the activity with no extras and waits for the first page of the expected size, storing screen
 * and list for the test. filter taps a filter row and clicks an entry in the shared popup list.
 */
package com.obsanex.shinecloudapp.activity;

import static com.obsanex.shinecloudapp.activity.ChitActivityTest.row;
import static com.obsanex.shinecloudapp.activity.ChitActivityTest.rows;
import static com.obsanex.shinecloudapp.activity.ChitActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.InvoiceEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The order list: which recharge orders an invoice is requested for (My → 自助开票). */
@Config(qualifiers = "w400dp-h2000dp")
public class BillListActivityTest extends JobTest {
    /**
     * Set by open, or directly by the empty-state test.
     */
    private BillListActivity screen;
    private ListView list;

    @Test
    public void theOrdersFilterByStateAndType() throws Exception {
        open("designer01", 15);
        // State entry 1, 未开票, cuts 15 rows to 6. Type entry 1, 充值, then cuts them to 4.
        filter(R.id.rlAllState, 1);
        await(() -> rows(list) == 6);
        filter(R.id.rlAllType, 1);
        await(() -> rows(list) == 4);
        assertEquals("充值", text(screen, R.id.tvAllType));
        assertEquals("未开票", text(screen, R.id.tvAllState));
        // A header row takes position 0, so position 4 is the last of the four orders.
        assertEquals("RC1011", ((InvoiceEntity) list.getItemAtPosition(4)).getOrderId());
    }

    @Test
    public void selectAllTakesTheInvoiceableOrdersAndThePartlyInvoicedOne() throws Exception {
        open("designer01", 15);
        screen.findViewById(R.id.btnBillCompile).performClick();
        // Select-all is tapped in the same edit mode used for ticking single rows.
        screen.findViewById(R.id.rlBAllChoose).performClick();
        screen.findViewById(R.id.tvBAllInvoice).performClick();
        BillInvoiceActivity form = openStarted(BillInvoiceActivity.class);
        // RC1001, RC1002, RC1004 and RC1011, and RC1006's open 800; no refund, gold purchase or invoiced order
        assertEquals("5", text(form, R.id.tvBillOrderNum));
        assertEquals("9000.00", text(form, R.id.tvBillingMoney));

        // back from the form, a second tap asks for the same orders, not for them twice
        screen.findViewById(R.id.tvBAllInvoice).performClick();
        // The count and total stay 5 and 9000.00, so the earlier selection was not appended a
        // second time.
        form = openStarted(BillInvoiceActivity.class);
        assertEquals("5", text(form, R.id.tvBillOrderNum));
        assertEquals("9000.00", text(form, R.id.tvBillingMoney));
    }

    @Test
    public void aSubAccountMayNotRequestAnInvoice() throws Exception {
        open("studio88.wang", 1);
        screen.findViewById(R.id.btnBillCompile).performClick();
        // studio88.wang has a single order, which sits at position 1.
        row(list, 1).findViewById(R.id.ivBillSelect).performClick();
        screen.findViewById(R.id.tvBAllInvoice).performClick();
        awaitToast("子账号不能开发票");
        // The refusal happens on the phone, so nothing is started.
        assertNull(nextStartedActivity());
    }

    @Test
    public void aUserWithoutOrdersSeesTheEmptyState() throws Exception {
        loggedIn("studio88");
        screen = Robolectric.buildActivity(BillListActivity.class).setup().get();
        // The orders load asynchronously, so the test waits for the empty-state image rather than
        // checking it at once.
        await(() -> screen.findViewById(R.id.ivNoBills).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.lvBill).getVisibility());
    }

    /** The list as My → 自助开票 opens it (MyFragment passes no extras), once its first page is there. */
    private void open(String user, int rows) throws InterruptedException {
        loggedIn(user);
        screen = Robolectric.buildActivity(BillListActivity.class).setup().get();
        list = screen.findViewById(R.id.lvBill);
        await(() -> rows(list) == rows);
    }

    /** Picks the entry at position in the filter popup of the row filterId. */
    private void filter(int filterId, int position) {
        screen.findViewById(filterId).performClick();
        ((ListView) popupContent().findViewById(R.id.lvPanofilter)).performItemClick(null, position, position);
    }
}
