/*
 * Lists render-fee transactions page by page in a CustomListView. onCreate requests page 1 through
 * firstPageHandler, which works out the page count, shows either the empty view or a new adapter,
 * and advances currentPage. Later pages come from the list's load-more callback, which requests
 * currentPage through nextPageHandler and appends the rows, while isLoading stops a second load
 * from starting during one in flight. Once the first reply has arrived, currentPage names the next
 * page to fetch.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.adapter.TransactionDetailAdapter;
import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.TransactionDetailEntity;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.CustomListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenderTradeRecord extends Activity{
    CloudApiClient apiService;
    ImageButton backButton;
    CustomListView recordListView;
    TextView emptyView;
    TransactionDetailAdapter adapter;
    /**
     * Replaced by the parsed first page, then extended with addAll for each later page.
     */
    List<TransactionDetailEntity> records = new ArrayList<>();
    /**
     * currentPage is set to 1 in onCreate; totalPages stays 0 until the first page arrives, so a
     * load before then meets 1 > 0 and ends at once.
     */
    int currentPage, totalPages, totalCount;   //分页参数
    boolean isLoading;  //加载标志
    /**
     * Only a 200 code changes state here; any other code leaves currentPage at 1 and totalPages at
     * 0.
     */
    AsyncHttpResponseHandler firstPageHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseStr = new String(responseBody, "utf-8");
                JSONObject root = new JSONObject(responseStr);
                int code = root.getInt("code");
                if (code == 200) {
                    currentPage++;  //页数切换
                    JSONObject data = new JSONObject(root.getString("data"));
                    // count is the total across all pages, not the size of this page; the page
                    // count below is its ceiling over a page size of 10, so 25 records give 2 full
                    // pages plus 1 for 3, and 20 records give exactly 2.
                    totalCount = data.getInt("count");
                    //根据totalCount计算总页数，每页10条
                    if(totalCount % 10 == 0) {
                        totalPages = totalCount / 10;
                    } else {
                        totalPages = totalCount / 10 + 1;
                    }
                    // Zero records shows the empty text instead of the list, and no adapter is
                    // created in that case.
                    if (totalCount == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        recordListView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        recordListView.setVisibility(View.VISIBLE);
                        JSONArray array = data.getJSONArray("data");
                        records = ApiJsonParser.parseTransactionDetails(array);
                        // The adapter is built only here; later pages reuse it through
                        // notifyDataSetChanged.
                        adapter = new TransactionDetailAdapter(RenderTradeRecord.this, records, 0);
                        recordListView.setAdapter(adapter);

                    }
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            }  catch (Exception e){
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
        }
    };

    //加载更多的监听
    AsyncHttpResponseHandler nextPageHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseStr = new String(responseBody, "utf-8");
                JSONObject root = new JSONObject(responseStr);
                int code = root.getInt("code");
                if(code == 200) {
                    // Incremented only on success, so a page that failed to parse or came back
                    // with another code is requested again on the next load.
                    currentPage++;  //页数切换
                    JSONObject data = new JSONObject(root.getString("data"));
                    JSONArray array = data.getJSONArray("data");
                    records.addAll(ApiJsonParser.parseTransactionDetails(array));
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e){
                ExceptionLogger.printException(e);
            } finally {
                // The finally block clears the flag and ends the list's loading state on every
                // outcome of the try, including parse errors, so later loads can start.
                isLoading = false;
                recordListView.loadComplete();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
            // Transport failures release the flag too; without this, onLoad would return early on
            // every later call.
            isLoading = false;
            recordListView.loadComplete();
        }
    };
    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recordListView.setonLoadListener(new CustomListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Ignores load callbacks that arrive while a page request is still pending.
                if (isLoading) {
                    return;
                }
                isLoading = true;
                // Stops past the last page: with 25 records, pages 2 and 3 are fetched,
                // currentPage reaches 4, and 4 > 3 just ends loading.
                if (currentPage > totalPages) {
                    recordListView.loadComplete();
                } else {
                    apiService.getRenderTradeRecords(currentPage, nextPageHandler);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_render_trade_record);
        apiService = CloudApiClient.getInstance();
        apiService.setContext(this);
        backButton = (ImageButton) findViewById(R.id.ibRTBack);
        emptyView = (TextView)findViewById(R.id.tvNoRenderData);
        recordListView = (CustomListView)findViewById(R.id.lvTradeRecord);
        // Set before the first request so that firstPageHandler advances it to 2 on success.
        currentPage = 1;
        apiService.getRenderTradeRecords(currentPage, firstPageHandler);
        setListeners();
    }
}
