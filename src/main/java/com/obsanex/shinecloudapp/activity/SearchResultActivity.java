/*
 * Runs a keyword search screen for the cloud service: it reads the keyword and a search type from
 * the launching intent, sends a model or course query through CloudApiClient, and shows the parsed
 * results in one of three grids. Each query has a first-page handler that replaces the result list
 * and builds its adapter, and a load-more handler that appends to that list and notifies the
 * existing adapter. The shared fields page, totalPages/totalCount and loading tie these together:
 * first-page requests reset page to 1, every successful response increments it, and the scroll
 * callback uses the totals to stop paging. The model and course tabs, the keyboard search action
 * and a date picker each reset page before firing a new query. Views must be bound before
 * listeners are attached, because the listeners read the view fields directly.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.w_2;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.adapter.PanoAdapter;
import com.obsanex.shinecloudapp.entity.Course;
import com.obsanex.shinecloudapp.entity.NewModel;
import com.obsanex.shinecloudapp.entity.PanoEntity;
import com.obsanex.shinecloudapp.entity.Task;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.util.ExceptionLogger;
import app.util.ApiJsonParser;
import app.util.UiMessages;

import app.adapter.CourseAdapter;
import app.adapter.SimiModelAdapter;
import app.adapter.TaskAdapter;

import listener.ScrollListener;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends Activity implements View.OnClickListener, DatePickerDialog.OnDateSetListener{
	/**
	 * Chooses the query and grid: 2 means courses, while the scroll callback treats every other
	 * value as a model search; in onCreate both 0 and 1 show the model grid and any other value
	 * shows the pano grid.
	 */
	int searchType;
	CloudApiClient cloudService;
	/**
	 * On message what 0, scales the static sourceBitmap to 120x120 into the static thumbnail, so
	 * sourceBitmap must already be set; both fields are shared by every instance of this activity.
	 */
	private Handler thumbnailHandler = new Handler(){
		public void handleMessage(Message msg){
			if (msg.what == 0) {
				thumbnail = Bitmap.createScaledBitmap(sourceBitmap, 120, 120, true);
			}
		}
	};
	String keyword;
	/**
	 * Next page number to request: 1 before a new search, and each successful response adds one,
	 * so after the first page arrives it is 2 and load-more asks for page 2.
	 */
	int page = 1;
	int totalPages;
	int totalCount;
	List<NewModel> models = new ArrayList<NewModel>();
	List<Course> courses = new ArrayList<Course>();
	public static Bitmap thumbnail;
	SimiModelAdapter modelAdapter;
	CourseAdapter courseAdapter;
	public static Bitmap sourceBitmap;
	public String authScopes = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	TextView cancelView,modelTabText,courseTabText,noResultView;
	GridView modelGrid, courseGrid, panoGrid;
	RelativeLayout modelTab,courseTab;
	EditText searchEditText;
	/**
	 * Set before each load-more request and cleared when it finishes, so repeated scroll events
	 * during a request do not send duplicate pages.
	 */
	boolean loading ;
	int selectedYear;
	int selectedMonth;
	TaskAdapter panoListAdapter;
	List<Task> tasks = new ArrayList<Task>();
	List<PanoEntity> panos = new ArrayList<PanoEntity>();
	/**
	 * Static, so the value from the latest pano response stays visible to other classes after this
	 * activity is gone.
	 */
	public static String userUuid;
	PanoAdapter panoAdapter;

	/**
	 * HIDE_NOT_ALWAYS hides the keyboard only if it was not forced open explicitly.
	 */
	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	} 
	/**
	 * Called by the shared ScrollListener when a grid nears its end; it branches on searchType at
	 * call time, so switching tabs changes which query it pages.
	 */
	ScrollListener.LoadCallback scrollListener = new ScrollListener.LoadCallback(){

		@Override
		public void onLoadMore() {
			if (searchType != 2) {
				// Stops once every page is loaded: with totalPages 3, pages 1 to 3 bring page to
				// 4, and 4 > 3 returns.
				if (page > totalPages) return;
				if (loading) return;
				loading = true;
				cloudService.selectModels(keyword, page, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
						null, null, null, modelLoadMoreHandler);
			}
			else if (searchType == 2) {
				// Course responses give only a record count, so the last page is count/10 + 1;
				// with 25 courses that is 3, so the fourth request is never sent.
				if (page > totalCount/10 + 1) return;
				if (loading) return;
				loading = true;
				cloudService.searchCourses(page, keyword, null, null, null, null, null, false, false, false, 1, courseLoadMoreHandler);
			}
			
		}
		
	};
	
	/**
	 * Builds a new adapter each time so the grid shows the freshly parsed list; the field models
	 * must be this same list because item clicks index into it.
	 */
	private void bindModelAdapter(List<NewModel> models){
		modelAdapter = new SimiModelAdapter(this, models);
		modelGrid.setAdapter(modelAdapter);
	}
	/**
	 * Handles the first page of a model search: a code of 200 means success, and the "page" field
	 * holds a JSON object as a string that is parsed a second time.
	 */
	AsyncHttpResponseHandler modelSearchHandler = new AsyncHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String response;
			try {
				response = new String(responseBody,"utf-8");
				JSONObject jsonObject = new JSONObject(response);
				int resultCode = jsonObject.getInt("code");
				if (resultCode == 200) {
					models = new ArrayList<NewModel>();
					page++;
					JSONObject pageObject = new JSONObject(jsonObject.getString("page"));
					// The discount is passed to the parser together with each results array.
					double discount = jsonObject.getDouble("discount");
					totalPages = pageObject.getInt("totalPage");
					// A totalRecord of 0 swaps the grid for the no-result view, leaving the old
					// adapter in place but hidden.
					if (pageObject.getInt("totalRecord") == 0) {
						noResultView.setVisibility(View.VISIBLE);
						modelGrid.setVisibility(View.GONE);
					}
					else {
						noResultView.setVisibility(View.GONE);
						modelGrid.setVisibility(View.VISIBLE);
						JSONArray array = pageObject.getJSONArray("results");
					    models = ApiJsonParser.parseSearchModels(array,discount);
					    bindModelAdapter(models);
					    modelAdapter.notifyDataSetChanged();
					}					
				}
				else {
					// Any code other than 200 shows an error message and leaves the current list
					// and page unchanged.
					UiMessages.showErrorCode(resultCode);
				}
			} catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			} catch (Exception e) {
				// Any parse or other failure is only logged, so the screen keeps its previous
				// state.
				ExceptionLogger.printException(e);
			}
			
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			UiMessages.showSlowNetworkToast();
		}
	};
	
	/**
	 * Appends the next model page to the list the current adapter already holds, so notifying is
	 * enough; it depends on modelSearchHandler having created modelAdapter first.
	 */
	AsyncHttpResponseHandler modelLoadMoreHandler = new AsyncHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String response;
			try {
				response = new String(responseBody,"utf-8");
				JSONObject jsonObject = new JSONObject(response);
				int resultCode = jsonObject.getInt("code");
				if (resultCode == 200) {
					page++;
					JSONObject pageObject = new JSONObject(jsonObject.getString("page"));
					// Refreshed on every page so the bound in onLoadMore follows the server's
					// latest total.
					totalPages = pageObject.getInt("totalPage");
					JSONArray array = pageObject.getJSONArray("results");
					double discount = jsonObject.getDouble("discount");
					models.addAll(ApiJsonParser.parseSearchModels(array,discount));
					modelAdapter.notifyDataSetChanged();
				}
				else {
					UiMessages.showErrorCode(resultCode);
				}
			} catch (JSONException e) {
				ExceptionLogger.printJsonException(e);
			} catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			} catch (Exception e) {
				ExceptionLogger.printException(e);
			}
			finally{
				// Runs after success, error codes and exceptions alike, so paging is never left
				// locked after a response.
				loading = false;
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// A network failure also clears the flag, so the next scroll can retry the same page
			// because page was not incremented.
			loading = false;
			UiMessages.showSlowNetworkToast();
		}
	};
	/**
	 * Handles the first page of a course search; the "data" field is a JSON object as a string
	 * holding "total" and a nested "data" array.
	 */
	AsyncHttpResponseHandler courseSearchHandler = new AsyncHttpResponseHandler(){
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String response;
			try {
				response = new String(responseBody,"utf-8");
				JSONObject jsonObject = new JSONObject(response);
				int resultCode = jsonObject.getInt("code");
				if (resultCode == 200) {
					courses = new ArrayList<Course>();
					page++;
					JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
					// Stored so onLoadMore can work out the last course page from the count.
					totalCount = dataObject.getInt("total");
					if (totalCount == 0) {
						noResultView.setVisibility(View.VISIBLE);
						courseGrid.setVisibility(View.GONE);
					}
					else {
						noResultView.setVisibility(View.GONE);
						courseGrid.setVisibility(View.VISIBLE);
						JSONArray array = dataObject.getJSONArray("data");
						courses = ApiJsonParser.parseCourses(array);
					    // A new adapter is built over the new list, so later appends in
					    // courseLoadMoreHandler go to the list this adapter shows.
					    courseAdapter = new CourseAdapter(SearchResultActivity.this,courses);
					    courseGrid.setAdapter(courseAdapter);
					}					
				}
				else {
					UiMessages.showErrorCode(resultCode);
				}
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
	 * Appends the next course page; the total is not re-read here, so the bound comes from the
	 * first page.
	 */
	AsyncHttpResponseHandler courseLoadMoreHandler = new AsyncHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String response;
			try {
				response = new String(responseBody,"utf-8");
				JSONObject jsonObject = new JSONObject(response);
				int resultCode = jsonObject.getInt("code");
				if (resultCode == 200) {
					page++;
					JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
					JSONArray array = dataObject.getJSONArray("data");
					courses.addAll(ApiJsonParser.parseCourses(array));
					courseAdapter.notifyDataSetChanged();
				}
				else {
					UiMessages.showErrorCode(resultCode);
				}
			} catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			} catch (Exception e) {
				ExceptionLogger.printException(e);
			}
			finally{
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
	 * Handles a pano search response: "data" holds a userAccount object, whose u_uuid is stored
	 * statically, and a string-encoded vtList with "count" and a "data" array.
	 */
	AsyncHttpResponseHandler panoSearchHandler = new AsyncHttpResponseHandler(){
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String response;
			try {
				response = new String(responseBody,"utf-8");
				JSONObject jsonObject = new JSONObject(response);
				int resultCode = jsonObject.getInt("code");
				if (resultCode == 200) {
					panos = new ArrayList<PanoEntity>();
					page++;
					JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
					JSONObject u_accountObject = dataObject.getJSONObject("userAccount");
					userUuid = u_accountObject.getString("u_uuid");
					JSONObject vtListObject = new JSONObject(dataObject.getString("vtList"));
					// Shares totalCount with the course search, so the last search that ran sets
					// the bound the scroll callback uses.
					totalCount = vtListObject.getInt("count");
					if (totalCount == 0) {
						noResultView.setVisibility(View.VISIBLE);
						panoGrid.setVisibility(View.GONE);
					}
					else {
						noResultView.setVisibility(View.GONE);
						panoGrid.setVisibility(View.VISIBLE);
						JSONArray array = vtListObject.getJSONArray("data");
						panos = ApiJsonParser.parsePanoEntities(array);
					    panoGrid.setAdapter(panoAdapter);
					}					
				}
				else {
					UiMessages.showErrorCode(resultCode);
				}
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
	 * Appends the next pano page to panos and refreshes the user id from the same response shape
	 * as the first page.
	 */
	AsyncHttpResponseHandler panoLoadMoreHandler = new AsyncHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String response;
			try {
				response = new String(responseBody,"utf-8");
				JSONObject jsonObject = new JSONObject(response);
				int resultCode = jsonObject.getInt("code");
				if (resultCode == 200) {
					page++;
					JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
					JSONObject u_accountObject = dataObject.getJSONObject("userAccount");
					userUuid = u_accountObject.getString("u_uuid");
					JSONObject vtListObject = new JSONObject(dataObject.getString("vtList"));
					JSONArray array = vtListObject.getJSONArray("data");
					panos.addAll(ApiJsonParser.parsePanoEntities(array));
					panoAdapter.notifyDataSetChanged();
				}
				else {
					UiMessages.showErrorCode(resultCode);
				}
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
	 * Handles a date-filtered job search; unlike the other handlers it reads a boolean "success"
	 * flag instead of a numeric code, and only a true flag is processed.
	 */
	AsyncHttpResponseHandler dateSearchHandler = new AsyncHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String response;
			try {
				response = new String(responseBody,"utf-8");
				JSONObject jsonObject = new JSONObject(response);
				boolean resultCode = jsonObject.getBoolean("success");
				if (resultCode) {
					page++;
					JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
					totalPages = dataObject.getInt("totalPages");
					// Zero pages shows the no-result text; otherwise the tasks are parsed and
					// wrapped in a new TaskAdapter.
					if (totalPages == 0) {
						noResultView.setVisibility(View.VISIBLE);
					}
					else {
						noResultView.setVisibility(View.GONE);
						JSONArray array = dataObject.getJSONArray("data");
						tasks = ApiJsonParser.parseSimpleTasks(array);
						panoListAdapter = new TaskAdapter(SearchResultActivity.this, tasks);
					}
				}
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
	 * Appends the next page of tasks and refreshes panoListAdapter, which dateSearchHandler must
	 * have created first.
	 */
	AsyncHttpResponseHandler dateLoadMoreHandler = new AsyncHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String response;
			try {
				response = new String(responseBody,"utf-8");
				JSONObject jsonObject = new JSONObject(response);
				boolean resultCode = jsonObject.getBoolean("success");
				if (resultCode) {
					page++;
					JSONObject dataObject = new JSONObject(jsonObject.getString("data"));					
					JSONArray array = dataObject.getJSONArray("data");
					tasks.addAll(ApiJsonParser.parseSimpleTasks(array));
					panoListAdapter.notifyDataSetChanged();
				}
				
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
	 * Attaches all click, scroll and editor listeners; it must run after bindViews because it
	 * dereferences the view fields.
	 */
	private void bindListeners(){
		cancelView.setOnClickListener(this);
		modelTab.setOnClickListener(this);
		courseTab.setOnClickListener(this);
		
		// One ScrollListener is shared by the three grids, so all of them trigger the same
		// load-more callback.
		ScrollListener scrollHelper = new ScrollListener(scrollListener);
		modelGrid.setOnScrollListener(scrollHelper);
		courseGrid.setOnScrollListener(scrollHelper);
		panoGrid.setOnScrollListener(scrollHelper);
		
		
		
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// IME_NULL is also accepted so that an Enter key event, not only the keyboard's
				// search button, starts a search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_NULL) {
					keyword = searchEditText.getText().toString();
					// 进行搜索
					if (keyword.equals("")) {
						UiMessages.showToast("请输入搜索关键字");
						return false;
					}
					// Keywords with emoji are never sent: all grids are hidden and the no-result
					// view shown instead.
					if (containsEmoji(keyword)) {
						noResultView.setVisibility(View.VISIBLE);
						modelGrid.setVisibility(View.GONE);
						courseGrid.setVisibility(View.GONE);
						panoGrid.setVisibility(View.GONE);
					}
					else{ noResultView.setVisibility(View.GONE);
						// A new keyword always starts again from page 1.
						page = 1;
						if (searchType == 1) {
							w_2.h(SearchResultActivity.this,"modelSearch","模型搜索",3);
							modelGrid.setVisibility(View.VISIBLE);
							modelTabText.setSelected(true);
							courseTabText.setSelected(false);
							cloudService.selectModels(keyword, page, null, 0,
									0, 0, 0, 0, 0, 0,0, 0, 0, null, null, null,
									modelSearchHandler);
						} else if (searchType == 2) {
							courseGrid.setVisibility(View.VISIBLE);
							modelTabText.setSelected(false);
							courseTabText.setSelected(true);
							cloudService.searchCourses(page, keyword, null, null, null, null, null, false, false, false, 1, courseSearchHandler);
						}
						else{
							
							panoGrid.setVisibility(View.VISIBLE);
							modelTabText.setSelected(true);
							courseTabText.setSelected(false);
							cloudService.selectModels(keyword, page, null, 0,
									0, 0, 0, 0, 0, 0,0, 0, 0, null, null, null,
									modelSearchHandler);
						}
						// Making the field unfocusable means the next tap reaches the click
						// listener below, which restores focus and reopens the keyboard.
						searchEditText.setFocusable(false);
			        	hideKeyboard(v);
					}
					return true;
				}

				return false;
			}
		});
		
		// The position indexes models directly, which holds because the model adapter is built
		// over that same list.
		modelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearchResultActivity.this, ModelDetailActivity.class);
				intent.putExtra("uuid", models.get(position).getmUuid());
				intent.putExtra("modelId",models.get(position).getmId());
				intent.putExtra("modelImg",models.get(position).getmImg());
				startActivity(intent);
			}
			
		});
		
		this.searchEditText.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				searchEditText.setFocusable(true);
				searchEditText.setFocusableInTouchMode(true);
				searchEditText.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) searchEditText
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(searchEditText, 0);
			}
		});
		// Each course tap first sends an access-count request and then opens the online or offline
		// detail screen, chosen by whether isOnline equals "1".
		courseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cloudService.addCourseAccessCount(courses.get(position).getcId(), courseClickHandler);
				Intent intent;
				if (courses.get(position).getIsOnline().equals("1")) {
					intent = new Intent(SearchResultActivity.this,CourseDetailActivity.class);
				}
				else{
					intent = new Intent(SearchResultActivity.this,OfflineCourseDetailActivity.class);
				}
				
				intent.putExtra("cid", courses.get(position).getcId());
				startActivity(intent);				
			}			
		});
	}
	/**
	 * Used only for the access-count request: success is ignored and only a code other than 200 is
	 * reported.
	 */
	AsyncHttpResponseHandler courseClickHandler = new AsyncHttpResponseHandler(){
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String response;
			try {
				response = new String(responseBody,"utf-8");
				JSONObject jsonObject = new JSONObject(response);
				int resultCode = jsonObject.getInt("code");
				if (resultCode != 200) {
					UiMessages.showErrorCode(resultCode);
				}	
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
	 * Looks up every view this activity uses from activity_search_model; the later setup code
	 * dereferences these fields.
	 */
	private void bindViews(){
		modelTab = (RelativeLayout) findViewById(R.id.rlSRModel);
		courseTab = (RelativeLayout) findViewById(R.id.rlSRCourse);
		modelTabText = (TextView) findViewById(R.id.tvSRModel);
		courseTabText = (TextView) findViewById(R.id.tvSRCourse);
		cancelView = (TextView) findViewById(R.id.tvCancel);
		searchEditText = (EditText) findViewById(R.id.etSMSearch);
		modelGrid = (GridView) findViewById(R.id.gvModellist);
		courseGrid = (GridView) findViewById(R.id.gvCourselist);
		panoGrid = (GridView) findViewById(R.id.gvPanolist);
		noResultView = (TextView) findViewById(R.id.tvSMNoResult);
	}
	/**
	 * 检测是否有emoji字符
	 * 
	 * @param source
	 * @return 含有emoji字符时返回true
	 */
	public boolean containsEmoji(String source) {
		// Scans the UTF-16 chars one by one and returns true at the first char or surrogate pair
		// that falls in one of the ranges below.
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (codePoint >= 0xD800 && codePoint <= 0xDBFF) {
				// 高位代理：与下一个字符合成补充平面码点
				if (source.length() > 1) {
					// Combines a high and low surrogate into one code point: for 0xD83D followed
					// by 0xDE00 this is 0x3D*0x400 + 0x200 + 0x10000 = 0x1F600, which lies inside
					// the range checked next, so the method returns true.
					int supplementary = (codePoint - 0xD800) * 0x400 + (source.charAt(i + 1) - 0xDC00) + 0x10000;
					if (supplementary >= 0x1D000 && supplementary <= 0x1F77F) {
						return true;
					}
				}
			}
			else {
				// Chars outside the surrogate range are tested against fixed ranges and single
				// values; 0x263B is the one value excluded from the first range.
				if (codePoint >= 0x2100 && codePoint <= 0x27FF && codePoint != 0x263B) {
					return true;
				}
				if (codePoint >= 0x2B05 && codePoint <= 0x2B07) {
					return true;
				}
				if (codePoint >= 0x2934 && codePoint <= 0x2935) {
					return true;
				}
				if (codePoint >= 0x3297 && codePoint <= 0x3299) {
					return true;
				}
				if (codePoint == 0xA9 || codePoint == 0xAE || codePoint == 0x303D || codePoint == 0x3030
						|| codePoint == 0x2B55 || codePoint == 0x2B1C || codePoint == 0x2B1B || codePoint == 0x2B50
						|| codePoint == 0x231A) {
					return true;
				}
				// 后跟组合键帽符号
				if (source.length() > 1 && i < source.length() - 1 && source.charAt(i + 1) == 0x20E3) {
					return true;
				}
			}
		}
		return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCancel:
			finish();
			break;
		case R.id.rlSRModel:
			page = 1;
			searchType = 1;
			modelTabText.setSelected(true);
			courseTabText.setSelected(false);
			modelGrid.setVisibility(View.VISIBLE);
			courseGrid.setVisibility(View.GONE);
			panoGrid.setVisibility(View.GONE);
			
			// Uses the keyword last submitted or received from the intent, not whatever is
			// currently typed in the field.
			if (containsEmoji(keyword)) {
				noResultView.setVisibility(View.VISIBLE);
				modelGrid.setVisibility(View.GONE);
			}
			else{ noResultView.setVisibility(View.GONE);
			modelGrid.setVisibility(View.VISIBLE);
				cloudService.selectModels(keyword, page, null, 0,
						0, 0, 0, 0, 0, 0,0, 0, 0, null, null, null,
						modelSearchHandler);
			}
			
			break;
		case R.id.rlSRCourse:
			page = 1;
			searchType = 2;
			modelTabText.setSelected(false);
			courseTabText.setSelected(true);
			modelGrid.setVisibility(View.GONE);
			courseGrid.setVisibility(View.VISIBLE);
			panoGrid.setVisibility(View.GONE);
			
			if (containsEmoji(keyword)) {
				noResultView.setVisibility(View.VISIBLE);
				courseGrid.setVisibility(View.GONE);
			}
			else{
				noResultView.setVisibility(View.GONE);
				courseGrid.setVisibility(View.VISIBLE);
				cloudService.searchCourses(page, keyword, null, null, null, null, null, false, false, false, 1, courseSearchHandler);
			}
			break;	
		}		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_model);
		cloudService = CloudApiClient.getInstance();	
		cloudService.setTransparentStatusBar(this);  
		Intent intent = getIntent();
		// The keyword comes from the "element" extra and the type from "type", which defaults to
		// 0.
		keyword  = intent.getStringExtra("element");
		searchType = intent.getIntExtra("type", 0);
		page = 1;
		bindViews();
		bindListeners();
		searchEditText.setText(keyword);
		// A keyword passed in means the search runs at once, so the field is made unfocusable and
		// the keyboard hidden until the user taps it.
		if (keyword != null) {
			searchEditText.setFocusable(false);
			hideKeyboard(searchEditText);
		}
		if (containsEmoji(keyword)) {
			noResultView.setVisibility(View.VISIBLE);
			modelGrid.setVisibility(View.GONE);
		}
		else{
			noResultView.setVisibility(View.GONE);
			// Types 0 and 1 run the same model search and show the model grid.
			if (searchType == 0) {
				modelGrid.setVisibility(View.VISIBLE);
				panoGrid.setVisibility(View.GONE);
				courseGrid.setVisibility(View.GONE);
				modelTabText.setSelected(true);
				courseTabText.setSelected(false);
				cloudService.selectModels(keyword, page, null, 0,
						0, 0, 0, 0, 0, 0,0, 0, 0, null, null, null,
						modelSearchHandler);
			} 
			else if (searchType == 1) {
				modelGrid.setVisibility(View.VISIBLE);
				panoGrid.setVisibility(View.GONE);
				courseGrid.setVisibility(View.GONE);
				modelTabText.setSelected(true);
				courseTabText.setSelected(false);
				cloudService.selectModels(keyword, page, null, 0,
						0, 0, 0, 0, 0, 0,0, 0, 0, null, null, null,
						modelSearchHandler);
			} 
			else if (searchType == 2) {
				modelGrid.setVisibility(View.GONE);
				panoGrid.setVisibility(View.GONE);
				courseGrid.setVisibility(View.VISIBLE);
				modelTabText.setSelected(false);
				courseTabText.setSelected(true);
				
				cloudService.searchCourses(page, keyword, null, null, null, null, null, false, false, false, 1, courseSearchHandler);
			}
			else {
				modelGrid.setVisibility(View.GONE);
				panoGrid.setVisibility(View.VISIBLE);
				courseGrid.setVisibility(View.GONE);
				modelTabText.setSelected(true);
				courseTabText.setSelected(false);
				cloudService.selectModels(keyword, page, null, 0,
						0, 0, 0, 0, 0, 0,0, 0, 0, null, null, null,
						modelSearchHandler);
			}
		}
		
	}
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		String dateString = String.format("您选择的日期是%d年%d月", year, (monthOfYear + 1));
		selectedYear = year;
		selectedMonth = monthOfYear + 1;
		page = 1;
		cloudService.listJobsByName(year, monthOfYear+1, keyword, 1, dateSearchHandler);
		
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
}
