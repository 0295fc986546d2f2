/*
 * Drives a sub-account from the Home tab into its download-ticket screen and checks the ticket
 * count and the list for each state tab. The list is paged: ten rows arrive first, and scrolling
 * to the end brings the other two. Each state button reloads both the count and the list, so the
 * count text is awaited before any rows are read.
 */
package com.obsanex.shinecloudapp.activity;

import static com.obsanex.shinecloudapp.activity.ChitActivityTest.rows;
import static com.obsanex.shinecloudapp.activity.ChitActivityTest.scrollToEnd;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** For a sub-account, Home → 券 shows its model download tickets only. */
@Config(qualifiers = "w400dp-h2000dp")
public class ChitSonActivityTest extends JobTest {

    @Test
    public void aSubAccountSeesItsDownloadTicketsByState() throws Exception {
        // Logged in as studio88.wang, clicking the Home tab's coupon entry starts ChitSonActivity,
        // and openStarted then hands that activity to the test.
        mainTab("studio88.wang", R.id.ll_home).findViewById(R.id.rl_h_coupon).performClick();
        ChitSonActivity screen = openStarted(ChitSonActivity.class);
        TextView count = screen.findViewById(R.id.tvModelDownChitNum1);
        ListView list = screen.findViewById(R.id.lvActiveChit1);
        // The count comes from the server after setup, so the test awaits it instead of asserting
        // it at once.
        await(() -> count.getText().toString().equals("12张"));
        assertEquals(10, rows(list));
        scrollToEnd(list);
        await(() -> rows(list) == 12);
        assertEquals("模型通用下载劵", rowText(list, 12, R.id.tvDownChitTitle));

        // Each state button replaces the list and its count. The new count is awaited because the
        // reload finishes after the click returns.
        screen.findViewById(R.id.btnOutTimeChit1).performClick();
        await(() -> count.getText().toString().equals("3张"));
        assertEquals("会员模型下载劵", rowText(list, 1, R.id.tvDownChitTitle));
        screen.findViewById(R.id.btnBeUesdChit1).performClick();
        await(() -> count.getText().toString().equals("2张"));

        // The intro icon has to start TicketUseIntroductionActivity; nothing more of that screen
        // is checked.
        screen.findViewById(R.id.ivIntro).performClick();
        openStarted(TicketUseIntroductionActivity.class);
    }
}
