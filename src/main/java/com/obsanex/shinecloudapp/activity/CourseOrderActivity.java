/*
 * Shows the user's course orders as a paged list that loads more at the end of the scroll.
 * onCreate requests page 1 into firstPageHandler, which records the total, shows empty-state views
 * when it is zero, and otherwise builds the adapter. CustomListView's load listener requests
 * currentPage into nextPageHandler, which appends the orders and refreshes the list. The loading
 * flag and currentPage are shared between that listener and both handlers. Tapping a row opens the
 * online or offline course detail based on the order's isOnline value.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.Course;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.CustomListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.adapter.CourseOrderAdapter;
import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CourseOrderActivity extends Activity {
    ImageButton backButton;
    CustomListView courseListView;
    CourseOrderAdapter courseListAdapter;
    List<Course> courses = new ArrayList<>();
    CloudApiClient courseService;
    ImageView emptyImage;
    TextView emptyText;

    /**
     * Set while a next-page request is out, so repeated scroll-end events do not send duplicate
     * requests. It is cleared when that reply is handled in onSuccess or onFailure.
     */
    boolean loading = false;
    /**
     * currentPage is the next page to request: it starts at 1 and each successful reply raises it,
     * so it is 2 after page 1. totalCount is the server total from the first page, compared with
     * courses.size() to stop paging.
     */
    int currentPage, totalCount;

    AsyncHttpResponseHandler firstPageHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            String json = null;
            try {
                json = new String(bytes, "utf-8");
                JSONObject jsonObject = new JSONObject(json);
                int status = jsonObject.getInt("code");
                if (status == 200) {
                    currentPage ++;
                    jsonObject = new JSONObject(jsonObject.getString("data"));
                    totalCount = jsonObject.getInt("total");
                    // A total of zero shows the empty image and text in place of the list.
                    if (totalCount == 0) {
                        emptyImage.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.VISIBLE);
                        courseListView.setVisibility(View.GONE);
                    } else {
                        emptyImage.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);
                        courseListView.setVisibility(View.VISIBLE);
                        JSONArray array = jsonObject.getJSONArray("data");
                        courses = ApiJsonParser.parseCourseOrders(array);

                        // A first page of fewer than 10 orders ends load-more at once; a page of
                        // 10 leaves it open for the next request.
                        if (courses.size() < 10)
                            courseListView.loadComplete();

                        // The adapter is built from courses, which nextPageHandler later extends
                        // before notifying it.
                        courseListAdapter = new CourseOrderAdapter(CourseOrderActivity.this, courses);
                        courseListView.setAdapter(courseListAdapter);
                    }
                } else {
                    UiMessages.showErrorCode(status);
                }
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    AsyncHttpResponseHandler nextPageHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            String json = null;
            try {
                json = new String(bytes, "utf-8");
                JSONObject jsonObject = new JSONObject(json);
                int status = jsonObject.getInt("code");
                if (status == 200) {
                    currentPage ++;
                    jsonObject = new JSONObject(jsonObject.getString("data"));
                    JSONArray array = jsonObject.getJSONArray("data");
                    List<Course> newOrders = ApiJsonParser.parseCourseOrders(array);
                    // Appends to courses and refreshes through the adapter instead of building a
                    // new one, so the list keeps its scroll position.
                    courses.addAll(newOrders);
                    courseListAdapter.notifyDataSetChanged();
                } else {
                    UiMessages.showErrorCode(status);
                }
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            } finally {
                // Clearing the flag in finally allows another load whether the reply parsed,
                // failed to parse or carried an error code.
                loading = false;
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
            loading = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_order);

        //初始化云服务
        courseService = CloudApiClient.getInstance();
        courseService.setTransparentStatusBar(this);

        courseListView = (CustomListView) findViewById(R.id.lvCourseOrder);
        backButton = (ImageButton) findViewById(R.id.ibCOBack);
        emptyImage = (ImageView) findViewById(R.id.ivNoCourseOrder);
        emptyText = (TextView) findViewById(R.id.tvNoCourseOrder);

        // Set before the first request so the first successful reply moves it to 2 for the
        // next-page call.
        currentPage = 1;
        courseService.listAllCourseOrders(1, firstPageHandler);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        courseListView.setonLoadListener(new CustomListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // A load event while a request is still out only ends the footer's loading state.
                if (loading) {
                    courseListView.loadComplete();
                } else {
                    loading = true;
                    // When the loaded count equals the total, e.g. 23 after pages of 10, 10 and 3,
                    // the footer ends and no request is sent.
                    if (courses.size() == totalCount) {
                        courseListView.loadComplete();
                    } else {
                        courseService.listAllCourseOrders(currentPage, nextPageHandler);
                    }
                }
            }
        });

        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent;
                // The click position is shifted down by one before indexing courses, so list
                // position 1 maps to courses[0]. An isOnline value of "1" opens
                // CourseDetailActivity, and any other value opens OfflineCourseDetailActivity;
                // both receive the course id as "cid".
                if (courses.get(i-1).getIsOnline().equals("1")) {
                    intent = new Intent(CourseOrderActivity.this, CourseDetailActivity.class);
                } else {
                    intent = new Intent(CourseOrderActivity.this, OfflineCourseDetailActivity.class);
                }
                intent.putExtra("cid", courses.get(i-1).getcId());
                startActivity(intent);
            }
        });
    }
}
