/*
 * Drives the recharge screen of the amount-range coupon, reached through
 * ChitActivityTest.useCoupon as designer01's tenth usable coupon. The first test types an amount
 * inside the range, picks Alipay and charges. It then reads the order that the backend's CouponApi
 * recorded and the result screen the app starts. The second test types amounts just outside the
 * range. It checks that only a toast appears and no order reaches the backend, and that the amount
 * field keeps at most eight characters.
 */
package com.obsanex.shinecloudapp.activity;

import static com.obsanex.shinecloudapp.activity.ChitActivityTest.text;
import static com.obsanex.shinecloudapp.activity.ChitActivityTest.useCoupon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.EditText;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.CouponApi;

/** The amount-range coupon (type 12) recharges any amount in its range; the payment answers unpaid. */
@Config(qualifiers = "w400dp-h2000dp")
public class AnimationChitActivityTest extends JobTest {
    /**
     * The field's prompt text and the refusal toast share this text, so both assertions compare
     * against one constant.
     */
    private static final String RANGE = "请输入100.0~2000.0的任意金额";

    @Test
    public void anAmountInTheRangeIsOrderedAndTheUnpaidAlipayPaymentShowsTheFailedResult() throws Exception {
        AnimationChitActivity screen = rangeCoupon();
        assertEquals(RANGE, text(screen, R.id.tvMoneyNum));
        ((EditText) screen.findViewById(R.id.etACharge)).setText("500");
        // The summary follows the field as typed, so 500 shows as ￥500.
        assertEquals("￥500", text(screen, R.id.tvAChargeMoney));
        screen.findViewById(R.id.rlATicketUseAlipay).performClick();
        screen.findViewById(R.id.btnATicketCharge).performClick();

        CouponApi coupons = server.domain(CouponApi.class);
        await(() -> coupons.orders.size() == 1);
        assertEquals("alipay", coupons.orders.get(0).channel);
        // compareTo ignores scale, so a stored 500.00 matches 500, which equals would not.
        assertEquals(0, new BigDecimal("500").compareTo(coupons.orders.get(0).amount));
        ChargeAccomplishActivity done = openStarted(ChargeAccomplishActivity.class);
        assertEquals("5000", done.getIntent().getStringExtra("PAYCODE"));
        assertEquals("充值失败", text(done, R.id.tvChargeFinish));
        assertEquals(coupons.orders.get(0).tradeNo, text(done, R.id.tvTradeNo));
        // an unpaid order is not told as paid, and the coupon screen stays for another try
        assertFalse(ShadowToast.showedToast("付款成功"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anAmountOutsideTheRangeIsRefusedOnScreen() throws Exception {
        AnimationChitActivity screen = rangeCoupon();
        // 99.99 is just below 100.0 and 2000.01 just above 2000.0, so both bounds are checked, and
        // each refusal adds one toast.
        for (String amount : new String[] {"99.99", "2000.01"}) {
            ((EditText) screen.findViewById(R.id.etACharge)).setText(amount);
            screen.findViewById(R.id.btnATicketCharge).performClick();
        }
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(RANGE, ShadowToast.getTextOfLatestToast());
        // Idling first lets any request the clicks posted reach the backend, so an empty order
        // list shows that none was sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.domain(CouponApi.class).orders.isEmpty());
        // more than eight digits are cut to eight
        ((EditText) screen.findViewById(R.id.etACharge)).setText("1234567890");
        assertEquals("12345678", text(screen, R.id.etACharge));
    }

    /** designer01's coupon 任意充值赠10% (the tenth usable one), 去使用. */
    private AnimationChitActivity rangeCoupon() throws InterruptedException {
        loggedIn("designer01");
        return useCoupon(10, R.id.btn_getATicket, AnimationChitActivity.class);
    }
}
