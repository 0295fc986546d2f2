/*
 * Shows one render job that arrives as a serialized Task, and lets the user start or stop it, view
 * a screenshot, open downloads or a report, and email results or the scene. onCreate loads the
 * saved email history, binds views and listeners, reads the Task and calls refreshTaskInfo.
 * refreshTaskInfo copies task fields into the views and sets jobId, taskId, taskStatus and
 * isStartable, which the later click handling depends on. Clicks go through onClick to confirm or
 * email dialogs, and these call CloudApiClient with one of the response-handler fields. Start,
 * stop and intermediate-result replies schedule refreshes through refreshResponse, which updates
 * the Task, reruns refreshTaskInfo and broadcasts UPDATE_STATUS.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.MyApplication;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.Task;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.util.ExceptionLogger;
import app.util.PhoneStore;
import app.util.UiMessages;

import app.db.AppDatabaseHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import app.status.TaskStatusFormatter;

// 任务详情界面，可以开始/停止任务、截图、发送结果和原场景到邮箱
public class TaskActivity extends Activity implements View.OnClickListener {

    /**
     * Set once in onCreate from the "task" intent extra and then changed in place by
     * refreshResponse; refreshTaskInfo reads it without a null check, so it must be set before
     * that method runs.
     */
    Task task;
    RelativeLayout middleResultLayout, startLayout, screenshotLayout,
            downloadLayout, resultLayout, checkReportLayout, sendSceneLayout;
    TextView jobNameView, jobStatusView, jobProgressView, jobSubtimeView,
            jobSubtypeView, jobLockCostView, jobAddCostView, costView,
            costRealView, rendTimeView, stopTextView, checkReportTextView;
    /**
     * Only refreshTaskInfo assigns this; onClick uses it to route the start row to confirmStart or
     * confirmStop. In the branch that hides the start row it is not assigned and keeps its
     * previous value, which is false on first display.
     */
    boolean isStartable;
    ImageView stopIconView;
    ImageButton backButton;
    /**
     * Copied from task at the end of each refreshTaskInfo call. jobId is sent with every server
     * request. taskStatus holds the raw server code, such as SC_STATUS_JOB_FINISH, not the display
     * text.
     */
    String taskStatus, jobId, taskId;

    /**
     * Receives events only through onTouchEvent, so it sees just the touches that no child view
     * consumed.
     */
    private GestureDetector gestureDetector;

    /**
     * Only the x positions of the two events are compared, so any fling ending to the right of
     * where it started closes the screen, whatever its speed or vertical movement; every fling is
     * reported as handled.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // 向右滑动时关闭界面
            if (e2.getX() - e1.getX() > 0) {
                finish();
            }
            return true;
        }
    };

    /**
     * Maps server sub-type codes to display labels for jobSubtypeView; a code not listed here
     * gives null from get.
     */
    public static Map<String, String> subTypeNames = new HashMap<String, String>();

    // 把任务类型换成中文存在map里面
    static {
        subTypeNames.put("STILL", "\u9759\u5e27");
        subTypeNames.put("ANIMATION", "\u52a8\u753b");
        subTypeNames.put("GI", "\u5149\u5b50\u56fe");
        subTypeNames.put("DEFAULT", "\u9ed8\u8ba4");
    }

    AppDatabaseHelper activityHelper;

    // 通过CloudApiClient中的方法来操作服务器
    CloudApiClient taskService;

    // 以下是传给CloudApiClient中请求方法的回调，接收到服务器返回的信息后会被调用

    AsyncHttpResponseHandler stopResponse = new AsyncHttpResponseHandler() {
        // 当接收到服务器返回的信息
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String str = null;
                str = new String(responseBody, "utf-8");// 把接收到的byte数组转换为字符串，服务器返回的信息是json格式

                // The body must be a JSON object with an integer "code"; if the key is missing or
                // the JSON is malformed, a JSONException is thrown and only logged, so the UI
                // shows nothing.
                JSONObject jsonObj = new JSONObject(str);

                int code = jsonObj.getInt("code");

                // 判断任务是否停止成功
                if (code == 200) {
                    // 成功后刷新子任务状态
                    taskService.updateJob(jobId, taskId, refreshResponse);

                    UiMessages.showToast("\u4efb\u52a1\u505c\u6b62\u6210\u529f");

                    // 过5秒后再次刷新子任务状态
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            // new Handler() uses the looper of the thread that runs this callback,
                            // so the delayed refresh runs on that thread. The immediate refresh
                            // can arrive before the status change is visible, and this second
                            // request 5000 ms later picks it up.
                            taskService.updateJob(jobId, taskId, refreshResponse);
                        }
                    }, 5000);

                } else {
                    // 各种失败时显示告警消息
                    UiMessages.showErrorCode(code);
                }

            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }

        }

        // Network-level failures, including non-2xx HTTP replies, come here rather than to
        // onSuccess, and every one shows the same slow-network toast.
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            UiMessages.showSlowNetworkToast();

        }
    };

    /**
     * Follows the same reply pattern as stopResponse, with a different success toast: one refresh
     * now and a second one 5000 ms later.
     */
    AsyncHttpResponseHandler startResponse = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String str = null;
                str = new String(responseBody, "utf-8");

                JSONObject jsonObj = new JSONObject(str);
                int code = jsonObj.getInt("code");
                if (code == 200) {

                    taskService.updateJob(jobId, taskId, refreshResponse);
                    UiMessages.showToast("\u4efb\u52a1\u5f00\u59cb\u6210\u529f");

                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            taskService.updateJob(jobId, taskId, refreshResponse);

                        }
                    }, 5000);

                } else {
                    UiMessages.showErrorCode(code);
                }

            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            UiMessages.showSlowNetworkToast();

        }
    };

    /**
     * On success, opens ScreenShotActivity with the image URL taken from the reply.
     */
    AsyncHttpResponseHandler screenshotResponse = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {

                String str = null;
                str = new String(responseBody, "utf-8");

                JSONObject jsonObj = new JSONObject(str);
                int code = jsonObj.getInt("code");
                if (code == 200) {
                    // "data" is read as a string and parsed again as JSON, and its "url" field is
                    // passed unchanged as the "url" extra.
                    String jstring = jsonObj.getString("data");
                    JSONObject jObject = new JSONObject(jstring);
                    String imgUrl = jObject.getString("url");
                    Intent intent = new Intent(TaskActivity.this,
                            ScreenShotActivity.class);
                    intent.putExtra("url", imgUrl);
                    startActivity(intent);

                } else {

                    // When the server refuses and the status view still shows the same literal
                    // that refreshTaskInfo uses to show the screenshot row, a specific toast
                    // replaces the generic error-code message. This branch depends on the text
                    // currently displayed, not on taskStatus.
                    if (jobStatusView.getText().toString().equals("\u6e32\u67d3\u4e2d")) {

                        UiMessages.showToast("\u60a8\u7684\u4efb\u52a1\u521a\u6e32\u67d3\u7ed3\u675f\u6216\u8005\u6ca1\u6709\u5728\u6e32\u67d3");

                    } else {
                        UiMessages.showErrorCode(code);
                    }

                }

            } catch (JSONException e) {
                // Only JSON and encoding exceptions are caught here; unlike the other handlers,
                // there is no general Exception catch.
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            UiMessages.showSlowNetworkToast();

        }
    };

    /**
     * Reply to sendSceneEmail; success only shows a toast, and no refresh follows.
     */
    AsyncHttpResponseHandler sendSceneResponse = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {

                String str = null;
                str = new String(responseBody, "utf-8");

                JSONObject jsonObj = new JSONObject(str);
                int code = jsonObj.getInt("code");
                if (code == 200) {
                    UiMessages.showToast("\u539f\u573a\u666f\u53d1\u9001\u6210\u529f");
                } else {
                    UiMessages.showErrorCode(code);
                }

            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            UiMessages.showSlowNetworkToast();

        }
    };

    /**
     * Reply to sendResultEmail, sent from showEmailInputDialog with type 0; it refreshes nothing.
     */
    AsyncHttpResponseHandler sendResultResponse = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {

                String str = null;
                str = new String(responseBody, "utf-8");

                JSONObject jsonObj = new JSONObject(str);
                int code = jsonObj.getInt("code");
                if (code == 200) {
                    UiMessages.showToast("\u4efb\u52a1\u7ed3\u679c\u53d1\u9001\u6210\u529f");
                } else {
                    UiMessages.showErrorCode(code);
                }

            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            UiMessages.showSlowNetworkToast();

        }
    };

    /**
     * Reply to sendIncompleteResultEmail from showEmailDialog; unlike start and stop, it schedules
     * only the delayed refresh, not an immediate one.
     */
    AsyncHttpResponseHandler sendResultEmailResponse = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {

                String str = null;
                str = new String(responseBody, "utf-8");

                JSONObject jsonObj = new JSONObject(str);
                int code = jsonObj.getInt("code");
                if (code == 200) {
                    UiMessages.showToast("\u4efb\u52a1\u4e2d\u95f4\u7ed3\u679c\u53d1\u9001\u6210\u529f");

                    // 过5秒后刷新子任务状态
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            taskService.updateJob(jobId, taskId, refreshResponse);
                        }
                    }, 5000);
                } else {
                    UiMessages.showErrorCode(code);
                }

            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            UiMessages.showSlowNetworkToast();

        }
    };

    /**
     * Shared by all refresh requests: it expects "data" to be JSON with the uj_status,
     * uj_progress, uj_rend_time, uj_sum and uj_sum_real fields; a missing field throws a
     * JSONException, which is logged before any later field is applied.
     */
    AsyncHttpResponseHandler refreshResponse = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String str = null;
                str = new String(responseBody, "utf-8");

                JSONObject jsonObj = new JSONObject(str);
                int code = jsonObj.getInt("code");

                if (code == 200) {

                    String jstring = jsonObj.getString("data");
                    JSONObject jObject = new JSONObject(jstring);

                    // The status view is written here and again inside refreshTaskInfo; both
                    // writes use the same status value, so they agree.
                    task.setStatus(jObject.getString("uj_status"));
                    jobStatusView.setText(TaskStatusFormatter.getStatusText(jObject
                            .getString("uj_status")));
                    jobStatusView.setTextColor(TaskStatusFormatter.getStatusColor(jObject
                            .getString("uj_status")));

                    // uj_progress must be numeric because getDouble is used; the cost fields are
                    // kept as strings and are parsed later by refreshTaskInfo.
                    task.setProgress(jObject.getDouble("uj_progress"));
                    task.setJ_rend_time(jObject.getString("uj_rend_time"));

                    task.setJ_cost(jObject.getString("uj_sum"));
                    task.setJ_cost_real(jObject.getString("uj_sum_real"));

                    // Rebuilds every view from the updated task and copies its status into
                    // taskStatus, so the broadcast below carries the new status.
                    refreshTaskInfo();

                    // 发送广播，告知刷新这条子任务的状态
                    Intent intentJob = new Intent("UPDATE_STATUS");
                    // The extra named "taskId" carries jobId, not the taskId field.
                    intentJob.putExtra("taskId", jobId);
                    intentJob.putExtra("taskStatus", taskStatus);
                    // Sent through the application context, so receivers outside this activity get
                    // it; the action string "UPDATE_STATUS" must match the one they register for.
                    MyApplication.getInstance().sendBroadcast(intentJob);

                } else {
                    UiMessages.showErrorCode(code);
                }

            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            UiMessages.showSlowNetworkToast();

        }
    };

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string in the default time zone. On a ParseException the
     * result is the current time, so a bad submit time counts as just submitted.
     */
    public static long parseTimeMillis(String timeStr) {

        // A new formatter is created on each call, so no SimpleDateFormat instance is shared
        // between calls.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();

        try {
            date = dateFormat.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date.getTime();
    }

    /**
     * Builds the intermediate-result dialog: on a valid address it calls sendIncompleteResultEmail
     * for jobId and stores the address in the history.
     */
    private void showEmailDialog() {

        // 中间结果发送弹窗
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // The EditText is only the view the dialog is shown with; setContentView below replaces
        // the whole window content after show(), and the buttons are then found through the
        // window.
        EditText editText = new EditText(this);
        dialog.setView(editText);
        dialog.show();
        Window widow = dialog.getWindow();
        widow.setContentView(R.layout.dialogalertmiddle);
        widow.setGravity(Gravity.CENTER);
        Button btnMP = (Button) widow.findViewById(R.id.btnMP);

        final AutoCompleteTextView etAlert = (AutoCompleteTextView) widow
                .findViewById(R.id.etMAlert);

        etAlert.setVisibility(View.VISIBLE);
        // Suggestions come from the emails array loaded in onCreate; saveEmailHistory writes to
        // storage and does not change this array, so new addresses appear only when the activity
        // is created again.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, emails);
        etAlert.setAdapter(adapter);
        // A threshold of 1 shows suggestions after one typed character.
        etAlert.setThreshold(1);

        btnMP.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String email = etAlert.getText().toString();

                // matches() must cover the whole input. The local part is dot-separated runs of
                // letters, digits, underscore or hyphen, and the domain is one or more such
                // labels, each followed by a dot, ending in com, cn, net or org. So an input
                // ending in ".io" fails, and so does one with a plus sign, because \w excludes it.
                if (!email
                        .matches("([\\w\\-]+\\.)*[\\w\\-]+@([\\w\\-]+\\.)+(com|cn|net|org)")) {

                    UiMessages.showToast("\u8bf7\u8f93\u5165\u6b63\u786e\u683c\u5f0f\u7684\u90ae\u7bb1");
                    return;
                } else {
                    taskService.sendIncompleteResultEmail(email, jobId,
                            sendResultEmailResponse);

                    // Runs right after the request is queued, whether or not the server later
                    // accepts the address.
                    saveEmailHistory(TaskActivity.this, emails, email);

                    dialog.dismiss();
                }
            }
        });

        final Button btnMN = (Button) widow.findViewById(R.id.btnMN);

        btnMN.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Holds the three history slots in order, newest first; onCreate fills it and it must have at
     * least three entries for saveEmailHistory.
     */
    private String[] emails;

    // 新邮箱不在历史中时，把它存为最新一条，其余历史依次后移
    public static void saveEmailHistory(Context context, String[] emails,
                                        String email) {

        // The address is new only if it differs from all three stored entries. A repeat of any
        // entry, even the oldest, leaves the stored order unchanged.
        boolean isFilled = !email.equals(emails[0]) && !email.equals(emails[1])
                && !email.equals(emails[2]);

        if (isFilled) {

            // Entries shift down one place: old slot 2 becomes slot 3 and old slot 1 becomes slot
            // 2, and the new address goes into slot 1. The old slot 3 is lost. For example,
            // history A, B, C plus new D becomes D, A, B.
            PhoneStore.setPhone3(emails[1], context);
            PhoneStore.setPhone2(emails[0], context);
            PhoneStore.setPhone1(email, context);

        }
    }

    // 式样1：通用的带标题和邮箱输入框的弹窗，type为0时发送结果邮件，其他值时发送原场景邮件
    private void showEmailInputDialog(String title, final int type) {
        // Same window setup as showEmailDialog, but with the shared title-and-content layout used
        // by showConfirmDialog.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        EditText editText = new EditText(this);
        dialog.setView(editText);
        dialog.show();
        Window widow = dialog.getWindow();
        widow.setContentView(R.layout.dialogalert);
        // 设置弹窗位置
        widow.setGravity(Gravity.CENTER);
        final Button btnP = (Button) widow.findViewById(R.id.btnP);
        TextView head = (TextView) widow.findViewById(R.id.alterTitle);

        TextView content = (TextView) widow.findViewById(R.id.alterContent);
        // 设置弹窗的标题
        head.setText(title);

        content.setText("\u8bf7\u8f93\u5165\u90ae\u7bb1\u5730\u5740");

        final AutoCompleteTextView etAlert = (AutoCompleteTextView) widow
                .findViewById(R.id.etAlert);

        etAlert.setVisibility(View.VISIBLE);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, emails);
        etAlert.setAdapter(adapter);

        // allows the suggestion drop down below for search term immediately
        // after a single character input
        etAlert.setThreshold(1);

        // 给弹窗的按钮设置点击监听器
        btnP.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String email = etAlert.getText().toString();

                if (!email
                        .matches("([\\w\\-]+\\.)*[\\w\\-]+@([\\w\\-]+\\.)+(com|cn|net|org)")) {

                    UiMessages.showToast("\u8bf7\u8f93\u5165\u6b63\u786e\u683c\u5f0f\u7684\u90ae\u7bb1");
                    return;
                } else {

                    // Only 0 selects the result email; every other value, including the 1 from
                    // showConfirmDialog and the 2 from onClick, sends the scene email.
                    if (type == 0) {

                        taskService.sendResultEmail(email, jobId,
                                sendResultResponse);
                    } else {

                        // The scene request also needs the task's pid, so task must still be set
                        // when this dialog is confirmed.
                        taskService.sendSceneEmail(email, task.getPid(),
                                jobId, sendSceneResponse);
                    }

                    saveEmailHistory(TaskActivity.this, emails, email);

                    // Dismissed only on a valid address; an invalid one returns early and the
                    // dialog stays open for correction.
                    dialog.dismiss();
                }
            }
        });

        // 设置取消按钮对应的点击监听器
        Button btnN = (Button) widow.findViewById(R.id.btnN);
        btnN.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    // 给各操作栏目和返回按钮设置点击监听器
    private void bindClickListeners() {
        // Every row and the back button share this activity's onClick, which tells them apart by
        // view id. This must run after bindViews, or these fields are still null.
        startLayout.setOnClickListener(this);
        screenshotLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        checkReportLayout.setOnClickListener(this);
        resultLayout.setOnClickListener(this);
        middleResultLayout.setOnClickListener(this);
        sendSceneLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);

    }

    // 绑定view
    private void bindViews() {

        // findViewById resolves against the layout set in onCreate, so this must run after
        // setContentView.
        startLayout = (RelativeLayout) findViewById(R.id.rlStart);
        screenshotLayout = (RelativeLayout) findViewById(R.id.rlScreen);
        downloadLayout = (RelativeLayout) findViewById(R.id.rlTDown);
        resultLayout = (RelativeLayout) findViewById(R.id.rlTResult);
        middleResultLayout = (RelativeLayout) findViewById(R.id.rlTMiddleResult);
        sendSceneLayout = (RelativeLayout) findViewById(R.id.rlSendScene);
        checkReportLayout = (RelativeLayout) findViewById(R.id.rlCheckReport);

        // 把界面上的一些控件跟变量绑定起来，以便操纵它们
        jobNameView = (TextView) findViewById(R.id.tJobName);
        jobStatusView = (TextView) findViewById(R.id.tJobStatus);
        jobProgressView = (TextView) findViewById(R.id.tJobProgress);

        jobLockCostView = (TextView) findViewById(R.id.tJobLockCost);
        jobAddCostView = (TextView) findViewById(R.id.tJobAddCost);
        jobSubtimeView = (TextView) findViewById(R.id.tJobSubtime);
        jobSubtypeView = (TextView) findViewById(R.id.tJobSubtype);
        rendTimeView = (TextView) findViewById(R.id.tvRendTime);
        costRealView = (TextView) findViewById(R.id.tvCostReal);
        costView = (TextView) findViewById(R.id.tvCost);
        stopTextView = (TextView) findViewById(R.id.tvStop);
        checkReportTextView = (TextView) findViewById(R.id.tvCheckReport);
        backButton = (ImageButton) findViewById(R.id.ibTaskBack);

        stopIconView = (ImageView) findViewById(R.id.ivStop);

    }

    /**
     * Derives every visible field and row from task and sets jobId, taskId, taskStatus and
     * isStartable. It runs in onCreate and after each refresh reply.
     */
    private void refreshTaskInfo() {

        // The intermediate-result row needs all three: the status literal shared with the
        // screenshot branch, app type "APP_3DSMAX" and sub-type "STILL". App type and sub-type
        // must be non-null, because equals is called on them.
        if (TaskStatusFormatter.getStatusText(task.getStatus()).equals("\u6e32\u67d3\u4e2d")
                && task.getApp_type().equals("APP_3DSMAX")
                && task.getJ_sub_type().equals("STILL")) {
            middleResultLayout.setVisibility(View.VISIBLE);
        } else {
            middleResultLayout.setVisibility(View.GONE);
        }

        long currentTimeMillis = System.currentTimeMillis();
        // 604800000 ms is 7 × 24 × 3600 × 1000, one week. A job submitted three days ago gives a
        // difference of about 259200000, which is below the limit, so the scene row is shown.
        long subTimeMillis = parseTimeMillis(task.getJ_sub_time());

        // 一周之前的任务不能发送原场景文件
        if (task.getApp_type().equals("APP_3DSMAX")
                && currentTimeMillis - subTimeMillis < 604800000) {
            sendSceneLayout.setVisibility(View.VISIBLE);

        } else {
            sendSceneLayout.setVisibility(View.GONE);
        }

        // These fields are set only here, so clicks before the first refreshTaskInfo would see
        // them as null.
        jobId = task.getJ_id();
        taskId = task.getId();
        taskStatus = task.getStatus();

        jobNameView.setText(task.getName());

        // The color is taken from the raw status and the text from its formatted form; both come
        // from the same task status.
        jobStatusView.setTextColor(TaskStatusFormatter.getStatusColor(taskStatus));

        jobStatusView.setText(TaskStatusFormatter.getStatusText(task.getStatus()));

        // Shown by default; only the last else branch below hides it again.
        startLayout.setVisibility(View.VISIBLE);
        if (!TaskStatusFormatter.getStatusText(task.getStatus()).equals("\u6e32\u67d3\u4e2d")) {
            // 如果不是渲染中，隐藏截图功能

            screenshotLayout.setVisibility(View.GONE);

            // Choices are made on the formatted status text, while confirmStart and confirmStop
            // later check the raw taskStatus codes.
            if (TaskStatusFormatter.getStatusText(task.getStatus()).equals("\u505c\u6b62")
                    || TaskStatusFormatter.getStatusText(task.getStatus()).equals(
                    "\u6d4b\u8bd5\u5e27\u5b8c\u6210\u6e32\u67d3\u6682\u505c")) {

                // 任务停止，显示"开始渲染"
                stopTextView.setText("\u5f00\u59cb\u6e32\u67d3");
                stopIconView.setImageResource(R.drawable.start);

                // 可以开始
                isStartable = true;

            } else if (TaskStatusFormatter.getStatusText(task.getStatus()).equals("\u6392\u961f\u4e2d")) {

                // 排队中，显示"停止渲染"
                stopTextView.setText("\u505c\u6b62\u6e32\u67d3");
                stopIconView.setImageResource(R.drawable.stop);

                // 不可以开始
                isStartable = false;

            } else {
                // 其他状态下，隐藏"开始"栏目
                startLayout.setVisibility(View.GONE);
            }

        } else {
            // 如果是渲染中，显示"截图"和"停止渲染"
            screenshotLayout.setVisibility(View.VISIBLE);
            stopTextView.setText("\u505c\u6b62\u6e32\u67d3");
            stopIconView.setImageResource(R.drawable.stop);
            // 不可以开始
            isStartable = false;
        }

        // Exactly 0 shows "0%" and anything at or above 100 is capped at "100.0%". Other values
        // use the double's default text, so 42.5 shows "42.5%" and 42.0 shows "42.0%".
        if (task.getProgress() == 0) {

            jobProgressView.setText("0%");

        } else if (task.getProgress() >= 100) {

            jobProgressView.setText("100.0%");

        } else {
            jobProgressView.setText(task.getProgress() + "%");
        }

        // Always prints three decimals with at least one integer digit, rounding half-even by
        // default: 1.5 prints "1.500" and 0.0005 prints "0.000".
        DecimalFormat df = new DecimalFormat("######0.000");

        // The locked cost is j_cost plus j_addons_cost, so costs "1.5" and "0.25" display "1.750".
        // Each cost string must parse as a double; otherwise Double.parseDouble throws a
        // NumberFormatException, which neither caller catches.
        jobLockCostView.setText(""
                + df.format(Double.parseDouble(task.getJ_cost())
                + Double.parseDouble(task.getJ_addons_cost())));
        jobAddCostView.setText(""
                + df.format(Double.parseDouble(task.getJ_addons_cost())));

        jobSubtimeView.setText(task.getJ_sub_time());

        // 格式化渲染时长
        rendTimeView.setText(UiMessages.formatDuration(task.getJ_rend_time()));
        costView.setText(""
                + df.format(Double.parseDouble(task.getJ_cost())));
        costRealView.setText(""
                + df.format(Double.parseDouble(task.getJ_cost_real())));

        // 子任务类型本地化
        jobSubtypeView.setText(subTypeNames.get(task.getJ_sub_type()));

    }

    // 确认开始任务
    private void confirmStart() {

        // Checks the raw status code, not isStartable, so a finished job is refused here even if
        // the start row shows its start label.
        if (taskStatus.equals("SC_STATUS_JOB_FINISH")) {
            UiMessages.showToast("\u8be5\u4efb\u52a1\u5df2\u5b8c\u6210");
        } else {

            showConfirmDialog("\u786e\u5b9a\u5f00\u59cb\u4efb\u52a1\u5417\uff1f", "", 0);

        }

    }

    // 确认停止任务
    private void confirmStop() {

        // Only NOT_RENDER, PROCESSING and QUEUING open the stop confirmation, with action 1; any
        // other status, apart from FINISH, gets the already-stopped toast.
        if (taskStatus.equals("SC_STATUS_JOB_FINISH")) {
            UiMessages.showToast("\u8be5\u4efb\u52a1\u5df2\u5b8c\u6210");
        } else if (taskStatus
                .equals("SC_STATUS_JOB_NOT_RENDER")
                || taskStatus
                .equals("SC_STATUS_JOB_PROCESSING")
                || taskStatus
                .equals("SC_STATUS_JOB_QUEUING")) {

            showConfirmDialog(
                    "\u786e\u5b9a\u505c\u6b62\u4efb\u52a1\u5417\uff1f",
                    "\u505c\u6b62\u6b63\u5728\u8fd0\u884c\u4e2d\u7684\u4efb\u52a1\uff0c\u4f1a\u6309\u7167\u5df2\u6e32\u67d3\u65f6\u95f4\u6b63\u5e38\u8ba1\u8d39\u4f46\u4e0b\u8f7d\u4e0d\u5230\u5f53\u524d\u6e32\u67d3\u7684\u56fe\u7247\uff0c\u6062\u590d\u6b64\u4efb\u52a1\u65f6\u6240\u6709\u4e4b\u524d\u672a\u6e32\u67d3\u5b8c\u6210\u7684\u5e27\u4f1a\u91cd\u65b0\u5f00\u59cb\u6e32\u67d3\uff0c\u662f\u5426\u7ee7\u7eed\u505c\u6b62\u4efb\u52a1",
                    1);

        } else {
            UiMessages.showToast("\u8be5\u4efb\u52a1\u5df2\u505c\u6b62");
        }

    }

    private void requestScreenshot() {
        // The request goes out only for the raw PROCESSING code; the row's visibility depends on
        // the display text, so a row that is visible can still show this toast.
        if (taskStatus.equals("SC_STATUS_JOB_PROCESSING")) {
            taskService.requestJobScreenshot(jobId, screenshotResponse);
        } else {

            UiMessages.showToast("\u6e32\u67d3\u4e2d\u7684\u4efb\u52a1\u624d\u80fd\u622a\u56fe");
        }

    }

    // 式样1：通用的带标题组件，actionType是决定点击确定按钮将实现哪个操作的参数
    public void showConfirmDialog(String title, String content,
                                  final int actionType) {
        // actionType 1 sends stopJob and 0 sends requeueJob; any other value opens
        // showEmailInputDialog with type 1, which sends the scene email. The dialog closes as soon
        // as the request is queued, and the reply arrives later in the matching handler.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window widow = dialog.getWindow();
        widow.setContentView(R.layout.dialogalert);
        // 设置弹窗位置
        widow.setGravity(Gravity.CENTER);
        // 获取界面上确定按钮的引用
        final Button btnP = (Button) widow.findViewById(R.id.btnP);

        TextView head = (TextView) widow.findViewById(R.id.alterTitle);

        TextView contentText = (TextView) widow
                .findViewById(R.id.alterContent);

        // 设置弹窗的标题
        head.setText(title);
        contentText.setText(content);
        // 给弹窗的按钮设置点击监听器
        btnP.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (actionType == 1) {
                    // 向服务器发送停止命令
                    taskService.stopJob(jobId, stopResponse);
                } else {
                    if (actionType == 0) {
                        // 向服务器发送开始命令
                        taskService.requeueJob(jobId, startResponse);
                    } else {
                        // 弹出邮箱输入框
                        showEmailInputDialog("\u53d1\u9001\u4e2d\u95f4\u7ed3\u679c\u5230\u90ae\u7bb1", 1);
                    }
                }
                // Dismisses after any of the three branches. Results are reported only by toasts
                // from the response handlers.
                dialog.dismiss();
            }
        });

        // 设置取消按钮对应的点击监听器
        Button btnN = (Button) widow.findViewById(R.id.btnN);
        btnN.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

    }

    @Override
    public void onClick(View v) {

        // Each case matches a view registered in bindClickListeners; ids that are not listed fall
        // to default and do nothing.
        switch (v.getId()) {
            case R.id.ibTaskBack:
                this.finish();
                break;
            case R.id.rlStart:
                // isStartable reflects the state at the last refreshTaskInfo, so the action chosen
                // may lag behind a status change on the server until the next refresh.
                if (isStartable) {
                    // 如果可以开始
                    confirmStart();
                } else {
                    // 如果不可以开始
                    confirmStop();
                }
                break;
            case R.id.rlScreen:
                requestScreenshot();
                // The statistics event is logged on every tap, including taps where
                // requestScreenshot only shows a toast.
                StatService.onEvent(this, "taskShot", "\u4efb\u52a1\u622a\u56fe",
                        0);
                break;
            case R.id.rlSendScene:
                // 第二个参数非0表示发送原场景

                showEmailInputDialog("\u53d1\u9001\u539f\u573a\u666f", 2);

                break;
            case R.id.rlTDown:
                Intent downIntent = new Intent(TaskActivity.this,
                        DownTaskActivity.class);

                // The download screen gets the job id, pid, submit time and name as separate
                // extras, not the Task object.
                downIntent.putExtra("jid", jobId);
                downIntent.putExtra("pid", task.getPid());
                downIntent.putExtra("subTime", task.getJ_sub_time());
                downIntent.putExtra("taskName", task.getName());

                startActivity(downIntent);
                break;

            case R.id.rlCheckReport:

                // 进入详情界面
                Intent intent = new Intent(TaskActivity.this,
                        TaskDetailActivity.class);
                // The report screen gets both ids, jobId as "jid" and the task id as "taskId".
                intent.putExtra("jid", jobId);
                intent.putExtra("taskId", taskId);

                startActivity(intent);
                break;

            // This row is visible only under the three conditions checked at the top of
            // refreshTaskInfo.
            case R.id.rlTMiddleResult:
                showEmailDialog();
                break;

            case R.id.rlTResult:
                StatService.onEvent(this, "taskSend", "\u53d1\u9001\u7ed3\u679c\u5230\u90ae\u7bb1",
                        0);
                showEmailInputDialog("\u53d1\u9001\u7ed3\u679c\u5230\u90ae\u7bb1", 0);
                break;

            default:
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must exist before bindViews, taskService before any click, and
        // task before refreshTaskInfo.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        // 读取邮箱历史，最多保存3个
        emails = new String[3];
        // Concatenating with "" makes each slot a non-null String, so the equals calls in
        // saveEmailHistory cannot meet a null.
        emails[0] = "" + PhoneStore.getPhone1(this);
        emails[1] = "" + PhoneStore.getPhone2(this);
        emails[2] = "" + PhoneStore.getPhone3(this);

        // Uses gestureListener, so a rightward fling on an area no child consumes closes the
        // screen.
        gestureDetector = new GestureDetector(this, gestureListener);

        activityHelper = new AppDatabaseHelper(this);

        // Uses CloudApiClient's shared instance, so every handler in this class sends its requests
        // through the same client.
        taskService = CloudApiClient.getInstance();

        taskService.setTransparentStatusBar(this);

        bindViews();
        bindClickListeners();

        // The starting Task comes from the caller's "task" extra; if it is missing,
        // refreshTaskInfo fails on its first field access.
        task = (Task) getIntent().getSerializableExtra("task");

        // The first fill sets jobId, taskId, taskStatus and isStartable before any click can use
        // them.
        refreshTaskInfo();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns the detector's result, so only motion that the listener reports as handled, such
        // as a fling, counts as consumed here.
        return gestureDetector.onTouchEvent(event);
    }

}
