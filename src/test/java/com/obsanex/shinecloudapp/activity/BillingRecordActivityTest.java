/*
 * Tests BillingRecordActivity, reached as a user does through BillSuccessActivity's record link,
 * which also finishes the success page. It covers page loading, withdrawing an application and the
 * empty state. records logs a user in, follows that link and returns the record list.
 */
package com.obsanex.shinecloudapp.activity;

import static com.obsanex.shinecloudapp.activity.ChitActivityTest.row;
import static com.obsanex.shinecloudapp.activity.ChitActivityTest.rows;
import static com.obsanex.shinecloudapp.activity.ChitActivityTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import backend.InvoiceApi;

/** The invoice applications, opened from the page a request ends on; withdrawing one. */
@Config(qualifiers = "w400dp-h2000dp")
public class BillingRecordActivityTest extends JobTest {

    @Test
    public void theRecordsLoadPageByPageAndAnApplicationIsWithdrawn() throws Exception {
        ListView list = records("designer01");
        // The first page holds 10 applications, and FP1011 comes first.
        await(() -> rows(list) == 10);
        assertEquals("FP1011", rowText(list, 1, R.id.tv_invoice_num));
        // only an application not yet in process can be withdrawn
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.tv_invoice_delete).getVisibility());
        scrollToEnd(list);
        // Scrolling to the end loads the second page, which brings one more application, FP1001,
        // at position 11.
        await(() -> rows(list) == 11);
        assertEquals("FP1001", rowText(list, 11, R.id.tv_invoice_num));

        row(list, 1).findViewById(R.id.tv_invoice_delete).performClick();
        // The withdrawal answers asynchronously, so the test waits for the row's state text to
        // change.
        await(() -> "已撤回".equals(rowText(list, 1, R.id.tv_state)));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_invoice_delete).getVisibility());
        // its order can be invoiced again
        assertEquals("NOTINVOICE", server.domain(InvoiceApi.class).orderState("RC1007"));
    }

    @Test
    public void aUserWithoutApplicationsSeesTheEmptyState() throws Exception {
        ListView list = records("studio88");
        await(() -> list.getVisibility() == View.GONE);
        // The empty image is a sibling of the list, so it is found through the list's parent.
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.ivNoBillRecord).getVisibility());
    }

    /** 查看开票记录 on the page BillInvoiceActivity opens after a request (it passes no extras). */
    private ListView records(String user) throws InterruptedException {
        loggedIn(user);
        BillSuccessActivity success = Robolectric.buildActivity(BillSuccessActivity.class).setup().get();
        success.findViewById(R.id.tvGoBillRecord).performClick();
        BillingRecordActivity records = openStarted(BillingRecordActivity.class);
        // The success page finishes when it opens the records.
        assertTrue(success.isFinishing());
        return records.findViewById(R.id.lvBillRecord);
    }
}
