/*
 * Lists a job's result files one directory and one page at a time, and downloads the files the
 * user selects. onCreate reads the job identifiers from the intent, seeds pathStack with a root
 * entry and requests the first page; scrolling to the bottom asks for further pages using
 * nextMarker. Opening a folder pushes its name onto pathStack, and getCurrentPath turns the stack
 * into the path used for list requests, database keys and object keys. A download first fetches
 * temporary credentials, records a FileDown in the database and in DownloadCache, then starts a
 * transfer task chosen by ossType on a new thread. A broadcast later marks the row finished;
 * taskList and the selection views are static so that updateSelectionUi can reach them without an
 * instance.
 */
package com.obsanex.shinecloudapp.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.FileDown;
import com.obsanex.shinecloudapp.entity.TaskDown;
import com.obsanex.shinecloudapp.fragment.PermissionStorDialogFragment;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.service.CosDownTask;
import com.obsanex.shinecloudapp.service.OssDownloadTask;
import com.obsanex.shinecloudapp.service.ShineCloudService;
import com.obsanex.shinecloudapp.service.TosDownloadTask;
import com.obsanex.shinecloudapp.view.CustomListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.adapter.DownTaskAdapter;
import app.db.AppDatabaseHelper;
import app.util.ApiJsonParser;
import app.util.DownloadCache;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class DownTaskActivity extends FragmentActivity
		implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
	CustomListView listView;
	TextView goBackView, noFolderView;
	ImageButton backButton;
	/**
	 * The storage fields are filled from the first-page response and reused by every credential
	 * request and transfer task. nextMarker holds the literal string "null" once no further page
	 * exists.
	 */
	String jobId, projectId, ossEndpoint, ossBucket, ossType, nextMarker = "", taskName, submitTime;
	/**
	 * Stays null until a first page has been parsed; loadMore reads it as a boolean.
	 */
	Boolean truncated;
	CloudApiClient apiClient;
	TaskDown selectedTask;
	/**
	 * The innermost folder is at index 0 and the root entry "" is last, so a size of 1 means the
	 * root directory.
	 */
	List<String> pathStack;
	/**
	 * Replaced by each first page and appended to by each further page; the click handlers index
	 * into it with list positions.
	 */
	public static List<TaskDown> taskList = new ArrayList<TaskDown>();
	DownTaskAdapter taskAdapter;
	Button editButton;
	LinearLayout chooseLayout;
	static TextView chooseAllText, downAllText;
	/**
	 * True when the choose-all control will check every row next. It is also passed to the parser
	 * so that appended rows get a matching checked state.
	 */
	static boolean selectAllNext = true;
	AppDatabaseHelper downloadDao;
	/**
	 * Name of the file whose credentials arrived last; startDownload skips a file with this name,
	 * and the finish broadcast clears it.
	 */
	String downloadingName = "";
	/**
	 * Incremented for each successful credential response and decremented for each finish
	 * broadcast.
	 */
	int runningCount;
	/**
	 * Set when a load-more starts and cleared by loadMoreHandler or by loadMore's early exits, so
	 * that scroll events cannot overlap requests.
	 */
	boolean loading = false;
	String[] permissions;

	/**
	 * Handles the first page of a directory: stores the storage settings and paging state,
	 * replaces taskList and rebuilds the adapter.
	 */
	AsyncHttpResponseHandler refreshHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String currentResponseString = new String(responseBody, "utf-8");
				JSONObject currentResponseJson = new JSONObject(currentResponseString);
				int responseCode = currentResponseJson.getInt("code");
				if (responseCode == 200) {
					// "data" and "oss" are read as strings and parsed again as separate JSON
					// objects.
					JSONObject dataObj = new JSONObject(currentResponseJson.getString("data"));
					JSONObject ossObj = new JSONObject(currentResponseJson.getString("oss"));
					ossEndpoint = ossObj.getString("ossEndpoint");
					ossBucket = ossObj.getString("ossBucket");
					ossType = ossObj.getString("ossType");
					truncated = dataObj.getBoolean("truncated");
					if (truncated) {
						nextMarker = dataObj.getString("nextMarker");
					} else {
						// The "null" marker is what loadMore checks to stop paging.
						nextMarker = "null";
					}
					taskList = ApiJsonParser.parseDownloadFiles(dataObj.getJSONArray("objectList"));
					// refreshList installs a new adapter, so the notify below acts on that
					// adapter.
					refreshList(taskList);
					if (null != taskAdapter) {
						taskAdapter.notifyDataSetChanged();
					}
					// The edit button is hidden for an empty directory, so selection mode can't
					// start there.
					if (taskList.size() == 0) {
						editButton.setVisibility(View.GONE);
					} else {
						editButton.setVisibility(View.VISIBLE);
					}
				} else {
					UiMessages.showErrorCode(responseCode);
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
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			UiMessages.showSlowNetworkToast();
		}
	};

	/**
	 * Appends the next page to taskList without rebuilding the adapter, and ends the list's
	 * loading footer when the server reports no more pages.
	 */
	AsyncHttpResponseHandler loadMoreHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String currentResponseString = new String(responseBody, "utf-8");
				JSONObject currentResponseJson = new JSONObject(currentResponseString);
				int responseCode = currentResponseJson.getInt("code");
				if (responseCode == 200) {
					JSONObject dataObj = new JSONObject(currentResponseJson.getString("data"));
					truncated = dataObj.getBoolean("truncated");
					if (truncated) {
						nextMarker = dataObj.getString("nextMarker");
					} else {
						listView.loadComplete();
						nextMarker = "null";
					}
					JSONArray taskArray = dataObj.getJSONArray("objectList");
					// Passes selectAllNext so that the parser can set the checked state of the
					// rows added while selection is in progress.
					taskList.addAll(ApiJsonParser.parseDownloadFilesChecked(taskArray, selectAllNext));
					if (null != taskAdapter) {
						taskAdapter.notifyDataSetChanged();
					}
				} else {
					UiMessages.showErrorCode(responseCode);
				}
			} catch (JSONException e) {
				ExceptionLogger.printJsonException(e);
			} catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			} catch (Exception e) {
				ExceptionLogger.printException(e);
			} finally {
				// Runs on every outcome of a success callback, parse errors included, so a later
				// scroll can load again.
				loading = false;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			loading = false;
			UiMessages.showSlowNetworkToast();
		}
	};

	/**
	 * Builds a handler for one file's credential response; each call captures its own taskDetail,
	 * so several downloads can be in flight at once.
	 */
	private AsyncHttpResponseHandler createDownloadHandler(final TaskDown taskDetail) {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String currentResponseString = new String(responseBody, "utf-8");
					JSONObject currentResponseJson = new JSONObject(currentResponseString);
					int responseCode = currentResponseJson.getInt("code");
					if (responseCode == 200) {
						// Counted before the credential fields are read, so a parse failure after
						// this point still leaves the count raised.
						runningCount++;
						JSONObject dataObj = new JSONObject(currentResponseJson.getString("data"));
						final String accessKeyId = dataObj.getString("accessKeyId");
						final String accessKeySecret = dataObj.getString("accessKeySecret");
						final String securityToken = dataObj.getString("securityToken");
						final String expiration = dataObj.getString("expiration");
						taskAdapter.markDownloading(taskDetail.getfName());
						downloadingName = taskDetail.getfName();
						// The third path, jobId + current path + name, is the key used by
						// getFinishedByUrl, markTaskFinished and the finish broadcast; the local
						// file goes to savePath + jobId + name.
						final FileDown downFile = new FileDown(taskDetail.getfName(), taskDetail.getfSize(), "0", jobId + getCurrentPath() + taskDetail.getfName(), ShineCloudService.savePath + jobId + taskDetail.getfName(), 0);
						downloadDao.insertDownTask(downFile);
						// Inserting at index 0 puts the newest download first in the shared cache.
						DownloadCache.files.add(0, downFile);
						if (ossType.equals("CLOUD_DRIVE_OSS")) {
							// The transfer runs off the thread that delivers this callback.
							new Thread(){
								@Override
								public void run() {
									// At the root getCurrentPath returns "/", giving
									// prefix/project/job/name. Deeper, a "/" is added after jobId,
									// and the folder names follow with no separator between them;
									// for the stack [B, A, ""] the key is prefix/project/job/AB +
									// name.
									if(pathStack.size()==1) {
										//当前路径为根目录
										new OssDownloadTask(DownTaskActivity.this, accessKeyId, accessKeySecret, securityToken
												, ossEndpoint, ossBucket, CloudApiClient.objectKeyPrefix+"/"+ projectId +"/"+ jobId +getCurrentPath()+taskDetail.getfName()
												, taskName+ jobId +getCurrentPath(), downFile, expiration)
												.startDownload();
									} else {
										//当前路径不是根目录
										new OssDownloadTask(DownTaskActivity.this, accessKeyId, accessKeySecret, securityToken
												, ossEndpoint, ossBucket, CloudApiClient.objectKeyPrefix+"/"+ projectId +"/"+ jobId +"/"+getCurrentPath()+taskDetail.getfName()
												, taskName+ jobId +getCurrentPath(), downFile, expiration)
												.startDownload();
									}
								}
							}.start();
						} else if (ossType.equals("CLOUD_DRIVE_COS")) {
							new Thread(){
								@Override
								public void run() {
									// The key is built as in the OSS branch; only the task class
									// and its start method differ.
									if(pathStack.size()==1) {
										//当前路径为根目录
										new CosDownTask(DownTaskActivity.this, accessKeyId, accessKeySecret, securityToken
												, ossEndpoint, ossBucket, CloudApiClient.objectKeyPrefix+"/"+ projectId +"/"+ jobId +getCurrentPath()+taskDetail.getfName()
												, taskName+ jobId +getCurrentPath(), downFile, expiration)
												.startTask();
									} else {
										//当前路径不是根目录
										new CosDownTask(DownTaskActivity.this, accessKeyId, accessKeySecret, securityToken
												, ossEndpoint, ossBucket, CloudApiClient.objectKeyPrefix+"/"+ projectId +"/"+ jobId +"/"+getCurrentPath()+taskDetail.getfName()
												, taskName+ jobId +getCurrentPath(), downFile, expiration)
												.startTask();
									}
								}
							}.start();
						} else if (ossType.equals("CLOUD_DRIVE_TOS")) {
							new Thread() {
								@Override
								public void run() {
									// The key is built as in the OSS branch; only the task class
									// and its start method differ.
									if (pathStack.size() == 1) {
										//当前路径为根目录
										new TosDownloadTask(DownTaskActivity.this, accessKeyId, accessKeySecret, securityToken
												, ossEndpoint, ossBucket, CloudApiClient.objectKeyPrefix + "/" + projectId + "/" + jobId + getCurrentPath() + taskDetail.getfName()
												, taskName + jobId + getCurrentPath(), downFile, expiration)
												.download();
									} else {
										//当前路径不是根目录
										new TosDownloadTask(DownTaskActivity.this, accessKeyId, accessKeySecret, securityToken
												, ossEndpoint, ossBucket, CloudApiClient.objectKeyPrefix + "/" + projectId + "/" + jobId + "/" + getCurrentPath() + taskDetail.getfName()
												, taskName + jobId + getCurrentPath(), downFile, expiration)
												.download();
									}
								}
							}.start();
						}
					} else {
						UiMessages.showErrorCode(responseCode);
					}
				} catch (JSONException e) {
					ExceptionLogger.printJsonException(e);
				} catch (final UnsupportedEncodingException e) {
					ExceptionLogger.printEncodingException(e);
				} catch (final Exception e) {
					ExceptionLogger.printException(e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				UiMessages.showSlowNetworkToast();
			}
		};
	}

	// after get specific job's detail, set adapter
	private void refreshList(List<TaskDown> taskList) {
		// set no folder view
		if (taskList.size() == 0) {
			noFolderView.setVisibility(View.VISIBLE);
		} else {
			noFolderView.setVisibility(View.GONE);
		}
		// A new adapter is created for each first page, because it receives the current path and
		// job data when it is built.
		taskAdapter = new DownTaskAdapter(DownTaskActivity.this, taskList, getCurrentPath(), jobId, taskName);
		listView.setAdapter(taskAdapter);
	}

	@Override
	public void onPermissionsDenied(final int requestCode, List<String> perms) {
		// Explains why storage access is needed and offers the system settings page for this
		// package, where the permission can be granted by hand.
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("权限申请失败，应用需要存储权限，否则无法下载任务")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Uri packageURI = Uri.parse("package:" + getPackageName());
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI) ;
								startActivity(intent) ;
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss() ;
							}
						})
				.show();
	}

	/**
	 * Nothing happens on grant; the user taps the download button again, which then passes the
	 * permission check.
	 */
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
	}

	private void loadFirstPage() {
		// An empty marker asks the server for the first page of the current directory.
		apiClient.listRenderResults(jobId, projectId, getCurrentPath(), "", submitTime, refreshHandler);
	}

	private void loadMore() {
		// Two ways to end paging: the last response was not truncated, or the marker was set to
		// "null". Either one ends the footer and releases the loading flag without a request.
		if (!truncated) {
			loading = false;
			listView.loadComplete();
			return;
		} else {
			if (nextMarker.equals("null")) {
				loading = false;
				listView.loadComplete();
				return;
			}
			apiClient.listRenderResults(jobId, projectId, getCurrentPath(), nextMarker, submitTime, loadMoreHandler);
		}
	}

	private void setListeners() {
		goBackView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		chooseAllText.setOnClickListener(this);
		downAllText.setOnClickListener(this);
		// load the next page when the list is scrolled to the bottom
		listView.setonLoadListener(new CustomListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// Ignores scroll-to-bottom events while a page request is still pending.
				if (loading) return;
				loading = true;
				loadMore();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one greater than taskList indexes.
				selectedTask = taskList.get(position - 1);
				// getIsDir is a string, so it is compared with "true". Only folders react to a
				// tap; files are selected through the checkbox mode.
				if (selectedTask.getIsDir().equals("true")) {
					// Entering a folder also leaves selection mode and resets the button text
					// before loading the folder's first page.
					pathStack.add(0, selectedTask.getfName());
					goBackView.setVisibility(View.VISIBLE);
					editButton.setText("下载");
					chooseLayout.setVisibility(View.GONE);
					loadFirstPage();
				}
			}
		});
	}

	private void findViews() {
		listView = (CustomListView) findViewById(R.id.lv);
		goBackView = (TextView) findViewById(R.id.tvGoback);
		backButton = (ImageButton) findViewById(R.id.ibTDBack);
		noFolderView = (TextView) findViewById(R.id.noFolder);
		editButton = (Button) findViewById(R.id.btnEdit);
		chooseLayout = (LinearLayout) findViewById(R.id.llChoose);
		chooseAllText = (TextView) findViewById(R.id.chooseAll);
		downAllText = (TextView) findViewById(R.id.downAll);
	}

	public String getCurrentPath() {
		String currentPath = "";
		// At the root the path is "/". Otherwise the entries are joined from the end of the stack
		// back to index 0; for ["c", "b", ""] the root adds nothing and the result is "bc".
		if (pathStack.size() == 1) {
			currentPath = "/";
		} else {
			for (int i = pathStack.size(); i > 0; i--) {
				currentPath += pathStack.get(i - 1);
			}
		}
		return currentPath;
	}

	// if select all false, set button as 'select all', else 'cancel select
	// all'; if select nothing, disable the button 'download';
	public static void updateSelectionUi(boolean selectedOne) {
		// Choosing a row enables the download control and shows the cancel-all text before the
		// loop checks the rows.
		if (selectedOne) {
			downAllText.setTextColor(Color.parseColor("#ff4400"));
			downAllText.setEnabled(true);
			chooseAllText.setText("取消全选");
			selectAllNext = false;
			for(int i=0;i<taskList.size();i++){
				if(taskList.get(i).isCheck){
					return;
				}
				chooseAllText.setText("全选");
				selectAllNext = true;
			}
		} else {
			// After a row is unchecked the control offers select-all again; the download control
			// is disabled only when no row is still checked.
			chooseAllText.setText("全选");
			selectAllNext = true;
			for(int i=0;i<taskList.size();i++){
				if(taskList.get(i).isCheck){
					return;
				}
			}
			downAllText.setTextColor(Color.parseColor("#888888"));
			downAllText.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Going up resets selection mode first. A stack of 2 or fewer means the parent is the
		// root, so the go-back link is hidden; a stack of 3 pops to 2 and keeps it visible. Below
		// 2 the activity is already at the root.
		case R.id.tvGoback:
			selectAllNext = true;
			editButton.setText("下载");
			chooseLayout.setVisibility(View.GONE);
			listView.loadComplete();
			if (pathStack.size() <= 2) {
				goBackView.setVisibility(View.GONE);
			}
			if (pathStack.size() < 2) {
				return;
			}
			pathStack.remove(0);
			loadFirstPage();
			break;
		case R.id.btnEdit:
			// 如果有存储权限
			if (EasyPermissions.hasPermissions(DownTaskActivity.this, permissions)) {
				// When the parser's static allDirectories flag is set, the selection bar stays
				// hidden.
				if (ApiJsonParser.allDirectories) {
					chooseLayout.setVisibility(View.GONE);
					break;
				}
				// The assignment toggles showCheckbox, and the branch follows its new value. Both
				// branches clear every check, so selection always starts from nothing.
				if (taskAdapter.showCheckbox = !taskAdapter.showCheckbox) {
					editButton.setText("取消");
					for (int i = 0; i < taskList.size(); i++) {
						taskList.get(i).isCheck = false;
					}
					chooseAllText.setText("全选");
					chooseLayout.setVisibility(View.VISIBLE);
				} else {
					for (int i = 0; i < taskList.size(); i++) {
						taskList.get(i).isCheck = false;
					}
					editButton.setText("下载");
					chooseLayout.setVisibility(View.GONE);
				}
				taskAdapter.notifyDataSetChanged();
			} else {// 没权限，申请权限
				PermissionStorDialogFragment permissionStorDialogFragment = new PermissionStorDialogFragment();
				Bundle bundle = new Bundle();
				bundle.putString("message", "用于存储渲染结果任务");
				permissionStorDialogFragment.setArguments(bundle);
				permissionStorDialogFragment.show(getSupportFragmentManager(), "PermissionStorDialog");
			}
			break;
		case R.id.chooseAll:
			// Choose-all does nothing unless checkbox mode is on; it checks or unchecks every
			// loaded row and enables or disables the download control to match.
			if (taskAdapter.showCheckbox) {
				if (selectAllNext) {
					for (int i = 0; i < taskList.size(); i++) {
						taskList.get(i).isCheck = true;
					}
					chooseAllText.setText("取消全选");
					selectAllNext = false;
					downAllText.setTextColor(Color.parseColor("#ff4400"));
					downAllText.setEnabled(true);
				} else {
					for (int i = 0; i < taskList.size(); i++) {
						taskList.get(i).isCheck = false;
					}
					selectAllNext = true;
					chooseAllText.setText("全选");
					downAllText.setTextColor(Color.parseColor("#888888"));
					downAllText.setEnabled(false);
				}
				taskAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.downAll:
			// 下载选中的任务
			if (taskAdapter.showCheckbox) {
				// Checked rows whose key is recorded in the database with finished value 1 are
				// skipped; the rest go through startDownload, which may still skip them.
				for (int i = 0; i < taskList.size(); i++) {
					if (taskList.get(i).isCheck) {
						if(downloadDao.getFinishedByUrl(jobId + getCurrentPath() + taskList.get(i).getfName())!=1){
							startDownload(taskList.get(i));
						}
					}
				}
				// After the downloads are queued, selection mode ends and the next choose-all
				// action is reset to select-all.
				taskAdapter.showCheckbox = !taskAdapter.showCheckbox;
				editButton.setText("下载");
				selectAllNext = true;
				chooseLayout.setVisibility(View.GONE);
				taskAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.ibTDBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes the result to EasyPermissions, which calls onPermissionsGranted or
		// onPermissionsDenied.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A finished file is matched by its key against the rows of the current directory
			// only; the first match is marked finished in the database and in the row's state
			// text.
			if("DOWNLODA_FINISH".equals(intent.getAction())){
				runningCount--;
				String path = intent.getStringExtra("serPath");
				for(TaskDown taskDown:taskList){
					if((jobId + getCurrentPath() + taskDown.getfName()).equals(path)){
						downloadDao.markTaskFinished(taskDown.getfSize(), jobId + getCurrentPath() + taskDown.getfName());
						taskDown.setfState("下载完成");
						downloadingName="";
						taskAdapter.notifyDataSetChanged();
						break;
					}
				}
			} else if("DOWNLODA".equals(intent.getAction())){
				TaskDown taskDown = (TaskDown) intent.getSerializableExtra("taskDetail");
				startDownload(taskDown);
			}
		}
	};

	private void startDownload(final TaskDown taskDown){
		// Only the name is compared, so a file with the same name in another folder is also
		// skipped while it is the latest download.
		if(downloadingName.equals(taskDown.getfName())){//正在下载中  不需要再次下载
			return;
		}else if(!isRelativeWithoutParent(getCurrentPath() + taskDown.getfName())){
			return;
		}else{//否则 获取sts信息后开始下载
			apiClient.getRenderResultSts(jobId, projectId, ossEndpoint, ossType
					, ossBucket, createDownloadHandler(taskDown));
		}
	}

	private static boolean isRelativeWithoutParent(String relativePath) {
		// Splits on both "/" and "\" and rejects only a segment equal to ".."; for example
		// "a/../b" gives false, while "a..b" gives true.
		if (relativePath == null) {
			return false;
		}
		for (String segment : relativePath.split("[/\\\\]")) {
			if (segment.equals("..")) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down_task);
		permissions = new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		};
		apiClient = CloudApiClient.getInstance();
		apiClient.setTransparentStatusBar(this);
		// These action strings must match exactly the ones the broadcasting code sends.
		IntentFilter filter=new IntentFilter();
		filter.addAction("DOWNLODA_FINISH");
		filter.addAction("DOWNLODA_UPDATE");
		filter.addAction("DOWNLODA");
		// From API 33 the flag is passed so that the receiver gets no broadcasts from other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(downloadReceiver, filter);
		}
		downloadDao = new AppDatabaseHelper(this);
		selectedTask = new TaskDown();
		findViews();
		setListeners();
		Intent receivedIntent = getIntent();
		jobId = receivedIntent.getStringExtra("jid");
		projectId = receivedIntent.getStringExtra("pid");
		submitTime = receivedIntent.getStringExtra("subTime");
		taskName = receivedIntent.getStringExtra("taskName");
		// The root entry must exist before loadFirstPage, because getCurrentPath reads the stack's
		// size.
		pathStack = new ArrayList<String>();
		pathStack.add(0, "");
		loadFirstPage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate; without it the receiver would outlive this
		// activity.
		unregisterReceiver(downloadReceiver);
	}
}
