/*
 * Tests the list of courses the user has watched. Each row shows a name and lesson progress as
 * seen/total, and a tap opens the course detail. The second test replaces the backend's
 * listLearnedCourses handler with one serving 12 courses in pages of 10, and checks that paging
 * starts only after the screen is left and shown again.
 */
package com.obsanex.shinecloudapp.activity;

import static backend.BackendServer.json;
import static backend.BackendServer.ok;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class LearnCourseActivityTest extends JobTest {

    @Test
    public void theCoursesIWatchedAreListedLatestFirstWithTheirProgressAndOpenTheirDetail() throws Exception {
        mainTab("designer01", R.id.ll_my).findViewById(R.id.rlLearnedCourse).performClick();
        ListView courses = openStarted(LearnCourseActivity.class).findViewById(R.id.lvLearnedCourse);
        await(() -> courses.getAdapter() != null);
        // Positions 1 to 3 hold the three courses, between the header and the footer rows.
        assertEquals(3, courses.getAdapter().getCount() - 2); // less the list's header and footer
        assertEquals("V-Ray室内渲染全流程", rowText(courses, 1, R.id.tvLCName));
        assertEquals("1/3", rowText(courses, 1, R.id.tvLCProgress));
        assertEquals("室内色彩搭配原理", rowText(courses, 3, R.id.tvLCName));
        assertEquals("0/2", rowText(courses, 3, R.id.tvLCProgress));

        // A tap on a row passes that course's id as "cid" to the detail screen.
        courses.performItemClick(null, 1, 1);
        Intent intent = nextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("c102", intent.getStringExtra("cid"));
    }

    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    public void onceAllWereListedALongerListPagesOnTheNextReturn() throws Exception {
        loggedIn("designer01");
        ActivityController<LearnCourseActivity> controller = Robolectric.buildActivity(LearnCourseActivity.class).setup();
        ListView courses = controller.get().findViewById(R.id.lvLearnedCourse);
        await(() -> courses.getAdapter() != null);
        scrolledToEnd(courses); // all 3 are listed, so nothing more is asked for

        // meanwhile 12 courses were watched
        server.on("listLearnedCourses", request -> {
            JSONArray page = new JSONArray();
            // Page p covers the indices from (p-1)*10 up to, but not including, min(12, p*10).
            // Page 1 gives c0 to c9, page 2 gives c10 and c11, and any later page is empty.
            for (int i = request.intParam("page") * 10 - 10; i < Math.min(12, request.intParam("page") * 10); i++) {
                page.put(json("cid", "c" + i, "cover", "", "className", "课程" + i, "seeNum", 0, "allNum", 1));
            }
            return ok(json("total", 12, "data", page));
        });
        // Returning to the screen reloads the list from the new handler, whose first page holds
        // 10.
        controller.pause().stop().restart().resume();
        await(() -> courses.getAdapter().getCount() == 10 + 2);
        // The scroll to the end then asks for page 2, which adds the last 2.
        scrolledToEnd(courses);
        await(() -> courses.getAdapter().getCount() == 12 + 2);
    }
}
