/*
 * Shows a paged grid of online courses and opens course lists or course details from it.
 * onCreateView binds the views, requests page 1 through firstPageHandler, then wires up the
 * buttons, the scroll listener and item clicks. The first page replaces the list and builds the
 * adapter. Each later page is fetched by loadMoreListener through nextPageHandler and appended to
 * that same list. currentPage, totalCount and loading are the shared paging state: currentPage
 * advances on each successful page, totalCount comes from the first page, and loading blocks a
 * second load-more request while one is pending.
 */
package com.obsanex.shinecloudapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.baidu.mobstat.w_2;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.activity.CourseActivity;
import com.obsanex.shinecloudapp.activity.CourseDetailActivity;
import com.obsanex.shinecloudapp.activity.OfflineCourseDetailActivity;
import com.obsanex.shinecloudapp.entity.Course;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.util.ExceptionLogger;
import app.util.ApiJsonParser;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.CourseAdapter;

import listener.ScrollListener;

public class CourseFragment extends Fragment implements View.OnClickListener {

    GridView courseGrid;
    Button allCourseButton,softwareCourseButton,designTheoryButton;
    CloudApiClient courseService;
    CourseAdapter courseAdapter;

    List<Course> courses=new ArrayList<>();

    /**
     * Next page number to request. It is set to 1 in onCreateView and incremented only when a page
     * returns code 200, so a failed page is requested again on the next scroll.
     */
    int currentPage;

    /**
     * Total course count read from the first page's response; later pages do not update it.
     */
    int totalCount;

    boolean loading=false;

    ScrollListener.LoadCallback loadMoreListener=new ScrollListener.LoadCallback() {
        @Override
        public void onLoadMore() {
            // Stops once currentPage passes totalCount/10+1 (integer division). With 25 courses
            // the bound is 3, so pages 2 and 3 are fetched and currentPage 4 ends paging.
            if(currentPage>totalCount/10+1){
                return;
            }
            if(loading){
                return;
            }
            // Set before the request so that scroll events arriving in the meantime return early.
            // Both nextPageHandler callbacks clear it; without that, no further page would ever
            // load.
            loading=true;
            courseService.listOnlineCourses(currentPage,nextPageHandler);
        }
    };

    AsyncHttpResponseHandler firstPageHandler=new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String json=new String(bytes,"utf-8");
                JSONObject jsonObject=new JSONObject(json);
                int status=jsonObject.getInt("code");
                if(status==200){
                    currentPage++;
                    // The data member is read as a string and parsed again into an object that
                    // holds the total and, under its own data key, the course array.
                    jsonObject=new JSONObject(jsonObject.getString("data"));
                    totalCount=jsonObject.getInt("total");
                    JSONArray courseArray=jsonObject.getJSONArray("data");
                    // The field is replaced by the new list, and showCourses hands the adapter
                    // that same instance, which nextPageHandler later appends to.
                    courses = ApiJsonParser.parseCourses(courseArray);
                    showCourses(courses);
                }else{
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

    AsyncHttpResponseHandler nextPageHandler=new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String json=new String(bytes,"utf-8");
                JSONObject jsonObject=new JSONObject(json);
                int status=jsonObject.getInt("code");
                if(status==200){
                    currentPage++;
                    jsonObject=new JSONObject(jsonObject.getString("data"));
                    JSONArray courseArray=jsonObject.getJSONArray("data");
                    // Appends to the list the adapter already holds, so notifying the adapter is
                    // enough to show the new rows. This relies on the first page having already
                    // created courseAdapter.
                    courses.addAll(ApiJsonParser.parseCourses(courseArray));
                    courseAdapter.notifyDataSetChanged();
                }else{
                    UiMessages.showErrorCode(status);
                }
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }finally {
                loading=false;
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            loading=false;
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Builds a fresh adapter over the given list each time, so the grid shows exactly that list
     * instance.
     */
    private void showCourses(List<Course> courses) {
        courseAdapter=new CourseAdapter(getActivity(),courses);
        courseGrid.setAdapter(courseAdapter);
    }

    /**
     * Used for the access-count call on item clicks. A 200 response is ignored; only other codes
     * and network failures are shown to the user.
     */
    AsyncHttpResponseHandler enrollResponseHandler=new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String json=new String(bytes,"utf-8");
                int status=new JSONObject(json).getInt("code");
                if(status!=200){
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

    /**
     * Dereferences the views, so it must run after findViews has bound them.
     */
    private void setListeners(){
        allCourseButton.setOnClickListener(this);
        designTheoryButton.setOnClickListener(this);
        softwareCourseButton.setOnClickListener(this);
        ScrollListener scrollListener=new ScrollListener(loadMoreListener);
        courseGrid.setOnScrollListener(scrollListener);
        courseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //添加课程点击量
                courseService.addCourseAccessCount(courses.get(i).getcId(),enrollResponseHandler);
                //展示课程详情
                Intent intent;
                // Only the exact string "1" opens the online detail screen; any other value opens
                // the offline one.
                if(courses.get(i).getIsOnline().equals("1")){
                    intent=new Intent(getActivity(),
                            CourseDetailActivity.class);
                }else {
                    intent=new Intent(getActivity(),
                            OfflineCourseDetailActivity.class);
                }
                // Both detail screens receive the course id under the key cid.
                intent.putExtra("cid",courses.get(i).getcId());
                startActivity(intent);
            }
        });
    }

    public void findViews(View view){
        courseGrid=(GridView)view.findViewById(R.id.gvAllCourse);
        allCourseButton = (Button) view.findViewById(R.id.btn_allCourse);
        designTheoryButton = (Button) view.findViewById(R.id.btn_designtheory);
        softwareCourseButton = (Button) view.findViewById(R.id.btn_softwarecourse);
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The intent is built before the switch, so a click from a view with no matching case
        // creates it but never starts an activity.
        Intent intent = new Intent(getActivity(),CourseActivity.class);
        // All courses sends an empty classify with cClassifySelect 0. The other two send
        // cClassifySelect 1 or 2.
        switch (id){
            case R.id.btn_allCourse:
                intent.putExtra("classify","");
                intent.putExtra("cClassifySelect",0);
                startActivity(intent);
                break;
            case R.id.btn_softwarecourse:
                intent.putExtra("classify","software");
                intent.putExtra("cClassifySelect",1);
                startActivity(intent);
                break;
            case R.id.btn_designtheory:
                intent.putExtra("classify","designTheory");
                intent.putExtra("cClassifySelect",2);
                startActivity(intent);
                break;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course,container,false);
        findViews(view);
        courseService= CloudApiClient.getInstance();
        // Page 1 is requested directly with firstPageHandler, and currentPage moves to 2 only once
        // that response succeeds.
        currentPage=1;
        courseService.listOnlineCourses(1,firstPageHandler);
        setListeners();
        w_2.h(getActivity(),"coursePage","课程页面",0);
        return view;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
