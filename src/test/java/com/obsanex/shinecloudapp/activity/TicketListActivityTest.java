/*
 * Walks TicketListActivity through its three tabs, first for a user with coupons and then for one
 * without. open logs in and keeps the activity and its list in fields. rows and scrollToEnd come
 * from ChitActivityTest, and button reads a row's status button, whose text tells which tab's data
 * is on screen. Each tab loads ten rows first and the rest after a scroll to the end.
 */
package com.obsanex.shinecloudapp.activity;

import static com.obsanex.shinecloudapp.activity.ChitActivityTest.rows;
import static com.obsanex.shinecloudapp.activity.ChitActivityTest.scrollToEnd;
import static com.obsanex.shinecloudapp.activity.ChitActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The coupon list that MainActivity opens for an ad's JumpToCouponPage (the path from the ad is
 * StartActivityTest's), with its tabs 待使用 / 已使用 / 已过期.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class TicketListActivityTest extends JobTest {
    private TicketListActivity screen;
    private ListView list;

    @Test
    public void theTabsListTheCouponsToUseUsedAndExpiredPageByPage() throws Exception {
        open("designer01");
        // Twelve coupons to use: 10 on the first page, 2 after the scroll.
        await(() -> rows(list) == 10);
        assertEquals("渲染费满200减30", rowText(list, 1, R.id.tv_tobeusedName));
        assertEquals("去使用", button(1));
        scrollToEnd(list);
        await(() -> rows(list) == 12);

        screen.findViewById(R.id.tvbeUsed).performClick();
        // The tab's list reloads asynchronously, so the wait watches the button text for the new
        // tab. The counts that follow are 12 used and 11 expired.
        await(() -> "已使用".equals(button(1)));
        scrollToEnd(list);
        await(() -> rows(list) == 12);

        screen.findViewById(R.id.tvTimeout).performClick();
        await(() -> "已过期".equals(button(1)));
        scrollToEnd(list);
        await(() -> rows(list) == 11);
        // The visible underline marks the expired tab as the selected one.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.timeoutBlackLine).getVisibility());
    }

    @Test
    public void aUserWithoutCouponsSeesTheEmptyList() throws Exception {
        open("studio88");
        View empty = screen.findViewById(R.id.tvnoTicket);
        // The empty view appears only after the empty reply, so the test waits for it before
        // checking that the list is hidden.
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("暂无代金券", text(screen, R.id.tvnoTicket));
        assertEquals(View.GONE, list.getVisibility());
    }

    private void open(String user) {
        loggedIn(user);
        screen = Robolectric.buildActivity(TicketListActivity.class).setup().get();
        list = screen.findViewById(R.id.lvTicket);
    }

    /**
     * Positions count the list's header, so position 1 is the first coupon.
     */
    private String button(int position) {
        return rowText(list, position, R.id.btn_tobeusedTicket);
    }
}
