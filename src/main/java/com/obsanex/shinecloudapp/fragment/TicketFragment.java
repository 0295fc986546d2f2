/*
 * Shows coupon entries in four tabs and pages through each tab's entries from the cloud API into
 * one shared list view. onCreateView and each tab click set tabType, reset pageNumber to 1 and
 * request page 1 through that tab's first-page handler. That handler replaces the tab's list,
 * swaps between the list and the empty placeholder, and binds a fresh adapter through bindAdapter.
 * The list's load callback then calls loadPage, guarded by the loading flag, and the matching more
 * handler appends the next page. All tabs share one pageNumber counter, one loading flag and one
 * ticketList view.
 */
package com.obsanex.shinecloudapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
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

import app.adapter.TicketAdapter;
import app.adapter.TicketAdapter2;
import app.adapter.TicketListAdapter;
import app.adapter.UsableTicketAdapter;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the four tab views share the single onClick below.
 */
public class TicketFragment extends Fragment implements View.OnClickListener {

    TextView getCouponTab;
    TextView tobeUsedTab;
    TextView usedTab;
    TextView timeoutTab;
    View couponLine;
    View tobeUsedLine;
    View usedLine;
    View timeoutLine;
    ImageView emptyImage;
    TextView emptyText;

    /**
     * Set in onCreateView before any request is made; onClick and loadPage both rely on it being
     * non-null.
     */
    CloudApiClient ticketService;

    // 0 = receivable coupons, 1 = to be used, 2 = used, 3 = expired
    int tabType;
    /**
     * Next page to request, shared by all tabs. It is set to 1 when a tab starts and raised by one
     * after each response with code 200. For example, page 1 succeeds and it becomes 2, load-more
     * then requests page 2, and success makes it 3.
     */
    int pageNumber;

    /**
     * Each adapter is created only by bindAdapter, so it stays null until its tab's first page
     * returns at least one entry; the more handlers check for that null.
     */
    TicketAdapter2 couponAdapter;
    UsableTicketAdapter tobeUsedAdapter;
    TicketAdapter usedAdapter;
    TicketListAdapter timeoutAdapter;

    CustomListView ticketList;

    /**
     * One list per tab. First-page handlers replace the field with a newly parsed list, and more
     * handlers append to whatever the field holds.
     */
    List<TicketEntity> couponList = new ArrayList<TicketEntity>();
    List<TicketEntity> tobeUsedList = new ArrayList<TicketEntity>();
    List<TicketEntity> usedList = new ArrayList<TicketEntity>();
    List<TicketEntity> timeoutList = new ArrayList<TicketEntity>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v= inflater.inflate(R.layout.fragment_ticket, null);
        findViews(v);
        // Starts on tab 0, since tabType defaults to 0 and findViews has already marked the coupon
        // tab selected; the 0 argument is passed unchanged to the client.
        ticketService = CloudApiClient.getInstance();
        pageNumber = 1;
        ticketService.listReceivableCouponsByClassification(pageNumber, 0, couponFirstHandler);
        setListeners();
        return v;
    }

    /**
     * Handles page 1 of tab 0, requested by onCreateView or a click on that tab.
     */
    AsyncHttpResponseHandler couponFirstHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseString = new String(responseBody, "utf-8");
                JSONObject json = new JSONObject(responseString);
                // getInt throws JSONException when "code" is absent; the catch below only logs it,
                // and the view is left as it was.
                int code = json.getInt("code");

                if(code == 200) {
                    // pageNumber moves past this page as soon as code is 200, even if reading
                    // "data" below then throws.
                    pageNumber++;
                    // The outer "data" is read as a string and parsed again, and the entries sit
                    // in the array under its own "data" key.
                    JSONObject data = new JSONObject(json.getString("data"));
                    JSONArray jsonArray = data.getJSONArray("data");
                    couponList = ApiJsonParser.parseTickets(jsonArray);


                    // With an empty first page, the placeholder replaces the list and no adapter
                    // is bound, so couponAdapter keeps whatever it held before.
                    if(couponList.size()==0){
                        emptyImage.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.VISIBLE);
                        ticketList.setVisibility(View.GONE);
                    }else {
                        emptyImage.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);
                        ticketList.setVisibility(View.VISIBLE);
                        // bindAdapter's type is tabType plus one, so the receivable tab uses 1.
                        bindAdapter(couponList,1);
                    }
                }else if(code == 10001){
                    // Code 10001 opens the update dialog with the response's "url" value and
                    // leaves the list and pageNumber untouched.
                    UiMessages.showUpdateDialog(getActivity(),json.getString("url"));
                }else{
                    // Any other code goes to showErrorCode, and pageNumber is not advanced.
                    UiMessages.showErrorCode(code);
                }

            } catch (JSONException e) {
                // Every failure while handling the body is logged here and none is rethrown to the
                // HTTP library.
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {

                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {

                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            // A transport failure only shows a toast, and pageNumber stays unchanged.
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Appends pages 2 and later of tab 0; these requests are issued only by loadPage.
     */
    AsyncHttpResponseHandler couponMoreHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseString = new String(responseBody, "utf-8");
                JSONObject json = new JSONObject(responseString);
                int code = json.getInt("code");
                if(code == 200) {
                    // Drops a reply that arrives after the user switched tabs. onClick has already
                    // reset pageNumber to 1 for the new tab, so incrementing here would make that
                    // tab skip a page. The return still runs the finally block, which clears
                    // loading.
                    if(tabType != 0){ return; }
                    pageNumber++;
                    JSONObject data = new JSONObject(json.getString("data"));
                    JSONArray jsonArray = data.getJSONArray("data");
                    // An empty page adds nothing and leaves the adapter untouched. loadComplete
                    // is called in both branches.
                    if(ApiJsonParser.parseTickets(jsonArray).size()!=0){
                        // The array is parsed a second time to append. Calling
                        // notifyDataSetChanged next assumes the adapter was built over this same
                        // couponList object.
                        couponList.addAll(ApiJsonParser.parseTickets(jsonArray));
                        // Null when tab 0's first page was empty and no adapter was ever bound.
                        if(couponAdapter!=null){
                            couponAdapter.notifyDataSetChanged();
                        }
                        ticketList.loadComplete();
                    }else{
                        ticketList.loadComplete();
                    }

                }else if(code== 10001){
                    UiMessages.showUpdateDialog(getActivity(),json.getString("url"));
                }else{
                    UiMessages.showErrorCode(code);
                }

            }catch (JSONException e) {

                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {

                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {

                ExceptionLogger.printException(e);
            }finally {
                // Runs on every path out of onSuccess, including the early return and caught
                // exceptions, so the next load callback can request again.
                loading = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            UiMessages.showSlowNetworkToast();
            // Failure clears the flag as well; without this, later load callbacks would all return
            // early.
            loading = false;
        }
    };

    /**
     * Handles page 1 of tab 1. Unlike tab 0, it parses with parseTicketsWithReceipts.
     */
    AsyncHttpResponseHandler tobeUsedFirstHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseString = new String(responseBody, "utf-8");
                JSONObject json = new JSONObject(responseString);
                int code = json.getInt("code");

                if(code == 200) {
                    pageNumber++;
                    JSONObject data = new JSONObject(json.getString("data"));
                    JSONArray jsonArray = data.getJSONArray("data");
                    tobeUsedList = ApiJsonParser.parseTicketsWithReceipts(jsonArray);

                    if(tobeUsedList.size()==0){
                        emptyImage.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.VISIBLE);
                        ticketList.setVisibility(View.GONE);
                    }else {
                        emptyImage.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);
                        ticketList.setVisibility(View.VISIBLE);
                        // A first page with fewer than 10 entries is taken as the whole list, so
                        // loadComplete is called before the adapter is bound.
                        if(ApiJsonParser.parseTicketsWithReceipts(jsonArray).size()<10){
                            ticketList.loadComplete();
                        }
                        // Type 2 maps to tabType 1.
                        bindAdapter(tobeUsedList,2);
                    }
                }else if(code == 10001){
                    UiMessages.showUpdateDialog(getActivity(),json.getString("url"));
                }else{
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
     * Appends later pages of tab 1 onto tobeUsedList.
     */
    AsyncHttpResponseHandler tobeUsedMoreHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseString = new String(responseBody, "utf-8");
                JSONObject json = new JSONObject(responseString);
                int code = json.getInt("code");
                if(code == 200){
                    // Same stale-reply guard as in couponMoreHandler, here for tabType 1; finally
                    // still clears loading.
                    if(tabType != 1){ return; }
                    pageNumber++;
                    JSONObject data = new JSONObject(json.getString("data"));
                    JSONArray jsonArray = data.getJSONArray("data");
                    if(ApiJsonParser.parseTicketsWithReceipts(jsonArray).size()!=0){
                        tobeUsedList.addAll(ApiJsonParser.parseTicketsWithReceipts(jsonArray));
                        if(tobeUsedAdapter!=null){
                            tobeUsedAdapter.notifyDataSetChanged();
                        }
                        ticketList.loadComplete();
                    }else{
                        ticketList.loadComplete();
                    }
                }else if(code == 10001){
                    UiMessages.showUpdateDialog(getActivity(),json.getString("url"));
                }else{
                    UiMessages.showErrorCode(code);
                }

            } catch (JSONException e) {

                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {

                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {

                ExceptionLogger.printException(e);
            }finally {
                loading = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // This failure path clears loading but shows no toast.
            loading = false;
        }
    };

    /**
     * Handles page 1 of tab 2 and has the same shape as tobeUsedFirstHandler.
     */
    AsyncHttpResponseHandler usedFirstHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseString = new String(responseBody, "utf-8");
                JSONObject json = new JSONObject(responseString);
                int code = json.getInt("code");

                if(code == 200) {
                    pageNumber++;
                    JSONObject data = new JSONObject(json.getString("data"));
                    JSONArray jsonArray = data.getJSONArray("data");
                    usedList = ApiJsonParser.parseTicketsWithReceipts(jsonArray);

                    if(usedList.size()==0){
                        emptyImage.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.VISIBLE);
                        ticketList.setVisibility(View.GONE);
                    }else {
                        emptyImage.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);
                        ticketList.setVisibility(View.VISIBLE);
                        // Same ten-entry threshold: a first page of 7 entries calls loadComplete
                        // before binding, while exactly 10 leaves the list open for load-more.
                        if(ApiJsonParser.parseTicketsWithReceipts(jsonArray).size()<10){
                            ticketList.loadComplete();
                        }
                        // Type 3 maps to tabType 2.
                        bindAdapter(usedList,3);


                    }
                }else if(code==10001){
                    UiMessages.showUpdateDialog(getActivity(),json.getString("url"));
                }else{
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
     * Appends later pages of tab 2 onto usedList.
     */
    AsyncHttpResponseHandler usedMoreHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseString = new String(responseBody, "utf-8");
                JSONObject json = new JSONObject(responseString);
                int code = json.getInt("code");
                if(code ==200){
                    // Discards replies that arrive after the user has left tab 2.
                    if(tabType != 2){ return; }
                    pageNumber++;
                    JSONObject data = new JSONObject(json.getString("data"));
                    JSONArray jsonArray = data.getJSONArray("data");
                    if(ApiJsonParser.parseTicketsWithReceipts(jsonArray).size()!=0){
                        usedList.addAll(ApiJsonParser.parseTicketsWithReceipts(jsonArray));
                        if(usedAdapter!=null){
                            usedAdapter.notifyDataSetChanged();
                        }
                        ticketList.loadComplete();
                    }else{
                        ticketList.loadComplete();
                    }
                }else if(code == 10001){
                    UiMessages.showUpdateDialog(getActivity(),json.getString("url"));
                }else{
                    UiMessages.showErrorCode(code);
                }
            }catch (JSONException e) {

                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {

                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {

                ExceptionLogger.printException(e);
            }finally {
                loading = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
            loading = false;
        }
    };

    /**
     * Handles page 1 of tab 3, the expired tab.
     */
    AsyncHttpResponseHandler timeoutFirstHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseString = new String(responseBody, "utf-8");
                JSONObject json = new JSONObject(responseString);
                int code = json.getInt("code");

                if(code == 200) {
                    pageNumber++;
                    JSONObject data = new JSONObject(json.getString("data"));
                    JSONArray jsonArray = data.getJSONArray("data");
                    timeoutList = ApiJsonParser.parseTicketsWithReceipts(jsonArray);

                    if(timeoutList.size()==0){
                        emptyImage.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.VISIBLE);
                        ticketList.setVisibility(View.GONE);
                    }else{
                        emptyImage.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);
                        ticketList.setVisibility(View.VISIBLE);
                        if(ApiJsonParser.parseTicketsWithReceipts(jsonArray).size()<10){
                            ticketList.loadComplete();
                        }
                        // Type 4 reaches bindAdapter's final else branch, which handles any value
                        // other than 1 to 3.
                        bindAdapter(timeoutList,4);

                    }
                }else if(code==10001){
                    UiMessages.showUpdateDialog(getActivity(),json.getString("url"));
                }else{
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
     * Appends later pages of tab 3 onto timeoutList.
     */
    AsyncHttpResponseHandler timeoutMoreHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseString = new String(responseBody, "utf-8");
                JSONObject json = new JSONObject(responseString);
                int code = json.getInt("code");

                if(code == 200) {
                    // Discards replies that arrive after the user has left tab 3; finally still
                    // runs.
                    if(tabType != 3){ return; }
                    pageNumber++;
                    JSONObject data = new JSONObject(json.getString("data"));
                    JSONArray jsonArray = data.getJSONArray("data");
                    if (ApiJsonParser.parseTicketsWithReceipts(jsonArray).size() != 0) {
                        timeoutList.addAll(ApiJsonParser.parseTicketsWithReceipts(jsonArray));
                        if (timeoutAdapter != null) {
                            timeoutAdapter.notifyDataSetChanged();
                        }
                        ticketList.loadComplete();
                    }else{
                        ticketList.loadComplete();
                    }
                }else if(code==10001){
                    UiMessages.showUpdateDialog(getActivity(),json.getString("url"));
                }else{
                    UiMessages.showErrorCode(code);
                }

            } catch (JSONException e) {

                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {

                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {

                ExceptionLogger.printException(e);
            }finally {
                loading = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
            loading = false;
        }
    };



    /**
     * Builds a new adapter over the given list, stores it in the tab's field, and sets it on the
     * shared ticketList, replacing whatever adapter the previous tab had set. Type 1 is
     * receivable, 2 to be used, 3 used, and any other value expired.
     */
    private void bindAdapter(List<TicketEntity> list, int type) {
        if(type == 1){
            couponAdapter = new TicketAdapter2(getActivity(),list);
            ticketList.setAdapter(couponAdapter);
        }else if(type == 2){
            tobeUsedAdapter = new UsableTicketAdapter(getActivity(),list);
            ticketList.setAdapter(tobeUsedAdapter);
        }else if(type ==3){
            usedAdapter = new TicketAdapter(getActivity(),list);
            ticketList.setAdapter(usedAdapter);
        }else{
            timeoutAdapter = new TicketListAdapter(getActivity(),list);
            ticketList.setAdapter(timeoutAdapter);
        }

    }

    // guards against overlapping "load more" requests
    boolean loading = false;
    /**
     * Requests page pageNumber for the current tab using that tab's more handler. It is called
     * only from the load listener after loading has been set, and each of the four more handlers
     * clears loading on success and on failure.
     */
    private void loadPage() {
        if(tabType == 0){
            ticketService.listReceivableCouponsByClassification(pageNumber, 0,couponMoreHandler);
        }else if (tabType == 1){
            ticketService.listUsableCoupons(pageNumber, tobeUsedMoreHandler);
        }else if(tabType == 2){
            ticketService.listUsedCoupons(pageNumber, usedMoreHandler);
        }else{
            ticketService.listExpiredCoupons(pageNumber, timeoutMoreHandler);
        }

    }


    /**
     * Called once from onCreateView after findViews, so every view used here is already resolved.
     */
    private void setListeners() {
        getCouponTab.setOnClickListener(this);
        tobeUsedTab.setOnClickListener(this);
        usedTab.setOnClickListener(this);
        timeoutTab.setOnClickListener(this);

        ticketList.setonLoadListener(new CustomListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Ignores the callback while a load-more request is still in flight.
                if(loading){
                    return;
                }
                // Set before the request is issued, so a second onLoad that arrives before the
                // reply returns early.
                loading = true;
                loadPage();
            }
        });

    }

    /**
     * Resolves all views once per onCreateView. The coupon tab is preselected to match tabType's
     * default of 0; the underline visibility is left to the layout.
     */
    private void findViews(View v) {
        getCouponTab = (TextView) v.findViewById(R.id.tvGetCoupon);
        getCouponTab.setSelected(true);
        tobeUsedTab = (TextView) v.findViewById(R.id.tvTobeUsed);
        usedTab = (TextView) v.findViewById(R.id.tvbeUsed);
        timeoutTab = (TextView) v.findViewById(R.id.tvTimeout);
        couponLine = v.findViewById(R.id.couponBlackLine);
        tobeUsedLine = v.findViewById(R.id.tobeUseBlackLine);
        usedLine = v.findViewById(R.id.beUseBlackLine);
        timeoutLine = v.findViewById(R.id.timeoutBlackLine);
        emptyImage = (ImageView) v.findViewById(R.id.ivnoTicket);
        emptyText = (TextView) v.findViewById(R.id.tvnoTicket);

        // A single list view serves all four tabs; only its adapter and visibility change between
        // tabs.
        ticketList = (CustomListView) v.findViewById(R.id.lvTicket);
    }

    /**
     * Each tab case resets tabType and pageNumber, updates the tab highlights and underlines, and
     * requests page 1 with that tab's first-page handler.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvGetCoupon:
                // Every case replaces couponList with an empty list. The chosen tab's own list is
                // replaced only when its first handler parses page 1.
                couponList = new ArrayList<TicketEntity>();
                tabType = 0;
                // Restarts paging at 1, and the first handler raises it to 2 on success.
                pageNumber =1;
                getCouponTab.setSelected(true);
                usedTab.setSelected(false);
                tobeUsedTab.setSelected(false);
                timeoutTab.setSelected(false);
                // The selected tab's underline is VISIBLE. The others use INVISIBLE rather than
                // GONE, so they keep their space in the layout.
                couponLine.setVisibility(View.VISIBLE);
                tobeUsedLine.setVisibility(View.INVISIBLE);
                usedLine.setVisibility(View.INVISIBLE);
                timeoutLine.setVisibility(View.INVISIBLE);
                // The previous tab's adapter stays on ticketList until this reply binds a new one
                // or hides the list.
                ticketService.listReceivableCouponsByClassification(pageNumber,0,couponFirstHandler);
                break;
            case R.id.tvTimeout:
                // tabType 3 is the expired tab, which loadPage reaches through its final else.
                tabType = 3;
                couponList = new ArrayList<TicketEntity>();
                pageNumber =1;
                getCouponTab.setSelected(false);
                tobeUsedTab.setSelected(false);
                usedTab.setSelected(false);
                timeoutTab.setSelected(true);
                couponLine.setVisibility(View.INVISIBLE);
                tobeUsedLine.setVisibility(View.INVISIBLE);
                usedLine.setVisibility(View.INVISIBLE);
                timeoutLine.setVisibility(View.VISIBLE);
                ticketService.listExpiredCoupons(pageNumber,timeoutFirstHandler);
                break;
            case R.id.tvTobeUsed:
                // tabType 1 selects the to-be-used handlers and the tobeUsedMoreHandler guard.
                tabType = 1;
                couponList = new ArrayList<TicketEntity>();
                pageNumber =1;
                getCouponTab.setSelected(false);
                tobeUsedTab.setSelected(true);
                usedTab.setSelected(false);
                timeoutTab.setSelected(false);
                couponLine.setVisibility(View.INVISIBLE);
                tobeUsedLine.setVisibility(View.VISIBLE);
                usedLine.setVisibility(View.INVISIBLE);
                timeoutLine.setVisibility(View.INVISIBLE);
                ticketService.listUsableCoupons(pageNumber,tobeUsedFirstHandler);
                break;
            case R.id.tvbeUsed:
                // tabType 2 selects the used handlers and the usedMoreHandler guard.
                tabType = 2;
                couponList = new ArrayList<TicketEntity>();
                pageNumber =1;
                getCouponTab.setSelected(false);
                tobeUsedTab.setSelected(false);
                usedTab.setSelected(true);
                timeoutTab.setSelected(false);
                couponLine.setVisibility(View.INVISIBLE);
                tobeUsedLine.setVisibility(View.INVISIBLE);
                usedLine.setVisibility(View.VISIBLE);
                timeoutLine.setVisibility(View.INVISIBLE);
                ticketService.listUsedCoupons(pageNumber,usedFirstHandler);
                break;

            // Clicks from any other view id are ignored and leave the current tab state unchanged.
            default:
                break;
        }

    }

}
