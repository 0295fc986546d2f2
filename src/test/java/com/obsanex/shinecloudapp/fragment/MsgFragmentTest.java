/*
 * Hosts the message fragment directly for a logged-in user and checks its news list: paging, the
 * pull that reloads the list, and what a poll adds. news() waits for the first page of five rows.
 * The poll tests then send message 1 to the fragment's handler and check the rows that come in,
 * and the highest ids kept in the app database, which limit what the next poll asks for. Rows are
 * counted and read through the list adapter with header and footer rows taken off, and a tap is
 * turned into the address its ACTION_VIEW intent opens.
 */
package com.obsanex.shinecloudapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.entity.Msg;
import com.obsanex.shinecloudapp.view.CustomListView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.db.AppDatabaseHelper;

/** The news list of the message tab, its pages and refresh, and the polled notices, messages and chats. */
@Config(qualifiers = "w400dp-h2000dp")
public class MsgFragmentTest extends JobTest {

    @Test
    public void theNewsComePageByPageAndAPullReadsTheFirstPageAgain() throws Exception {
        CustomListView list = news().listView;
        // Scrolling to the end loads the second page, taking five rows to seven; a further scroll
        // finds no more and shows the 没有更多数据了 text exactly once.
        assertEquals("本年度室内设计趋势解读", msg(list, 0).getTitle());
        scrolledToEnd(list);
        await(() -> rows(list) == 7);
        scrolledToEnd(list);
        ArrayList<View> noMore = new ArrayList<>();
        list.findViewsWithText(noMore, "没有更多数据了", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, noMore.size());

        // A pull reloads only the first page, so the count drops from seven back to five instead
        // of growing.
        pulledDown(list);
        await(() -> rows(list) == 5);
    }

    @Test
    public void aPollAddsTheNewNoticesMessagesAndChatsOnceAndKeepsThem() throws Exception {
        MsgFragment fragment = news();
        // the host's signal to poll: message 1 to the fragment's public handler
        fragment.handler.sendEmptyMessage(1);
        // The poll brings two notices, two messages and one chat: five rows on top of the five
        // news rows.
        await(() -> rows(fragment.listView) == 10);
        assertEquals("NOTIFY,NOTIFY,MSG,MSG,CHAT", types(fragment.listView));
        // A new helper on the same application reads what the fragment stored: the highest notice
        // id is 2 and the highest chat id is 1.
        AppDatabaseHelper kept = new AppDatabaseHelper(RuntimeEnvironment.getApplication());
        assertEquals(2, kept.getMaxMsgIdByType("NOTIFY"));
        assertEquals(1, kept.getMaxMsgIdByType("CHAT"));

        // the next poll asks only for what came after the kept ones: nothing here
        fragment.handler.sendEmptyMessage(1);
        // There is no change to wait for, so the looper is run about fifty times over roughly half
        // a second; the count staying at ten shows that nothing was added a second time.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(10, rows(fragment.listView));
    }

    @Test
    public void aTappedRowOpensItsLinkOrWithoutOneTheSite() throws Exception {
        MsgFragment fragment = news();
        CustomListView list = fragment.listView;
        fragment.handler.sendEmptyMessage(1);
        await(() -> rows(list) == 10);
        assertEquals("https://news.example/news/301.html", opened(list, "本年度室内设计趋势解读"));
        assertEquals("https://vr.example/guide", opened(list, "全景漫游制作入门"));
        // The chat row has no link of its own, so its tap opens the site's address.
        assertEquals("https://cloud.company.example", opened(list, "CHAT"));
    }

    /** The fragment, hosted as no screen of the app hosts it, once its first page of news is there. */
    private MsgFragment news() throws InterruptedException {
        loggedIn("designer01");
        MsgFragment fragment = hosted(new MsgFragment());
        await(() -> rows(fragment.listView) == 5);
        return fragment;
    }

    /** The address the app opens for a tap on the row of this title (or type). */
    private static String opened(CustomListView list, String titleOrType) {
        for (int row = 0; row < rows(list); row++) {
            Msg msg = msg(list, row);
            if (titleOrType.equals(msg.getTitle()) || titleOrType.equals(msg.getType())) {
                // The click position adds one to skip a single header row, whereas msg and rows
                // use getHeaderViewsCount.
                list.performItemClick(null, row + 1, row + 1);
                Intent view = nextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                return view.getDataString();
            }
        }
        // Reached only when no row has that title or type, so a wrong name fails the test here.
        throw new AssertionError("no row " + titleOrType);
    }

    /** The types of the polled rows, in the list's order (news rows have none). */
    private static String types(CustomListView list) {
        StringBuilder types = new StringBuilder();
        // The outer loop runs over the types, so the result is grouped by type in the order
        // NOTIFY, MSG, CHAT whatever the order of the list; two notices, two messages and one chat
        // give NOTIFY,NOTIFY,MSG,MSG,CHAT.
        for (String type : new String[]{"NOTIFY", "MSG", "CHAT"}) {
            for (int row = 0; row < rows(list); row++) {
                types.append(type.equals(msg(list, row).getType()) ? (types.length() > 0 ? "," : "") + type : "");
            }
        }
        return types.toString();
    }

    private static int rows(CustomListView list) {
        // Zero while there is no adapter; otherwise only the data rows are counted, so an adapter
        // count of 7 with one header and one footer gives 5.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static Msg msg(CustomListView list, int row) {
        // Row 0 is the first data row, found by skipping the header rows.
        return (Msg) list.getAdapter().getItem(row + list.getHeaderViewsCount());
    }
}
