/*
 * Drives GoldMemberActivity against the test server to buy or renew gold membership. Each test
 * opens the screen for a seeded user, taps the buy button and then the price dialog's confirm, and
 * reads the result dialog before checking the user's beans and expiry on the server. refusal
 * covers the three refused cases. They share the "支付失败" headline and differ only in the detail
 * line it returns. buy and awaitExpiry wait on the views because the screen loads and pays
 * asynchronously.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.AccountApi;

/** Buying or renewing the gold membership with 99 炫豆 a year. */
public class GoldMemberActivityTest extends JobTest {
    /**
     * One day in milliseconds, 86,400,000, kept as a long so that products such as 365 * DAY stay
     * exact.
     */
    private static final long DAY = 24 * 3600_000L;

    @Test
    public void aRenewalInTheLastThreeMonthsAddsAYearForItsBeans() throws Exception {
        AccountApi.User user = server.user("designer01");
        // Thirty days before expiry falls inside the last three months, so renewal is allowed. The
        // new end is then exactly one year after the old end, not one year after today.
        long end = System.currentTimeMillis() + 30 * DAY;
        user.goldEnd = end;
        mainTab("designer01", R.id.ll_my).findViewById(R.id.rlGold).performClick();
        GoldMemberActivity screen = openStarted(GoldMemberActivity.class);
        awaitExpiry(screen, end);

        assertEquals("购买成功", buy(screen).getText().toString());
        // The 1280 seeded beans less the 99-bean price leave 1181, compared with no tolerance.
        assertEquals(1280 - 99, user.dou, 0);
        assertEquals(end + 365 * DAY, user.goldEnd);
        // A freshly built screen must also show the new date, which proves the expiry was stored
        // on the server and not only shown on the open screen.
        awaitExpiry(Robolectric.buildActivity(GoldMemberActivity.class).setup().get(), end + 365 * DAY);
    }

    @Test
    public void tooFewBeansLeadToTheRecharge() throws Exception {
        assertEquals("炫豆不足，请先充值再购买", refusal("studio88"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGoldChargeSorF).performClick();
        // The recharge screen must receive businessType 0; the -1 default would expose a missing
        // extra.
        assertEquals(0, openStarted(DowndotChargeActivity.class).getIntent().getIntExtra("businessType", -1));
        // The refused purchase leaves the 12 beans untouched.
        assertEquals(12, server.user("studio88").dou, 0);
    }

    @Test
    public void aMembershipIsOnlyRenewedInItsLastThreeMonths() throws Exception {
        long end = server.user("designer01").goldEnd;
        assertEquals("未到最后3个月，不能续费", refusal("designer01"));
        assertEquals(end, server.user("designer01").goldEnd);
    }

    @Test
    public void aSubAccountCannotBuy() throws Exception {
        assertEquals("子账号不能购买金牌", refusal("studio88.wang"));
        assertEquals(0, server.user("studio88.wang").goldEnd);
    }

    /**
     * Logs the user in and buys on a new screen. It asserts the failed headline and returns the
     * refusal reason, which the same result dialog shows under tvGoldChargeSorF1.
     */
    private String refusal(String user) throws Exception {
        loggedIn(user);
        TextView result = buy(Robolectric.buildActivity(GoldMemberActivity.class).setup().get());
        assertEquals("支付失败", result.getText().toString());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvGoldChargeSorF1)).getText().toString();
    }

    /** Buys through the screen's button and its price dialog; the result dialog's headline. */
    private static TextView buy(GoldMemberActivity screen) throws Exception {
        screen.findViewById(R.id.btnChargeGold).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDiaCharge).performClick();
        // The latest dialog is still the price dialog until the purchase answers, so this waits
        // until the newest dialog carries the result headline.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvGoldChargeSorF) != null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.tvGoldChargeSorF);
    }

    private static void awaitExpiry(GoldMemberActivity screen, long end) throws Exception {
        TextView time = screen.findViewById(R.id.tvGoldTime);
        // The expected label is the end date formatted in the default time zone, for example
        // "到期时间:" followed by the yyyy-MM-dd day of end.
        String expected = "到期时间:" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(end));
        await(() -> time.getText().toString().equals(expected));
    }
}
