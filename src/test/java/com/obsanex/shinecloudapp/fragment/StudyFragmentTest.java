/*
 * Robolectric UI tests for the study tab of the main activity: article and course listing, label
 * and classification filters, sort menus, keyword search, paging and opening detail screens. Each
 * test first calls openStudyTab, and the course tests also call openCourses, which stores the
 * activity in main that later lookups read. List and popup changes load asynchronously, so
 * assertions poll with await instead of checking at once. The expected counts, titles and ids come
 * from the data the test server serves.
 */
package com.obsanex.shinecloudapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.activity.CourseDetailActivity;
import com.obsanex.shinecloudapp.activity.MainActivity;
import com.obsanex.shinecloudapp.activity.OfflineCourseDetailActivity;
import com.obsanex.shinecloudapp.activity.TechArticleDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.adapter.CourseAdapter;

import backend.ArticleApi;
import backend.CourseApi;

/**
 * Every test runs on a narrow, very tall screen, 400dp wide by 2000dp high.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class StudyFragmentTest extends JobTest {
    /**
     * Set by openStudyTab, so every view lookup in a test must come after that call.
     */
    private MainActivity main;

    @Test
    public void articlesAreListedNewestFirstAndFilteredByLabelOrderedByReads() throws Exception {
        GridView grid = openStudyTab();
        // The first page holds ten articles, with the newest at position 0.
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals("V-Ray 6 室内日光表现全流程", title(grid, 0));

        main.findViewById(R.id.rlStudyLable).performClick();
        View labels = popupContent();
        ((GridView) labels.findViewById(R.id.gvArticleCclassify)).performItemClick(null, 3, 3); // 灯光
        labels.findViewById(R.id.btnArticleSure).performClick();
        // Confirming the label reloads the grid, which shrinks from ten articles to the three with
        // that label.
        await(() -> grid.getAdapter().getCount() == 3);

        main.findViewById(R.id.tvStudyFilter).performClick();
        // Sorting applies to the filtered three, so the same titles come back in a new order,
        // checked over positions 0 to 2.
        pick(popupContent().findViewById(R.id.lvPanofilter), 1); // 最热排序
        await(() -> title(grid, 0).equals("HDRI 环境光的选择与调节"));
        assertEquals("V-Ray 6 室内日光表现全流程", title(grid, 1));
        assertEquals("夜景灯光的层次感怎么做", title(grid, 2));
    }

    @Test
    public void aKeywordSearchesTitlesAndTexts() throws Exception {
        GridView grid = openStudyTab();
        EditText search = main.findViewById(R.id.etStudySearch);
        // An empty keyword only raises a prompt toast; the grid keeps its contents.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        awaitToast("请输入搜索关键字");

        search.setText("材质");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> grid.getAdapter().getCount() == 4);
        assertEquals("Corona 渲染器材质库整理技巧", title(grid, 0));

        search.setText("动画渲染农场");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // With no match the grid is hidden rather than left empty, and the no-result text is
        // shown.
        await(() -> main.findViewById(R.id.tvSNoResult).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, grid.getVisibility());
    }

    @Test
    public void anArticleOpensItsDetailAndCountsARead() throws Exception {
        GridView grid = openStudyTab();
        // Position 1 holds article a02 in the default order.
        grid.performItemClick(null, 1, 1);
        Intent intent = nextStartedActivity();
        assertEquals(TechArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("a02", intent.getStringExtra("uuid"));
        // Opening the detail also records a read on the server, whose count for a02 must reach 86.
        await(() -> server.domain(ArticleApi.class).views("a02") == 86);
    }

    @Test
    public void coursesAreFilteredByTypeAndWayOfLearningAndOrderedByViews() throws Exception {
        GridView grid = openCourses();
        main.findViewById(R.id.rlStudyLable).performClick();
        View filter = popupContent();
        pick(filter.findViewById(R.id.gvCclassify), 2); // 设计原理
        // Choosing a classification refills the content grid, so its third row is checked before
        // the specialty is picked.
        assertEquals("灯光设计", rowText(filter.findViewById(R.id.gvcContent), 2, R.id.tv_name));
        pick(filter.findViewById(R.id.gvCspecialty), 1); // 系统课程
        filter.findViewById(R.id.btnCourseSure).performClick();
        await(() -> grid.getAdapter().getCount() == 2);

        main.findViewById(R.id.tvStudyFilter).performClick();
        pick(popupContent().findViewById(R.id.lvPanofilter), 2); // 浏览量排序
        await(() -> courseName(grid, 0).equals("室内色彩搭配原理"));
        assertEquals("灯光设计与氛围营造", courseName(grid, 1));

        // After the views sort, c106 is at position 0.
        grid.performItemClick(null, 0, 0);
        Intent intent = nextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("c106", intent.getStringExtra("cid"));
        await(() -> server.domain(CourseApi.class).views("c106") == 721);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndAnOfflineCourseOpensItsOwnDetail() throws Exception {
        GridView grid = openCourses();
        assertEquals(10, grid.getAdapter().getCount());
        scrolledToEnd(grid);
        // Reaching the end fetches the next page, which appends four courses, giving 14.
        await(() -> grid.getAdapter().getCount() == 14);

        // The last appended item is an offline course, so it opens a different detail activity
        // with its own cid.
        grid.performItemClick(null, 13, 13);
        Intent intent = nextStartedActivity();
        assertEquals(OfflineCourseDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("o202", intent.getStringExtra("cid"));
    }

    private GridView openStudyTab() throws InterruptedException {
        main = mainTab("designer01", R.id.ll_study);
        GridView grid = main.findViewById(R.id.gvStudy);
        await(() -> grid.getAdapter() != null);
        // Waits for the label and classification data too, so the filter popups open already
        // filled.
        settled(); // the labels and classifications too, as a user sees them before tapping a filter
        return grid;
    }

    @Test
    public void withoutTheCourseCategoriesTheCourseFilterStaysClosed() throws Exception {
        // Must be set before the tab opens, since the categories are fetched while it loads.
        serviceDown("listCourseClassify");
        openCourses();
        main.findViewById(R.id.rlStudyLable).performClick();
        // Runs pending main-thread work so a popup that was going to open would already exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    private GridView openCourses() throws InterruptedException {
        GridView grid = openStudyTab();
        main.findViewById(R.id.tvCourse).performClick();
        await(() -> grid.getAdapter() instanceof CourseAdapter);
        // Confirms that course data, not only the adapter type, has arrived.
        assertEquals("3ds Max零基础建模入门", courseName(grid, 0));
        return grid;
    }

    private static void pick(AdapterView<?> list, int position) {
        // Uses the position as the id too, as the tests' other item clicks do.
        list.performItemClick(null, position, position);
    }

    private static String title(GridView grid, int position) {
        return rowText(grid, position, R.id.tvTechTitle);
    }

    private static String courseName(GridView grid, int position) {
        return rowText(grid, position, R.id.tvCname);
    }
}
