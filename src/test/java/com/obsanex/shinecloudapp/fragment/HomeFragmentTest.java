/*
 * Puts a fresh HomeFragment into the main screen's fragment container in place of its home tab. It
 * then selects one of the four tabs and checks what that tab lists and opens. tab() returns the
 * page fragment that the ViewPager's FragmentAdapter holds at the selected position. It also sets
 * the home field, which the tests use to reach the model and course pages and the search bar.
 * Lists load asynchronously, so counts are awaited before rows are read.
 */
package com.obsanex.shinecloudapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ImageView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.activity.CourseActivity;
import com.obsanex.shinecloudapp.activity.DesignActivity;
import com.obsanex.shinecloudapp.activity.MainActivity;
import com.obsanex.shinecloudapp.activity.ModelListActivity;
import com.obsanex.shinecloudapp.activity.MsgActivity;
import com.obsanex.shinecloudapp.activity.SearchHistoryActivity;
import com.obsanex.shinecloudapp.adapter.FragmentAdapter;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The old home, its tabs 推荐/模型/课程/案例 and its search bar. */
@Config(qualifiers = "w400dp-h2000dp")
public class HomeFragmentTest extends JobTest {
    private HomeFragment home;

    @Test
    public void theModelTabListsModelsAndItsCategoryButtonsOpenTheModelList() throws Exception {
        // The model tab shows six models first and twelve once scrolled to the end.
        GridView grid = tab(1).getView().findViewById(R.id.gvAllModel);
        await(() -> itemCount(grid) == 6);
        assertEquals("现代布艺三人沙发", rowText(grid, 0, R.id.tvSMname));
        scrolledToEnd(grid);
        await(() -> itemCount(grid) == 12);

        home.modelFragment.getView().findViewById(R.id.btn_singleModel).performClick();
        Intent opened = nextStartedActivity();
        assertEquals(ModelListActivity.class.getName(), opened.getComponent().getClassName());
        // The single-model button opens the model list with category 4 in kid; 0 would mean the
        // extra is missing.
        assertEquals(4, opened.getIntExtra("kid", 0));
    }

    @Test
    public void theCourseTabListsOnlineCoursesAndItsButtonsOpenTheCourseListOnTheirClassify() throws Exception {
        GridView grid = tab(2).getView().findViewById(R.id.gvAllCourse);
        await(() -> itemCount(grid) == 10);
        assertEquals("3ds Max零基础建模入门", rowText(grid, 0, R.id.tvCname));

        home.courseFragment.getView().findViewById(R.id.btn_designtheory).performClick();
        Intent opened = nextStartedActivity();
        assertEquals(CourseActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("designTheory", opened.getStringExtra("classify"));
        // The design-theory button passes its classify key and select index 2 to the course list.
        assertEquals(2, opened.getIntExtra("cClassifySelect", 0));
    }

    @Test
    public void theCaseTabListsDesignCasesThatOpenTheirDetail() throws Exception {
        RecyclerView cases = tab(3).getView().findViewById(R.id.gvDesign);
        await(() -> cases.getAdapter() != null && cases.getAdapter().getItemCount() > 0);
        // Idling the main looper lets RecyclerView lay out its rows; without it,
        // findViewByPosition(0) can return null.
        shadowOf(Looper.getMainLooper()).idle();
        cases.getLayoutManager().findViewByPosition(0).performClick();
        Intent opened = nextStartedActivity();
        assertEquals(DesignActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("d5c0a1e2f3b44101", opened.getStringExtra("uuid"));
    }

    @Test
    public void theSearchBarOpensTheSearchHistoryForTheTabOnShowAndTheBellTheMessages() throws Exception {
        // Selecting tab 2 first makes the search bar pass 2 as type, so the search history matches
        // the tab on show.
        tab(2);
        home.getView().findViewById(R.id.rlHomesearch).performClick();
        Intent opened = nextStartedActivity();
        assertEquals(SearchHistoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("type", 0));

        ImageView bell = home.getView().findViewById(R.id.ivNotice);
        await(() -> shadowOf(bell.getDrawable()).getCreatedFromResId() == R.drawable.havenotice); // unread ones
        // Opening the messages is expected to switch the bell back to the plain notice drawable.
        bell.performClick();
        assertEquals(MsgActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals(R.drawable.notice, shadowOf(bell.getDrawable()).getCreatedFromResId());
    }

    /**
     * The old home of a logged-in user, switched to the tab at position (0 推荐 ... 3 案例). Its 推荐 tab is
     * RecommendFragment, which only MainActivity can host: the old home takes the place of the main screen's tab.
     */
    @Test
    public void casesThatDoNotComeAreSaid() throws Exception {
        // With the design list call failing, opening the case tab shows the network toast.
        serviceDown("getDesignList");
        tab(3);
        awaitToast("网速不给力啊，努力加载中");
    }

    private Fragment tab(int position) {
        MainActivity main = mainTab("designer01", R.id.ll_home);
        home = new HomeFragment();
        // commitNow attaches the fragment synchronously, so its view exists for the lookups that
        // follow.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, home).commitNow();
        TabLayout tabs = home.getView().findViewById(R.id.tab_layout);
        // Checks the tab order before a tab is selected by position.
        assertEquals("案例", tabs.getTabAt(3).getText().toString());
        tabs.getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = home.getView().findViewById(R.id.view_pager);
        // The tests call getView on the result, so getItem must return the page already attached
        // to the pager.
        return ((FragmentAdapter) pager.getAdapter()).getItem(position);
    }
}
