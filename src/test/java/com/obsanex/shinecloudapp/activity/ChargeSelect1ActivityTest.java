/*
 * Tests ChargeSelect1Activity, reached from the main screen's unread-notice dialog. It checks the
 * discount tiers, the rate for a typed amount, the refusal of WeChat from 3000 and the paging of
 * trade records. fromBalanceNotice opens the main screen, finds the dialog holding lvNoReadMsg,
 * taps the first notice and waits until the balance and the tier grid have loaded. Each test then
 * reads the orders that reached the fake MoneyApi.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.MoneyApi;

/** Recharging the render fee with the discount tiers, from the main screen's balance notice; its trade records. */
@Config(qualifiers = "w400dp-h2000dp")
public class ChargeSelect1ActivityTest extends JobTest {

    @Test
    public void aTierIsPaidLessItsDiscountAndAnUnpaidAlipayPaymentFails() throws Exception {
        ChargeSelect1Activity screen = fromBalanceNotice();
        GridView tiers = screen.findViewById(R.id.gvMoeny);
        // The tier at position 2 comes out at amount 500 and pays 485, a 3% discount.
        tiers.performItemClick(tiers.getAdapter().getView(2, null, tiers), 2, 3);
        screen.findViewById(R.id.rlAlipay).performClick();
        screen.findViewById(R.id.charge2_btn).performClick();

        MoneyApi money = server.domain(MoneyApi.class);
        await(() -> money.orders.size() == 1);
        MoneyApi.Order order = money.orders.get(0);
        // Order compares every field. The server generates the trade number, so the test copies it
        // from the order itself.
        assertEquals(new MoneyApi.Order(order.tradeNo(), "designer01", "renderFee", "alipay", 500, 485), order);
        ChargeAccomplishActivity done = openStarted(ChargeAccomplishActivity.class);
        // The payment answers unpaid, so the result screen reports failure but still carries the
        // order's trade number. The render fee stays 356.5.
        assertEquals("充值失败", ((TextView) done.findViewById(R.id.tvChargeFinish)).getText().toString());
        assertEquals(order.tradeNo(), ((TextView) done.findViewById(R.id.tvTradeNo)).getText().toString());
        assertEquals(356.5, server.user("designer01").renderFee, 0);
    }

    @Test
    public void aTypedAmountAboveTheReferenceTierGetsItsRateAndWeChatIsRefusedFrom3000() throws Exception {
        ChargeSelect1Activity screen = fromBalanceNotice();
        ((EditText) screen.findViewById(R.id.etOther)).setText("6000");
        screen.findViewById(R.id.charge2_btn).performClick();
        // 6000 on the default WeChat channel is refused with a toast before any order is made.
        awaitToast("可能会导致充值失败，请更换其他的充值方式");
        MoneyApi money = server.domain(MoneyApi.class);
        assertTrue(money.orders.isEmpty());

        screen.findViewById(R.id.rlAlipay).performClick();
        screen.findViewById(R.id.charge2_btn).performClick();
        await(() -> money.orders.size() == 1);
        assertEquals(6000, money.orders.get(0).amount(), 0);
        // 6000 pays 5640, a 6% discount, the rate that applies above the reference tier.
        assertEquals(5640, money.orders.get(0).payAmount(), 0);
    }

    @Test
    public void tradeRecordsArePaged() throws Exception {
        fromBalanceNotice().findViewById(R.id.rlTradeRecord).performClick();
        RenderTradeRecord records = openStarted(RenderTradeRecord.class);
        ListView list = records.findViewById(R.id.lvTradeRecord);
        // the list's header and footer rows around the records
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10 + 2);
        assertEquals("支付宝充值", rowText(list, 1, R.id.tvTDProgress));
        scrolledToEnd(list);
        // The second page adds 3 records, making 13.
        await(() -> list.getAdapter().getCount() == 13 + 2);
        assertEquals("渲染任务：厨房效果图", rowText(list, 13, R.id.tvTDProgress));
    }

    /** designer01's main screen, its unread notices, and a tap on the render-fee balance notice (the first). */
    private ChargeSelect1Activity fromBalanceNotice() throws Exception {
        loggedIn("designer01");
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("comment", "")).setup();
        // A one-element array lets the lambda hand the found dialog out of the await.
        Dialog[] notices = {null};
        // Searches all dialogs shown so far, because the notices dialog may not be the latest one.
        await(() -> (notices[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.lvNoReadMsg) != null).findFirst().orElse(null)) != null);
        ListView list = notices[0].findViewById(R.id.lvNoReadMsg);
        // The balance notice is row 0, and its progress text is the part that reacts to a tap.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_nomsg_progress).performClick();
        ChargeSelect1Activity screen = openStarted(ChargeSelect1Activity.class);
        TextView account = screen.findViewById(R.id.tvRFCharge);
        GridView tiers = screen.findViewById(R.id.gvMoeny);
        // Waits for both the balance and the tier adapter, since they load separately.
        await(() -> account.getText().toString().equals("356.5") && tiers.getAdapter() != null);
        assertEquals("the tiers but the reference one", 6, tiers.getAdapter().getCount());
        return screen;
    }
}
