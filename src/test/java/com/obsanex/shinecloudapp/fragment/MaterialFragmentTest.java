/*
 * Opens the main screen's material tab as designer01 and checks its model grid and design-case
 * list against the server data. The grid shows six models at first and six more on reaching the
 * end. The keyword search, the filter popup and the sort popup each reload the grid, and filter
 * choices carry over between openings of the popup. The case switch shows a staggered RecyclerView
 * that also pages on scroll. openMaterialTab sets main, which every view lookup uses.
 */
package com.obsanex.shinecloudapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.activity.DesignActivity;
import com.obsanex.shinecloudapp.activity.MainActivity;
import com.obsanex.shinecloudapp.activity.ModelDetailActivity;
import com.obsanex.shinecloudapp.entity.NewModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The Material tab's model grid (search, filter, sort, paging) and its design cases. */
@Config(qualifiers = "w400dp-h2000dp")
public class MaterialFragmentTest extends JobTest {
    private MainActivity main;

    @Test
    public void modelsShowPageByPageAndOpenTheirDetail() throws Exception {
        GridView grid = openMaterialTab();
        await(() -> itemCount(grid) == 6);
        assertEquals("现代布艺三人沙发", titles(grid).get(0));
        scrolledToEnd(grid);
        await(() -> itemCount(grid) == 12);
        assertEquals("现代客厅沙发组合", titles(grid).get(11));

        // Clicking position 11 opens the twelfth model, passing its uuid and its numeric modelId.
        grid.performItemClick(null, 11, 11);
        Intent opened = nextStartedActivity();
        assertEquals(ModelDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("6a1f0c3e5b7d4e2c", opened.getStringExtra("uuid"));
        assertEquals(1012L, opened.getLongExtra("modelId", 0));
    }

    @Test
    public void aKeywordFindsOnlyMatchingModelsAndAnEmptyOneIsRefused() throws Exception {
        GridView grid = openMaterialTab();
        await(() -> itemCount(grid) == 6);
        EditText search = main.findViewById(R.id.etMaterialSearch);
        // An empty keyword is refused with a toast, and no search runs.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

        search.setText("沙发");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> itemCount(grid) == 3);
        // Only the three titles containing the keyword remain, in the grid's order.
        assertEquals(List.of("现代布艺三人沙发", "北欧单人休闲沙发", "现代客厅沙发组合"), titles(grid));

        search.setText("不存在的模型");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TextView none = main.findViewById(R.id.tvnoMaterial);
        // With no match, the grid is hidden and tvnoMaterial shown instead.
        await(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, grid.getVisibility());
    }

    @Test
    public void theFilterKeepsOnlyTheChosenCategoryAndFlagsAndTheSortOrdersThem() throws Exception {
        GridView grid = openMaterialTab();
        await(() -> itemCount(grid) == 6);
        MaterialFragment material = (MaterialFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // The filter popup needs the category names, so the test waits for styleNames before
        // opening it.
        await(() -> material.styleNames != null); // the categories have arrived
        main.findViewById(R.id.tvMaterialFilter).performClick();
        View popup = popupContent();
        // Big class 2, then small class 1, narrows the grid to two models.
        click(popup.findViewById(R.id.gvBigClass), 2); // 灯具
        click(popup.findViewById(R.id.gvSmallClassWindow), 1); // 吊灯
        popup.findViewById(R.id.btnModelSure).performClick();
        await(() -> itemCount(grid) == 2);
        assertEquals(List.of("水晶吊灯", "工业风铁艺吊灯"), titles(grid));

        main.findViewById(R.id.tvMaterialFilter).performClick();
        popup = popupContent();
        // The popup keeps the chosen category; btnVIP adds the VIP flag, leaving one model.
        popup.findViewById(R.id.btnVIP).performClick();
        popup.findViewById(R.id.btnModelSure).performClick();
        await(() -> itemCount(grid) == 1);
        assertEquals("工业风铁艺吊灯", titles(grid).get(0));

        main.findViewById(R.id.tvMaterialFilter).performClick();
        popup = popupContent();
        // Category 0 clears the category and a second btnVIP click clears the flag, so the six
        // first-page models come back.
        click(popup.findViewById(R.id.gvBigClass), 0); // 全部模型
        popup.findViewById(R.id.btnVIP).performClick();
        popup.findViewById(R.id.btnModelSure).performClick();
        await(() -> itemCount(grid) == 6);
        main.findViewById(R.id.tvMaterialSort).performClick();
        click(popupContent().findViewById(R.id.lvPanofilter), 2); // 热度
        // Waits on the first title, because the count stays at six while only the order changes.
        await(() -> ((NewModel) grid.getAdapter().getItem(0)).getmName().equals("现代客厅沙发组合"));
        assertEquals(List.of("现代客厅沙发组合", "新中式实木餐椅", "现代简约双人床", "现代布艺三人沙发", "水晶吊灯",
                "新中式卧室套组"), titles(grid));
        // The chosen sort option's label replaces the sort button's text.
        assertEquals("热度", ((TextView) main.findViewById(R.id.tvMaterialSort)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w400dp-h360dp") // shorter than the cases, so that the list scrolls
    public void designCasesShowInTheStaggeredGridLoadMoreOnScrollAndOpenTheirDetail() throws Exception {
        GridView models = openMaterialTab();
        await(() -> itemCount(models) == 6); // the tab shows its models first; then the user picks 案例
        main.findViewById(R.id.tvMaterialCase).performClick();
        RecyclerView cases = main.findViewById(R.id.rvMetarial);
        await(() -> cases.getAdapter() != null && cases.getAdapter().getItemCount() == 6);
        assertEquals(View.VISIBLE, cases.getVisibility());
        // the user flings down to the end: the list settles there and asks for the next page
        cases.smoothScrollBy(0, 20_000);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return cases.getAdapter().getItemCount() == 9;
        });

        // Bringing position 8 into view and idling lays out the last case, so its view can be
        // found and clicked.
        cases.scrollToPosition(8);
        shadowOf(Looper.getMainLooper()).idle();
        View last = cases.getLayoutManager().findViewByPosition(8);
        assertEquals("儿童房色彩搭配", ((TextView) last.findViewById(R.id.tvDName)).getText().toString());
        last.performClick();
        Intent opened = nextStartedActivity();
        assertEquals(DesignActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("d5c0a1e2f3b44109", opened.getStringExtra("uuid"));
    }

    @Test
    public void casesThatDoNotComeAreSaid() throws Exception {
        // With the article list call failing, switching to cases shows the network toast.
        serviceDown("listArticles");
        openMaterialTab();
        main.findViewById(R.id.tvMaterialCase).performClick();
        awaitToast("网速不给力啊，努力加载中");
    }

    private GridView openMaterialTab() {
        main = mainTab("designer01", R.id.ll_material);
        return main.findViewById(R.id.gvMetarial);
    }

    private static void click(AdapterView<?> list, int position) {
        // Clicks a row by position without a view, using the position as the id as well.
        list.performItemClick(null, position, position);
    }

    /** The titles the model grid shows. */
    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        // The adapter check in the loop condition returns an empty list while the grid has no
        // adapter yet.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            titles.add(rowText(grid, i, R.id.tvSMname));
        }
        return titles;
    }
}
