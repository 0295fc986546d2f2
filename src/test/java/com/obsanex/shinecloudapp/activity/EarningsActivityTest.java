/*
 * Tests the earnings screen and the three screens it starts, for records, transfers and
 * withdrawals, against the in-process backend on a 400 by 2000 dp screen. The open helper logs in,
 * builds the screen and waits until the remaining earnings it shows match the backend's figure for
 * that user. transferScreen builds on open. The transfer and withdrawal tests then check the toast
 * and also the balances the backend keeps for the user.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import backend.AccountApi;

/** Earnings: the totals and their records, transferring them into 炫豆 or download points, withdrawing them. */
@Config(qualifiers = "w400dp-h2000dp")
public class EarningsActivityTest extends JobTest {

    @Test
    public void theEarningsAndTheirRecordsAreShown() throws Exception {
        // Reaches the screen as the user does, from the row on the My tab, and openStarted builds
        // it from the intent that the tap started.
        mainTab("designer01", R.id.ll_my).findViewById(R.id.rl_Earning).performClick();
        EarningsActivity screen = openStarted(EarningsActivity.class);
        awaitEarnings(screen, "842.3");
        // all earned: what is left plus what was withdrawn or transferred
        assertEquals("1532.3", ((TextView) screen.findViewById(R.id.tvAllBean)).getText().toString());

        screen.findViewById(R.id.rlTD).performClick();
        ListView list = openStarted(TransactionDetailActivity.class).findViewById(R.id.lvTD);
        // the list's header and footer rows around the records
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10 + 2);
        // Scrolling to the end asks for the next page, which brings the total to 12 records, or 14
        // rows.
        scrolledToEnd(list);
        await(() -> list.getAdapter().getCount() == 12 + 2);
    }

    @Test
    public void recordsThatDoNotComeAreSaid() throws Exception {
        // When the records request fails, the records screen shows the network toast.
        serviceDown("listMoneyTransactions");
        open("designer01").findViewById(R.id.rlTD).performClick();
        openStarted(TransactionDetailActivity.class);
        awaitToast("网速不给力啊，努力加载中");
    }

    @Test
    public void aSubAccountHasNoRecords() throws Exception {
        // For this sub-account the records row only shows a toast.
        open("studio88.wang").findViewById(R.id.rlTD).performClick();
        awaitToast("子账户没有交易记录");
    }

    @Test
    public void earningsAreTransferredIntoBeansAtTheRateOrIntoDownloadPoints() throws Exception {
        BeanTransferActivity transfer = transferScreen();
        // The hint names the earnings shown, 842.3, as the upper bound.
        assertEquals("最多转账842.3", ((EditText) transfer.findViewById(R.id.etBTMoney)).getHint().toString());
        transfer(transfer, "100");
        awaitToast("转账成功");
        AccountApi.User user = server.user("designer01");
        assertEquals(742.3, user.earnings, 1e-9);
        // 100 of earnings buys 110 dou, a rate of 1.1, and the earnings drop to 742.3.
        assertEquals(1280 + 110, user.dou, 1e-9);

        // Download points go one to one: 200 raises the seeded 120 to 320 and leaves 742.3 less
        // 200, which is 542.3.
        transfer.findViewById(R.id.rlDownDot).performClick();
        transfer(transfer, "200");
        await(() -> user.downDots == 120 + 200);
        assertEquals(542.3, user.earnings, 1e-9);
    }

    @Test
    public void aTransferMayHaveCents() throws Exception {
        transfer(transferScreen(), "12.5");
        awaitToast("转账成功");
        assertEquals(842.3 - 12.5, server.user("designer01").earnings, 1e-9);
    }

    @Test
    public void aTransferAboveTheEarningsIsRefused() throws Exception {
        BeanTransferActivity transfer = transferScreen();
        // The backend is lowered to 500 after the screen loaded. 800 is under the screen's limit
        // of 842.3 but over what the backend holds, so the refusal comes from the reply, whose
        // toast still quotes the screen's 842.3.
        server.user("designer01").earnings = 500;
        transfer(transfer, "800");
        awaitToast("最多转账842.3元");
        assertEquals(500, server.user("designer01").earnings, 0);
    }

    @Test
    public void earningsAreWithdrawnToTheBoundAlipayAccount() throws Exception {
        EarningsActivity earnings = open("designer01");
        earnings.findViewById(R.id.btnWithDraw).performClick();
        WithDrawActivity screen = openStarted(WithDrawActivity.class);
        assertEquals("李明", ((TextView) screen.findViewById(R.id.tvAccountHolder)).getText().toString());
        EditText amount = screen.findViewById(R.id.etMoney);
        amount.setText("50");
        // 50 is below the minimum of 100 and is refused. 150 then goes through, and 842.3 less 150
        // leaves 692.3.
        screen.findViewById(R.id.btnWithDraw1).performClick();
        awaitToast("最小提现金额为100元");

        amount.setText("150");
        screen.findViewById(R.id.btnWithDraw1).performClick();
        awaitToast("提现成功");
        assertEquals(692.3, server.user("designer01").earnings, 1e-9);
    }

    @Test
    public void withoutABoundAccountNothingIsWithdrawn() throws Exception {
        // studio88 has no bound account, so the withdraw button only shows a toast.
        open("studio88").findViewById(R.id.btnWithDraw).performClick();
        awaitToast("您还没有绑定支付宝账号");
    }

    private EarningsActivity open(String user) throws Exception {
        loggedIn(user);
        EarningsActivity screen = Robolectric.buildActivity(EarningsActivity.class).setup().get();
        // The screen shows no trailing ".0", so a figure of 500.0 is expected as "500", while
        // 842.3 stays as it is.
        awaitEarnings(screen, String.valueOf(server.user(user).earnings).replaceAll("\\.0$", ""));
        return screen;
    }

    private static void awaitEarnings(EarningsActivity screen, String earnings) throws Exception {
        TextView now = screen.findViewById(R.id.tvWithDrawBean);
        await(() -> now.getText().toString().equals(earnings));
    }

    private BeanTransferActivity transferScreen() throws Exception {
        open("designer01").findViewById(R.id.btnTransfer).performClick();
        return openStarted(BeanTransferActivity.class);
    }

    /**
     * Types the amount and taps transfer; callers await the outcome.
     */
    private static void transfer(BeanTransferActivity screen, String amount) {
        ((EditText) screen.findViewById(R.id.etBTMoney)).setText(amount);
        screen.findViewById(R.id.btnBeanTranfer).performClick();
    }
}
