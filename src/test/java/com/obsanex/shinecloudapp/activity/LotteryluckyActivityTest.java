/*
 * Tests the lottery screen and the ways into it. It covers the invitation after a paid recharge, a
 * draw whose wheel ends on the prize the backend chose, a screen left during the spin, a user with
 * no chances and the list of won prizes. open logs in and builds the screen, and awaitChances
 * waits on the text that shows the free draws left. prizeDialog returns the latest dialog only if
 * it is the prize dialog. Draws are checked against the backend's list of draws.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.adapter.LuckyAdapter;
import backend.MoneyApi;

/** The lottery after a recharge: the result screen's invitation, drawing, and my prizes. */
@Config(qualifiers = "w400dp-h2000dp")
public class LotteryluckyActivityTest extends JobTest {
    private LotteryluckyActivity screen;

    @Test
    public void aPaidRechargeInvitesToTheLotteryWhereItAddsAChance() throws Exception {
        // as DowndotChargeActivity opens the result after Alipay's paid code; designer01 recharged 2 hours ago
        loggedIn("designer01");
        // The result screen is built with the extras the recharge screen passes, and its dialog's
        // button leads to the lottery.
        Robolectric.buildActivity(ChargeAccomplishActivity.class, new Intent().putExtra("PAYCODE", "9000")
                .putExtra("businessType", 1).putExtra("tradeNo", "202612150001").putExtra("money", 100.0)).setup();
        await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGoLucky).performClick();
        screen = openStarted(LotteryluckyActivity.class);
        // The recent recharge adds a chance: 3 free draws, where the other tests see 2 for the
        // same user.
        awaitChances("免费抽3次");
    }

    @Test
    public void theWheelStopsOnThePrizeTheStandInDrew() throws Exception {
        open("designer01");
        awaitChances("免费抽2次");
        // The tap draws on the backend straight away, dropping the chances to 1 before the wheel
        // stops.
        screen.findViewById(R.id.ll12d).performClick();
        awaitChances("免费抽1次");
        MoneyApi.Draw drawn = server.domain(MoneyApi.class).draws.get(0);
        assertEquals("designer01", drawn.user());
        // a second tap while the wheel turns draws nothing
        screen.findViewById(R.id.ll12d).performClick();
        awaitToast("请等待抽奖完成");
        // the wheel turns some 60 steps, slower towards the end
        await(() -> "没有抽到奖品".equals(ShadowToast.getTextOfLatestToast()) || prizeDialog() != null, 25);
        int[] tabs = {R.id.tvee1, R.id.tvee2, R.id.tvee3, R.id.tvee4};
        // The four tabs stand for reward ids 3 to 6, so the tab at rewardId - 3 must be selected,
        // and the recorded draw must be unchanged.
        assertTrue(screen.findViewById(tabs[drawn.rewardId() - 3]).isSelected());
        assertEquals(drawn, server.domain(MoneyApi.class).draws.get(0));
        // Reward 6 ends with the no-prize toast and no dialog.
        if (drawn.rewardId() == 6) {
            assertEquals("没有抽到奖品", ShadowToast.getTextOfLatestToast());
            return;
        }
        // Any other reward opens a dialog naming the reward from the adapter's table.
        assertEquals("恭喜您抽中\"" + LuckyAdapter.rewardNames.get(drawn.rewardId()) + "\"",
                ((TextView) prizeDialog().findViewById(R.id.tvOtherLuck)).getText().toString());
        if (drawn.rewardId() == 4) {
            // the 5元 render chit is among my chits
            prizeDialog().findViewById(R.id.btnOtherGet).performClick();
            // The chit screen's count ends in "张" once loaded. The render-chit tab then lists
            // rows, and the rows between the header and the footer are searched for a ¥5 balance.
            ChitActivity chits = openStarted(ChitActivity.class);
            TextView coupons = chits.findViewById(R.id.tvCouponNum);
            await(() -> coupons.getText().toString().endsWith("张"));
            chits.findViewById(R.id.tvRenderChit).performClick();
            ListView list = chits.findViewById(R.id.lvChit);
            await(() -> IntStream.range(1, list.getCount() - 1).mapToObj(i -> list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.tvAvailableBalance)).anyMatch(t -> t != null
                    && ((TextView) t).getText().toString().equals("¥5")));
        }
    }

    @Test
    public void aScreenLeftDuringTheSpinShowsNoResult() throws Exception {
        loggedIn("designer01");
        ActivityController<LotteryluckyActivity> controller = Robolectric.buildActivity(LotteryluckyActivity.class).setup();
        screen = controller.get();
        awaitChances("免费抽2次");
        screen.findViewById(R.id.ll12d).performClick();
        awaitChances("免费抽1次");
        // The spin runs on a thread with a frame from one of the screen's inner classes on its
        // stack; finding it lets the test wait for the spin to end.
        Thread spin = Thread.getAllStackTraces().entrySet().stream().filter(thread -> Arrays.stream(thread.getValue())
                .anyMatch(frame -> frame.getClassName().startsWith(LotteryluckyActivity.class.getName() + "$")))
                .map(Map.Entry::getKey).findFirst().orElseThrow();
        // The screen is destroyed before the spin ends, so once the thread finishes and the looper
        // runs, no prize dialog or no-prize toast may appear.
        controller.pause().stop().destroy();
        spin.join(25000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(prizeDialog());
        assertFalse(ShadowToast.showedToast("没有抽到奖品"));
    }

    @Test
    public void withNoChanceLeftTheDrawIsRefused() throws Exception {
        // studio88.wang has 0 chances, so the tap only shows a toast and the backend records no
        // draw for it.
        open("studio88.wang");
        awaitChances("免费抽0次");
        screen.findViewById(R.id.ll12d).performClick();
        awaitToast("今天的抽奖机会已用完");
        assertTrue(server.domain(MoneyApi.class).draws.stream().noneMatch(d -> d.user().equals("studio88.wang")));
    }

    @Test
    public void myPrizesAreListedAndARenderChitPrizeOpensMyChits() throws Exception {
        open("designer01");
        screen.findViewById(R.id.tvPersonRecord).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        ListView records = ShadowDialog.getLatestDialog().findViewById(R.id.lvPerRecord);
        // The dialog lists 3 prizes. The first is the render chit, whose use link opens my chits.
        assertEquals(3, records.getAdapter().getCount());
        assertEquals("5元渲染代金券", rowText(records, 0, R.id.tvPLuckyType));
        records.getAdapter().getView(0, null, records).findViewById(R.id.tvPLuckyUse).performClick();
        openStarted(ChitActivity.class);
    }

    @Test
    public void withoutPrizesTheScreenSaysSo() throws Exception {
        open("studio88");
        screen.findViewById(R.id.tvPersonRecord).performClick();
        // A user with no prizes gets a toast.
        awaitToast("您还没有抽到奖品");
    }

    private void open(String user) {
        loggedIn(user);
        screen = Robolectric.buildActivity(LotteryluckyActivity.class).setup().get();
    }

    private void awaitChances(String text) throws InterruptedException {
        TextView chances = screen.findViewById(R.id.tvee9);
        await(() -> chances.getText().toString().equals(text));
    }

    /**
     * Returns null unless the latest dialog holds the prize text view, so that other dialogs are
     * passed over.
     */
    private static Dialog prizeDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.findViewById(R.id.tvOtherLuck) != null ? dialog : null;
    }
}
