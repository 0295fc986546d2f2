/*
 * Tests the screen listing local downloads of one file name, which is passed as the taskName
 * extra. open() puts three FileDown rows into the app database, two of them for the same name,
 * then builds the screen so that only those two are shown. One test deletes a checked row and
 * checks both the list and the database. The other sends the progress and finish broadcasts for
 * one server path and checks that only that row's size text changes.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.FileDown;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.db.AppDatabaseHelper;

/** The downloads of one result file kept on the phone, their progress, and deleting some of them. */
@Config(qualifiers = "w400dp-h2000dp")
public class DownTaskListActivityTest extends JobTest {

    @Test
    public void checkedDownloadsAreDeletedFromThePhonesList() throws Exception {
        DownTaskListActivity screen = open();
        ListView list = screen.findViewById(R.id.taskLists);
        // Only the two living_cam01.png rows are shown; the render_log.txt row is filtered out by
        // name.
        assertEquals(2, list.getAdapter().getCount());
        screen.findViewById(R.id.btnDTLEdit).performClick();
        idle();
        // The second row is the J3013/ download, so after deleting it only J3010/frames/ is left.
        list.getChildAt(1).findViewById(R.id.checkBox1).performClick();
        screen.findViewById(R.id.deleteAll).performClick();
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("J3010/frames/", ((FileDown) list.getAdapter().getItem(0)).getSerPath());
        // The deletion also reaches the database, not only the adapter.
        assertEquals(1, new AppDatabaseHelper(screen).getDownTasksByName("living_cam01.png").size());
        assertEquals("编辑", ((TextView) screen.findViewById(R.id.btnDTLEdit)).getText().toString());
    }

    @Test
    public void aRunningDownloadShowsItsSizeAndAtTheEndTheWhole() throws Exception {
        DownTaskListActivity screen = open();
        ListView list = screen.findViewById(R.id.taskLists);
        // Progress is matched to a row by serPath. nowLen 512 is shown as 512.0KB, so the screen
        // reads it as kilobytes.
        screen.sendBroadcast(new Intent("DOWNLODA_UPDATE").putExtra("serPath", "J3013/").putExtra("nowLen", 512));
        idle();
        assertEquals("512.0KB", rowText(list, 1, R.id.tvNowSize));
        screen.sendBroadcast(new Intent("DOWNLODA_FINISH").putExtra("serPath", "J3013/"));
        idle();
        // Once the download finishes, the row shows the file's total size in place of the
        // progress.
        assertEquals("2.4MB", rowText(list, 1, R.id.tvNowSize));
        // The other row of the same name keeps its stored now-size "0", since the broadcasts name
        // a different serPath.
        assertEquals("0", rowText(list, 0, R.id.tvNowSize));
    }

    /** Two downloads of living_cam01.png (of two tasks) and one other file, as DownTaskActivity saved them. */
    private static DownTaskListActivity open() {
        AppDatabaseHelper downloads = new AppDatabaseHelper(RuntimeEnvironment.getApplication());
        // Arguments in order: name, total size, now size, server path, local path, then an int.
        downloads.insertDownTask(new FileDown("living_cam01.png", "2.4MB", "0", "J3010/frames/", "/sdcard/a", 0));
        downloads.insertDownTask(new FileDown("living_cam01.png", "2.4MB", "0", "J3013/", "/sdcard/b", 0));
        downloads.insertDownTask(new FileDown("render_log.txt", "3KB", "3KB", "J3010/", "/sdcard/c", 1));
        return Robolectric.buildActivity(DownTaskListActivity.class,
                new Intent().putExtra("taskName", "living_cam01.png")).setup().get();
    }

    /**
     * Runs the main-looper work, such as delivering broadcasts, that the assertions depend on.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
