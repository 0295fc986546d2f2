/*
 * Shows a paged course list fetched with listSameModels, loading more on scroll and opening
 * CourseDetailActivity on tap. onStart resets page to 1 and requests the first page;
 * firstPageHandler replaces the list and adapter and records the total, and nextPageHandler
 * appends to that list. The page field holds the next page to ask for and moves on only after a
 * successful reply. The loading flag keeps load-more requests from overlapping, and comparing the
 * list size with totalCount decides when loading stops.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.Course;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.CustomListView;
import com.obsanex.shinecloudapp.view.CustomListView.OnLoadListener;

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

import app.adapter.LearnCourseAdapter;

public class LearnCourseActivity extends Activity{

	CloudApiClient service;
	
	ImageButton backButton;
	CustomListView listView;
	
	LearnCourseAdapter adapter;
	/**
	 * The first page replaces this list, and later pages append to that same object, which is the
	 * one the adapter holds.
	 */
	List<Course> courses = new ArrayList<>();
	
	//总条目数
	int totalCount;
	/**
	 * The next page to request: 1 after onStart, then 2 after the first page succeeds, and so on.
	 */
	int page;
	/**
	 * Set while a next-page request is outstanding and cleared on both success and failure.
	 */
	boolean loading = false;
	
	AsyncHttpResponseHandler firstPageHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String response = new String(responseBody, "utf-8");
				JSONObject jsonObject = new JSONObject(response);
				int code = jsonObject.getInt("code");
				if (code == 200) {
					page++;
					// "data" is read as text and parsed again, so the server may send it either as
					// an object or as a JSON string.
					JSONObject data = new JSONObject(jsonObject.getString("data"));
					totalCount = data.getInt("total");
					// With a total below 10, the load-more footer is marked complete at once.
					if (totalCount < 10) {
						listView.loadComplete();
					}
					JSONArray courseArray = data.getJSONArray("data");
					// A new list and adapter are built each time. Because onStart runs again when
					// the user comes back to this screen, any pages appended earlier are dropped.
					courses = ApiJsonParser.parseCourseStats(courseArray);
					adapter = new LearnCourseAdapter(LearnCourseActivity.this, courses);
					listView.setAdapter(adapter);
				}else if (code == 10001) {
					UiMessages.showUpdateDialog(LearnCourseActivity.this, jsonObject.getString("url"));
				}else {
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
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			UiMessages.showSlowNetworkToast();
		}
	};
	
	AsyncHttpResponseHandler nextPageHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String response = new String(responseBody, "utf-8");
				JSONObject jsonObject = new JSONObject(response);
				int code = jsonObject.getInt("code");
				if (code == 200) {
					page++;
					//解析数据
					JSONObject data = new JSONObject(jsonObject.getString("data"));
					JSONArray courseArray = data.getJSONArray("data");
					List<Course> mores = ApiJsonParser.parseCourseStats(courseArray);
					courses.addAll(mores);
					adapter.notifyDataSetChanged();
				}else {
					UiMessages.showErrorCode(code);
				}
			} catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			}  catch (Exception e) {
				ExceptionLogger.printException(e);
			}finally {
				// The flag is reset even when parsing fails, so a later scroll can ask for the
				// same page again.
				loading = false;
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// allow the next scroll to request this page again
			loading = false;
			UiMessages.showSlowNetworkToast();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learn_course);
		
		service = CloudApiClient.getInstance();
		
		service.setTransparentStatusBar(LearnCourseActivity.this);
		initViews();
		
		bindListeners();
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		page = 1;
		service.listSameModels(page, firstPageHandler);
	};

	private void bindListeners() {
		
		//返回键监听器
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setonLoadListener(new OnLoadListener() {
			
			@Override
			public void onLoad() {
				// A load request that arrives while one is still pending just closes the footer.
				if (loading) {
					listView.loadComplete();
				}else{
					loading = true;
					// Loading stops when the list holds exactly totalCount items, for example 12
					// of 12.
					if (courses.size() == totalCount) {
						listView.loadComplete();
						loading = false;
					}else{
						// Asks for page, which the previous successful reply has already advanced.
						service.listSameModels(page, nextPageHandler);
					}
				}
			}
		});
		
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(LearnCourseActivity.this, CourseDetailActivity.class);
				// position is one more than the index in courses, so position 1 opens
				// courses.get(0).
				intent.putExtra("cid", courses.get(position-1).getcId());
				startActivity(intent);
			}
		});
	}
	
	private void initViews() {
		listView = (CustomListView) findViewById(R.id.lvLearnedCourse);
		backButton = (ImageButton) findViewById(R.id.ibLCBack);
	}
}
