/*
 * Starts CourseActivity with a classify key and a tab index, as the course tab does. It then
 * checks paging, opening a course, filtering one classify by topic, and keyword search. An empty
 * classify with index 0 lists every course, ten on the first page and fourteen after scrolling.
 * The filter dialog offers the topics held in screen.designNames, so that list has to be filled
 * before the filter is opened.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The course list that the old home's 课程 tab opens on a classify (extras classify, cClassifySelect). */
@Config(qualifiers = "w400dp-h2000dp")
public class CourseActivityTest extends JobTest {
    /**
     * Set by open; the tests read its views and its designNames field.
     */
    private CourseActivity screen;

    @Test
    public void allCoursesShowPageByPageAndOpenTheirDetail() throws Exception {
        GridView grid = open("", 0);
        await(() -> itemCount(grid) == 10);
        scrolledToEnd(grid);
        await(() -> itemCount(grid) == 14);

        // Position 13 is the last course, an offline one, so OfflineCourseDetailActivity opens and
        // receives the course's cid.
        grid.performItemClick(null, 13, 13); // an offline course
        Intent opened = nextStartedActivity();
        assertEquals(OfflineCourseDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("o202", opened.getStringExtra("cid"));
    }

    @Test
    public void theDesignTheoryClassifyListsItsCoursesAndItsFilterOffersItsTopics() throws Exception {
        GridView grid = open("designTheory", 2);
        // The grid can fill before designNames does, and the filter dialog needs designNames, so
        // the test waits for both.
        await(() -> itemCount(grid) == 4 && !screen.designNames.isEmpty());
        assertEquals(List.of("室内色彩搭配原理", "小户型空间设计思路", "灯光设计与氛围营造", "线下工作坊：商业空间照明设计（北京站）"),
                titles(grid));

        screen.findViewById(R.id.rlCourseFilter).performClick();
        // The filter's views belong to the dialog's window, not the activity, so they are looked
        // up there.
        Dialog filter = shownDialogWith(R.id.gvcContent);
        AdapterView<?> topics = filter.getWindow().findViewById(R.id.gvcContent);
        assertEquals(3, itemCount(topics));
        // Topic 2 narrows the classify's four courses down to the two about lighting once the
        // confirm button is pressed.
        topics.performItemClick(null, 2, 2); // 灯光设计
        filter.getWindow().findViewById(R.id.btnCourseSure).performClick();
        await(() -> itemCount(grid) == 2);
        assertEquals(List.of("灯光设计与氛围营造", "线下工作坊：商业空间照明设计（北京站）"), titles(grid));
    }

    @Test
    public void aKeywordSearchesTheClassifyAndAnEmptyOneIsRefused() throws Exception {
        GridView grid = open("software", 1);
        await(() -> itemCount(grid) == 10);
        EditText search = screen.findViewById(R.id.etCSearch);
        // With the field still empty, the search is refused with a toast straight away, so the
        // toast is read without waiting.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        search.setText("V-Ray");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The keyword search stays within the software classify and returns the three courses that
        // mention V-Ray.
        await(() -> itemCount(grid) == 3);
        assertEquals(List.of("V-Ray室内渲染全流程", "V-Ray室外建筑夜景", "SketchUp+V-Ray庭院景观表现"), titles(grid));
    }

    /** The list as CourseFragment's button opens it. */
    private GridView open(String classify, int classifySelect) {
        loggedIn("designer01");
        screen = Robolectric.buildActivity(CourseActivity.class, new Intent().putExtra("classify", classify)
                .putExtra("cClassifySelect", classifySelect)).setup().get();
        return screen.findViewById(R.id.gvCourses);
    }

    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < itemCount(grid); i++) {
            titles.add(rowText(grid, i, R.id.tvCname));
        }
        return titles;
    }
}
