/*
 * Drives the messages screen the way a logged-in user reaches it from the home tab, then checks
 * the list against the backend behind the test base. The first page shows ten system messages,
 * newest id first, and scrolling to the end adds the rest. The feedback-reply tab swaps the
 * content of the same ListView. Deletion goes through delete mode, using either select-all or the
 * per-row checkboxes. Loading is asynchronous, so every check polls through await, and row counts
 * and indices leave out header and footer views.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.UserMsgEntity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import backend.MessageApi;
import org.robolectric.shadows.ShadowToast;

/** Home → 消息: system messages and feedback replies. */
@Config(qualifiers = "w400dp-h2000dp")
public class MsgActivityTest extends JobTest {

    @Test
    public void aUserReadsSystemMessagesAndFeedbackRepliesWhichAreThenMarkedRead() throws Exception {
        MsgActivity screen = openMessages("designer01");
        ListView list = screen.findViewById(R.id.listViewMsg);
        // The first page holds ten system messages, ordered from id 112 down to 103.
        await(() -> rows(list) == 10);
        assertEquals("112", item(list, 0).getId());
        assertEquals("103", item(list, 9).getId());
        // Reaching the end requests the next page, which adds the last two messages so that row 11
        // is 101.
        scrolledToEnd(list);
        await(() -> rows(list) == 12 && "101".equals(item(list, 11).getId()));
        // Showing the list is expected to mark the messages read on the server, so the account's
        // unread count drops to zero.
        await(() -> server.domain(MessageApi.class).unreadCount("designer01") == 0);

        // The feedback tab reuses listViewMsg, so the row count changes from the twelve system
        // messages to that tab's four.
        screen.findViewById(R.id.rlFeedbackReply).performClick();
        await(() -> rows(list) == 4 && "204".equals(item(list, 0).getId()));
        assertEquals("已为您重新打包贴图，请重新下载", item(list, 0).getReply());
    }

    @Test
    public void aBalanceNoticeOpensTheChargeScreenAndACouponNoticeTheCoupons() throws Exception {
        MsgActivity screen = openMessages("designer01");
        ListView list = screen.findViewById(R.id.listViewMsg);
        // Child views, not adapter rows, are needed because content() clicks a rendered row; more
        // than two children means rows 0 and 1 are laid out.
        await(() -> list.getChildCount() > 2);
        content(list, 0).performClick();
        assertEquals(DowndotChargeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        content(list, 1).performClick();
        assertEquals(ChitActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selectedMessagesAreDeletedFromTheService() throws Exception {
        MsgActivity screen = openMessages("designer01");
        ListView list = screen.findViewById(R.id.listViewMsg);
        await(() -> rows(list) == 10);
        // Select-all removes the ten rows shown. The two messages not yet paged in remain, so 102
        // comes to the top.
        deleteAll(screen);
        await(() -> rows(list) == 2 && "102".equals(item(list, 0).getId()));
        // a second select-all right after a delete selects again
        deleteAll(screen);
        TextView empty = screen.findViewById(R.id.tvNOMsg);
        await(() -> "您还没有系统消息".equals(empty.getText().toString()));

        screen.findViewById(R.id.rlFeedbackReply).performClick();
        // Requiring more than four children makes sure every row is laid out, since the checkboxes
        // are reached through getChildAt.
        await(() -> rows(list) == 4 && list.getChildCount() > 4);
        screen.findViewById(R.id.ivMdelete).performClick();
        await(() -> list.getChildAt(1).findViewById(R.id.checkboxFM).getVisibility() == View.VISIBLE);
        // getChildAt indexes laid-out children, header included, rather than message rows. Because
        // 203 and 201 are expected to remain, these two ticks must hit the rows holding 204 and
        // 202.
        list.getChildAt(1).findViewById(R.id.checkboxFM).performClick();
        list.getChildAt(3).findViewById(R.id.checkboxFM).performClick();
        screen.findViewById(R.id.tvMAllDelete).performClick();
        await(() -> rows(list) == 2 && "203".equals(item(list, 0).getId()) && "201".equals(item(list, 1).getId()));
    }

    @Test
    public void anAccountWithoutMessagesSeesTheEmptyStates() throws Exception {
        // studio88 has no messages on the server, so both tabs show their empty text in tvNOMsg
        // and the list is hidden.
        MsgActivity screen = openMessages("studio88");
        TextView empty = screen.findViewById(R.id.tvNOMsg);
        await(() -> "您还没有系统消息".equals(empty.getText().toString()));
        screen.findViewById(R.id.rlFeedbackReply).performClick();
        await(() -> "您还没有反馈回复消息".equals(empty.getText().toString()));
        assertEquals(View.GONE, screen.findViewById(R.id.listViewMsg).getVisibility());
    }

    /** Logged in, from the launcher's main screen: Home → 消息. */
    @Test
    public void messagesThatDoNotComeAreSaid() throws Exception {
        // Both list calls fail from the start, so each tab reports the network toast instead of
        // rows.
        serviceDown("listSystemMessages", "listFeedback");
        MsgActivity screen = openMessages("designer01");
        awaitToast("网速不给力啊，努力加载中");
        // Clearing the recorded toasts makes the second awaitToast prove that the feedback tab
        // raised its own toast, not a match on the first one.
        ShadowToast.reset();
        screen.findViewById(R.id.rlFeedbackReply).performClick();
        awaitToast("网速不给力啊，努力加载中");
    }

    /**
     * Opens the main screen on its home tab as user, taps the messages entry and returns the
     * MsgActivity that tap started.
     */
    private MsgActivity openMessages(String user) throws InterruptedException {
        mainTab(user, R.id.ll_home).findViewById(R.id.rl_h_msg).performClick();
        return openStarted(MsgActivity.class);
    }

    /**
     * Enters delete mode, selects every row shown and confirms. Callers check the result on the
     * server through the reloaded list.
     */
    private static void deleteAll(MsgActivity screen) {
        screen.findViewById(R.id.ivMdelete).performClick();
        screen.findViewById(R.id.rlMAllSelect).performClick();
        screen.findViewById(R.id.tvMAllDelete).performClick();
    }

    /** The message rows (the list's header and footer rows left out). */
    private static int rows(ListView list) {
        // Returns zero while no adapter is set, so await conditions can poll before the first load
        // without throwing.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Shifts by the header count so that row 0 is the first message, not a header.
     */
    private static UserMsgEntity item(ListView list, int row) {
        return (UserMsgEntity) list.getAdapter().getItem(row + list.getHeaderViewsCount());
    }

    /**
     * The row must be laid out, because getChildAt only reaches views that are on screen.
     */
    private static View content(ListView list, int row) {
        return list.getChildAt(row + list.getHeaderViewsCount()).findViewById(R.id.tv_sysmsg_progress);
    }
}
