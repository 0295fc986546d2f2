/*
 * Tests the older ChargeSelectActivity: a preset amount, a typed amount, and input refused before
 * any order exists. open logs in designer01 and builds the activity. Each test then checks the
 * orders on the fake MoneyApi, and that the render fee stays 356.5 because no payment completes.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.MoneyApi;

/** The old render-fee charge screen (through ChargeService); the payment SDKs answer unpaid. */
public class ChargeSelectActivityTest extends JobTest {

    @Test
    public void aPresetAmountMakesAWeChatOrderThatStaysUnpaid() throws Exception {
        ChargeSelectActivity screen = open();
        assertEquals("designer01", ((TextView) screen.findViewById(R.id.tvName)).getText().toString());
        // The preset 200 on the default channel, which the asserted order shows to be wx.
        screen.findViewById(R.id.btn200).performClick();
        screen.findViewById(R.id.charge2_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // 正在支付，请稍候...
        MoneyApi money = server.domain(MoneyApi.class);
        await(() -> money.orders.size() == 1);
        assertEquals(new MoneyApi.Order(money.orders.get(0).tradeNo(), "designer01", "renderFee", "wx", 200, 200),
                money.orders.get(0));
        assertEquals(356.5, server.user("designer01").renderFee, 0); // WeChat is not installed: nothing paid
    }

    @Test
    public void aTypedAmountPaidWithAlipayFailsAndTheWaitingDialogCloses() throws Exception {
        ChargeSelectActivity screen = open();
        screen.findViewById(R.id.rlAlipay).performClick();
        ((EditText) screen.findViewById(R.id.etOther)).setText("88.5");
        screen.findViewById(R.id.charge2_btn).performClick();
        // The waiting dialog is captured before the failure so that its closing can be checked
        // afterwards.
        Dialog waiting = ShadowDialog.getLatestDialog();
        awaitToast("付款失败");
        assertFalse(waiting.isShowing());
        MoneyApi.Order order = server.domain(MoneyApi.class).orders.get(0);
        assertEquals("alipay", order.channel());
        // The typed 88.5 goes to the server unchanged as the amount.
        assertEquals(88.5, order.amount(), 0);
        assertEquals(356.5, server.user("designer01").renderFee, 0);
    }

    @Test
    public void tooSmallAmountsAndMoreThanTwoDecimalsAreRefusedBeforeAnyOrder() throws Exception {
        ChargeSelectActivity screen = open();
        EditText other = screen.findViewById(R.id.etOther);
        // 0.001 falls below the 0.01 minimum, and 12.345 has three decimals. Both are refused at
        // once with a toast.
        other.setText("0.001");
        screen.findViewById(R.id.charge2_btn).performClick();
        assertEquals("输入最小值为0.01", ShadowToast.getTextOfLatestToast());
        other.setText("12.345");
        screen.findViewById(R.id.charge2_btn).performClick();
        assertEquals("请输入最多2位小数的数字", ShadowToast.getTextOfLatestToast());
        // await cannot prove that something is absent, so a short sleep gives any late order a
        // chance to appear before the test asserts there is none.
        Thread.sleep(300);
        assertTrue(server.domain(MoneyApi.class).orders.isEmpty());
    }

    @Test
    public void aBareDecimalPointIsAskedAgainAndARefusedAmountIsNotChargedOnceCleared() throws Exception {
        ChargeSelectActivity screen = open();
        EditText other = screen.findViewById(R.id.etOther);
        other.setText(".");
        screen.findViewById(R.id.charge2_btn).performClick();
        // A lone decimal point counts as no amount at all.
        assertEquals("请输入或选择充值金额", ShadowToast.getTextOfLatestToast());
        other.setText("12.345");
        screen.findViewById(R.id.charge2_btn).performClick();
        other.setText("");
        screen.findViewById(R.id.charge2_btn).performClick(); // the preset 100
        MoneyApi money = server.domain(MoneyApi.class);
        // The refused 12.345 made no order, so exactly one order exists: the preset 100 charged
        // after the field was cleared.
        await(() -> money.orders.size() == 1);
        assertEquals(100, money.orders.get(0).amount(), 0);
    }

    private ChargeSelectActivity open() {
        loggedIn("designer01");
        return Robolectric.buildActivity(ChargeSelectActivity.class).setup().get();
    }
}
