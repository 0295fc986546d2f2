/*
 * Opens CollectionActivity on one favourite folder through the fileId, fileName and modelNum
 * extras, then checks paging, opening a model and deleting selected models. open stores the
 * activity and its grid in fields that every helper reads, so each test has to call it first.
 * Deletion is checked in two places: the folder's contents on the server, and the refreshed grid
 * and count text.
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

import backend.ModelApi;

/** The models of one favourite folder, page by page, and deleting a selection of them. */
@Config(qualifiers = "w400dp-h2000dp")
public class CollectionActivityTest extends JobTest {
    /**
     * Set by open. names and text read these fields, so they are null until open runs.
     */
    private CollectionActivity screen;
    private GridView grid;

    @Test
    public void aFoldersModelsShowPageByPageAndOpenTheirDetail() throws Exception {
        open("1", "默认收藏夹", 7);
        assertEquals("默认收藏夹", text(R.id.tvFileName));
        // The folder holds seven models but the first page shows only six; scrolling to the end
        // loads the seventh.
        await(() -> itemCount(grid) == 6);
        assertEquals("新中式实木餐椅", names().get(0));
        scrolledToEnd(grid);
        await(() -> itemCount(grid) == 7);
        assertEquals("工业风铁艺吊灯", names().get(6));
        // The view argument is null because only the position matters. Position 6 is the seventh
        // model, which has to open with modelId 1008.
        grid.performItemClick(null, 6, 6);
        Intent opened = nextStartedActivity();
        assertEquals(ModelDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1008L, opened.getLongExtra("modelId", 0));
    }

    @Test
    public void selectedModelsAreDeletedAndTheButtonCountsThem() throws Exception {
        open("1", "默认收藏夹", 7);
        await(() -> itemCount(grid) == 6);
        // The edit button shows the selection bar. From then on, item clicks toggle selection
        // instead of opening a detail.
        screen.findViewById(R.id.btnMCompile).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llMCChoose).getVisibility());
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        // Clicking position 1 a second time deselects it. Positions 0 and 2 stay selected, so the
        // button reads 删除(2).
        grid.performItemClick(null, 1, 1);
        assertEquals("删除(2)", text(R.id.tvMCAllDelete));
        screen.findViewById(R.id.tvMCAllDelete).performClick();
        awaitToast("删除成功");
        // These are the five ids left on the server, in its order, once the first and third models
        // are deleted.
        assertEquals(List.of(1007L, 1001L, 1002L, 1005L, 1008L),
                server.domain(ModelApi.class).folderModels("designer01", "默认收藏夹", 1));
        // The count text has the form number-作品; after the reload it reads 5.
        await(() -> text(R.id.tvModelNum).equals("5-作品"));
        assertEquals("水晶吊灯", names().get(0));
    }

    @Test
    public void aFolderEmptiedBySelectingAllSaysItIsEmpty() throws Exception {
        // Folder 3 holds a single model, so select-all picks one model and deleting it empties the
        // folder.
        open("3", "默认收藏夹", 1);
        await(() -> itemCount(grid) == 1);
        screen.findViewById(R.id.btnMCompile).performClick();
        screen.findViewById(R.id.rlCAllSelect).performClick();
        assertEquals("删除(1)", text(R.id.tvMCAllDelete));
        screen.findViewById(R.id.tvMCAllDelete).performClick();
        awaitToast("删除成功");
        // An empty folder hides the grid and shows the no-favourites notice in its place.
        await(() -> screen.findViewById(R.id.tvNoMFavor).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals("0-作品", text(R.id.tvModelNum));
    }

    private void open(String fileId, String fileName, int modelNum) {
        loggedIn("designer01");
        screen = Robolectric.buildActivity(CollectionActivity.class, new Intent().putExtra("fileId", fileId)
                .putExtra("fileName", fileName).putExtra("modelNum", modelNum)).setup().get();
        grid = screen.findViewById(R.id.gvMCollections);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // The adapter is checked on every pass because the grid has none until the first page
        // loads; until then the result is an empty list.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            names.add(rowText(grid, i, R.id.tvCCollectionname));
        }
        return names;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
