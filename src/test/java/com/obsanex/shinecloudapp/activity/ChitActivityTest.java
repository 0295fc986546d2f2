/*
 * Tests ChitActivity's three tabs, coupons, render chits and model download tickets, including
 * their counts, page loading, state filters and empty messages. It also covers activating a free
 * coupon, a chit's use record and the help page. open stores screen and list for the tests. The
 * static helpers text, row, rows, scrollToEnd and useCoupon are also imported by the other
 * activity tests.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.TicketEntity;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import backend.CouponApi;

/** The user's coupons, render chits and model download tickets, and the coupon help. */
@Config(qualifiers = "w400dp-h2000dp")
public class ChitActivityTest extends JobTest {
    /**
     * Set by open, or by the first test when it comes from the My tab.
     */
    private ChitActivity screen;
    private ListView list;

    @Test
    public void couponsRenderChitsAndDownloadTicketsShowByState() throws Exception {
        MainActivity main = mainTab("designer01", R.id.ll_my);
        // the Home tab receives the two coupons it offers at start (RecommendFragment)
        await(() -> coupons().pushedCoupons("designer01") == 0);
        main.findViewById(R.id.rl_RenderChit).performClick();
        screen = openStarted(ChitActivity.class);
        list = screen.findViewById(R.id.lvChit);
        // 14 coupons in total, of which the first page shows 10, and the end scroll loads the
        // other 4.
        awaitText(R.id.tvCouponNum, "14张");
        assertEquals(10, rows(list));
        assertEquals("新人渲染费满500减80", rowText(list, 1, R.id.tv_tobeusedName));
        scrollToEnd(list);
        await(() -> rows(list) == 14);
        assertEquals("长期有效", rowText(list, 14, R.id.tv_tobeusedTime));

        screen.findViewById(R.id.tvRenderChit).performClick();
        awaitText(R.id.tvRenderChitNum, "12张");
        // The first render chit shows its remaining ¥43.8.
        assertEquals("¥43.8", rowText(list, 1, R.id.tvAvailableBalance));
        scrollToEnd(list);
        await(() -> rows(list) == 12);

        screen.findViewById(R.id.tvModelDownChit).performClick();
        awaitText(R.id.tvModelDownChitNum, "12张");
        assertEquals("模型通用下载劵", rowText(list, 1, R.id.tvDownChitTitle));
        scrollToEnd(list);
        await(() -> rows(list) == 12);
        assertEquals("会员模型下载劵", rowText(list, 12, R.id.tvDownChitTitle));
        // Switches the ticket tab to expired tickets, and the count drops from 12 to 11.
        screen.findViewById(R.id.btnOutTimeChit).performClick();
        awaitText(R.id.tvModelDownChitNum, "11张");
    }

    @Test
    public void usedAndExpiredCouponsLoadTheirNextPageIntoTheListOnScreen() throws Exception {
        open("designer01");
        screen.findViewById(R.id.btnBeUesdChit).performClick();
        // The list swaps its data asynchronously, so the test waits for a row whose state text
        // reads 已使用.
        await(() -> rows(list) > 0 && "已使用".equals(rowText(list, 1, R.id.btn_tobeusedTicket)));
        assertEquals("12张", text(screen, R.id.tvCouponNum));
        scrollToEnd(list);
        // The second page brings the used coupons to 12.
        await(() -> rows(list) == 12);
        assertEquals("新人免费渲染券", rowText(list, 12, R.id.tv_tobeusedName));

        screen.findViewById(R.id.btnOutTimeChit).performClick();
        await(() -> "已过期".equals(rowText(list, 1, R.id.btn_tobeusedTicket)));
        assertEquals("11张", text(screen, R.id.tvCouponNum));
        scrollToEnd(list);
        await(() -> rows(list) == 11);
        // Expired coupons: 11 rows, and row 10 is checked.
        assertEquals("新人渲染费满500减80", rowText(list, 10, R.id.tv_tobeusedName));
    }

    @Test
    public void aUserWithoutCouponsChitsOrTicketsSeesTheEmptyStates() throws Exception {
        open("studio88");
        // Each tab writes its own message into the shared tvnoTicket view, and the list stays
        // hidden.
        awaitText(R.id.tvnoTicket, "您还没有待使用优惠券");
        screen.findViewById(R.id.tvRenderChit).performClick();
        awaitText(R.id.tvnoTicket, "您还没有代金券");
        screen.findViewById(R.id.tvModelDownChit).performClick();
        awaitText(R.id.tvnoTicket, "您还没有模型下载券");
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void aRenderChitShowsWhereItWasSpent() throws Exception {
        open("designer01");
        screen.findViewById(R.id.tvRenderChit).performClick();
        awaitText(R.id.tvRenderChitNum, "12张");
        // Tapping render chit row 1 opens its use record, passing the chit id as cId.
        list.performItemClick(null, 1, 1);
        ChitUseRecordActivity record = openStarted(ChitUseRecordActivity.class);
        assertEquals("RC00001", record.getIntent().getStringExtra("cId"));
        assertEquals("￥43.8", text(record, R.id.tvChitBalance));
        assertEquals("(面值￥100)", text(record, R.id.tvChitAllMoney));
        // The chit expires 40 days from now, formatted as yyyy/MM/dd in the default time zone.
        String end = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() + 40 * 86_400_000L));
        assertEquals("于" + end + "过期", text(record, R.id.tvChitUseTimeOut));

        ListView uses = record.findViewById(R.id.lvChitUseRecord);
        await(() -> rows(uses) == 10);
        assertEquals("别墅客厅_日景.max", rowText(uses, 1, R.id.tvCUTaskName));
        scrollToEnd(uses);
        // The use records have 10 on the first page and 3 more after the end scroll.
        await(() -> rows(uses) == 13);
        assertEquals("3.9", rowText(uses, 13, R.id.tvCUTaskCost));
    }

    @Test
    public void aFreeCouponIsActivatedByItsButtonAndBecomesARenderChit() throws Exception {
        open("designer01");
        await(() -> rows(list) == 10);
        assertEquals("免费渲染券", rowText(list, 4, R.id.tv_tobeusedName));
        // Activating the free coupon at row 4 drops it from the list (10 to 9), the next coupon
        // moves up, and no screen opens. The used count becomes 13, and the render chits grow from
        // 12 to 13, with the new ¥20 chit first.
        row(list, 4).findViewById(R.id.btn_tobeusedTicket).performClick();
        await(() -> rows(list) == 9);
        assertEquals("模型购买抵扣券", rowText(list, 4, R.id.tv_tobeusedName));
        assertNull(nextStartedActivity());
        assertEquals(13, coupons().count("designer01", "used"));

        screen.findViewById(R.id.tvRenderChit).performClick();
        awaitText(R.id.tvRenderChitNum, "13张");
        assertEquals("¥20", rowText(list, 1, R.id.tvAvailableBalance));
    }

    @Test
    public void aFreeCouponActivatedElsewhereMeanwhileIsRefused() throws Exception {
        open("designer01");
        await(() -> rows(list) == 10);
        // A header takes position 0, so item 4 is the same coupon as row(list, 4).
        String coupon = ((TicketEntity) list.getItemAtPosition(4)).getTobeUsedTicketUuid();
        // showing the coupon did not activate it: it is activated on another phone meanwhile
        assertEquals(200, replyCode(h -> CloudApiClient.getInstance().bindCoupon(coupon, h)));
        row(list, 4).findViewById(R.id.btn_tobeusedTicket).performClick();
        awaitToast("领取失败");
        // After the refusal, the list keeps all 10 rows and the used count stays 13.
        assertEquals(10, rows(list));
        assertEquals(13, coupons().count("designer01", "used"));
    }

    @Test
    public void theHelpButtonOpensTheCouponHelp() throws Exception {
        open("designer01");
        screen.findViewById(R.id.ivIntroduction).performClick();
        TicketUseIntroductionActivity help = openStarted(TicketUseIntroductionActivity.class);
        ArrayList<View> found = new ArrayList<>();
        // The help page is identified by its title text, which must occur exactly once.
        help.getWindow().getDecorView().findViewsWithText(found, "代金券使用说明", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        help.findViewById(R.id.ib_GetTicketIntro_Back).performClick();
        assertTrue(help.isFinishing());
    }

    /** ChitActivity opened as My → 代金券 opens it (covered above). */
    private void open(String user) {
        loggedIn(user);
        screen = Robolectric.buildActivity(ChitActivity.class).setup().get();
        list = screen.findViewById(R.id.lvChit);
    }

    private CouponApi coupons() {
        return server.domain(CouponApi.class);
    }

    private void awaitText(int id, String text) throws InterruptedException {
        await(() -> text.equals(text(screen, id)));
    }

    static String text(Activity activity, int id) {
        // Any view holding text works, and an id missing from the layout makes the call fail.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row view at position, which the user has scrolled into view. */
    static View row(ListView list, int position) {
        // Scrolls by half the list height until the position is visible. The 50-step cap ends the
        // loop when the position can never be reached.
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < position; i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        // Child views are indexed from the first visible position, and getChildAt gives null when
        // the position never came into view.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The logged-in user's coupons (ChitActivity's first list): taps the button of the row at position. */
    static <T extends Activity> T useCoupon(int position, int buttonId, Class<T> opens) throws InterruptedException {
        // Builds a new ChitActivity for whoever is logged in, so callers log in first, then waits
        // for its first page of 10.
        ListView list = Robolectric.buildActivity(ChitActivity.class).setup().get().findViewById(R.id.lvChit);
        await(() -> rows(list) == 10);
        row(list, position).findViewById(buttonId).performClick();
        return openStarted(opens);
    }

    /** The user scrolls the list down to its end, where it comes to rest. */
    static void scrollToEnd(ListView list) {
        // Brings the last item, the footer included, into view, then lets scrolledToEnd report the
        // list at rest at its end.
        row(list, list.getCount() - 1);
        scrolledToEnd(list);
    }

    /** The rows the list knows of (it learns of new ones when its adapter reports them), without header and footer. */
    static int rows(ListView list) {
        // For example, an adapter count of 12 with one header and one footer gives 10 rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
