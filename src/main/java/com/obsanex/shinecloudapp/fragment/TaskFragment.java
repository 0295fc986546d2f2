/*
 * Shows the user's jobs in a pull-to-refresh list, filtered by three buttons of which one is
 * selected at a time: the current month, the last three months or all tasks. A refresh asks
 * CloudApiClient for the first page, and refreshHandler replaces the list and its adapter. A
 * refresh comes from a pull, a button click or view creation. Scrolling to the end asks for the
 * page after nextMarker, and loadMoreHandler appends it. isLoading and discardLoadMore link the
 * two paths so that a load-more reply arriving after a refresh has started is dropped. A broadcast
 * receiver updates one task's status in the adapter while the fragment exists.
 */
package com.obsanex.shinecloudapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.activity.TaskActivity;
import com.obsanex.shinecloudapp.entity.Task;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.CustomListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.util.ExceptionLogger;
import app.util.ApiJsonParser;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.TaskAdapter;

public class TaskFragment extends Fragment implements View.OnClickListener{

	/**
	 * Paging cursor taken from the last successful reply, and every load-more request starts from
	 * it. Being static, it is shared by all instances of this fragment.
	 */
	public static long nextMarker;

	Button curMonthButton, threeMonthButton, allTasksButton;
	CustomListView taskList;
	TextView emptyView;
	TaskAdapter taskAdapter;
	CloudApiClient taskService;

	List<Task> tasks = new ArrayList<Task>();

	/**
	 * True while a load-more request is outstanding. It is set in the load listener and cleared by
	 * both loadMoreHandler callbacks.
	 */
	boolean isLoading;

	/**
	 * Set when a refresh or filter change begins while a load-more is in flight, so that load-more
	 * reply is ignored instead of being appended to the freshly replaced list.
	 */
	boolean discardLoadMore;

	/**
	 * Fetches the next page for whichever filter button is selected, passing 1 or 3 months, or
	 * using the marker-only call when all tasks is selected.
	 */
	private void loadMore() {
		if (curMonthButton.isSelected()) {
			taskService.listJobsByMonths(nextMarker, 1, loadMoreHandler);
		} else if (threeMonthButton.isSelected()) {
			taskService.listJobsByMonths(nextMarker, 3, loadMoreHandler);
		} else {
			taskService.listJobsByMarker(nextMarker, loadMoreHandler);
		}
	}



		/**
		 * Restarts the current filter from the beginning: the month queries pass a marker of 0,
		 * and the all-tasks filter uses its own first-page call.
		 */
		private void refresh() {
		discardLoadMore = isLoading;
		if (curMonthButton.isSelected()) {
			taskService.listJobsByMonths(0L, 1, refreshHandler);
		} else if (threeMonthButton.isSelected()) {
			taskService.listJobsByMonths(0L, 3, refreshHandler);
		} else {
			taskService.listAllJobsPaged(refreshHandler);
		}
	}


	private void bindListeners() {
		curMonthButton.setOnClickListener(this);
		threeMonthButton.setOnClickListener(this);
		allTasksButton.setOnClickListener(this);

		taskList.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		taskList.setonLoadListener(new CustomListView.OnLoadListener(){
			@Override
			public void onLoad() {
				// Stops overlapping load-more requests. The flag is cleared when
				// loadMoreHandler finishes, on success or failure.
				if(isLoading)return;
				isLoading = true;
				loadMore();
			}

		});
		taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view,
					int position, long id) {
				Intent detailIntent =
                        new Intent(getActivity(), TaskActivity.class);
				// The position is offset by one when indexing tasks, so row 1 opens tasks[0].
				detailIntent.putExtra("task", tasks.get(position - 1));
				startActivity(detailIntent);
			};
		});
	}

	/**
	 * Builds a new adapter for the given list and attaches it. It is called on view creation with
	 * the initial list and after each non-empty refresh.
	 */
	public void showTasks(List<Task> tasks) {
		taskAdapter = new TaskAdapter(getActivity(), tasks);
		taskList.setAdapter(taskAdapter);
	}


	public void initViews(View v) {
		curMonthButton = (Button) v.findViewById(R.id.curMonthTasks);
		threeMonthButton = (Button) v.findViewById(R.id.threeMonthTasks);
		allTasksButton = (Button) v.findViewById(R.id.allTasks);
		// Current month is the default filter, matching the first request sent from onCreateView.
		curMonthButton.setSelected(true);
		taskList = (CustomListView)v.findViewById(R.id.lvTask);
		taskList.setHeaderDividersEnabled(false);
		taskList.setFooterDividersEnabled(false);
		emptyView = (TextView) v.findViewById(R.id.tvTask);
	}

	@Override
	public void onClick(View view) {
		// Same discard rule as refresh(): a pending load-more reply is dropped once a new filter
		// is chosen.
		discardLoadMore = isLoading;
		switch (view.getId()) {
		case R.id.curMonthTasks:
			emptyView.setText("您当前月没有提交任何任务");
			curMonthButton.setSelected(true);
			threeMonthButton.setSelected(false);
			allTasksButton.setSelected(false);
			taskService.listJobsByMonths(0L, 1, refreshHandler);
			break;
		case R.id.threeMonthTasks:
			emptyView.setText("您最近三个月没有提交任何任务");
			curMonthButton.setSelected(false);
			threeMonthButton.setSelected(true);
			allTasksButton.setSelected(false);
			taskService.listJobsByMonths(0L, 3, refreshHandler);
			break;
		case R.id.allTasks:
			emptyView.setText("您没有提交任何任务");
			allTasksButton.setSelected(true);
			curMonthButton.setSelected(false);
			threeMonthButton.setSelected(false);
			taskService.listAllJobsPaged(refreshHandler);
			break;
		}
	}

	/**
	 * Handles the first page of any filter. Code 200 replaces tasks and the adapter, 10001 shows
	 * an update dialog with the returned url, and any other code is reported. The refresh
	 * indicator is stopped after every success reply, whether or not parsing worked.
	 */
	AsyncHttpResponseHandler refreshHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBody) {
        	try {
        		String result = new String(responseBody, "utf-8");
                JSONObject response = new JSONObject(result);
                int code = response.getInt("code");
                if (code == 200) {
                	// The marker arrives as a string. A non-numeric value throws before
                	// assignment, lands in the generic catch, and leaves both nextMarker and the
                	// list unchanged.
                	nextMarker = Long.parseLong(response.getString("nextMarker"));

                	JSONArray jsonArray = response.getJSONArray("data");
                	tasks = ApiJsonParser.parseTasksDetailed(jsonArray);

                	// An empty page hides the list and shows the empty message that onClick set
                	// for the chosen filter.
                	if(tasks.size() > 0){
                		emptyView.setVisibility(View.GONE);
                        taskList.setVisibility(View.VISIBLE);
                		showTasks(tasks);
                		if(taskAdapter != null){
                			taskAdapter.notifyDataSetChanged();
                        }
                	}
                	else{
                		taskList.onRefreshComplete();
                		taskList.setVisibility(View.GONE);
                		emptyView.setVisibility(View.VISIBLE);
                	}
            	} else if (code == 10001) {
                    UiMessages.showUpdateDialog(getActivity(), response.getString("url"));
                } else {
                	UiMessages.showErrorCode(code);
                }
            } catch(JSONException e){
            	ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch(Exception e){
            	ExceptionLogger.printException(e);
            }
        	taskList.onRefreshComplete();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
            taskList.onRefreshComplete();
        }

    };

    /**
     * Appends the next page to tasks. Reply codes are handled as in refreshHandler, except that
     * the reply is skipped entirely when discardLoadMore is set.
     */
    AsyncHttpResponseHandler loadMoreHandler = new AsyncHttpResponseHandler(){

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			try {
				// Checked before parsing, so a stale reply from before a refresh or filter change
				// never touches tasks. The finally block still clears both flags.
				if (discardLoadMore) {
					taskList.loadComplete();
					return;
				}
				String result = new String(responseBody, "utf-8");
				JSONObject data = new JSONObject(result);
            	int repCode = data.getInt("code");
                if (repCode != 200){
                	if (repCode == 10001) {
                		UiMessages.showUpdateDialog(getActivity(), data.getString("url"));
                		return;
                	}
                	UiMessages.showErrorCode(repCode);
                	return;
                }
                	// Advancing the marker lets the next scroll request the page after this one.
                	nextMarker = Long.parseLong(data.getString("nextMarker"));

                	JSONArray keyIdsArray = data.getJSONArray("data");
                	List<Task> newTasks  = ApiJsonParser.parseTasksDetailed(keyIdsArray);
                	tasks.addAll(newTasks);
                	if(taskAdapter != null){
                		taskAdapter.notifyDataSetChanged();
                	}
                	taskList.loadComplete();
                	if (tasks.size() > 0) {
                		emptyView.setVisibility(View.GONE);
                    } else {
                		taskList.loadComplete();
                		emptyView.setVisibility(View.VISIBLE);
                    }
                	// A marker of -1 is treated as the end of the list.
                	if (nextMarker == -1)
                		taskList.loadComplete();
			} catch (JSONException e) {
				ExceptionLogger.printJsonException(e);
			} catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			} catch (Exception e) {
				ExceptionLogger.printException(e);
			} finally {
				// Runs on every path, including the early returns for error codes and for the
				// discard case, so later scrolls can load again.
				isLoading = false;
				discardLoadMore = false;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
			UiMessages.showSlowNetworkToast();
			taskList.loadComplete();
			isLoading = false;
			discardLoadMore = false;
		}
    };

		/**
		 * Receives UPDATE_STATUS broadcasts and passes the taskId and taskStatus extras to the
		 * adapter.
		 */
		BroadcastReceiver statusReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            final String action = intent.getAction();
	            if ("UPDATE_STATUS".equals(action)) {
	                String taskId = intent.getStringExtra("taskId");
	                String taskStatus = intent.getStringExtra("taskStatus");
	                taskAdapter.updateTaskStatus(taskId, taskStatus);
	            }

	        }
	    };

	    @Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_task, null);
			IntentFilter filter = new IntentFilter();
	        filter.addAction("UPDATE_STATUS");
	        // Registered here and unregistered in onDestroy, so the receiver lives from view
	        // creation until the fragment is destroyed.
	        getActivity().registerReceiver(statusReceiver, filter);
	        // Order matters: views must be found before showTasks and bindListeners use them, and
	        // taskService must be assigned before the first request and before any listener can
	        // call refresh or loadMore.
	        initViews(v);
	        showTasks(tasks);
	        taskService = CloudApiClient.getInstance();
			// Initial load for the default current-month filter goes through refreshHandler, so
			// the list is replaced rather than appended to.
			taskService.listJobsByMonths(0L, 1, refreshHandler);
			bindListeners();
			return v;
		}


		@Override
		public void onDestroy() {
	        super.onDestroy();
	        getActivity().unregisterReceiver(statusReceiver);
	    }

	    @Override
	    public void onStart() {
	        super.onStart();
}
}
