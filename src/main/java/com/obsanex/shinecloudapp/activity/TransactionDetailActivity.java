/*
 * Shows the user's money transactions in a paged CustomListView, or an empty-state text when there
 * are none. onCreate requests page 1 with firstPageHandler, which reads the count field, builds
 * the adapter and advances page. The load listener then requests further pages with
 * nextPageHandler until page exceeds that count. The loading flag is set by the listener and
 * cleared by nextPageHandler, which keeps one next-page request in flight at a time.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.TransactionDetailEntity;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.CustomListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.adapter.TransactionDetailAdapter;
import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionDetailActivity extends Activity {

    CloudApiClient apiClient;
    CustomListView listView;
    TextView emptyView;
    ImageButton backButton;
    /**
     * Next page to request. It is set to 1 before the first request and incremented on each
     * successful response.
     */
    int page;
    /**
     * Value of the count field from the first page's response. The load listener stops requesting
     * once page is greater than it.
     */
    int totalCount;
    TransactionDetailAdapter adapter;
    boolean loading;
    List<TransactionDetailEntity> records = new ArrayList<TransactionDetailEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_detail);
        apiClient = CloudApiClient.getInstance();
        apiClient.setTransparentStatusBar(this);
        listView = (CustomListView) findViewById(R.id.lvTD);
        backButton = (ImageButton) findViewById(R.id.ibTrDBack);
        emptyView = (TextView) findViewById(R.id.tvNoData);
        page = 1;
        // Page 1 is passed as a literal here. The page field holds the same value, and the handler
        // advances it.
        apiClient.listMoneyTransactions(1,firstPageHandler);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView.setonLoadListener(new CustomListView.OnLoadListener() {
            @Override
            public void onLoad() {
                if (loading == true)
                    return;
                loading = true;
                // Example: with count 3, pages 2 and 3 are requested. Once page reaches 4, the
                // list shows the no-more-data footer instead of calling the server.
                if (page > totalCount) {
                    listView.showNoMoreData();
                } else
                    apiClient.listMoneyTransactions(page, nextPageHandler);
            }
        });
    }

    AsyncHttpResponseHandler firstPageHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "utf-8");
                JSONObject result = new JSONObject(response);
                int code = result.getInt("code");
                if (code == 200) {
                    page++;
                    totalCount = result.getInt("count");
                    // A zero count swaps the list for the empty-state text and leaves the adapter
                    // unset.
                    if (totalCount == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        JSONArray resultData = result.getJSONArray("data");
                        records = ApiJsonParser.parseTransactionRecords(resultData);
                        // The adapter is created here and not in onCreate, so nextPageHandler
                        // depends on this response having arrived first. The third argument is
                        // passed to the adapter as it stands.
                        adapter = new TransactionDetailAdapter(TransactionDetailActivity.this, records, 1);
                        listView.setAdapter(adapter);
                    }
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            }catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            }
            catch (Exception e) {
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
                JSONObject result = new JSONObject(response);
                int code = result.getInt("code");
                if (code == 200) {
                    page++;
                    JSONArray resultData = result.getJSONArray("data");
                    // The new records are appended to the same list the adapter holds, and the
                    // adapter is notified so the new rows appear below the existing ones.
                    records.addAll(ApiJsonParser.parseTransactionRecords(resultData));
                    adapter.notifyDataSetChanged();
                }
                else{
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            } finally {
                // Clearing the flag in finally re-enables loading even when the response cannot be
                // parsed.
                loading = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            loading = false;
            UiMessages.showSlowNetworkToast();
        }
    };
}
