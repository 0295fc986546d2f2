/*
 * Shows the user's favorited courses or articles in one GridView, with two tabs, page-by-page
 * loading and an edit mode for checking and deleting items. Each tab has a first-page handler and
 * a next-page handler. The first-page handler replaces the list, derives pageCount and installs a
 * fresh adapter. The scroll callback fetches later pages through the next-page handler, which
 * appends to the list. Selection counts, the lists and the delete and select-all views are static,
 * so the static update methods can change them without an activity reference. A delete, a tab
 * switch or a return from a detail screen reloads page one.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.Article;
import com.obsanex.shinecloudapp.entity.Course;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.adapter.StudyCollectionAdapter;
import app.adapter.StudyCollectionAdapter2;
import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import listener.ScrollListener;

/**
 * Whichever of courseTab or articleTab is selected decides which list, adapter, counter and API
 * call every handler below works on.
 */
public class StudyCollectionActivity extends Activity implements View.OnClickListener {
	ImageButton backButton;
	Button compileButton;
	TextView courseTab, articleTab;
	View courseTabLine, articleTabLine;

	GridView gridView;
	RelativeLayout bottomBar, selectAllLayout;
	/**
	 * Static so updateArticleSelection and updateCourseSelection can reach them; findViews assigns
	 * them, so those methods need it to have run first.
	 */
	static TextView deleteButton;
	static ImageView allSelectIcon;

	static List<Course> courseList;
	private static List<Article> articleList;

	ImageView emptyImage;
	TextView emptyText;

	/**
	 * Cleared just before a detail screen opens. onActivityResult reads it to drop the clicked
	 * entry. The code in this class only ever sets it false.
	 */
	static boolean courseChanged;
	static boolean articleChanged;
	/**
	 * Number of checked items in each list. Item clicks, select-all and the static update methods
	 * keep these in step with the items' check flags. Toggling edit mode or deleting resets them
	 * to 0.
	 */
	static int selectedCourseCount;
	static int selectedArticleCount;

	/**
	 * Guard against overlapping next-page requests for the same tab; both success (in finally) and
	 * failure clear them.
	 */
	boolean courseLoading;
	boolean articleLoading;

	StudyCollectionAdapter courseAdapter;
	StudyCollectionAdapter2 articleAdapter;

	String selectedArticleIds;
	List<String> selectedCourseIds = new ArrayList<String>();

	/**
	 * Whether select-all is on. It is shared by both tabs, so every tab switch, edit toggle and
	 * delete resets it.
	 */
	private static boolean allSelected;
	/**
	 * pageNumber is the next page to request and is shared by both tabs. Tab switches, returns and
	 * deletes reset it to 1, and each successful load adds one, so after the first page it is 2.
	 * pageCount is derived from totalCount in the first-page handlers.
	 */
	int pageNumber = 1, totalCount, pageCount;
	/**
	 * Intent extra: 0 opens the course tab and 1 opens the article tab. Any other value selects no
	 * tab and sends no request.
	 */
	int collectType;
	CloudApiClient apiService;

	/**
	 * Stops once pageNumber passes pageCount. For a total of 25, pageCount is 3, so pages 2 and 3
	 * are fetched, and then pageNumber 4 > 3 ends paging. The request goes only to the tab that is
	 * currently selected.
	 */
	ScrollListener.LoadCallback pageScrollCallback = new ScrollListener.LoadCallback() {
		
		@Override
		public void onLoadMore() {
			if (pageNumber > pageCount) {
				return;
			}
			if (articleTab.isSelected()) {
				if (articleLoading) {
					return;
				}
				articleLoading = true;
				apiService.listArticleEnshrines(1, pageNumber, nextArticlePageHandler);
			} else if (courseTab.isSelected()) {
				if (courseLoading) {
					return;
				}
				courseLoading = true;
				apiService.listFavoriteCourses(1, pageNumber, nextCoursePageHandler);
			}
		}
	};

	/**
	 * Index of the item opened in a detail screen, so onActivityResult can remove that entry.
	 */
	int clickedPosition;
	/**
	 * Expects a body with an integer "code" and a "data" object holding "total" and a "data" array
	 * of courses.
	 */
	AsyncHttpResponseHandler firstCoursePageHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] content) {
			try {
				String json = new String(content, "utf-8");
				JSONObject root = new JSONObject(json);
				int code = root.getInt("code");
				if (code == 200) {
					// The list is replaced right away, so on an empty result courseList is an
					// empty list rather than the previous one.
					courseList = new ArrayList<>();
					pageNumber++;
					// "data" is read with getString and parsed again into its own JSONObject.
					JSONObject data = new JSONObject(root.getString("data"));

					totalCount = data.getInt("total");
					// Rounds up to whole pages of ten: a total of 20 gives 2 pages and a total of
					// 21 gives 3.
					if (totalCount % 10 == 0) {
						pageCount = totalCount / 10;
					} else {
						pageCount = totalCount / 10 + 1;
					}

					// No favorites: shows the placeholder text and image and hides the grid. No
					// adapter is created here, so courseAdapter may still be null.
					if (totalCount == 0) {
						emptyText.setVisibility(View.VISIBLE);
						emptyText.setText("您还没有收藏过任何课程");
						emptyImage.setVisibility(View.VISIBLE);
						emptyImage.setImageResource(R.drawable.nocourse);
						gridView.setVisibility(View.GONE);
					} else {
						emptyText.setVisibility(View.GONE);
						emptyImage.setVisibility(View.GONE);
						gridView.setVisibility(View.VISIBLE);
						courseList = ApiJsonParser.parseCoursesWithRealPrice(data.getJSONArray("data"));
						showCourses(courseList);
					}
				} else {
					// Any code other than 200 is only reported; the lists and views stay as they
					// were.
					UiMessages.showErrorCode(code);
				}
			} catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			} catch (Exception e) {
				ExceptionLogger.printException(e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
			UiMessages.showSlowNetworkToast();
		}
	};

	/**
	 * Appends each later page to courseList and notifies courseAdapter, which showCourses built
	 * from that list.
	 */
	AsyncHttpResponseHandler nextCoursePageHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] content) {
			try {
				String json = new String(content, "utf-8");
				JSONObject root = new JSONObject(json);
				int code = root.getInt("code");
				if (code == 200) {
					pageNumber++;
					JSONObject data = new JSONObject(root.getString("data"));
					JSONArray array = data.getJSONArray("data");
					courseList.addAll(ApiJsonParser.parseCoursesWithRealPrice(array));
					courseAdapter.notifyDataSetChanged();
				} else {
					UiMessages.showErrorCode(code);
				}
			} catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			} catch (Exception e) {
				ExceptionLogger.printException(e);
			} finally {
				// In finally so a parse error still frees the flag and a later scroll can retry.
				courseLoading = false;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
			courseLoading = false;
			UiMessages.showSlowNetworkToast();
		}
	};

	/**
	 * Same flow as the course handler, but the server's keys are "count" for the total and
	 * "article" for the array.
	 */
	AsyncHttpResponseHandler firstArticlePageHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] content) {
			try {
				String json = new String(content, "utf-8");
				JSONObject root = new JSONObject(json);
				int code = root.getInt("code");
				if (code == 200) {
					articleList = new ArrayList<>();
					pageNumber++;
					JSONObject data = new JSONObject(root.getString("data"));
					totalCount = data.getInt("count");
					if (totalCount % 10 == 0) {
						pageCount = totalCount / 10;
					} else {
						pageCount = totalCount / 10 + 1;
					}

					if (totalCount == 0) {
						emptyText.setVisibility(View.VISIBLE);
						emptyText.setText("您还没有收藏过任何技术文章");
						emptyImage.setVisibility(View.VISIBLE);
						emptyImage.setImageResource(R.drawable.nocourse);
						gridView.setVisibility(View.GONE);
					} else {
						emptyText.setVisibility(View.GONE);
						emptyImage.setVisibility(View.GONE);
						gridView.setVisibility(View.VISIBLE);
						articleList = ApiJsonParser.parseArticles(data.getJSONArray("article"));
						showArticles(articleList);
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
		public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
			UiMessages.showSlowNetworkToast();
		}
	};

	AsyncHttpResponseHandler nextArticlePageHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] content) {
			try {
				String json = new String(content, "utf-8");
				JSONObject root = new JSONObject(json);
				int code = root.getInt("code");
				if (code == 200) {
					pageNumber++;
					JSONObject data = new JSONObject(root.getString("data"));
					JSONArray array = data.getJSONArray("article");
					articleList.addAll(ApiJsonParser.parseArticles(array));
					articleAdapter.notifyDataSetChanged();
				} else {
					UiMessages.showErrorCode(code);
				}
			} catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			} catch (Exception e) {
				ExceptionLogger.printException(e);
			} finally {
				articleLoading = false;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
			articleLoading = false;
			UiMessages.showSlowNetworkToast();
		}
	};

	/**
	 * Builds a new adapter per first page and swaps it into the grid, detaching whatever adapter
	 * the other tab had installed.
	 */
	private void showArticles(List<Article> articles) {
		articleAdapter = new StudyCollectionAdapter2(this, articles);
		gridView.setAdapter(articleAdapter);
	}

	private void showCourses(List<Course> courses) {
		courseAdapter = new StudyCollectionAdapter(this, courses);
		gridView.setAdapter(courseAdapter);
	}

	/**
	 * findViews must run before the tab views are used. The first page is requested before the
	 * listeners are attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_collection);

		apiService = CloudApiClient.getInstance();
		apiService.setTransparentStatusBar(this);
		findViews();

		collectType = getIntent().getIntExtra("collectType", 0);
		if (collectType == 0) {
			// Courses show in two columns; articles use one.
			gridView.setNumColumns(2);
			courseTab.setSelected(true);
			courseTabLine.setVisibility(View.VISIBLE);
			apiService.listFavoriteCourses(1, 1, firstCoursePageHandler);
		} else if (collectType == 1) {
			articleTab.setSelected(true);
			gridView.setNumColumns(1);
			articleTabLine.setVisibility(View.VISIBLE);
			apiService.listArticleEnshrines(1, 1, firstArticlePageHandler);
		}

		setListeners();
	}

	private void setListeners() {
		backButton.setOnClickListener(this);
		compileButton.setOnClickListener(this);
		courseTab.setOnClickListener(this);
		articleTab.setOnClickListener(this);
		selectAllLayout.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		ScrollListener scrollListener = new ScrollListener(pageScrollCallback);
		gridView.setOnScrollListener(scrollListener);

		// In edit mode a tap toggles the item's check flag and the matching counter. Outside edit
		// mode it opens the item's detail screen for a result.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (articleTab.isSelected()) {
					if (articleAdapter.editMode) {
						if (articleList.get(position).isChecked()) {
							articleList.get(position).setChecked(false);
							selectedArticleCount--;
						} else {
							selectedArticleCount++;
							articleList.get(position).setChecked(true);
						}
						deleteButton.setText("删除(" + selectedArticleCount + ")");
						deleteButton.setTextColor(0xFFFE2923);
						// All checked, such as 3 of 3, turns the select-all icon on. Reaching 0
						// greys the delete label and drops its count.
						if (selectedArticleCount == articleList.size()) {
							allSelected = true;
							allSelectIcon.setImageResource(R.drawable.select);
						} else {
							if (selectedArticleCount == 0) {
								allSelected = false;
								deleteButton.setTextColor(0xFF999999);
								deleteButton.setText("删除");
								allSelectIcon.setImageResource(R.drawable.noselect);
							} else {
								allSelected = false;
								allSelectIcon.setImageResource(R.drawable.noselect);
							}
						}
						articleAdapter.notifyDataSetChanged();
					} else {
						// Cleared before opening so a true left over from an earlier visit cannot
						// remove the wrong entry on return.
						articleChanged = false;
						clickedPosition = position;
						Intent intent = new Intent(StudyCollectionActivity.this, TechArticleDetailActivity.class);
						intent.putExtra("uuid", articleList.get(position).getaUuid());
						// Request code 1 marks an article detail; onActivityResult branches on it.
						startActivityForResult(intent, 1);
					}
				} else if (courseTab.isSelected()) {
					if (courseAdapter.editMode) {
						if (courseList.get(position).isCheck()) {
							courseList.get(position).setCheck(false);
							selectedCourseCount--;
						} else {
							selectedCourseCount++;
							courseList.get(position).setCheck(true);
						}
						deleteButton.setText("删除(" + selectedCourseCount + ")");
						deleteButton.setTextColor(0xFFFE2923);
						if (selectedCourseCount == courseList.size()) {
							allSelected = true;
							allSelectIcon.setImageResource(R.drawable.select);
						} else {
							if (selectedCourseCount == 0) {
								allSelected = false;
								deleteButton.setTextColor(0xFF999999);
								deleteButton.setText("删除");
								allSelectIcon.setImageResource(R.drawable.noselect);
							} else {
								allSelected = false;
								allSelectIcon.setImageResource(R.drawable.noselect);
							}
						}
						courseAdapter.notifyDataSetChanged();
					} else {
						courseChanged = false;
						clickedPosition = position;
						Intent intent;
						// getIsOnline "1" opens the online course detail; any other value opens
						// the offline one. Request code 2 marks a course.
						if (courseList.get(position).getIsOnline().equals("1")) {
							intent = new Intent(StudyCollectionActivity.this, CourseDetailActivity.class);
						} else {
							intent = new Intent(StudyCollectionActivity.this, OfflineCourseDetailActivity.class);
						}
						intent.putExtra("cid", courseList.get(position).getcId());
						startActivityForResult(intent, 2);
					}
				}
			}
		});
	}

	/**
	 * Runs for every result code. It resets paging, select-all and the edit UI, removes the
	 * clicked entry if flagged, then refetches page one. That refetch replaces the list again once
	 * it succeeds.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		pageNumber = 1;
		allSelected = false;
		allSelectIcon.setImageResource(R.drawable.noselect);
		bottomBar.setVisibility(View.GONE);
		compileButton.setText("编辑");
		if (requestCode == 1) {
			if (articleChanged) {
				articleList.remove(clickedPosition);
			}
			selectedArticleCount = 0;
			apiService.listArticleEnshrines(1, 1, firstArticlePageHandler);
		} else if (requestCode == 2) {
			if (courseChanged) {
				courseList.remove(clickedPosition);
			}
			selectedCourseCount = 0;
			apiService.listFavoriteCourses(1, 1, firstCoursePageHandler);
		}
	}

	/**
	 * Looks up every view, including the two static ones, so it must run before any listener or
	 * handler touches them.
	 */
	private void findViews() {
		backButton = (ImageButton) findViewById(R.id.ibStudyCBack);
		compileButton = (Button) findViewById(R.id.btnStudyCompile);
		courseTab = (TextView) findViewById(R.id.tvSCCourse);
		articleTab = (TextView) findViewById(R.id.tvSCTechArticle);
		deleteButton = (TextView) findViewById(R.id.tvSCAllDelete);
		courseTabLine = findViewById(R.id.lineSCCourse);
		articleTabLine = findViewById(R.id.lineSCTech);
		gridView = (GridView) findViewById(R.id.gvStudyCollections);
		bottomBar = (RelativeLayout) findViewById(R.id.llSCChoose);
		selectAllLayout = (RelativeLayout) findViewById(R.id.rlSCAllSelect);
		allSelectIcon = (ImageView) findViewById(R.id.ivSCAllSelect);
		emptyImage = (ImageView) findViewById(R.id.ivSCNoFavor);
		emptyText = (TextView) findViewById(R.id.tvSCNoFavor);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibStudyCBack:
			finish();
			break;
		// Toggles edit mode for the current tab after clearing both counters and select-all.
		case R.id.btnStudyCompile:
			allSelected = false;
			selectedArticleCount = 0;
			selectedCourseCount = 0;
			deleteButton.setTextColor(0xFF999999);
			deleteButton.setText("删除");
			if (articleTab.isSelected()) {
				// The adapter exists only after a non-empty first page, so before that the toggle
				// does nothing.
				if (articleAdapter == null) {
					return;
				}
				articleAdapter.editMode = !articleAdapter.editMode;
				if (articleAdapter.editMode) {
					// An empty list keeps the button on its edit label and the bottom bar hidden
					// even though editMode is now true.
					if (articleList.size() == 0) {
						compileButton.setText("编辑");
						bottomBar.setVisibility(View.GONE);
					} else {
						compileButton.setText("完成");
						bottomBar.setVisibility(View.VISIBLE);
					}
				} else {
					// Leaving edit mode unchecks every item so the next edit session starts clean.
					for (int i = 0; i < articleList.size(); i++) {
						articleList.get(i).setChecked(false);
					}
					allSelectIcon.setImageResource(R.drawable.noselect);
					compileButton.setText("编辑");
					bottomBar.setVisibility(View.GONE);
				}
				articleAdapter.notifyDataSetChanged();
			} else if (courseTab.isSelected()) {
				if (courseAdapter == null) {
					return;
				}
				courseAdapter.editMode = !courseAdapter.editMode;
				if (courseAdapter.editMode) {
					if (courseList.size() == 0) {
						compileButton.setText("编辑");
						bottomBar.setVisibility(View.GONE);
					} else {
						compileButton.setText("完成");
						bottomBar.setVisibility(View.VISIBLE);
					}
				} else {
					for (int i = 0; i < courseList.size(); i++) {
						courseList.get(i).setCheck(false);
					}
					allSelectIcon.setImageResource(R.drawable.noselect);
					compileButton.setText("编辑");
					bottomBar.setVisibility(View.GONE);
				}
				courseAdapter.notifyDataSetChanged();
			}
			break;
		// Switching to courses resets the delete and select-all UI and reloads page one. It also
		// unchecks any article items so they start unchecked when that tab returns.
		case R.id.tvSCCourse:
			courseTab.setSelected(true);
			articleTab.setSelected(false);
			courseTabLine.setVisibility(View.VISIBLE);
			articleTabLine.setVisibility(View.INVISIBLE);
			gridView.setNumColumns(2);
			deleteButton.setTextColor(0xFF999999);
			deleteButton.setText("删除");
			pageNumber = 1;
			apiService.listFavoriteCourses(1, 1, firstCoursePageHandler);
			compileButton.setText("编辑");
			bottomBar.setVisibility(View.GONE);
			allSelectIcon.setImageResource(R.drawable.noselect);
			allSelected = false;
			if (articleList != null) {
				for (int i = 0; i < articleList.size(); i++) {
					articleList.get(i).setChecked(false);
				}
			}
			break;
		case R.id.tvSCTechArticle:
			courseTab.setSelected(false);
			articleTab.setSelected(true);
			courseTabLine.setVisibility(View.INVISIBLE);
			articleTabLine.setVisibility(View.VISIBLE);
			gridView.setNumColumns(1);
			deleteButton.setText("删除");
			deleteButton.setTextColor(0xFF999999);
			pageNumber = 1;
			compileButton.setText("编辑");
			bottomBar.setVisibility(View.GONE);
			allSelectIcon.setImageResource(R.drawable.noselect);
			allSelected = false;
			if (courseList != null) {
				for (int i = 0; i < courseList.size(); i++) {
					courseList.get(i).setCheck(false);
				}
			}
			// pageNumber was just set to 1, so this asks for the first page.
			apiService.listArticleEnshrines(1, pageNumber, firstArticlePageHandler);
			break;
			// 删除选中的收藏
		case R.id.tvSCAllDelete:
			selectedCourseCount = 0;
			selectedArticleCount = 0;
			deleteButton.setTextColor(0xFF999999);
			deleteButton.setText("删除");
			if (articleTab.isSelected()) {
				// Ids are prepended with a trailing comma. Checking a then b gives "b,a,".
				selectedArticleIds = "";
				for (int i = 0; i < articleList.size(); i++) {
					if (articleList.get(i).isChecked()) {
						selectedArticleIds = articleList.get(i).getaUuid() + "," + selectedArticleIds;
					}
				}
				// Nothing checked: returns before the UI reset below, so edit mode stays on.
				if (selectedArticleIds.equals("")) {
					return;
				}
				apiService.deleteArticleEnshrines(selectedArticleIds, articleDeleteHandler);
			} else if (courseTab.isSelected()) {
				selectedCourseIds = new ArrayList<String>();
				for (int i = 0; i < courseList.size(); i++) {
					if (courseList.get(i).isCheck()) {
						selectedCourseIds.add(courseList.get(i).getcId());
					}
				}
				if (selectedCourseIds.size() == 0) {
					return;
				}
				// List.toString formats the ids as "[id1, id2]".
				apiService.removeCoursesFromFavorites(selectedCourseIds.toString(), courseDeleteHandler);
			}
			// Leaves edit mode on both adapters. The list itself refreshes only when the delete
			// handlers reload page one.
			compileButton.setText("编辑");
			bottomBar.setVisibility(View.GONE);
			allSelectIcon.setImageResource(R.drawable.noselect);
			allSelected = false;
			if (articleAdapter != null) {
				articleAdapter.editMode = false;
				articleAdapter.notifyDataSetChanged();
			}
			if (courseAdapter != null) {
				courseAdapter.editMode = false;
				courseAdapter.notifyDataSetChanged();
			}
			break;
		// Works only in edit mode. If select-all is off it checks every item and sets the count to
		// the list size; otherwise it unchecks all and zeroes the count.
		case R.id.rlSCAllSelect:
			// The delete label takes the active color before the edit-mode check, so it changes
			// even when nothing else does.
			deleteButton.setTextColor(0xFFFE2923);
			if (articleTab.isSelected()) {
				selectedArticleCount = 0;
				if (articleAdapter.editMode) {
					if (!allSelected) {
						for (int i = 0; i < articleList.size(); i++) {
							articleList.get(i).setChecked(true);
							selectedArticleCount++;
						}
						allSelectIcon.setImageResource(R.drawable.select);
						allSelected = true;
						deleteButton.setText("删除(" + selectedArticleCount + ")");
						deleteButton.setTextColor(0xFFFE2923);
					} else {
						for (int i = 0; i < articleList.size(); i++) {
							articleList.get(i).setChecked(false);
						}
						selectedArticleCount = 0;
						allSelected = false;
						deleteButton.setText("删除");
						deleteButton.setTextColor(0xFF999999);
						allSelectIcon.setImageResource(R.drawable.noselect);
					}
					articleAdapter.notifyDataSetChanged();
				}
			} else if (courseTab.isSelected()) {
				// The course branch also zeroes the article counter.
				selectedCourseCount = 0;
				selectedArticleCount = 0;
				if (courseAdapter.editMode) {
					if (!allSelected) {
						for (int i = 0; i < courseList.size(); i++) {
							courseList.get(i).setCheck(true);
							selectedCourseCount++;
						}
						deleteButton.setText("删除(" + selectedCourseCount + ")");
						deleteButton.setTextColor(0xFFFE2923);
						allSelectIcon.setImageResource(R.drawable.select);
						allSelected = true;
					} else {
						for (int i = 0; i < courseList.size(); i++) {
							courseList.get(i).setCheck(false);
						}
						selectedCourseCount = 0;
						allSelected = false;
						deleteButton.setText("删除");
						deleteButton.setTextColor(0xFF999999);
						allSelectIcon.setImageResource(R.drawable.noselect);
					}
					courseAdapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * On code 200 the deletion has been accepted, so paging restarts and page one of courses is
	 * refetched, replacing courseList.
	 */
	AsyncHttpResponseHandler courseDeleteHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] content) {
			try {
				String str = new String(content, "utf-8");
				JSONObject json = new JSONObject(str);
				int code = json.getInt("code");
				if (code == 200) {
					pageNumber = 1;
					apiService.listFavoriteCourses(1, 1, firstCoursePageHandler);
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
		public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
			UiMessages.showSlowNetworkToast();
		}
	};

	/**
	 * Article counterpart of courseDeleteHandler: on 200 it restarts paging and refetches page one
	 * of articles.
	 */
	AsyncHttpResponseHandler articleDeleteHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] content) {
			try {
				String str = new String(content, "utf-8");
				JSONObject json = new JSONObject(str);
				int code = json.getInt("code");
				if (code == 200) {
					pageNumber = 1;
					apiService.listArticleEnshrines(1, 1, firstArticlePageHandler);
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
		public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
			UiMessages.showSlowNetworkToast();
		}
	};

	/**
	 * Moves selectedArticleCount by one for a single check change and updates the delete label and
	 * select-all icon to match. It assumes findViews has run and articleList is set.
	 */
	public static void updateArticleSelection(boolean isChecked) {
		deleteButton.setTextColor(0xFFFE2923);
		if (isChecked) {
			selectedArticleCount++;
			deleteButton.setText("删除(" + selectedArticleCount + ")");
			// Reaching the list size turns select-all on. Any uncheck always turns it off.
			if (selectedArticleCount == articleList.size()) {
				allSelectIcon.setImageResource(R.drawable.select);
				allSelected = true;
			}
		} else {
			allSelected = false;
			selectedArticleCount--;
			allSelectIcon.setImageResource(R.drawable.noselect);
			if (selectedArticleCount == 0) {
				deleteButton.setTextColor(0xFF999999);
				deleteButton.setText("删除");
			} else {
				// The label is rewritten only while the count is below the list size; at 0 it
				// returns to the plain grey label.
				if (selectedArticleCount < articleList.size()) {
					deleteButton.setText("删除(" + selectedArticleCount + ")");
				}
			}
		}
	}

	/**
	 * Course counterpart of updateArticleSelection, working on selectedCourseCount and courseList.
	 */
	public static void updateCourseSelection(boolean isChecked) {
		deleteButton.setTextColor(0xFFFE2923);
		if (isChecked) {
			selectedCourseCount++;
			deleteButton.setText("删除(" + selectedCourseCount + ")");
			if (selectedCourseCount == courseList.size()) {
				allSelectIcon.setImageResource(R.drawable.select);
				allSelected = true;
			}
		} else {
			selectedCourseCount--;
			allSelected = false;
			allSelectIcon.setImageResource(R.drawable.noselect);
			if (selectedCourseCount == 0) {
				deleteButton.setTextColor(0xFF999999);
				deleteButton.setText("删除");
			} else {
				if (selectedCourseCount < courseList.size()) {
					deleteButton.setText("删除(" + selectedCourseCount + ")");
				}
			}
		}
	}

}
