/*
 * Opens the question screen for question "1" as a chosen user and checks its header, its answer
 * list, posting an answer, and the like and collect toggles. The screen's commentListView holds
 * header rows followed by one row per answer, comment or reply, read through the adapter. Likes
 * and collections must persist on the server, because the tests reopen the screen to check them.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** A question with its answers, comments and replies; answering, liking and collecting. */
@Config(qualifiers = "w400dp-h2000dp")
public class QusetionActivityTest extends JobTest {

    @Test
    public void theQuestionShowsItsAnswersEachFollowedByItsCommentsAndReplies() throws Exception {
        QusetionActivity screen = open("designer01");
        assertEquals("云渲染出图比本地偏暗是什么原因？", text(screen, R.id.tvIssueDTitle));
        assertEquals("studio88", text(screen, R.id.tvQusetionUserName));
        assertEquals("1", text(screen, R.id.tvIssueLikeNum));
        // Answers, comments and replies are flattened into one list, with each answer directly
        // followed by its own entries.
        assertEquals("[云端设计师, 八八工作室, 云端设计师, 小王]", authors(screen.commentListView));
    }

    @Test
    public void anAnswerIsPostedAndShowsAfterTheOthers() throws Exception {
        QusetionActivity screen = open("studio88");
        EditText input = screen.findViewById(R.id.etQusetion);
        // Sending empty text only shows a prompt; nothing is posted.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        awaitToast("请输入回复内容");
        input.setText("已解决，谢谢各位");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        awaitToast("评论成功");
        // The new answer is added after the four existing rows; six is the adapter count, which
        // includes the header.
        await(() -> itemCount(screen.commentListView) == 6);
        assertEquals("[云端设计师, 八八工作室, 云端设计师, 小王, 八八工作室]", authors(screen.commentListView));
        // A successful post clears the input field.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void aCollectedAndLikedQuestionStaysSoWhenOpenedAgain() throws Exception {
        QusetionActivity screen = open("designer01");
        // The collect button toggles. The first click collects, and after reopening the same click
        // cancels the collection.
        screen.findViewById(R.id.rlIssueFavor).performClick();
        awaitToast("收藏成功");
        screen.findViewById(R.id.rlIssueLike).performClick();
        await(() -> "2".equals(text(screen, R.id.tvIssueLikeNum)));

        // A new screen reloads from the server, so a count of 2 proves that the like was stored.
        QusetionActivity again = open("designer01");
        assertEquals("2", text(again, R.id.tvIssueLikeNum));
        again.findViewById(R.id.rlIssueFavor).performClick();
        awaitToast("取消收藏");
        again.findViewById(R.id.rlIssueLike).performClick();
        await(() -> "1".equals(text(again, R.id.tvIssueLikeNum)));
    }

    @Test
    public void anAnswerIsLikedAndACommentUnliked() throws Exception {
        QusetionActivity screen = open("designer01");
        ListView list = screen.commentListView;
        // getView with a null convertView builds a fresh row for the position, so the click works
        // whether or not that row is on screen. The same click on the comment at position 2
        // unlikes it, leaving 0.
        list.getAdapter().getView(1, null, list).findViewById(R.id.rlGivethumbNum).performClick();
        await(() -> "2".equals(rowText(list, 1, R.id.tvGivethumbNum)));
        list.getAdapter().getView(2, null, list).findViewById(R.id.rlGivethumbNum).performClick();
        await(() -> "0".equals(rowText(list, 2, R.id.tvGivethumbNum)));

        ListView again = open("designer01").commentListView;
        assertEquals("2", rowText(again, 1, R.id.tvGivethumbNum));
        assertEquals("0", rowText(again, 2, R.id.tvGivethumbNum));
    }

    /** The question as the screen opens it with its id in "eid", once its answers are there. */
    @Test
    public void answersThatDoNotComeAreSaid() throws Exception {
        // Only the answer list call fails; the screen still opens and reports the failure with the
        // network toast.
        serviceDown("listIssueAnswers");
        loggedIn("designer01");
        Robolectric.buildActivity(QusetionActivity.class, new Intent().putExtra("eid", "1")).setup();
        awaitToast("网速不给力啊，努力加载中");
    }

    /**
     * Logs the user in, launches the screen with question id "1" in eid, and waits until rows
     * beyond the header have loaded.
     */
    private QusetionActivity open(String user) throws InterruptedException {
        loggedIn(user);
        QusetionActivity screen = Robolectric.buildActivity(QusetionActivity.class,
                new Intent().putExtra("eid", "1")).setup().get();
        await(() -> itemCount(screen.commentListView) > 1);
        return screen;
    }

    /** The authors of the answer rows, the list's header left out. */
    private static String authors(ListView list) {
        StringBuilder names = new StringBuilder();
        // Starts after the header rows, because the adapter count includes them.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            names.append(names.length() == 0 ? "" : ", ").append(rowText(list, i, R.id.tvAuthorName));
        }
        return "[" + names + "]";
    }

    private static String text(QusetionActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
