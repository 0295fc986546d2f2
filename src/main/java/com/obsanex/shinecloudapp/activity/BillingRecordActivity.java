/*
 * Shows the user's invoice-issuing records as a list that loads one page at a time. onCreate asks
 * the shared CloudApiClient for page 1 with firstPageHandler. That handler either shows the empty
 * image or works out the page count and builds the adapter. When the list reaches its end it calls
 * onLoad, which requests currentPage through nextPageHandler and appends what comes back.
 * currentPage, totalPages and loading are shared between these callbacks and the load listener,
 * and the handlers write to views that bindViews sets up.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.BillRecordEntity;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.CustomListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.adapter.BillRecordAdapter;

import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//发票开具记录
public class BillingRecordActivity extends Activity {

    ImageButton backButton;
    CustomListView listView;
    ImageView emptyView; //没有发票开具记录时显示

    /**
     * The first page's parse replaces this list outright; later pages are appended to that same
     * list object, the one showRecords hands to the adapter.
     */
    List<BillRecordEntity> records = new ArrayList<>(); //所有的记录

    CloudApiClient service;
    BillRecordAdapter adapter;

    /**
     * True while a next-page request is in flight, so repeated onLoad calls don't ask for the same
     * page twice; both outcomes of nextPageHandler set it back to false.
     */
    boolean loading;
    int total; //总条目数
    /**
     * Starts at 1 and is bumped only after a page arrives with code 200, so a page whose request
     * fails is asked for again on the next load.
     */
    int currentPage; //下一次要加载的页码
    /**
     * Stays 0 when the list is empty or the first page failed, so onLoad sees currentPage 1 > 0
     * and stops at once.
     */
    int totalPages; //总页数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_record);

        service = CloudApiClient.getInstance();
        service.setTransparentStatusBar(this);

        //加载第一页
        currentPage = 1;
        // The handler writes to emptyView and listView, which bindViews fills in below; the reply
        // is handled on a later pass of the main thread, after onCreate has returned.
        service.listInvoiceApplications(1,firstPageHandler);

        bindViews();
        bindListeners();
    }

    //加载第一页的回调
    AsyncHttpResponseHandler firstPageHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String json = new String(responseBody, "utf-8");
                JSONObject obj = new JSONObject(json);
                int code = obj.getInt("code");
                // Only code 200 carries data; any other code is shown to the user and leaves
                // totalPages at 0, which ends further loading.
                if (code == 200) {
                    obj = obj.getJSONObject("data");
                    //总条目数
                    total = obj.getInt("total");
                    if (total == 0) {
                        //没有发票开具记录
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        // Page 1 is now in hand, so the next load asks for page 2.
                        currentPage++;
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        //总页数
                        if (total % 10 == 0){
                            totalPages = total / 10;
                        }else{
                            totalPages = total / 10 + 1;
                        }
                        //解析第一页数据
                        JSONArray array = obj.getJSONArray("data");
                        records = ApiJsonParser.parseBillRecords(array);
                        showRecords(records);
                    }
                } else {
                    //错误码提示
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

    //加载其他页的回调
    AsyncHttpResponseHandler nextPageHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String json = new String(responseBody, "utf-8");
                JSONObject obj = new JSONObject(json);
                int code = obj.getInt("code");

                if (code == 200) {
                    // This runs before the body is parsed, so if parsing then throws, the page
                    // still counts as loaded and the next load asks for the page after it.
                    currentPage++;
                    obj = obj.getJSONObject("data");
                    JSONArray array = obj.getJSONArray("data");
                    //新增记录
                    List<BillRecordEntity> newList = ApiJsonParser.parseBillRecords(array);
                    // records is the list the adapter was built with, so appending to it and
                    // notifying is how new rows reach the screen; this depends on showRecords
                    // having run for page 1.
                    records.addAll(newList);
                    adapter.notifyDataSetChanged();
                } else {
                    //错误码提示
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            } finally {
                // Cleared in finally so that a parse error doesn't leave loading stuck at true and
                // block every later page.
                loading = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
            loading = false;
        }
    };

    //显示本页所有的发票开具记录
    private void showRecords(List<BillRecordEntity> records) {
        adapter = new BillRecordAdapter(BillingRecordActivity.this,records);
        listView.setAdapter(adapter);
    }

    //返回按钮和listView的上拉加载
    private void bindListeners() {
        backButton.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setonLoadListener(new CustomListView.OnLoadListener() {
            @Override
            public void onLoad() {
                //已经加载到最后一页
                if (currentPage > totalPages) {
                    listView.loadComplete();
                    return;
                }
                // Drops load calls that arrive while a page is still being fetched.
                if (loading) return;
                loading = true;
                service.listInvoiceApplications(currentPage,nextPageHandler);
            }
        });
    }

    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.ibBillRecordBack);
        listView = (CustomListView) findViewById(R.id.lvBillRecord);
        emptyView = (ImageView) findViewById(R.id.ivNoBillRecord);
    }
}
