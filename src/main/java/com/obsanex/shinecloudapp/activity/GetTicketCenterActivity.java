/*
 * Shows coupons on two tabs, receivable coupons and usable ones, in a single paging
 * CustomListView. couponHandler or usedHandler load page 1 of a tab, replace tickets and build a
 * fresh adapter. Later pages are requested by the list's load callback through loadNextPage and
 * handled by the append handlers, which add to tickets. All four handlers share pageIndex, and
 * each successful reply advances it. The loading flag blocks a second page request until an append
 * reply or failure clears it. A reply code of 10001 opens an update dialog with the url the server
 * sends.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.MyApplication;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.TicketEntity;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.CustomListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.TicketAdapter2;
import app.adapter.UsableTicketAdapter;

public class GetTicketCenterActivity extends Activity implements View.OnClickListener {

    ImageButton backButton;
    Button couponButton;
    Button usedButton;
    View couponLine;
    View usedLine;
    CustomListView listView;

    CloudApiClient apiService;
    TicketAdapter2 couponAdapter;
    UsableTicketAdapter usedAdapter;

    /**
     * The next page to request, counted from 1. Example: onCreate loads page 1, so the value
     * becomes 2; the first scroll load then asks for page 2 and leaves 3.
     */
    int pageIndex = 1;
    /**
     * Holds the rows of the tab currently shown. Page-1 handlers replace it with a new list, and
     * append handlers add to whichever list it holds at that time.
     */
    List<TicketEntity> tickets = new ArrayList<>();
    /**
     * True from an onLoad request until its append handler's success or failure callback runs.
     */
    boolean loading = false;

    private void showTickets(List<TicketEntity> tickets, int type) {// type 1: coupon adapter, otherwise usable coupon adapter
        // Each call builds a new adapter over the given list and sets it on listView, so it holds
        // only what that list holds.
        if (type == 1) {
            couponAdapter = new TicketAdapter2(this, tickets);
            listView.setAdapter(couponAdapter);
        } else {
            usedAdapter = new UsableTicketAdapter(this, tickets);
            listView.setAdapter(usedAdapter);
        }
    }

    private void loadNextPage() {

        // Which tab's next page is fetched depends only on usedButton's selected state.
        if (!usedButton.isSelected()) {
            // The second argument is 0 here, the same as in onCreate and the coupon tab switch.
            apiService.listReceivableCouponsByClassification(pageIndex, 0, appendCouponHandler);
        }
        else {
            apiService.listUsableCoupons(pageIndex, appendUsedHandler);
        }
    }

    private void initViews() {
        this.backButton = (ImageButton) findViewById(R.id.ib_Getchit_Back);
        this.couponButton = (Button) findViewById(R.id.btnGetCoupon);
        this.usedButton = (Button) findViewById(R.id.btnTobeUsed);
        this.couponLine = findViewById(R.id.couponYellowLine);
        this.usedLine = findViewById(R.id.tobeUseYellowLine);
        this.listView = (CustomListView) findViewById(R.id.lvTicket);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.ib_Getchit_Back) {
            finish();
        }
        else if (id == R.id.btnGetCoupon) {
            couponButton.setSelected(true);
            usedButton.setSelected(false);
            couponLine.setVisibility(View.VISIBLE);
            couponButton.setSelected(false);
            usedLine.setVisibility(View.INVISIBLE);
            // Switching tabs always requests page 1 and restarts pageIndex. 0 is passed as the
            // second argument, matching onCreate.
            pageIndex = 1;
            // pageIndex is reset first, so couponHandler's increment leaves it at 2, ready for the
            // next scroll load.
            apiService.listReceivableCouponsByClassification(1, 0, couponHandler);
        }
        else if (id == R.id.btnTobeUsed) {
            // loadNextPage reads this selected state, so after this tap scroll loads go to
            // listUsableCoupons.
            usedButton.setSelected(true);
            usedLine.setVisibility(View.VISIBLE);
            couponLine.setVisibility(View.INVISIBLE);
            pageIndex = 1;
            apiService.listUsableCoupons(1, usedHandler);
        }

    }

    /**
     * loading is cleared before parsing, so a malformed reply or a non-200 code still lets later
     * scroll loads through.
     */
    AsyncHttpResponseHandler appendCouponHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            loading = false;
            try {

                String responseString = new String(responseBody, "utf-8");
                JSONObject jObject = new JSONObject(responseString);
                int code = jObject.getInt("code");
                if (code == 200) {
                    // pageIndex advances before the emptiness check, so an empty last page still
                    // moves it on.
                    pageIndex++;
                    jObject = new JSONObject(jObject.getString("data"));
                    JSONArray jArray = jObject.getJSONArray("data");
                    // An empty page marks the end of the list: showNoMoreData is called and
                    // nothing is added. The array is parsed once for this check and again for the
                    // rows that are added.
                    if (ApiJsonParser.parseTickets(jArray).size() == 0) {
                        listView.showNoMoreData();
                        return;
                    }
                    tickets.addAll(ApiJsonParser.parseTickets(jArray));

                    // The existing adapter is notified; showTickets is used only when no adapter
                    // exists yet.
                    if (couponAdapter != null)
                        couponAdapter.notifyDataSetChanged();
                    else
                        showTickets(tickets, 1);
                    return;
                }
                else if(code == 10001) {
                    // At this point jObject is still the outer reply, so "url" is read from the
                    // top level.
                    String url = jObject.getString("url");
                    UiMessages.showUpdateDialog(GetTicketCenterActivity.this, url);
                    return;
                }
                else {
                    UiMessages.showErrorCode(code);
                    return;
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
            loading = false;
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Loads page 1 of the receivable tab. It does not touch loading, because its requests come
     * from onCreate and tab taps, not from onLoad.
     */
    AsyncHttpResponseHandler couponHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {

                String responseString = new String(responseBody, "utf-8");
                JSONObject jObject = new JSONObject(responseString);
                int code = jObject.getInt("code");
                if (code == 200) {
                    ++pageIndex;
                    jObject = new JSONObject(jObject.getString("data"));
                    JSONArray jArray = jObject.getJSONArray("data");
                    // From here on the append handlers extend this new list, not the one held
                    // before.
                    tickets = ApiJsonParser.parseTickets(jArray);

                    showTickets(tickets, 1);
                }
                else if(code == 10001) {
                    String url = jObject.getString("url");
                    UiMessages.showUpdateDialog(GetTicketCenterActivity.this, url);
                }
                else {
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

    /**
     * Loads page 1 of the usable tab. Rows are parsed with parseTicketsWithReceipts and shown
     * through UsableTicketAdapter (type 2).
     */
    AsyncHttpResponseHandler usedHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseString = new String(responseBody, "utf-8");
                JSONObject jObject = new JSONObject(responseString);
                int code = jObject.getInt("code");
                if (code == 200) {
                    ++pageIndex;
                    jObject = new JSONObject(jObject.getString("data"));
                    JSONArray jArray = jObject.getJSONArray("data");
                    tickets = ApiJsonParser.parseTicketsWithReceipts(jArray);

                    showTickets(tickets, 2);
                }
                else if(code == 10001) {
                    String url = jObject.getString("url");
                    UiMessages.showUpdateDialog(GetTicketCenterActivity.this, url);
                }
                else {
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

    /**
     * Same flow as appendCouponHandler, for the usable tab: the receipt-aware parser,
     * UsableTicketAdapter, and the same end-of-list and 10001 handling.
     */
    AsyncHttpResponseHandler appendUsedHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            loading = false;
            try {

                String responseString = new String(responseBody, "utf-8");
                JSONObject jObject = new JSONObject(responseString);
                int code = jObject.getInt("code");
                if (code == 200) {
                    pageIndex++;
                    jObject = new JSONObject(jObject.getString("data"));
                    JSONArray jArray = jObject.getJSONArray("data");
                    if (ApiJsonParser.parseTicketsWithReceipts(jArray).size() == 0) {
                        listView.showNoMoreData();
                        return;
                    }
                    tickets.addAll(ApiJsonParser.parseTicketsWithReceipts(jArray));

                    // The same rule as the coupon tab: notify the existing adapter, or build one
                    // only if none exists yet.
                    if (usedAdapter != null)
                        usedAdapter.notifyDataSetChanged();
                    else
                        showTickets(tickets, 2);
                    return;
                }
                else if(code == 10001) {
                    String url = jObject.getString("url");
                    UiMessages.showUpdateDialog(GetTicketCenterActivity.this, url);
                    return;
                }
                else {
                    UiMessages.showErrorCode(code);
                    return;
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
            loading = false;
            UiMessages.showSlowNetworkToast();
        }
    };

    private void bindListeners() {
        backButton.setOnClickListener(this);
        couponButton.setOnClickListener(this);
        usedButton.setOnClickListener(this);
        listView.setonLoadListener(new CustomListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Extra load callbacks are dropped while a request is pending. pageIndex grows
                // only when a reply arrives, so without this guard the same page could be fetched
                // and appended twice.
                if (loading) {
                    return;
                }
                loading = true;
                loadNextPage();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_ticket_center);
        MyApplication.getInstance().addPendingActivity(this);
        apiService = CloudApiClient.getInstance();
        apiService.setTransparentStatusBar(this);
        initViews();
        // The first load runs before the listeners are bound, and usedButton starts unselected, so
        // scroll loads begin on the receivable tab.
        apiService.listReceivableCouponsByClassification(pageIndex, 0, couponHandler);
        bindListeners();
    }
}
