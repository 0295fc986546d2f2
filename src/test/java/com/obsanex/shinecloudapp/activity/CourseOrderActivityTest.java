/*
 * Reaches CourseOrderActivity from the main screen's My tab and checks two cases: a user's orders
 * are listed newest first and open their course, and a user with no orders sees the empty notice
 * in place of the list.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import org.junit.Test;

public class CourseOrderActivityTest extends JobTest {

    @Test
    public void myOrdersAreListedNewestFirstAndOpenTheirCourse() throws Exception {
        ListView orders = openOrders("designer01").findViewById(R.id.lvCourseOrder);
        await(() -> orders.getAdapter() != null);
        // The adapter counts a header and a footer besides the orders, so two orders make four
        // rows, and the orders sit at positions 1 and 2.
        assertEquals(2, orders.getAdapter().getCount() - 2); // less the list's header and footer
        assertEquals("Photoshop效果图后期处理", rowText(orders, 1, R.id.tvCOName));
        assertEquals("￥59", rowText(orders, 1, R.id.tvCOMoney));
        assertEquals("V-Ray室内渲染全流程", rowText(orders, 2, R.id.tvCOName));

        // Position 1 is the newest order, for course c105, and clicking it opens that course's
        // detail.
        orders.performItemClick(null, 1, 1);
        Intent intent = nextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("c105", intent.getStringExtra("cid"));
    }

    @Test
    public void withoutOrdersTheEmptyNoticeShows() throws Exception {
        CourseOrderActivity screen = openOrders("studio88");
        await(() -> screen.findViewById(R.id.tvNoCourseOrder).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.lvCourseOrder).getVisibility());
    }

    /** Logged in, from the launcher's main screen: My → 课程订单. */
    private CourseOrderActivity openOrders(String user) throws InterruptedException {
        // mainTab is given the user and the tab. Clicking the orders row starts
        // CourseOrderActivity, which openStarted returns.
        mainTab(user, R.id.ll_my).findViewById(R.id.rlCourseOrder).performClick();
        return openStarted(CourseOrderActivity.class);
    }
}
