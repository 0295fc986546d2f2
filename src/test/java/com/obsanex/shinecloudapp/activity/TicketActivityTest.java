/*
 * Opens TicketActivity for the first usable coupon through ChitActivityTest.useCoupon, then checks
 * the amounts and the order that the pay button sends. The order is read back from the server's
 * CouponApi. No payment SDK completes here, so an Alipay payment reports failure and keeps the
 * screen open, while a WeChat payment finishes the screen with no result page.
 */
package com.obsanex.shinecloudapp.activity;

import static com.obsanex.shinecloudapp.activity.ChitActivityTest.text;
import static com.obsanex.shinecloudapp.activity.ChitActivityTest.useCoupon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.annotation.Config;

import backend.CouponApi;

/** A recharge coupon's 去使用 pays the goods less the coupon; the payment SDKs answer unpaid. */
@Config(qualifiers = "w400dp-h2000dp")
public class TicketActivityTest extends JobTest {

    @Test
    public void theCouponIsPaidLessItsValueAndAnUnpaidAlipayPaymentFails() throws Exception {
        TicketActivity screen = fullReductionCoupon();
        // The payable amount is the goods less the coupon: 200.0 − 30.0 = 170.0.
        assertEquals("200.0", text(screen, R.id.tvGoodsMoney));
        assertEquals("30.0", text(screen, R.id.tvTicketMoney));
        assertEquals("170.0", text(screen, R.id.tvDealwithMoney));
        // Alipay must be chosen first. Without this click the charge goes by WeChat, as the second
        // test shows.
        screen.findViewById(R.id.rlTicketUseAlipay).performClick();
        screen.findViewById(R.id.btnTicketCharge).performClick();

        CouponApi coupons = server.domain(CouponApi.class);
        await(() -> coupons.orders.size() == 1);
        assertEquals("alipay", coupons.orders.get(0).channel);
        // compareTo rather than equals, so 170 and 170.00 match whatever the scale of the sent
        // amount.
        assertEquals(0, new BigDecimal("170").compareTo(coupons.orders.get(0).amount));
        awaitToast("付款失败");
        assertNull(nextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void weChatGetsTheOrderAndNoResultOpens() throws Exception {
        TicketActivity screen = fullReductionCoupon();
        screen.findViewById(R.id.btnTicketCharge).performClick();
        CouponApi coupons = server.domain(CouponApi.class);
        await(() -> coupons.orders.size() == 1 && screen.isFinishing());
        assertEquals("wx", coupons.orders.get(0).channel);
        // The trade number sits in a static field of TicketActivity, so it is still readable after
        // the screen finishes.
        assertEquals(coupons.orders.get(0).tradeNo, TicketActivity.tradeNo);
        // WeChat is not installed here: nothing is paid and no result screen opens
        assertNull(nextStartedActivity());
    }

    /** designer01's coupon 渲染费满200减30 (the first usable one), 去使用. */
    private TicketActivity fullReductionCoupon() throws InterruptedException {
        loggedIn("designer01");
        // Position 1 is the coupon row that TicketListActivityTest also reads as 渲染费满200减30.
        return useCoupon(1, R.id.btn_tobeusedTicket, TicketActivity.class);
    }
}
