/*
 * Hosts ChargeFragment for a logged-in user and checks the balance it fetches, the orders its
 * charge button creates, and its check on typed amounts. The balance must appear both on screen
 * and in the userInfo preferences under BALANCE. Orders are read from the server's MoneyApi. The
 * user's renderFee on the server stays at the starting 356.5, because no payment SDK completes a
 * payment.
 */
package com.obsanex.shinecloudapp.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.MoneyApi;

/** The old charge tab (through ChargeService): the balance, and a charge the payment SDKs leave unpaid. */
public class ChargeFragmentTest extends JobTest {

    @Test
    public void theBalanceShowsAndIsKeptAndAWeChatChargeStaysUnpaid() throws Exception {
        loggedIn("designer01");
        ChargeFragment charge = hosted(new ChargeFragment());
        TextView balance = charge.getView().findViewById(R.id.chargeMoney);
        await(() -> balance.getText().toString().equals("356.5"));
        assertEquals("356.5", RuntimeEnvironment.getApplication().getSharedPreferences("userInfo",
                Context.MODE_PRIVATE).getString("BALANCE", null));

        // With nothing selected the charge uses WeChat and the preset 100.
        charge.getView().findViewById(R.id.charge_btn).performClick(); // the preset 100
        MoneyApi money = server.domain(MoneyApi.class);
        await(() -> money.orders.size() == 1);
        // tradeNo is copied from the recorded order because the server creates it, and every other
        // field must match exactly.
        assertEquals(new MoneyApi.Order(money.orders.get(0).tradeNo(), "designer01", "renderFee", "wx", 100, 100),
                money.orders.get(0));
        assertEquals(356.5, server.user("designer01").renderFee, 0); // WeChat is not installed: nothing paid
    }

    @Test
    public void anAlipayChargeOfAPresetEndsUnpaid() throws Exception {
        loggedIn("designer01");
        ChargeFragment charge = hosted(new ChargeFragment());
        // Alipay and the 500 preset are chosen before the charge, so the recorded order shows
        // both.
        charge.getView().findViewById(R.id.rlcAlipay).performClick();
        charge.getView().findViewById(R.id.btnc500).performClick();
        charge.getView().findViewById(R.id.charge_btn).performClick();
        awaitToast("付款失败");
        MoneyApi.Order order = server.domain(MoneyApi.class).orders.get(0);
        assertEquals("alipay", order.channel());
        assertEquals(500, order.amount(), 0);
        assertEquals(356.5, server.user("designer01").renderFee, 0);
    }

    @Test
    public void aBareDecimalPointIsRefusedAsTooSmall() {
        loggedIn("designer01");
        ChargeFragment charge = hosted(new ChargeFragment());
        ((EditText) charge.getView().findViewById(R.id.etcOther)).setText(".");
        charge.getView().findViewById(R.id.charge_btn).performClick();
        assertEquals("输入最小值为0.01", ShadowToast.getTextOfLatestToast());
    }
}
