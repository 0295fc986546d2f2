/*
 * Drives StudyCollectionActivity against the test server, on the course tab or the article tab
 * chosen by the collectType extra. open logs a user in and keeps the activity and its grid in
 * fields, which rows and text then read. Lists arrive ten per page, with scrolledToEnd asking for
 * the next one. Each removal is checked twice: on the rebuilt grid, and on the favourites the
 * server keeps afterwards.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import backend.ArticleApi;
import backend.CourseApi;

/** The collected courses and articles, page by page, and removing a selection of them. */
@Config(qualifiers = "w400dp-h2000dp")
public class StudyCollectionActivityTest extends JobTest {
    /**
     * Both are set by open, and every helper below reads them, so open must run first in each
     * test.
     */
    private StudyCollectionActivity screen;
    private GridView grid;

    @Test
    public void collectedCoursesShowPageByPageOpenAndSelectedOnesAreRemoved() throws Exception {
        open("designer01", 0);
        // Ten is the first page. The eleventh course appears only after scrolledToEnd asks for
        // page two.
        await(() -> itemCount(grid) == 10);
        assertEquals("线下实训营：室内效果图全流程（上海站）", rows(R.id.tvCCollectionname).get(0));
        scrolledToEnd(grid);
        await(() -> itemCount(grid) == 11);
        // Position 0 is an offline course and opens the offline detail screen. Position 1 opens
        // the online detail screen, with its id in the cid extra.
        grid.performItemClick(null, 0, 0);
        assertEquals(OfflineCourseDetailActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        grid.performItemClick(null, 1, 1);
        Intent online = nextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), online.getComponent().getClassName());
        assertEquals("c110", online.getStringExtra("cid"));

        // In edit mode a click selects instead of opening, and the delete label counts the
        // selection: positions 0 and 2 give 2.
        screen.findViewById(R.id.btnStudyCompile).performClick();
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        assertEquals("删除(2)", text(R.id.tvSCAllDelete));
        screen.findViewById(R.id.tvSCAllDelete).performClick();
        // Deleting 2 of the 11 loaded courses leaves 9, and the server's list shows which ids
        // remain.
        await(() -> itemCount(grid) == 9);
        assertEquals("V-Ray室外建筑夜景", rows(R.id.tvCCollectionname).get(0));
        assertEquals(List.of("c110", "c108", "c107", "c106", "c105", "c104", "c103", "c102", "c101"),
                server.domain(CourseApi.class).favorites("designer01"));
    }

    @Test
    public void collectedArticlesAreAllRemovedPageByPage() throws Exception {
        // collectType 1 opens the article tab.
        open("designer01", 1);
        await(() -> itemCount(grid) == 10);
        assertEquals("木地板材质的真实感表现", rows(R.id.tvSCTechTitle).get(0));
        grid.performItemClick(null, 0, 0);
        Intent opened = nextStartedActivity();
        assertEquals(TechArticleDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("a13", opened.getStringExtra("uuid"));

        screen.findViewById(R.id.btnStudyCompile).performClick();
        // Select-all covers only the ten loaded rows. The eleventh article was never fetched, so
        // it survives, and the reload shows that one row.
        screen.findViewById(R.id.rlSCAllSelect).performClick();
        assertEquals("删除(10)", text(R.id.tvSCAllDelete));
        screen.findViewById(R.id.tvSCAllDelete).performClick();
        await(() -> itemCount(grid) == 1);
        assertEquals(List.of("V-Ray 6 室内日光表现全流程"), rows(R.id.tvSCTechTitle));
        assertEquals(List.of("a01"), server.domain(ArticleApi.class).collected("designer01"));
    }

    @Test
    public void withoutCollectionsEachTabSaysSo() throws Exception {
        // This user has no favourites. The empty label's text follows the selected tab while the
        // grid stays hidden.
        open("studio88", 0);
        TextView none = screen.findViewById(R.id.tvSCNoFavor);
        await(() -> none.getText().toString().equals("您还没有收藏过任何课程"));
        assertEquals(View.GONE, grid.getVisibility());
        screen.findViewById(R.id.tvSCTechArticle).performClick();
        await(() -> none.getText().toString().equals("您还没有收藏过任何技术文章"));
        assertEquals(View.VISIBLE, none.getVisibility());
    }

    private void open(String user, int collectType) {
        loggedIn(user);
        screen = Robolectric.buildActivity(StudyCollectionActivity.class,
                new Intent().putExtra("collectType", collectType)).setup().get();
        grid = screen.findViewById(R.id.gvStudyCollections);
    }

    /**
     * The null check turns a grid with no adapter yet into an empty list instead of a
     * NullPointerException, so await can keep polling.
     */
    private List<String> rows(int textId) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            rows.add(rowText(grid, i, textId));
        }
        return rows;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
