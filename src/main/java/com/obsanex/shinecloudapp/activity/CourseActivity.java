/*
 * Shows a grid of courses from a remote API that the user can search, sort, filter and scroll
 * through page by page. onCreate binds the views, requests the classification lists that fill the
 * filter options, and requests page 1. The search box, the three sort tabs and the filter dialog's
 * confirm button each reset pageIndex to 1, bump searchGeneration and request page 1 through
 * searchHandler, which replaces the list and the adapter. Reaching the bottom of the grid requests
 * the next page through nextPageHandler, which appends the results unless a newer search started
 * meanwhile. All filter state lives in activity fields that every request reads; the dialog only
 * edits those fields.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.Course;
import com.obsanex.shinecloudapp.entity.CourseClasssify;
import com.obsanex.shinecloudapp.entity.CourseClasssify.DataBean.InfoBean;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.MyGridView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.CourseAdapter;
import app.adapter.TypeSpinnerAdapter;

import listener.ScrollListener;

public class CourseActivity extends Activity implements OnClickListener
{
	EditText searchEdit;
	ImageButton backButton;
	RelativeLayout recommendLayout;
	RelativeLayout timeLayout;
	RelativeLayout browseLayout;
	RelativeLayout filterLayout;
	TextView recommendText;
	TextView timeText;
	TextView browseText;
	TextView filterText;
	TextView noCourseText;
	ImageView noCourseImage;
	GridView courseGrid;

	/**
	 * Next page number to request. Each successful page reply increments it, so after the first
	 * search it is 2.
	 */
	int pageIndex = 1;
	/**
	 * Total match count from the last page-1 reply; onLoadMore compares pageIndex against it,
	 * assuming 10 courses per page.
	 */
	int totalCount;
	CloudApiClient courseService;
	CourseAdapter courseAdapter;

	// 课程筛选参数
	String keyword;
	/**
	 * The selected* values, the three flags and sortType are passed unchanged to every
	 * searchCourses call, so a change made in the dialog also affects later sort-tab and scroll
	 * requests.
	 */
	String selectedSubId;
	String selectedSoftwareId;
	String selectedLevel;
	String selectedClassify;
	String selectedType;
	boolean freeOnly;
	boolean chargeOnly;
	boolean saleOnly;
	/**
	 * Set by the sort tabs: 1 for recommend, 3 for browse, 2 for time.
	 */
	int sortType;

	/**
	 * Each values array is parallel to the names array of the same group, so a grid position picks
	 * both the label shown and the value sent.
	 */
	String[] classifyValues; // 课程内容：全部，软件教程，设计原理
	String[] levelValues; // 课程适合人群：全部，零基础，有基础，高阶
	String[] typeValues; // 课程分类，全部，系统课程，单独知识点

	String[] classifyNames;
	String[] levelNames;
	String[] typeNames;
	/**
	 * Remembered grid positions, used to re-highlight the chosen cells when the filter dialog is
	 * reopened.
	 */
	int softwareIndex;
	int levelIndex;
	int typeIndex;
	/**
	 * 1 makes the content grid list softwareSubNames, 2 lists designNames, and anything else
	 * leaves it empty; the starting value comes from the launching intent.
	 */
	int classifySelect;

	List<Course> courses = new ArrayList<Course>();

	/**
	 * True while a next-page request is in flight; it stops onLoadMore from sending overlapping
	 * requests for the same page.
	 */
	boolean loadingMore;
	// Bumped by every new search. A next-page reply is used only if no search started after it
	// was requested.
	int searchGeneration;
	/**
	 * Copy of searchGeneration taken when a next-page request is sent; nextPageHandler compares
	 * the two to spot a stale reply.
	 */
	int pageGeneration;

	/**
	 * Filled in parallel by classifyHandler: index 0 holds a "全部" entry, and softwareIds.get(i) is
	 * the id of softwareNames.get(i).
	 */
	List<String> softwareNames = new ArrayList<>();
	List<String> softwareIds = new ArrayList<>();
	/**
	 * Parallel id and name lists for the design sub-items, with no "全部" entry in front.
	 */
	List<String> designIds = new ArrayList<>();
	List<String> designNames = new ArrayList<>();
	List<String> softwareSubNames = new ArrayList<>();
	List<String> softwareSubIds = new ArrayList<>();
	/**
	 * Position chosen in the content grid, or -1 when nothing is chosen; a new classify choice
	 * resets it to -1.
	 */
	int selectedSubIndex = -1;

	ScrollListener.LoadCallback scrollListener = new ScrollListener.LoadCallback() {
		@Override
		public void onLoadMore() {
			// 处理滑动到底部之后的事件
			if (pageIndex > totalCount / 10 + 1) {
				return;
			}
			if (loadingMore) {
				return;
			}
			loadingMore = true;
			// Tags this request with the current search, so a reply that arrives after a new
			// search can be ignored.
			pageGeneration = searchGeneration;
			courseService.searchCourses(pageIndex, keyword, selectedSubId,
					selectedSoftwareId, selectedLevel, selectedClassify,
					selectedType, freeOnly, chargeOnly, saleOnly, sortType,
					nextPageHandler);
		}
	};

	AsyncHttpResponseHandler searchHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			try {
				String result = new String(response, "utf-8");
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("code");
				if (code == 200) {
					// Page 1 has been consumed, so the next scroll asks for page 2.
					pageIndex++;
					JSONObject json = new JSONObject(jsonObject
							.getString("data"));
					totalCount = json.getInt("total");
					// A zero total swaps the grid for the empty-state text and image; the course
					// list is left as it was.
					if (totalCount == 0) {
						noCourseText.setVisibility(View.VISIBLE);
						noCourseImage.setVisibility(View.VISIBLE);
						courseGrid.setVisibility(View.GONE);
					} else {
						noCourseText.setVisibility(View.GONE);
						noCourseImage.setVisibility(View.GONE);
						courseGrid.setVisibility(View.VISIBLE);
						JSONArray jsonArray = json.getJSONArray("data");
						// A new list replaces courses, and showCourses builds a new adapter around
						// it, so the item click handler and nextPageHandler both work on the list
						// this search returned.
						courses = ApiJsonParser.parseCourses(jsonArray);
						showCourses(courses);
					}
				} else {
					UiMessages.showErrorCode(code);
				}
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

	AsyncHttpResponseHandler nextPageHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			try {
				String result = new String(response, "utf-8");
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("code");
				if (code == 200) {
					// A newer search started after this page was requested, so the reply is
					// dropped without advancing pageIndex; finally still clears loadingMore.
					if (pageGeneration != searchGeneration) {
						return;
					}
					pageIndex++;
					JSONObject json = new JSONObject(jsonObject
							.getString("data"));
					JSONArray jsonArray = json.getJSONArray("data");
					// Appends to the same list the adapter holds, so notifying the adapter is
					// enough to show the new rows.
					courses.addAll(ApiJsonParser.parseCourses(jsonArray));
					courseAdapter.notifyDataSetChanged();
				} else {
					UiMessages.showErrorCode(code);
				}
			} catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			} catch (Exception e) {
				ExceptionLogger.printException(e);
			} finally {
				// Clears the flag on every outcome, including parse errors and stale replies, so a
				// later scroll can send a request again.
				loadingMore = false;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			loadingMore = false;
			UiMessages.showSlowNetworkToast();
		}
	};

	/**
	 * Reply to the access-count call: only a non-200 code is shown to the user, and the rest of
	 * the body is ignored.
	 */
	AsyncHttpResponseHandler clickHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			try {
				String result = new String(response, "utf-8");
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("code");
				if (code != 200) {
					UiMessages.showErrorCode(code);
				}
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
	 * 隐藏虚拟键盘
	 */
	private void hideKeyboard(View view) {
		// Closes the soft keyboard tied to the given view's window.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * 课程列表初始化
	 */
	private void showCourses(List<Course> courses)
	{
		// A new adapter is built for every page-1 result; nextPageHandler notifies whichever
		// adapter was set here last.
		courseAdapter = new CourseAdapter(this, courses);
		courseGrid.setAdapter(courseAdapter);
	}

	/**
	 * 初始化课程筛选的分类名称
	 */
	private void initOptions() {
		// Index 0 of each group is the "全部" choice; the filter grids use these arrays by position.
		classifyValues = new String[] { "", "software", "designTheory" };
		classifyNames = new String[] { "全部", "软件教程", "设计原理" };
		levelValues = new String[] { "", "zeroBasis", "haveBasis", "highOrder" };
		levelNames = new String[] { "全部", "初阶", "进阶", "高阶" };
		typeValues = new String[] { "", "systematicCourse", "separatePoint" };
		typeNames = new String[] { "全部", "系统课程", "单独知识点" };
	}

	/**
	 * 被点击的监听事件
	 */
	private void setListeners() {
		backButton.setOnClickListener(this);
		recommendLayout.setOnClickListener(this);
		browseLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		filterLayout.setOnClickListener(this);
		// Wraps the load-more callback so that reaching the end of the grid calls onLoadMore.
		ScrollListener myScrollListener = new ScrollListener(scrollListener);
		courseGrid.setOnScrollListener(myScrollListener);
		courseGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Records a visit for the tapped course before opening it; clickHandler handles
				// the reply.
				courseService.addCourseAccessCount(courses.get(position).getcId(), clickHandler);
				Intent intent;
				// Courses whose isOnline is "1" open CourseDetailActivity and all others open
				// OfflineCourseDetailActivity; both get the course id under "cid".
				if (courses.get(position).getIsOnline().equals("1")) {
					intent = new Intent(CourseActivity.this, CourseDetailActivity.class);
				} else {
					intent = new Intent(CourseActivity.this, OfflineCourseDetailActivity.class);
				}
				intent.putExtra("cid", courses.get(position).getcId());
				startActivity(intent);
			}
		});
		searchEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// After a search the edit box is made non-focusable, so a tap has to re-enable
				// focus before the keyboard can be shown.
				CourseActivity.this.searchEdit.setFocusable(true);  
				CourseActivity.this.searchEdit.setFocusableInTouchMode(true);  
				CourseActivity.this.searchEdit.requestFocus();  
				InputMethodManager inputManager = (InputMethodManager) CourseActivity.this.searchEdit.getContext()  
	    				.getSystemService(Context.INPUT_METHOD_SERVICE);  
	            inputManager.showSoftInput(CourseActivity.this.searchEdit, 0);  

			}
		});
		searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				CourseActivity.this.searchEdit.setFocusable(true);  
				CourseActivity.this.searchEdit.setFocusableInTouchMode(true);  
				CourseActivity.this.searchEdit.requestFocus();  
				// Either the search key or an unspecified editor action starts a search; any other
				// action returns false and is left to the system.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					keyword = searchEdit.getText().toString();
					// An empty box shows a prompt and sends no request, which keeps the current
					// results.
					if (keyword.equals("")) {
						Toast.makeText(CourseActivity.this, "请输入搜索内容",
								Toast.LENGTH_LONG).show();
						return false;
					}
					// A new search restarts at page 1 and bumps the generation, so any next-page
					// reply still in flight is discarded.
					pageIndex = 1;
					searchGeneration++;
					courseService.searchCourses(pageIndex, keyword, selectedSubId,
							selectedSoftwareId, selectedLevel, selectedClassify,
							selectedType, freeOnly, chargeOnly, saleOnly, sortType, searchHandler);
					// Drops focus from the box after searching; the click listener above restores
					// it on the next tap.
					searchEdit.setFocusable(false);  			        		    	
					hideKeyboard(v);
					return true;
				}
				return false;
			}
		});
	}

	private void findViews()
	{
		searchEdit = (EditText) findViewById(R.id.etCSearch);
		backButton = (ImageButton) findViewById(R.id.ibCLBack);
		recommendLayout = (RelativeLayout) findViewById(R.id.rlCLRecomment);
		browseLayout = (RelativeLayout) findViewById(R.id.rlCLBrowse);
		timeLayout = (RelativeLayout) findViewById(R.id.rlCLTime);
		filterLayout = (RelativeLayout) findViewById(R.id.rlCourseFilter);
		recommendText = (TextView) findViewById(R.id.tvCLRecomment);
		browseText = (TextView) findViewById(R.id.tvCLBrowse);
		timeText = (TextView) findViewById(R.id.tvCLTime);
		filterText = (TextView) findViewById(R.id.tvCourseFilter);
		noCourseText = (TextView) findViewById(R.id.tvNoCourse);
		noCourseImage = (ImageView) findViewById(R.id.ivNoCourse);
		courseGrid = (GridView) findViewById(R.id.gvCourses);
	}

	/**
	 * 课程筛选弹出窗口
	 */
	private void showFilterDialog()
	{
		// The dialog is shown first and its window is then given the custom layout, full width and
		// pinned to the bottom of the screen.
		final AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.courseclass_pop_window);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);
		window.setGravity(Gravity.BOTTOM);
		final Button freeButton = (Button) window.findViewById(R.id.btnCFree);
		// The three toggle buttons open in the state of the current flags, so filters chosen
		// earlier stay visible.
		if (freeOnly)
		{
			freeButton.setSelected(true);
		}
		else
		{
			freeButton.setSelected(false);
		}
		final Button chargeButton = (Button) window.findViewById(R.id.btnCCharge);
		if (chargeOnly)
		{
			chargeButton.setSelected(true);
		} else
		{
			chargeButton.setSelected(false);
		}
		final Button saleButton = (Button) window.findViewById(R.id.btnCSale);
		if (saleOnly)
		{
			saleButton.setSelected(true);
		}
		else
		{
			saleButton.setSelected(false);
		}
		final GridView classifyGrid = (MyGridView) window.findViewById(R.id.gvCclassify);
		final MyGridView contentGrid = (MyGridView) window.findViewById(R.id.gvcContent);
		final GridView softwareGrid = (MyGridView) window.findViewById(R.id.gvCsoftware);
		final GridView levelGrid = (MyGridView) window.findViewById(R.id.gvCfitpeople);
		final GridView typeGrid = (MyGridView) window.findViewById(R.id.gvCspecialty);
		// Single-element holder so the final listeners below can swap in a new content adapter
		// when the classify choice changes.
		final TypeSpinnerAdapter[] adapterHolder = new TypeSpinnerAdapter[1];
		Button sureButton = (Button) window.findViewById(R.id.btnCourseSure);
		final TypeSpinnerAdapter classifyAdapter = new TypeSpinnerAdapter(this,
				new ArrayList<String>(Arrays.asList(classifyNames)));
		classifyGrid.setAdapter(classifyAdapter);
		classifyGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The content grid's options follow classifySelect: 1 lists software sub-items, 2 lists
		// design items, and any other value lists nothing.
		if(classifySelect == 1){
			adapterHolder[0] = new TypeSpinnerAdapter(CourseActivity.this,
					new ArrayList<String>(softwareSubNames));
		} else if (classifySelect == 2) {
			adapterHolder[0] = new TypeSpinnerAdapter(CourseActivity.this,
					new ArrayList<String>(designNames));
		} else {
			List<String> list = new ArrayList<String>();
			adapterHolder[0] = new TypeSpinnerAdapter(CourseActivity.this,
					new ArrayList<String>(list));
		}
		contentGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		contentGrid.setAdapter(adapterHolder[0]);
		// Restores the content cell chosen last time; -1 highlights none.
		adapterHolder[0].setSelectedPosition(selectedSubIndex);
		final TypeSpinnerAdapter softwareAdapter = new TypeSpinnerAdapter(this,
				new ArrayList<String>(softwareNames));
		softwareGrid.setAdapter(softwareAdapter);
		softwareGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		final TypeSpinnerAdapter levelAdapter = new TypeSpinnerAdapter(this,
				new ArrayList<String>(Arrays.asList(levelNames)));
		levelGrid.setAdapter(levelAdapter);
		levelGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		final TypeSpinnerAdapter typeAdapter = new TypeSpinnerAdapter(this,
				new ArrayList<String>(Arrays.asList(typeNames)));
		typeGrid.setAdapter(typeAdapter);
		typeGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		classifyAdapter.setSelectedPosition(classifySelect);
		softwareAdapter.setSelectedPosition(softwareIndex);
		levelAdapter.setSelectedPosition(levelIndex);
		typeAdapter.setSelectedPosition(typeIndex);
		classifyGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Changing the classify choice clears any sub-item choice, because the content
				// list it pointed into is being replaced.
				selectedSubId = null;
				classifySelect = position;
				selectedSubIndex = -1;
				if (position == 1) {
					adapterHolder[0] = new TypeSpinnerAdapter(CourseActivity.this,
							new ArrayList<String>(softwareSubNames));
					contentGrid.setAdapter(adapterHolder[0]);
					contentGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
				} else if (position == 2) {
					adapterHolder[0] = new TypeSpinnerAdapter(CourseActivity.this,
							new ArrayList<String>(designNames));
					contentGrid.setAdapter(adapterHolder[0]);
					contentGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
				} else {
					List<String> list = new ArrayList<String>();
					adapterHolder[0] = new TypeSpinnerAdapter(CourseActivity.this,
							new ArrayList<String>(list));
					selectedSubId = null;
					contentGrid.setAdapter(adapterHolder[0]);
					contentGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
				}
				adapterHolder[0].setSelectedPosition(selectedSubIndex);
				classifyAdapter.setSelectedPosition(classifySelect);
				classifyAdapter.notifyDataSetChanged();
				// Position 0 sends the "全部" value, position 1 the software value and position 2
				// the design-theory value.
				selectedClassify = classifyValues[position];
			}
		});
		contentGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedSubIndex = position;
				adapterHolder[0].setSelectedPosition(position);
				adapterHolder[0].notifyDataSetChanged();
				if (classifySelect == 1) {
					// The id comes from the list that matches the current classify choice; for
					// example, classifySelect 2 with position 0 sends designIds.get(0).
					selectedSubId = softwareSubIds.get(position);
				} else if (classifySelect == 2) {
					selectedSubId = designIds.get(position);
				} else {
					selectedSubId = null;
				}
				// A sub-item choice clears the classify value, so the request filters by the
				// sub-item id alone.
				selectedClassify = null;
			}
		});
		softwareGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				softwareIndex = position;
				softwareAdapter.setSelectedPosition(position);
				softwareAdapter.notifyDataSetChanged();
				// Position 0 picks the "全部" entry that classifyHandler put at the front of
				// softwareIds.
				selectedSoftwareId = softwareIds.get(position);
			}
		});
		levelGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				levelIndex = position;
				levelAdapter.setSelectedPosition(position);
				levelAdapter.notifyDataSetChanged();
				// Stores the API value for the chosen level, not the label shown in the grid.
				selectedLevel = levelValues[position];
			}
		});
		typeGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				typeIndex = position;
				typeAdapter.setSelectedPosition(position);
				typeAdapter.notifyDataSetChanged();
				selectedType = typeValues[position];
			}
		});
		// Each toggle flips its own flag right away; the three flags are independent of one
		// another.
		freeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (freeButton.isSelected()) {
					freeButton.setSelected(false);
					freeOnly = false;
				} else {
					freeButton.setSelected(true);
					freeOnly = true;
				}
			}
		});
		chargeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chargeButton.isSelected()) {
					chargeButton.setSelected(false);
					chargeOnly = false;
				} else {
					chargeButton.setSelected(true);
					chargeOnly = true;
				}
			}
		});
		saleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (saleButton.isSelected()) {
					saleButton.setSelected(false);
					saleOnly = false;
				} else {
					saleButton.setSelected(true);
					saleOnly = true;
				}
			}
		});
		// Sends the filter values already stored in the fields; closing the dialog without
		// confirming keeps those changes for the next request.
		sureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pageIndex = 1;
				searchGeneration++;
				courseService.searchCourses(pageIndex, keyword, selectedSubId,
						selectedSoftwareId, selectedLevel, selectedClassify,
						selectedType, freeOnly, chargeOnly, saleOnly, sortType, searchHandler);
				dialog.cancel();
			}
		});
	}

	/**
	 * 设置TextView右边的图标
	 */
	public void setRightDrawable(TextView tv,int id)
	{
		// setCompoundDrawables draws a drawable at the bounds it already has, so the bounds are
		// set to its minimum size first.
		Drawable right;
		right = getResources().getDrawable(id);
		right.setBounds(0, 0, right.getMinimumWidth(),
				right.getMinimumHeight());
		tv.setCompoundDrawables(null, null, right, null);
	}

	@Override
	public void onClick(View v)
	{
		// Each sort tab highlights itself, clears the other two, stores its sort code and restarts
		// the search at page 1 under a new generation.
		int vid = v.getId();
		switch (vid)
		{
		case R.id.ibCLBack:
			finish();
			break;
		case R.id.rlCLRecomment:
			recommendText.setSelected(true);
			browseText.setSelected(false);
			timeText.setSelected(false);
			sortType = 1;
			pageIndex = 1;
			searchGeneration++;
			courseService.searchCourses(pageIndex, keyword, selectedSubId,
					selectedSoftwareId, selectedLevel, selectedClassify,
					selectedType, freeOnly, chargeOnly, saleOnly, 1, searchHandler);
			break;
		case R.id.rlCLBrowse:
			recommendText.setSelected(false);
			browseText.setSelected(true);
			timeText.setSelected(false);
			sortType = 3;
			pageIndex = 1;
			searchGeneration++;
			courseService.searchCourses(pageIndex, keyword, selectedSubId,
					selectedSoftwareId, selectedLevel, selectedClassify,
					selectedType, freeOnly, chargeOnly, saleOnly, 3, searchHandler);
			break;
		case R.id.rlCLTime:
			recommendText.setSelected(false);
			browseText.setSelected(false);
			timeText.setSelected(true);
			sortType = 2;
			pageIndex = 1;
			searchGeneration++;
			courseService.searchCourses(pageIndex, keyword, selectedSubId,
					selectedSoftwareId, selectedLevel, selectedClassify,
					selectedType, freeOnly, chargeOnly, saleOnly, 2, searchHandler);
			break;
		case R.id.rlCourseFilter:
			// Marks the filter tab as active with the filter icon and orange text before opening
			// the dialog.
			setRightDrawable(filterText,R.drawable.filter);
			filterText.setTextColor(getResources().getColor(R.color.rightorange));
			showFilterDialog();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course);
		findViews();
		// The recommend tab starts selected, which matches the initial sortType of 1.
		recommendText.setSelected(true);
		browseText.setSelected(false);
		timeText.setSelected(false);
		initOptions();
		courseService=CloudApiClient.getInstance();
		courseService.setTransparentStatusBar(this);
		
		pageIndex = 1;
		
		Intent intent = getIntent();
		// A missing "classify" extra leaves selectedClassify null, and a missing "cClassifySelect"
		// extra falls back to 0, so the content grid starts empty.
		selectedClassify = intent.getStringExtra("classify");
		classifySelect = intent.getIntExtra("cClassifySelect", 0);
		sortType = 1;
		// The classification request and the first search run at the same time; until
		// classifyHandler runs, the option lists are empty and the dialog shows no software or
		// content choices.
		courseService.listCourseClassify(classifyHandler);
		courseService.searchCourses(pageIndex, keyword, selectedSubId, selectedSoftwareId, 
				selectedLevel, selectedClassify, selectedType, freeOnly, chargeOnly,
				saleOnly, sortType, searchHandler);
		// Listeners are attached only after the views are bound and courseService is set, since
		// they all use both.
		setListeners();
	}
	
	/**
	 * Fills the option lists from the classification reply, which Gson parses into
	 * CourseClasssify; it is requested once in onCreate and appends to the lists, so the ids stay
	 * parallel to their names.
	 */
	AsyncHttpResponseHandler classifyHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			try {
				String result = new String(response, "utf-8");
				Gson gson = new Gson();
				CourseClasssify classify = gson.fromJson(result,
						CourseClasssify.class);
				if (classify.getCode() == 200) {
					// Puts a "全部" entry with an empty id at index 0 of the software lists, so
					// softwareIndex 0 means no software filter; the design and sub-item lists get
					// no such entry.
					softwareNames.add("全部");
					softwareIds.add("");
					List<InfoBean.SoftwareListBean> softwareList = classify
							.getData().getInfo().getSoftwareList();
					for (CourseClasssify.DataBean.InfoBean.SoftwareListBean softwareListBean : softwareList) {
						softwareNames.add(softwareListBean.getName());
						softwareIds.add(softwareListBean.getId());
					}
					List<InfoBean.DesignSubListBean> designSubList = classify
							.getData().getInfo().getDesignSubList();
					for (InfoBean.DesignSubListBean designSubListBean : designSubList) {
						designNames.add(designSubListBean.getName());
						designIds.add(designSubListBean.getId());
					}
					List<InfoBean.SoftwareSubListBean> softwareSubList = classify
							.getData().getInfo().getSoftwareSubList();
					for (InfoBean.SoftwareSubListBean softwareSubListBean : softwareSubList) {
						softwareSubNames.add(softwareSubListBean.getName());
						softwareSubIds.add(softwareSubListBean.getId());
					}
				} else {
					UiMessages.showErrorCode(classify.getCode());
				}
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
}
