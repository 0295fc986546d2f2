/*
 * Tests the search-result screen, opened with a keyword and a tab type. Models and courses are
 * fetched from the backend for the keyword; each tab shows its grid or the shared no-result view,
 * and clicks open detail screens with their ids. A keyword holding a surrogate pair gets the
 * no-result view and no request. Picking a month through onDateSet loads the logged-in user's
 * tasks of that month whose names match. The screen field holds the activity that open built, for
 * the test's checks.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.Task;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The results of a search from the history screen, models, courses and tasks by month. */
@Config(qualifiers = "w400dp-h2000dp")
public class SearchResultActivityTest extends JobTest {
    private SearchResultActivity screen;

    @Test
    public void aKeywordFindsModelsThenCoursesOnTheOtherTabAndOpensThem() throws Exception {
        open("V-Ray", 1);
        GridView models = screen.findViewById(R.id.gvModellist);
        await(() -> screen.noResultView.getVisibility() == View.VISIBLE); // no model is named so

        screen.findViewById(R.id.rlSRCourse).performClick();
        GridView courses = screen.findViewById(R.id.gvCourselist);
        // Three courses match V-Ray, and the no-result view then goes away.
        await(() -> itemCount(courses) == 3);
        assertEquals(View.GONE, screen.noResultView.getVisibility());
        assertEquals("V-Ray室外建筑夜景", rowText(courses, 1, R.id.tvCname));
        // performItemClick with a null view calls the grid's item-click listener with position and
        // id 1, the second course.
        courses.performItemClick(null, 1, 1);
        Intent opened = nextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The course detail gets the course's string id as cid.
        assertEquals("c110", opened.getStringExtra("cid"));

        screen.findViewById(R.id.rlSRModel).performClick();
        settled();
        EditText box = screen.findViewById(R.id.etSMSearch);
        box.setText("沙发");
        // A new keyword from the screen's own box replaces the one the intent brought.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> itemCount(models) == 3);
        // The titles follow the order of the backend's reply.
        assertEquals(List.of("现代布艺三人沙发", "北欧单人休闲沙发", "现代客厅沙发组合"), titles(models));
        // Position 2 is the third model; its id travels as a long extra named modelId.
        models.performItemClick(null, 2, 2);
        assertEquals(1012L, nextStartedActivity().getLongExtra("modelId", 0));
    }

    @Test
    public void aKeywordWithAnEmojiFindsNothingWithoutAsking() throws Exception {
        // The keyword ends in a surrogate pair; the screen answers without asking the backend.
        open("沙发\uD83D\uDE00", 0);
        assertEquals(View.VISIBLE, screen.noResultView.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.gvModellist).getVisibility());
        Thread.sleep(500); // a request would have had its reply by now
        shadowOf(Looper.getMainLooper()).idle();
        // An empty grid after the wait shows that nothing was fetched for the keyword.
        assertEquals(0, itemCount((GridView) screen.findViewById(R.id.gvModellist)));
    }

    @Test
    public void aMonthPickedFindsTheTasksOfThatMonthByName() throws Exception {
        loggedIn("designer01");
        open("效果图", 0);
        LocalDate today = LocalDate.now();
        // The month goes in 0-based, as DatePickerDialog reports it, hence the minus one; day 1 of
        // the current month selects that month's tasks.
        screen.onDateSet(null, today.getYear(), today.getMonthValue() - 1, 1);
        // Two of designer01's tasks this month have the keyword in their names.
        await(() -> screen.tasks.size() == 2);
        List<String> names = new ArrayList<>();
        for (Task task : screen.tasks) {
            names.add(task.getName());
        }
        assertEquals(List.of("客厅日景效果图", "餐厅效果图"), names);
    }

    /** The results as the history screen opens them: a keyword and the old home's tab. */
    private void open(String keyword, int type) {
        screen = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("element", keyword).putExtra("type", type)).setup().get();
    }

    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < itemCount(grid); i++) {
            titles.add(rowText(grid, i, R.id.tvSMname));
        }
        return titles;
    }
}
