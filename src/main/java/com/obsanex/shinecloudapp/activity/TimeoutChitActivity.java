/*
 * Lists expired chits page by page in a CustomListView. onCreate binds an adapter to an empty list
 * and requests page 1 with firstPageHandler, which replaces that list and rebinds the adapter.
 * Scrolling to the end then fires the load listener, which requests the current page with
 * nextPageHandler and appends the results to the same list. The page counter and the loading flag
 * are shared by the listener and both handlers, and page advances only on a response with code
 * 200.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.ChitEntity;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.CustomListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.adapter.TimeoutChitAdapter;
import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeoutChitActivity extends Activity {

    CloudApiClient apiClient;
    /**
     * Backing list for the adapter. After the first page this field is replaced by the parsed
     * list, so later pages must append to this field and not to an older reference.
     */
    List<ChitEntity> chits = new ArrayList<ChitEntity>();
    ImageButton backButton;
    CustomListView listView;
    TimeoutChitAdapter adapter;
    /**
     * Number of the next page to request. It starts at 1, and each handler increments it when its
     * response has code 200.
     */
    int page = 1;
    /**
     * Stops next-page requests from overlapping. The load listener sets it, and
     * nextPageHandler clears it on success or failure.
     */
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeout_chit);
        // Translucent status and navigation bars let the layout draw behind them. The light status
        // bar flag turns the status icons dark for a light background.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        backButton = (ImageButton)findViewById(R.id.ibTimeoutChitBack);
        listView = (CustomListView)findViewById(R.id.lvTimeoutChit);
        // An adapter is bound to the empty list first, so the list view has one before any
        // response arrives.
        bindAdapter(chits);
        apiClient = CloudApiClient.getInstance();
        apiClient.listPastCoupons(page, firstPageHandler);
        setListeners();
    }

    private void bindAdapter(List<ChitEntity> chits) {
        adapter = new TimeoutChitAdapter(this, chits);
        listView.setAdapter(adapter);
    }

    private void setListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView.setonLoadListener(new CustomListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Scroll-end events are ignored while a next-page request is still pending, so the
                // same page is not requested twice at once.
                if (loading == true)
                    return;
                loading = true;
                loadNextPage();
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
                    // The chit array sits three levels deep. The outer data string is parsed as an
                    // object, that object's data string is parsed again, and the result's data
                    // field holds the array.
                    JSONObject resultData = new JSONObject(result.getString("data"));
                    JSONArray chitsJson = new JSONObject(resultData.getString("data")).getJSONArray("data");
                    chits = ApiJsonParser.parseChits(chitsJson);
                    // A new adapter is built on the replaced list, because the adapter bound in
                    // onCreate still points at the old empty one.
                    bindAdapter(chits);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else{
                    // Code 10001 shows an update dialog using the response's url field. Any other
                    // non-200 code is reported through showErrorCode.
                    if(code==10001)
                        UiMessages.showUpdateDialog(TimeoutChitActivity.this,result.getString("url"));
                    else
                        UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            }catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            }catch (Exception e) {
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
                    JSONObject resultData = new JSONObject(result.getString("data"));
                    JSONArray chitsJson = new JSONObject(resultData.getString("data")).getJSONArray("data");
                    // An empty page marks the end of the list. The footer switches to the
                    // no-more-data state, while page has still been incremented above.
                    if (ApiJsonParser.parseChits(chitsJson).size() != 0) {
                        chits.addAll(ApiJsonParser.parseChits(chitsJson));
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        listView.showNoMoreData();
                    }
                }
                else{
                    if(code==10001)
                        UiMessages.showUpdateDialog(TimeoutChitActivity.this,result.getString("url"));
                    else
                        UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            } finally {
                // Clearing the flag in finally lets the next scroll-end event send a request even
                // when parsing throws.
                loading = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
            loading = false;
        }
    };

    private void loadNextPage() {
        apiClient.listPastCoupons(page, nextPageHandler);
    }
}
