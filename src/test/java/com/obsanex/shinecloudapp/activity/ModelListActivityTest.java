/*
 * Opens ModelListActivity with a single extra, as the home button does, and checks its paged grid,
 * its downloads sort, its keyword search and its link to the model detail. The grid fills
 * asynchronously, so each test waits for an item count before reading rows. Scrolling to the end
 * asks for the next page. Category 1 holds seven models: six come on the first page and one on the
 * second.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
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

/** The model list that the old home's 模型 tab opens on a category (extra "kid", or "vip"). */
@Config(qualifiers = "w400dp-h2000dp")
public class ModelListActivityTest extends JobTest {
    /**
     * Set by open() so a test can reach views outside the grid, such as the sort tab and the
     * search field.
     */
    private ModelListActivity screen;

    @Test
    public void aCategoryListsItsModelsPageByPageAndOpensTheirDetail() throws Exception {
        GridView grid = open("kid", 1); // 家具
        await(() -> itemCount(grid) == 6);
        // Reaching the bottom loads the second page, which holds the one remaining model.
        scrolledToEnd(grid);
        await(() -> itemCount(grid) == 7);
        assertEquals("现代客厅沙发组合", rowText(grid, 6, R.id.tvSMname));

        // Position 6 is the seventh model, and the detail screen gets its id as the long extra
        // modelId.
        grid.performItemClick(null, 6, 6);
        Intent opened = nextStartedActivity();
        assertEquals(ModelDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1012L, opened.getLongExtra("modelId", 0));
    }

    @Test
    public void theVipButtonsListHoldsOnlyVipModelsAndSortsByDownloads() throws Exception {
        GridView grid = open("vip", 1);
        await(() -> itemCount(grid) == 5);
        // The downloads tab reorders the five vip models, and the wait ends once the sofa set is
        // first.
        screen.findViewById(R.id.rlMLDownloads).performClick();
        await(() -> rowText(grid, 0, R.id.tvSMname).equals("现代客厅沙发组合"));
        assertEquals(List.of("现代客厅沙发组合", "新中式实木餐椅", "现代简约双人床", "工业风铁艺吊灯", "北欧抽象挂画"),
                titles(grid));
    }

    @Test
    public void aKeywordSearchesTheCategoryAndAnEmptyOneIsRefused() throws Exception {
        GridView grid = open("kid", 1);
        await(() -> itemCount(grid) == 6);
        EditText search = screen.findViewById(R.id.etMLSearch);
        // An empty field is refused with a toast instead of being searched.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        search.setText("沙发");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search stays within the category: three of its models match 沙发.
        await(() -> itemCount(grid) == 3);
        assertEquals(List.of("现代布艺三人沙发", "北欧单人休闲沙发", "现代客厅沙发组合"), titles(grid));
    }

    /** The list as ModelFragment's button opens it, with its one extra. */
    private GridView open(String extra, int value) {
        loggedIn("designer01");
        // The extra's key chooses the list: kid with a category id, or vip.
        screen = Robolectric.buildActivity(ModelListActivity.class,
                new Intent().putExtra(extra, value)).setup().get();
        return screen.findViewById(R.id.gvModels);
    }

    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < itemCount(grid); i++) {
            titles.add(rowText(grid, i, R.id.tvSMname));
        }
        return titles;
    }
}
