/*
 * Tests the feedback form. A valid text and contact are sent to the test server's MessageApi and
 * the screen finishes. A reply is then set on the stored feedback, and the messages screen's
 * feedback tab is checked for it. Invalid input is refused on the screen, with an error text,
 * before anything is sent. feedback() reads the stored feedback of the test user, with four
 * entries seeded before any test.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.UserMsgEntity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import backend.MessageApi;

/** In-app feedback; the service's answer then shows in the messages' feedback tab. */
@Config(qualifiers = "w400dp-h2000dp")
public class FeedBackActivityTest extends JobTest {

    @Test
    public void feedbackIsSubmittedAndItsAnswerShowsInTheFeedbackTab() throws Exception {
        loggedIn("designer01");
        FeedBackActivity screen = fill("希望支持模型按面数筛选", "13800001001");
        screen.findViewById(R.id.btn_feedBack).performClick();
        awaitToast("提交成功");
        // The screen closes itself after a successful submit.
        assertTrue(screen.isFinishing());
        // Index 0 is the new entry, so the stored feedback lists the newest first.
        JSONObject sent = feedback().get(0);
        assertEquals("希望支持模型按面数筛选", sent.getString("content"));
        assertEquals("13800001001", sent.getString("contact"));

        // The reply is set on the object the server returned, and the messages tab then shows it.
        sent.put("reply", "已列入下个版本的计划"); // the service's staff answers
        MsgActivity messages = Robolectric.buildActivity(MsgActivity.class).setup().get();
        settled(); // the system tab has loaded, as before the user's tap
        messages.findViewById(R.id.rlFeedbackReply).performClick();
        ListView list = messages.findViewById(R.id.listViewMsg);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount()
                - list.getHeaderViewsCount() - list.getFooterViewsCount() == 5);
        UserMsgEntity first = (UserMsgEntity) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("希望支持模型按面数筛选", first.getContent());
        assertEquals("已列入下个版本的计划", first.getReply());
    }

    @Test
    public void anEmptyTextAMissingOrMalformedContactAreRefusedBeforeSending() throws Exception {
        loggedIn("designer01");
        assertRefused(fill("", "13800001001"), "输入的信息不能为空，请重新输入");
        assertRefused(fill("贴图丢失", ""), "联系方式不能为空，请填写手机号或qq号");
        assertRefused(fill("贴图丢失", "12345"), "请输入正确格式的联系方式");
        // Still only the four seeded entries, so none of the refused forms reached the server.
        assertEquals(4, feedback().size()); // the seeded ones only
    }

    private static FeedBackActivity fill(String text, String contact) {
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_feedBack)).setText(text);
        ((EditText) screen.findViewById(R.id.etContact)).setText(contact);
        return screen;
    }

    private static void assertRefused(FeedBackActivity screen, String message) throws Exception {
        screen.findViewById(R.id.btn_feedBack).performClick();
        assertEquals(message, ((TextView) screen.findViewById(R.id.feedErrMsg)).getText().toString());
        // Gives a delayed finish time to happen before checking that the screen is still open.
        Thread.sleep(200);
        assertFalse(screen.isFinishing());
    }

    private List<JSONObject> feedback() {
        return server.domain(MessageApi.class).feedback("designer01");
    }
}
