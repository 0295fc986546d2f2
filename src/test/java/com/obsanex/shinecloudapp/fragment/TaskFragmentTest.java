/*
 * Tests the Task tab of MainActivity against the server's TaskApi data, in which job J3015 is the
 * 主卧夜景 row. Each test calls openTaskTab first, which stores the activity in main for later view
 * lookups, and then waits on the row count before reading rows. rows() turns the adapter into
 * "name status" strings by building each row view, and statusColour builds one row to read its
 * text colour. The last test opens TaskActivity from a row and checks that stopping and starting
 * the job there changes both the server's job and the row in the list beneath it.
 */
package com.obsanex.shinecloudapp.fragment;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.activity.MainActivity;
import com.obsanex.shinecloudapp.activity.TaskActivity;
import com.obsanex.shinecloudapp.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.TaskApi;

/** The render-task list of the Task tab, and a task stopped and restarted from it. */
@Config(qualifiers = "w400dp-h2000dp")
public class TaskFragmentTest extends JobTest {
    /**
     * Set by openTaskTab; a test must call that before it looks up any view of the tab.
     */
    private MainActivity main;

    @Test
    public void thisMonthsTasksShowWithTheirStatusTextAndColour() throws Exception {
        CustomListView list = openTaskTab("designer01");
        await(() -> rows(list).size() == 7);
        // The strings follow the list's order; the first one comes from adapter position 1, since
        // position 0 is the refresh header.
        assertEquals(List.of("客厅日景效果图 渲染中", "主卧夜景 排队中", "厨房漫游动画 未渲染", "餐厅效果图 渲染完成",
                "书房漫游动画 停止", "别墅外观 渲染完成", "商场中庭动画 渲染完成"), rows(list));
        // Position 1 is the 渲染中 row and position 5 the 停止 row, so each of these statuses is
        // checked for its own colour.
        assertEquals(0xFF1E90FF, statusColour(list, 1));
        assertEquals(0xFFFE2923, statusColour(list, 5));
    }

    @Test
    public void threeMonthsAndAllPageByMarkerWhenTheListEndIsReached() throws Exception {
        CustomListView list = openTaskTab("designer01");
        await(() -> rows(list).size() == 7);
        // The three-month filter first shows a page of 8; reaching the end loads the next page,
        // giving 10, whose last row is at index 9.
        main.findViewById(R.id.threeMonthTasks).performClick();
        await(() -> rows(list).size() == 8);
        scrolledToEnd(list);
        await(() -> rows(list).size() == 10);
        assertEquals("售楼处光子图 停止", rows(list).get(9));

        // Switching to all tasks starts again from a page of 8, and one more page brings the list
        // to 12.
        main.findViewById(R.id.allTasks).performClick();
        await(() -> rows(list).size() == 8);
        scrolledToEnd(list);
        await(() -> rows(list).size() == 12);
        assertEquals("旧厂房改造动画 渲染完成", rows(list).get(11));
    }

    @Test
    public void aMonthWithoutTasksSaysSo() throws Exception {
        CustomListView list = openTaskTab("studio88");
        TextView empty = main.findViewById(R.id.tvTask);
        // The message is checked only once it shows, because the empty month is known only after
        // loading.
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("您当前月没有提交任何任务", empty.getText().toString());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void pullingTheListDownShowsTheServicesCurrentState() throws Exception {
        CustomListView list = openTaskTab("designer01");
        await(() -> rows(list).size() == 7);
        // The job changes on the server after the list has loaded, so only a refresh can bring the
        // new status into row 1.
        server.domain(TaskApi.class).job("J3015").status = "SC_STATUS_JOB_PROCESSING";
        long now = SystemClock.uptimeMillis();
        // Down at y 10, a drag to y 600 and a release: a 590 px pull given straight to the list's
        // onTouchEvent, not through the window.
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 600, 0));
        await(() -> rows(list).get(1).equals("主卧夜景 渲染中"));
    }

    @Test
    public void aTaskStoppedAndRestartedInItsScreenFollowsInTheListRow() throws Exception {
        CustomListView list = openTaskTab("designer01");
        await(() -> rows(list).size() == 7);
        // Position 2 is the second task row, 主卧夜景 (job J3015), because position 0 is the header.
        list.performItemClick(null, 2, 2);
        TaskActivity task = openStarted(TaskActivity.class);

        // The same button stops a running or queued job and starts a stopped one, each only after
        // the dialog is confirmed.
        task.findViewById(R.id.rlStart).performClick();
        confirm();
        awaitToast("任务停止成功");
        assertEquals("SC_STATUS_JOB_STOP", server.domain(TaskApi.class).job("J3015").status);
        // Row 1 changes without a pull, so the list in MainActivity picks up a change made from
        // TaskActivity.
        await(() -> rows(list).get(1).equals("主卧夜景 停止"));

        task.findViewById(R.id.rlStart).performClick();
        confirm();
        awaitToast("任务开始成功");
        // A restarted job goes back to queuing, shown as 排队中, not straight to 渲染中.
        assertEquals("SC_STATUS_JOB_QUEUING", server.domain(TaskApi.class).job("J3015").status);
        await(() -> rows(list).get(1).equals("主卧夜景 排队中"));
    }

    private CustomListView openTaskTab(String user) {
        main = mainTab(user, R.id.ll_task);
        return main.findViewById(R.id.lvTask);
    }

    /** Presses the confirming button of the dialog TaskActivity opened. */
    private static void confirm() {
        // Takes the most recently shown dialog, so it must run right after the click that opened
        // it.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.btnP).performClick();
    }

    /**
     * A null convertView makes the adapter build a fresh row, so the colour is the one the adapter
     * sets for that position.
     */
    private static int statusColour(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tStatus))
                .getCurrentTextColor();
    }

    /** "name status" of every task row. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // after the refresh header, before the footer
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
        for (int i = 1; i <= count; i++) {
            rows.add(rowText(list, i, R.id.tName) + " " + rowText(list, i, R.id.tStatus));
        }
        return rows;
    }
}
