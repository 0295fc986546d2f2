/*
 * Exercises TaskActivity on jobs seeded on the test server: its status and cost figures, stopping
 * a job, the screenshot entry, and sending results by mail through the dialogs it raises. openTask
 * builds the activity as the task list would: it fetches this month's jobs through CloudApiClient,
 * parses them with ApiJsonParser and passes the chosen Task as the task extra;
 * TaskDetailActivityTest reuses it. Every mail request is checked afterwards in the server's
 * TaskApi record, which mail flattens into one comparable string.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.Task;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.util.ApiJsonParser;
import app.util.PhoneStore;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.TaskApi;

/** A task's status and costs, stopping it, its live screenshot, and e-mailing its results. */
public class TaskActivityTest extends JobTest {

    @Test
    public void aTasksStatusProgressAndCostsShowAndFollowTheServiceAfterStopping() throws Exception {
        loggedIn("designer01");
        TaskActivity screen = openTask("J3016");
        assertEquals("客厅日景效果图", text(screen, R.id.tJobName));
        assertEquals("渲染中", text(screen, R.id.tJobStatus));
        assertEquals("50.0%", text(screen, R.id.tJobProgress));
        assertEquals("2.804", text(screen, R.id.tJobLockCost));
        assertEquals("0.500", text(screen, R.id.tJobAddCost));
        // The seeded figures fit tvCost as the locked cost less the added cost: 2.804 − 0.500 =
        // 2.304.
        assertEquals("2.304", text(screen, R.id.tvCost));
        assertEquals("1.659", text(screen, R.id.tvCostReal));
        assertEquals("36分", text(screen, R.id.tvRendTime));
        // The subtype label is compared with the activity's own name map rather than a literal.
        assertEquals(TaskActivity.subTypeNames.get("STILL"), text(screen, R.id.tJobSubtype));

        // Stopping goes through a confirmation dialog, and btnP is its confirm button.
        screen.findViewById(R.id.rlStart).performClick();
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.btnP).performClick();
        awaitToast("任务停止成功");
        // The toast alone is not enough: the server's record must also hold the stopped status.
        assertEquals("SC_STATUS_JOB_STOP", server.domain(TaskApi.class).job("J3016").status);
        // updateJob's answer redraws the screen: stopped, so no screenshot any more
        await(() -> text(screen, R.id.tJobStatus).equals("停止"));
        assertEquals(View.GONE, screen.findViewById(R.id.rlScreen).getVisibility());
    }

    @Test
    public void aRenderingTasksLiveScreenshotOpensAsAZoomableImage() throws Exception {
        loggedIn("designer01");
        openTask("J3016").findViewById(R.id.rlScreen).performClick();
        // The screenshot screen is started after a request, so the test waits for a started intent
        // before openStarted builds it.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ScreenShotActivity screen = openStarted(ScreenShotActivity.class);
        await(() -> screen.photoView.getVisibility() == View.VISIBLE);
        // A width of 120 shows the server's image was decoded into the bitmap, not just that the
        // view became visible.
        assertEquals(120, screen.screenShot.getWidth());
        // Setting and reading back a scale of 2 proves the attacher lets the image zoom.
        screen.photoViewAttacher.setScale(2f);
        assertEquals(2f, screen.photoViewAttacher.getScale(), 0.01f);
    }

    @Test
    public void onlyARenderingTaskOffersAScreenshot() throws Exception {
        loggedIn("designer01");
        TaskActivity queued = openTask("J3015");
        assertEquals(View.GONE, queued.findViewById(R.id.rlScreen).getVisibility());
        // the entry is hidden; a click that reaches it anyway sends nothing
        queued.findViewById(R.id.rlScreen).performClick();
        assertEquals("渲染中的任务才能截图", ShadowToast.getTextOfLatestToast());

        // finished on the service while the screen still shows it rendering
        TaskActivity rendering = openTask("J3016");
        // The status changes on the server after the screen has loaded, so the screen still shows
        // the job as rendering and can only learn otherwise from its request.
        server.domain(TaskApi.class).job("J3016").status = "SC_STATUS_JOB_FINISH";
        rendering.findViewById(R.id.rlScreen).performClick();
        awaitToast("\u60a8\u7684\u4efb\u52a1\u521a\u6e32\u67d3\u7ed3\u675f\u6216\u8005\u6ca1\u6709\u5728\u6e32\u67d3");
        // The refused request must not open the screenshot screen.
        assertNull(nextStartedActivity());
    }

    @Test
    public void theResultAndTheOriginalSceneOfAFinishedTaskAreEmailed() throws Exception {
        loggedIn("designer01");
        TaskActivity screen = openTask("J3013");
        screen.findViewById(R.id.rlTResult).performClick();
        // Both the result and the scene dialog use the etAlert field and the btnP button. The two
        // mails are recorded in the order they were sent.
        enterEmail(R.id.etAlert, "chen.li@render-mail.com", R.id.btnP);
        awaitToast("任务结果发送成功");
        screen.findViewById(R.id.rlSendScene).performClick();
        enterEmail(R.id.etAlert, "chen.li@render-mail.com", R.id.btnP);
        awaitToast("原场景发送成功");

        List<TaskApi.Mail> mails = server.domain(TaskApi.class).mails();
        assertEquals(2, mails.size());
        assertEquals("result J3013 chen.li@render-mail.com", mail(mails.get(0)));
        assertEquals("scene J3013 chen.li@render-mail.com", mail(mails.get(1)));
        // The address last entered is kept on the device in PhoneStore, read back through
        // getPhone1.
        assertEquals("chen.li@render-mail.com", PhoneStore.getPhone1(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void anIntermediateResultOfARenderingTaskIsEmailedToAWellFormedAddress() throws Exception {
        loggedIn("designer01");
        TaskActivity screen = openTask("J3016");
        screen.findViewById(R.id.rlTMiddleResult).performClick();
        // The intermediate result uses its own dialog, with etMAlert and btnMP. The malformed
        // address is refused with a toast and never sent, which is why the only recorded mail is
        // the second one.
        enterEmail(R.id.etMAlert, "chen.li@render-mail", R.id.btnMP);
        // the screen's own text for a malformed address, as it writes it
        assertEquals("\u8bf7\u8f93\u5165\u6b63\u786e\u683c\u5f0f\u7684\u90ae\u7bb1",
                ShadowToast.getTextOfLatestToast());
        enterEmail(R.id.etMAlert, "chen.li@render-mail.cn", R.id.btnMP);
        awaitToast("任务中间结果发送成功");
        assertEquals("incomplete J3016 chen.li@render-mail.cn", mail(server.domain(TaskApi.class).mails().get(0)));
    }

    @Test
    public void aTaskWithoutResultsHasNoResultToSend() throws Exception {
        loggedIn("designer01");
        // J3016 is still rendering and has no result, so the request fails and the server records
        // no mail.
        openTask("J3016").findViewById(R.id.rlTResult).performClick();
        enterEmail(R.id.etAlert, "chen.li@render-mail.com", R.id.btnP);
        awaitToast("失败");
        assertTrue(server.domain(TaskApi.class).mails().isEmpty());
    }

    /** Opens the task of jobId with the extra the Task tab passes: the task as it parses this month's list. */
    static TaskActivity openTask(String jobId) throws InterruptedException {
        // The callback fills this list. A month without jobs would never satisfy the wait below.
        List<Task> tasks = new ArrayList<>();
        CloudApiClient.getInstance().listJobsByMonths(0L, 1, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, byte[] body) {
                try {
                    JSONObject reply = new JSONObject(new String(body, StandardCharsets.UTF_8));
                    tasks.addAll(ApiJsonParser.parseTasksDetailed(reply.getJSONArray("data")));
                } catch (Exception e) {
                    // Both handlers rethrow as AssertionError, because their signatures cannot
                    // declare checked exceptions such as JSONException or a Throwable.
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
                throw new AssertionError(error);
            }
        });
        await(() -> !tasks.isEmpty());
        // orElseThrow fails with NoSuchElementException when the job is not in this month's list.
        Task task = tasks.stream().filter(t -> t.getJ_id().equals(jobId)).findFirst().orElseThrow();
        return Robolectric.buildActivity(TaskActivity.class, new Intent().putExtra("task", task)).setup().get();
    }

    private static void enterEmail(int field, String email, int button) {
        // The latest dialog is the one the caller's previous click opened. The field and button
        // ids differ between the result dialog and the intermediate dialog.
        Window window = ShadowDialog.getLatestDialog().getWindow();
        ((TextView) window.findViewById(field)).setText(email);
        window.findViewById(button).performClick();
    }

    private static String mail(TaskApi.Mail mail) {
        return mail.kind + " " + mail.jobId + " " + mail.email;
    }

    private static String text(TaskActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
