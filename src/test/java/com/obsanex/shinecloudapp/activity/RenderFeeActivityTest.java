/*
 * Checks the render-fee screen. With a session, the balance from the backend fills the balance
 * view, and the recharge button and the trade-record row each start their own screen. Without a
 * session, the refusal toast shows and the balance stays empty.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The render-fee account, its balance, and its ways to recharge and to the trade records. */
public class RenderFeeActivityTest extends JobTest {

    @Test
    public void theBalanceShowsAndLeadsToRechargeAndRecords() throws Exception {
        loggedIn("designer01");
        RenderFeeActivity screen = Robolectric.buildActivity(RenderFeeActivity.class).setup().get();
        TextView balance = screen.findViewById(R.id.tvRFCharge);
        // Waits for designer01's exact balance text, so a change in how the number is formatted
        // fails here.
        await(() -> balance.getText().toString().equals("356.5"));

        screen.findViewById(R.id.btnRFCharge).performClick();
        // Each click is checked right after it is made, so every started intent is matched to the
        // click that caused it.
        assertEquals(ChargeSelect1Activity.class.getName(), nextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.rlTradeRecord).performClick();
        assertEquals(RenderTradeRecord.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutASessionTheServicesRefusalShows() throws Exception {
        RenderFeeActivity screen = Robolectric.buildActivity(RenderFeeActivity.class).setup().get();
        awaitToast("无效token,请重新登录一下");
        // The refused reply leaves the balance view untouched.
        assertEquals("", ((TextView) screen.findViewById(R.id.tvRFCharge)).getText().toString());
    }
}
