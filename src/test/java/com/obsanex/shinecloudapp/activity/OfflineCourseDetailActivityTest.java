/*
 * Checks offline course sign-up end to end. The detail screen loads the teacher and fee, and its
 * apply button starts the purchase screen. Paying deducts the fee from the user's balance on the
 * backend, and the detail screen updates its button once it is brought back to the front. open
 * returns the controller rather than the activity, so a test can drive later lifecycle steps on
 * the same screen.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OfflineCourseDetailActivityTest extends JobTest {

    @Test
    public void signingUpPaysTheFeeAndTheCourseThenReadsSignedUp() throws Exception {
        loggedIn("designer01");
        ActivityController<OfflineCourseDetailActivity> detail = open("o201");
        OfflineCourseDetailActivity screen = detail.get();
        TextView teacher = screen.findViewById(R.id.tvOCDTeacher);
        await(() -> teacher.getText().toString().equals("讲师：王磊"));
        assertEquals("120", ((TextView) screen.findViewById(R.id.tvOCDcharge)).getText().toString());

        screen.findViewById(R.id.btnOCDapply).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(BuyCourseActivity.class.getName(), intent.getComponent().getClassName());
        BuyCourseActivity buy = Robolectric.buildActivity(BuyCourseActivity.class, intent).setup().get();
        TextView name = buy.findViewById(R.id.tvBCourseName);
        await(() -> name.getText().toString().equals("线下实训营：室内效果图全流程（上海站）"));
        buy.findViewById(R.id.btnBCourseCharge).performClick();
        BuyCourseActivityTest.awaitDialog("线下课程购买成功");
        // The balance must drop by exactly the fee shown, 1280 - 120 = 1160, with a tolerance of
        // zero.
        assertEquals(1280 - 120, server.user("designer01").dou, 0);

        // The button only changes after this pause, stop and restart round trip on the same
        // activity.
        detail.pause().stop().restart();
        Button apply = screen.findViewById(R.id.btnOCDapply);
        await(() -> apply.getText().toString().equals("已报名"));
        assertFalse(apply.isEnabled());
    }

    @Test
    public void aCoursePastItsSignUpWindowIsClosed() throws Exception {
        loggedIn("designer01");
        Button apply = open("o202").get().findViewById(R.id.btnOCDapply);
        await(() -> apply.getText().toString().equals("报名已截止"));
        // The closed state is checked through isClickable, not isEnabled as for a course already
        // signed up.
        assertFalse(apply.isClickable());
    }

    /** Opens the offline course's detail as the course lists do. */
    private static ActivityController<OfflineCourseDetailActivity> open(String cid) {
        return Robolectric.buildActivity(OfflineCourseDetailActivity.class, new Intent().putExtra("cid", cid)).setup();
    }
}
