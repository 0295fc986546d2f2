/*
 * Lists the subtasks of one render job as a paged, pull-to-refresh list and opens a per-frame
 * detail screen for a tapped row. onCreate reads the job and task ids from the intent, attaches an
 * adapter over the empty list and requests page 1 through refreshHandler. Later pages are
 * requested by the list's load listener through loadMoreHandler. Both handlers share pageNum and
 * taskDetails: refreshHandler replaces the list and rebuilds the adapter, while loadMoreHandler
 * appends to it. Code 10001 shows an update dialog with the server's url, and other non-200 codes
 * show an error message.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.TaskDetail;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.CustomListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.TaskDetailAdapter;

// 单个任务的子任务详情（渲染任务详情）
public class TaskDetailActivity extends Activity {
    CloudApiClient apiClient;
    CustomListView listView;
    ImageButton backButton;
    String jobId;
    String taskId;
    TaskDetailAdapter adapter;
    List<TaskDetail> taskDetails = new ArrayList<TaskDetail>();
    /**
     * Page number sent with the next request. It starts at 1 and is advanced after each code-200
     * response from either handler.
     */
    public int pageNum = 1;

    /**
     * Appends a further page to the list last passed to setupAdapter, then notifies the adapter so
     * the new rows are drawn.
     */
    AsyncHttpResponseHandler loadMoreHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String json = new String(bytes, "utf-8");
                JSONObject jsonObject = new JSONObject(json);
                int code = jsonObject.getInt("code");
                if(code == 200){
                    pageNum++;
                    JSONArray data = jsonObject.getJSONArray("data");
                    taskDetails.addAll(ApiJsonParser.parseTaskDetails(data));
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (taskDetails == null) {
                        return;
                    }
                }else if(code == 10001){
                    String url = jsonObject.getString("url");
                    UiMessages.showUpdateDialog(TaskDetailActivity.this, url);
                }else{
                    UiMessages.showErrorCode(code);
                }
            }catch(JSONException e){
                ExceptionLogger.printJsonException(e);
            }catch(UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            }catch (Exception e) {
                ExceptionLogger.printException(e);
            }
            // Runs after every success callback, whatever the code or parsing outcome, so the
            // list's loading state is released. onFailure releases it too.
            listView.loadComplete();
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
            listView.loadComplete();
        }
    };

    /**
     * Replaces taskDetails with a freshly parsed list and builds a new adapter around it, so
     * earlier rows are discarded rather than merged.
     */
    AsyncHttpResponseHandler refreshHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String json = new String(bytes, "utf-8");
                JSONObject jsonObject = new JSONObject(json);
                int code = jsonObject.getInt("code");
                if(code == 200){
                    // On the first load this takes pageNum from 1 to 2, so the first load-more
                    // asks for page 2.
                    pageNum++;
                    Log.i("pageNum", String.valueOf(pageNum));
                    JSONArray data = jsonObject.getJSONArray("data");
                    taskDetails = ApiJsonParser.parseTaskDetails(data);
                    setupAdapter(taskDetails);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    listView.onRefreshComplete();
                }else if(code == 10001){
                    String url = jsonObject.getString("url");
                    UiMessages.showUpdateDialog(TaskDetailActivity.this, url);
                }else{
                    UiMessages.showErrorCode(code);
                }
            }catch(JSONException e){
                ExceptionLogger.printJsonException(e);
            }catch(UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            }catch (Exception e) {
                ExceptionLogger.printException(e);
            }
            listView.onRefreshComplete();
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Creates a new adapter over the given list and attaches it. It is called with the empty list
     * in onCreate and again on each successful refresh.
     */
    private void setupAdapter(List<TaskDetail> taskDetails) {
        adapter = new TaskDetailAdapter(this, taskDetails);
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView.setonLoadListener(new CustomListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Requests the page held in pageNum. Since only a code-200 response advances it, a
                // failed or rejected page is requested again on the next load.
                apiClient.listSubtasks(taskId, jobId, pageNum, loadMoreHandler);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(TaskDetailActivity.this, TaskFrameDetailActivity.class);
                // The whole list goes in as a Serializable extra, so TaskDetail must be
                // serializable, and the cast requires taskDetails to be an ArrayList.
                intent.putExtra("taskdetails", (ArrayList)taskDetails);
                // Subtracts 1 from the clicked list position to get the index into taskDetails, so
                // position 1 maps to index 0.
                intent.putExtra("position", i-1);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);

        apiClient = CloudApiClient.getInstance();
        apiClient.setTransparentStatusBar(this);


        listView = (CustomListView)findViewById(R.id.lvTaskDetail);
        backButton = (ImageButton) findViewById(R.id.ibTaskDetailBack);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        Intent intent = getIntent();
        jobId = intent.getStringExtra("jid");
        taskId = intent.getStringExtra("taskId");

        // An adapter is attached before the first request so the list view has one while page 1
        // loads.
        setupAdapter(taskDetails);
        apiClient.listSubtasks(taskId, jobId, pageNum, refreshHandler);


        bindListeners();
    }
}
