/*
 * Opens TaskDetailActivity the way a user does, through TaskActivity's report entry, and checks
 * its frame rows, its paging and the TaskFrameDetailActivity that a row opens. frames reads the
 * frame label of every data row, skipping the header row and the footer row around the adapter's
 * data. The waits keep comparing until the server's pages have arrived.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A task's per-frame report, page by page, and one frame's properties. */
@Config(qualifiers = "w400dp-h2000dp")
public class TaskDetailActivityTest extends JobTest {

    @Test
    public void theReportListsTheFramesAndOpensOneFramesProperties() throws Exception {
        TaskDetailActivity report = openReport("J3016");
        ListView list = report.findViewById(R.id.lvTaskDetail);
        // J3016's report has four frames, which fit on one page.
        await(() -> frames(list).equals(List.of("1-1", "2-2", "3-3", "4-4")));

        // Position 2 is the second frame, because position 0 is the refresh header. That is why
        // the frame screen shows start frame 2.
        list.performItemClick(null, 2, 2);
        TaskFrameDetailActivity frame = openStarted(TaskFrameDetailActivity.class);
        assertEquals("2", text(frame, R.id.tvDStartFrame));
        assertEquals("渲染完成", text(frame, R.id.tvDRenderStatus));
        assertEquals("18分", text(frame, R.id.tvDRenderTime));
        assertEquals("76.8GHZ", text(frame, R.id.tvDProperty));
        assertEquals("0.050元", text(frame, R.id.tvDUnitPrice));
        assertEquals("0.829元", text(frame, R.id.tvDRenderCharge));
        assertEquals("1.152元", text(frame, R.id.tvDOnsalePrice));
        assertEquals("时间x性能x单价", text(frame, R.id.tvBillingmethod));
        // The frame's own list holds two entries.
        assertEquals(2, ((ListView) frame.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void aLongReportLoadsItsNextPagesAtTheListEnd() throws Exception {
        TaskDetailActivity report = openReport("J3012");
        ListView list = report.findViewById(R.id.lvTaskDetail);
        // J3012 has 24 frames, loaded ten per page: 10, then 20, then the last 4.
        await(() -> frames(list).size() == 10);
        scrolledToEnd(list);
        await(() -> frames(list).size() == 20);
        list.setSelection(20); // the last frame row on top
        scrolledToEnd(list);
        await(() -> frames(list).size() == 24);
        assertEquals("24-24", frames(list).get(23));
    }

    /** TaskActivity's "查看详情" entry opens the report. */
    private TaskDetailActivity openReport(String jobId) throws Exception {
        loggedIn("designer01");
        // The report is built from the same parsed Task that openTask passes, so a frame count
        // here depends on that task's fields.
        TaskActivityTest.openTask(jobId).findViewById(R.id.rlCheckReport).performClick();
        return openStarted(TaskDetailActivity.class);
    }

    private static List<String> frames(ListView list) {
        List<String> frames = new ArrayList<>();
        // after the refresh header, before the footer
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            frames.add(rowText(list, i, R.id.tvRenderFrame));
        }
        return frames;
    }

    private static String text(TaskFrameDetailActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
