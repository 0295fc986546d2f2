/*
 * Covers MyFavorActivity in the two modes chosen by collectType: 0 lists model favourite folders
 * with their names and counts, and 1 lists design favourites with a batch delete mode. Each folder
 * tile has a menu button, rlCollectSelect, that opens a popup to edit or delete the folder; the
 * default folder's button is disabled, so it gets no popup. Renaming happens in
 * EditModelFileActivity, started for a result, and the grid reloads when that result comes back.
 * After each action the test checks both the screen and the data the server keeps.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.ModelFile;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.DesignApi;
import backend.ModelApi;

/** Model favourite folders (rename, delete; the default folder stays) and the design favourites. */
@Config(qualifiers = "w400dp-h2000dp")
public class MyFavorActivityTest extends JobTest {
    /**
     * Set by open() and used by every helper.
     */
    private MyFavorActivity screen;
    /**
     * The same GridView shows folders in mode 0 and designs in mode 1.
     */
    private GridView grid;

    @Test
    public void theFoldersOfEachFileTypeShowWithTheirCountsAndOpen() throws Exception {
        open("designer01", 0);
        await(() -> itemCount(grid) == 2);
        // Each entry joins a folder's name and its count text.
        assertEquals(List.of("默认收藏夹 7-作品", "客厅灵感 2-作品"), folders());
        grid.performItemClick(null, 1, 1);
        Intent opened = nextStartedActivity();
        assertEquals(CollectionActivity.class.getName(), opened.getComponent().getClassName());
        // CollectionActivity gets the folder id as a string and the count as an int.
        assertEquals("2", opened.getStringExtra("fileId"));
        assertEquals("客厅灵感", opened.getStringExtra("fileName"));
        assertEquals(2, opened.getIntExtra("modelNum", 0));

        // After btnSUFile the grid reloads with a single folder, the default one, holding one
        // item.
        screen.findViewById(R.id.btnSUFile).performClick();
        await(() -> itemCount(grid) == 1);
        assertEquals(List.of("默认收藏夹 1-作品"), folders());
    }

    @Test
    public void aFolderIsRenamedOnceItsNewNameIsFree() throws Exception {
        open("designer01", 0);
        await(() -> itemCount(grid) == 2);
        menu(1).findViewById(R.id.tvEditFiter).performClick();
        // The editor is started for a result and gets the folder id and category 1.
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("2", edit.getStringExtra("fileId"));
        assertEquals(1, edit.getIntExtra("category", 0));
        // The editor is built from that exact intent, as the system would start it.
        EditModelFileActivity editor = Robolectric.buildActivity(EditModelFileActivity.class, edit).setup().get();
        EditText name = editor.findViewById(R.id.etEditModelFile);
        // Three attempts in order: an empty name is refused, then a name already in use, then a
        // free name is accepted and the editor finishes.
        editor.findViewById(R.id.tvEditModelFile).performClick();
        awaitToast("请输入收藏夹名称");
        name.setText("默认收藏夹");
        editor.findViewById(R.id.tvEditModelFile).performClick();
        awaitToast("收藏夹名称已存在");
        name.setText("客厅与餐厅灵感");
        editor.findViewById(R.id.tvEditModelFile).performClick();
        awaitToast("修改成功");
        assertTrue(editor.isFinishing());
        // The server now keeps the folder's two models, 1010 and 1001, under the new name.
        assertEquals(List.of(1010L, 1001L), server.domain(ModelApi.class).folderModels("designer01", "客厅与餐厅灵感", 1));

        // The reload happens even on RESULT_CANCELED, so the screen does not depend on an OK
        // result.
        shadowOf(screen).receiveResult(edit, Activity.RESULT_CANCELED, null);
        await(() -> itemCount(grid) == 2
                && ((ModelFile) grid.getAdapter().getItem(1)).getFileName().equals("客厅与餐厅灵感"));
        assertEquals("客厅与餐厅灵感 2-作品", folders().get(1));
    }

    @Test
    public void aFolderIsDeletedButTheDefaultFolderOffersNoMenu() throws Exception {
        open("designer01", 0);
        await(() -> itemCount(grid) == 2);
        menu(1).findViewById(R.id.tvDeleteFiter).performClick();
        awaitToast("删除成功");
        assertEquals(List.of("默认收藏夹 7-作品"), folders());
        // null shows the server no longer knows the deleted folder.
        assertNull(server.domain(ModelApi.class).folderModels("designer01", "客厅灵感", 1));

        // Lays out the grid so child 0 exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View defaultMenu = grid.getChildAt(0).findViewById(R.id.rlCollectSelect);
        assertFalse(defaultMenu.isEnabled());
        // The latest popup is noted before the tap, so a new popup would show up as a different
        // object.
        PopupWindow lastMenu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A real touch is used because performClick calls the listener even on a disabled view,
        // while a disabled view ignores touches.
        tap(defaultMenu);
        assertSame(lastMenu, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void designFavouritesAreDeletedInABatchUntilNoneAreLeft() throws Exception {
        open("designer01", 1);
        await(() -> itemCount(grid) == 3);
        // Design favourites show their titles in the server's order.
        assertEquals(List.of("新中式茶室改造", "工业风LOFT办公空间", "120㎡现代简约三居室"), rows(R.id.tvCCollectionname));
        // btnCompile enters choose mode and shows the llMFChoose bar.
        screen.findViewById(R.id.btnCompile).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llMFChoose).getVisibility());
        // In choose mode an item click selects the row instead of opening it; choosing rows 0 and
        // 2 makes the label 删除(2).
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        TextView delete = screen.findViewById(R.id.tvMFAllDelete);
        assertEquals("删除(2)", delete.getText().toString());
        delete.performClick();
        await(() -> itemCount(grid) == 1);
        // Only the middle design's id is left on the server.
        assertEquals(List.of("d5c0a1e2f3b44104"), server.domain(DesignApi.class).favors("designer01"));

        screen.findViewById(R.id.btnCompile).performClick();
        // Select-all picks the one row left, so the label becomes 删除(1).
        screen.findViewById(R.id.rlAllSelect).performClick();
        assertEquals("删除(1)", delete.getText().toString());
        delete.performClick();
        TextView none = screen.findViewById(R.id.tvNoFavor);
        await(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("您还没有收藏过任何案例", none.getText().toString());
        assertEquals(List.of(), server.domain(DesignApi.class).favors("designer01"));
    }

    @Test
    public void aUserWithoutDesignFavouritesIsToldSo() throws Exception {
        open("studio88", 1);
        TextView none = screen.findViewById(R.id.tvNoFavor);
        await(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("您还没有收藏过任何案例", none.getText().toString());
        // With nothing to show, the grid is hidden behind the empty text.
        assertEquals(View.GONE, grid.getVisibility());
    }

    private void open(String user, int collectType) {
        loggedIn(user);
        // collectType chooses the mode: 0 for model folders, 1 for designs.
        screen = Robolectric.buildActivity(MyFavorActivity.class, new Intent().putExtra("collectType", collectType))
                .setup().get();
        grid = screen.findViewById(R.id.gvCollections);
    }

    /** "name count" of each folder row. */
    private List<String> folders() {
        List<String> folders = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            folders.add(rowText(grid, i, R.id.tvCFile) + " " + rowText(grid, i, R.id.tvCollectionNum));
        }
        return folders;
    }

    private List<String> rows(int textId) {
        List<String> rows = new ArrayList<>();
        // The adapter can still be null before the first load, and the loop then returns an empty
        // list.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            rows.add(rowText(grid, i, textId));
        }
        return rows;
    }

    /** Opens the edit / delete menu of a folder row. */
    private View menu(int row) {
        // Layout first, so the row's child view exists.
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(row).findViewById(R.id.rlCollectSelect).performClick();
        View menu = popupContent();
        assertNotNull(menu);
        return menu;
    }

    /** A finger's tap: down and up on the view. */
    private static void tap(View view) {
        // Both events share the same down time; the up comes 50 ms later at the same point (5, 5)
        // inside the view, which makes a tap rather than a long press.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Runs anything the touch posted, such as a popup, before the caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
