/*
 * Tests buying an online course paid in dou, and the offer to charge when the balance is too low.
 * buy logs in, opens BuyCourseActivity with the cid and online=1 extras, waits for the course name
 * so the data has loaded, and presses buy. awaitDialog waits for the course dialog's message and
 * is shared with another test class.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.CourseApi;

public class BuyCourseActivityTest extends JobTest {

    @Test
    public void anOnlineCourseIsPaidWithDou() throws Exception {
        Button buy = buy("designer01", "c112", "SketchUp+V-Ray庭院景观表现");
        awaitDialog("线上课程购买成功");
        assertEquals("已购买", buy.getText().toString());
        assertFalse(buy.isEnabled());
        // 1280 - 119 = 1161. The delta of 0 demands the exact balance.
        assertEquals(1280 - 119, server.user("designer01").dou, 0);
        assertTrue(server.domain(CourseApi.class).bought("designer01", "c112"));
    }

    @Test
    public void tooFewDouOfferToCharge() throws Exception {
        buy("studio88", "c102", "V-Ray室内渲染全流程");
        awaitDialog("余额不足");
        // The insufficient-balance dialog's button starts DowndotChargeActivity. The balance stays
        // 12 and the course is not bought.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.btnCourseDialog).performClick();
        assertEquals(DowndotChargeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals(12, server.user("studio88").dou, 0);
        assertFalse(server.domain(CourseApi.class).bought("studio88", "c102"));
    }

    /** Opens the buy screen as the player's "立即购买" does, waits for the course's name and presses buy. */
    private Button buy(String user, String cid, String name) throws InterruptedException {
        loggedIn(user);
        BuyCourseActivity screen = Robolectric.buildActivity(BuyCourseActivity.class,
                new Intent().putExtra("cid", cid).putExtra("online", 1)).setup().get();
        TextView nameView = screen.findViewById(R.id.tvBCourseName);
        await(() -> nameView.getText().toString().equals(name));
        Button buy = screen.findViewById(R.id.btnBCourseCharge);
        buy.performClick();
        return buy;
    }

    /** Waits for the course dialog with this message (also used by OfflineCourseDetailActivityTest). */
    static void awaitDialog(String message) throws InterruptedException {
        // The latest dialog is null until the reply arrives, so the null check comes before the
        // message in tvCourseDialog is read.
        await(() -> ShadowDialog.getLatestDialog() != null && message.equals(((TextView) ShadowDialog.getLatestDialog()
                .getWindow().findViewById(R.id.tvCourseDialog)).getText().toString()));
    }
}
