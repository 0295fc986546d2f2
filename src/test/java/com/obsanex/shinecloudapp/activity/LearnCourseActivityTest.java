/*
 * Opens the learned-courses list from the My tab and checks its rows, their order and progress,
 * and the tap that opens a course's detail.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import org.junit.Test;

public class LearnCourseActivityTest extends JobTest {

    @Test
    public void theCoursesIWatchedAreListedLatestFirstWithTheirProgressAndOpenTheirDetail() throws Exception {
        mainTab("designer01", R.id.ll_my).findViewById(R.id.rlLearnedCourse).performClick();
        ListView courses = openStarted(LearnCourseActivity.class).findViewById(R.id.lvLearnedCourse);
        await(() -> courses.getAdapter() != null);
        assertEquals(3, courses.getAdapter().getCount() - 2); // less the list's header and footer
        // Row 1 is the first course after the header and must be the most recently watched one.
        assertEquals("V-Ray室内渲染全流程", rowText(courses, 1, R.id.tvLCName));
        assertEquals("1/3", rowText(courses, 1, R.id.tvLCProgress));
        assertEquals("室内色彩搭配原理", rowText(courses, 3, R.id.tvLCName));
        assertEquals("0/2", rowText(courses, 3, R.id.tvLCProgress));

        // Position 1, the V-Ray row, must start CourseDetailActivity with that course's cid, c102.
        courses.performItemClick(null, 1, 1);
        Intent intent = nextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("c102", intent.getStringExtra("cid"));
    }
}
