/*
 * Opens DownDotActivity, the balance page, for 炫豆 or for download points according to its
 * chargeType extra. It checks the balance, the records screen each page opens, and the recharge
 * flow for download points. A recharge creates one order on the server's MoneyApi but is never
 * paid here, so the balance stays at 120 whichever channel is chosen. chargeDownloadPoints walks
 * from the balance page to DowndotChargeActivity and waits for its balance, which both recharge
 * tests need first.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import backend.MoneyApi;

/** The balance page of download points (or 炫豆), and recharging download points, which stays unpaid. */
@Config(qualifiers = "w400dp-h2000dp")
public class DownDotActivityTest extends JobTest {

    @Test
    public void downloadPointsAreRechargedWithAWeChatOrderThatStaysUnpaid() throws Exception {
        DowndotChargeActivity charge = chargeDownloadPoints();
        // The 20 option is paid through the default channel, which the order records as wx.
        charge.findViewById(R.id.rl_dot20).performClick();
        charge.findViewById(R.id.btnChargeBean).performClick();
        MoneyApi money = server.domain(MoneyApi.class);
        await(() -> money.orders.size() == 1);
        // The trade number is generated, so it is copied from the order itself. Every other field
        // has to match, including 20 in both numeric places.
        assertEquals(new MoneyApi.Order(money.orders.get(0).tradeNo(), "designer01", "downDots", "wx", 20, 20),
                money.orders.get(0));
        assertEquals(120, server.user("designer01").downDots, 0); // WeChat is not installed: nothing paid
    }

    @Test
    public void anAlipayRechargeOfDownloadPointsEndsUnpaid() throws Exception {
        DowndotChargeActivity charge = chargeDownloadPoints();
        // The channel is switched to Alipay before the amount is picked, and the order records
        // alipay and 50.
        charge.findViewById(R.id.rlBeanAlipayPay).performClick();
        charge.findViewById(R.id.rl_dot50).performClick();
        charge.findViewById(R.id.btnChargeBean).performClick();
        MoneyApi money = server.domain(MoneyApi.class);
        await(() -> money.orders.size() == 1);
        assertEquals("downDots", money.orders.get(0).account());
        assertEquals("alipay", money.orders.get(0).channel());
        assertEquals(50, money.orders.get(0).amount(), 0);
        // Without a payment, the flow ends on the result screen reading 充值失败.
        ChargeAccomplishActivity done = openStarted(ChargeAccomplishActivity.class);
        assertEquals("充值失败", ((TextView) done.findViewById(R.id.tvChargeFinish)).getText().toString());
        assertEquals(120, server.user("designer01").downDots, 0);
    }

    @Test
    public void eachBalancePageOpensTheRecordsOfItsOwnAccount() throws Exception {
        // chargeType 0 opens the 炫豆 page, which shows designer01's balance of 1280.
        DownDotActivity beans = open(0);
        TextView balance = beans.findViewById(R.id.tvDDBalance);
        await(() -> balance.getText().toString().equals("1280"));
        assertEquals("炫豆", ((TextView) beans.findViewById(R.id.tvTitle)).getText().toString());
        beans.findViewById(R.id.rlDDRecort).performClick();
        // The records screen gets businessType 0 here. The default of -1 makes the check fail if
        // the extra is missing.
        assertEquals(0, nextStartedActivity().getIntExtra("businessType", -1));

        // The download points page opens records titled for download points.
        open(1).findViewById(R.id.rlDDRecort).performClick();
        BeanChargeRecordActivity records = openStarted(BeanChargeRecordActivity.class);
        assertEquals("下载点交易记录", ((TextView) records.findViewById(R.id.tvRecordTitle)).getText().toString());
    }

    /** The download points page, its balance shown, and the charge screen its 充值 button opens. */
    private DowndotChargeActivity chargeDownloadPoints() throws Exception {
        DownDotActivity page = open(1);
        assertEquals("下载点", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        TextView balance = page.findViewById(R.id.tvDDBalance);
        await(() -> balance.getText().toString().equals("120"));
        page.findViewById(R.id.btnDDCharge).performClick();
        DowndotChargeActivity charge = openStarted(DowndotChargeActivity.class);
        // The rate line says one yuan buys one download point, which fits the equal numbers in the
        // order.
        assertEquals("(说明：充值1元=1下载点)", ((TextView) charge.findViewById(R.id.tvChargeIntro1)).getText().toString());
        TextView chargeBalance = charge.findViewById(R.id.tvDDBalance);
        // The charge screen loads the balance again itself, so its value is awaited separately
        // from the page's.
        await(() -> chargeBalance.getText().toString().equals("120"));
        return charge;
    }

    /** The balance page as its code expects to be started: chargeType 0 for 炫豆, 1 for download points. */
    private DownDotActivity open(int chargeType) {
        loggedIn("designer01");
        // Built straight from the extra instead of through the menus, after logging in as every
        // test here does.
        return Robolectric.buildActivity(DownDotActivity.class, new Intent().putExtra("chargeType", chargeType))
                .setup().get();
    }
}
