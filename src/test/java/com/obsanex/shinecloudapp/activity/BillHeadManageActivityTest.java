/*
 * Tests the invoice-title list, which the app opens only by its Intent, against designer01's three
 * seeded titles. open builds the list through an ActivityController kept in controller, so that
 * backFrom can stop and restart it after an add or edit screen, which makes the list reload. Adds
 * and edits go through openStarted, and deletes go through the row's swipe menu and a confirm
 * dialog. Each test waits for the toast, then for the row count or a row's text, and some also
 * check the titles InvoiceApi stores.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.InvoiceApi;

/** The invoice titles (BillHeadManageActivity, which no screen opens: started by its Intent). */
@Config(qualifiers = "w400dp-h2000dp")
public class BillHeadManageActivityTest extends JobTest {
    /**
     * Kept so that backFrom can take the list through pause, stop, restart and resume.
     */
    private ActivityController<BillHeadManageActivity> controller;
    private ListView list;

    @Test
    public void anAddedTitleShowsInTheList() throws Exception {
        BillAddHeadActivity add = add();
        type(add, R.id.etBillHead, "深圳示例科技有限公司");
        type(add, R.id.etTaxPayer, "91440300MA5FL3XQ1B");
        add.findViewById(R.id.btnAddHeadSure).performClick();
        awaitToast("添加成功");
        backFrom(add);
        // Three seeded titles plus the new one, so the new title is the fourth row, at index 3.
        await(() -> rows() == 4);
        assertEquals("深圳示例科技有限公司", rowText(list, 3, R.id.tv_invoice_name));
        assertEquals("电子普通发票", rowText(list, 3, R.id.tv_invoice_type));
    }

    @Test
    public void aSecondVatTitleIsRefused() throws Exception {
        BillAddHeadActivity add = add();
        add.findViewById(R.id.btnValueAddTax).performClick();
        type(add, R.id.etBillHead, "深圳示例科技有限公司");
        type(add, R.id.etTaxPayer, "91440300MA5FL3XQ1B");
        type(add, R.id.etAddHeadAddress, "深圳市南山区科技园1号");
        type(add, R.id.etAddHeadPhone, "0755-86001234");
        type(add, R.id.etAddHeadbank, "招商银行深圳科技园支行");
        type(add, R.id.etAddHeadbankNum, "755912345610301");
        add.findViewById(R.id.btnAddHeadSure).performClick();
        awaitToast("增值税发票抬头已存在");
        // The refused title is not stored: the backend still holds only the three seeded titles.
        assertEquals(3, server.domain(InvoiceApi.class).titles("designer01").size());
    }

    @Test
    public void anEditedTitleShowsInTheList() throws Exception {
        open();
        // Clicks the second row (position 1, id 1). The edit screen then opens with that title's
        // tax number already filled in.
        list.performItemClick(list.getChildAt(1), 1, 1);
        BillEditHeadActivity edit = openStarted(BillEditHeadActivity.class);
        assertEquals("91330100MA27XK8L5P", ((EditText) edit.findViewById(R.id.etEditTaxPayer)).getText().toString());
        type(edit, R.id.etEditBillHead, "杭州云图建筑设计集团有限公司");
        edit.findViewById(R.id.btnEditHeadSure).performClick();
        awaitToast("编辑成功");
        backFrom(edit);
        // rowText builds the row from the adapter on each turn, so the wait ends once the reloaded
        // list holds the new name.
        await(() -> "杭州云图建筑设计集团有限公司".equals(rowText(list, 1, R.id.tv_invoice_name)));
    }

    @Test
    public void aTitleIsDeletedFromItsSwipeMenu() throws Exception {
        open();
        View row = list.getChildAt(0);
        swipeLeft(row);
        ArrayList<View> items = new ArrayList<>();
        row.findViewsWithText(items, "删除", View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view in the swiped row carries the delete text, which shows that the swipe
        // opened this row's menu.
        assertEquals(1, items.size());
        items.get(0).performClick();
        // The delete asks for confirmation in a dialog, and its confirm button sends the request.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.btnBillDelete).performClick();
        awaitToast("删除成功");
        // Three titles less the deleted one leave two rows, and the former second row moves to
        // index 0.
        await(() -> rows() == 2);
        assertEquals("杭州云图建筑设计有限公司", rowText(list, 0, R.id.tv_invoice_name));
        assertEquals(2, server.domain(InvoiceApi.class).titles("designer01").size());
    }

    /** The title list, started by its Intent, once designer01's three titles are there. */
    private void open() throws InterruptedException {
        loggedIn("designer01");
        controller = Robolectric.buildActivity(BillHeadManageActivity.class).setup();
        list = controller.get().findViewById(R.id.lv_left_slide);
        // Waits for the three seeded titles, so every test starts from a loaded list.
        await(() -> rows() == 3);
    }

    private BillAddHeadActivity add() throws InterruptedException {
        open();
        controller.get().findViewById(R.id.btnNewAddHead).performClick();
        return openStarted(BillAddHeadActivity.class);
    }

    /** The user leaves the other screen by its back button and comes back to the list, which reloads. */
    private void backFrom(Activity other) {
        // The list is paused and stopped before the other screen finishes, then restarted and
        // resumed. This is the order of a return from another screen, and the return is what
        // triggers the reload.
        controller.pause().stop();
        other.finish();
        controller.restart().resume();
    }

    /** A finger moves from the row's right end leftwards across it. */
    private void swipeLeft(View row) {
        // Starts 10 px in from the row's right edge, at its vertical centre, and moves 200 px
        // left. For example, a row 400 px wide at top 0 with height 100 gives x from 390 to 190 at
        // y = 50.
        float x = row.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // The events go through the list's dispatchTouchEvent, so the list sees them before the
        // row does, as it would with a real finger.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x - 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x - 200, y, 0));
    }

    private int rows() {
        return itemCount(list);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
