/*
 * Tests the recharge screen for 炫豆 and for download points. The screen is reached from the home
 * tab, the my tab, or by building it with businessType or chargeType extras. A charge creates one
 * order on the test server's MoneyApi. No payment completes, because the WeChat and Alipay SDKs
 * answer unpaid here, so every test also checks that the user's balance is unchanged. The records
 * entry opens BeanChargeRecordActivity, checked by assertRecords for its title and newest row.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.MoneyApi;

/** Recharging 炫豆 (or download points): the order is made, the payment SDKs answer unpaid. */
@Config(qualifiers = "w400dp-h2000dp")
public class DowndotChargeActivityTest extends JobTest {

    @Test
    public void homeChargeMakesAWeChatOrderThatStaysUnpaid() throws Exception {
        mainTab("designer01", R.id.ll_home).findViewById(R.id.rl_h_charge).performClick();
        // The balance text must show the user's 1280 炫豆 before anything is pressed.
        DowndotChargeActivity screen = openWithBalance("1280");

        screen.findViewById(R.id.rl_dot20).performClick();
        screen.findViewById(R.id.btnChargeBean).performClick();
        MoneyApi money = server.domain(MoneyApi.class);
        await(() -> money.orders.size() == 1);
        // tradeNo is generated by the server, so it is copied from the stored order. The other
        // fields must match what the 20 preset and the default WeChat channel send.
        assertEquals(new MoneyApi.Order(money.orders.get(0).tradeNo(), "designer01", "dou", "wx", 200, 200),
                money.orders.get(0));
        // WeChat is not installed here: nothing is paid and no result screen opens.
        await(() -> money.orders.get(0).tradeNo().equals(DowndotChargeActivity.tradeNo));
        assertNull(nextStartedActivity());
        assertEquals(1280, server.user("designer01").dou, 0);
    }

    @Test
    public void anUnpaidAlipayPaymentOpensTheFailedResult() throws Exception {
        mainTab("designer01", R.id.ll_my).findViewById(R.id.rl_RenderBean).performClick();
        DowndotChargeActivity screen = openWithBalance("1280");

        // Choosing Alipay and typing 3500 replaces the preset. 3500 would be refused with WeChat,
        // as the third test shows.
        screen.findViewById(R.id.rlBeanAlipayPay).performClick();
        ((EditText) screen.findViewById(R.id.etBeanOther)).setText("3500");
        screen.findViewById(R.id.btnChargeBean).performClick();
        MoneyApi money = server.domain(MoneyApi.class);
        await(() -> money.orders.size() == 1);
        assertEquals("alipay", money.orders.get(0).channel());
        assertEquals(3500, money.orders.get(0).amount(), 0);

        // The unpaid Alipay answer opens the result screen with the failure text and the order's
        // tradeNo.
        ChargeAccomplishActivity done = openStarted(ChargeAccomplishActivity.class);
        assertEquals("充值失败", ((TextView) done.findViewById(R.id.tvChargeFinish)).getText().toString());
        assertEquals(money.orders.get(0).tradeNo(), ((TextView) done.findViewById(R.id.tvTradeNo)).getText().toString());
        assertFalse(ShadowToast.showedToast("付款成功"));
        assertEquals(1280, server.user("designer01").dou, 0);
    }

    @Test
    public void weChatIsRefusedFrom3000On() throws Exception {
        loggedIn("designer01");
        // businessType 0 without a channel choice leaves WeChat selected, so the amount limit
        // applies.
        DowndotChargeActivity screen = Robolectric.buildActivity(DowndotChargeActivity.class,
                new Intent().putExtra("businessType", 0)).setup().get();
        ((EditText) screen.findViewById(R.id.etBeanOther)).setText("3000");
        // 3000 itself is refused, so the limit is inclusive.
        screen.findViewById(R.id.btnChargeBean).performClick();
        awaitToast("可能会导致充值失败，请更换其他的充值方式");
        // The refusal happens before any order is created on the server.
        assertTrue(server.domain(MoneyApi.class).orders.isEmpty());
    }

    @Test
    public void beanRecordsAreListedTenAPage() throws Exception {
        loggedIn("designer01");
        Robolectric.buildActivity(DowndotChargeActivity.class, new Intent().putExtra("businessType", 0)).setup().get()
                .findViewById(R.id.rlDDRecort).performClick();
        assertRecords("炫豆交易记录", "购买课程《3ds Max室内渲染入门》");
    }

    @Test
    public void aCallersChargeTypeChoosesDownloadPoints() throws Exception {
        // as CourseDetailActivity's 去充值 and the messages' balance notice send it
        loggedIn("designer01");
        DowndotChargeActivity screen = Robolectric.buildActivity(DowndotChargeActivity.class,
                new Intent().putExtra("chargeType", 1)).setup().get();
        // chargeType 1 switches the labels to download points and the balance to the user's 120
        // download points.
        assertEquals("下载点", ((TextView) screen.findViewById(R.id.tvDownDot2)).getText().toString());
        TextView balance = screen.findViewById(R.id.tvDDBalance);
        await(() -> balance.getText().toString().equals("120"));
        screen.findViewById(R.id.rlDDRecort).performClick();
        assertRecords("下载点交易记录", "模型下载：北欧布艺沙发");
    }

    /** The records screen that was started: its title, and the first page of 10 rows, newest first. */
    private void assertRecords(String title, String newest) throws Exception {
        BeanChargeRecordActivity records = openStarted(BeanChargeRecordActivity.class);
        assertEquals(title, ((TextView) records.findViewById(R.id.tvRecordTitle)).getText().toString());
        ListView list = records.findViewById(R.id.lvBeanRecord);
        // one header and one footer row around the page
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10 + 2);
        // Row 1 is the first record after the header, which is the newest one.
        assertEquals(newest, rowText(list, 1, R.id.tvTDProgress));
    }

    /** Opens the charge screen that the app started, with businessType 0, and waits for its balance. */
    private DowndotChargeActivity openWithBalance(String balance) throws Exception {
        DowndotChargeActivity screen = openStarted(DowndotChargeActivity.class);
        // The default of -1 makes a missing businessType extra fail this check instead of reading
        // as 0.
        assertEquals(0, screen.getIntent().getIntExtra("businessType", -1));
        TextView balanceView = screen.findViewById(R.id.tvDDBalance);
        await(() -> balanceView.getText().toString().equals(balance));
        return screen;
    }
}
