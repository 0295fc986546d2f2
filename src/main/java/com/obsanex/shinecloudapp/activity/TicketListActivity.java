/*
 * Lists coupons under three tabs (to be used, used and expired) and pages more of them in as the
 * list is scrolled. ticketType records the open tab and pageIndex the next page to fetch. onClick
 * resets both and requests page 1 through the tab's first loader. That loader replaces the tab's
 * list, toggles the empty-state views and attaches a new adapter. Scrolling to the end calls
 * onLoad; guarded by loadingMore, it has loadTickets request pageIndex through the tab's more
 * loader, which appends to the list and advances pageIndex. onStart reopens the to-be-used tab
 * each time the activity becomes visible.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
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

import app.adapter.TicketAdapter;
import app.adapter.TicketAdapter2;
import app.adapter.TicketListAdapter;
import app.adapter.UsableTicketAdapter;
import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketListActivity extends Activity implements View.OnClickListener{

    CloudApiClient ticketService;

    TextView tobeUsedTab,usedTab,timeoutTab;
    ImageView noTicketIcon;
    TextView noTicketText;

    ImageButton backButton;

    /**
     * pageIndex is the next page a more request asks for. A tab click sets it to 1 and each
     * code-200 page response adds 1, so after the first page arrives the first scroll load asks
     * for page 2. ticketType is 1, 2 or 3 for the to-be-used, used or expired tab.
     */
    int pageIndex,ticketType;
    /**
     * Filled from data.count, and only by the to-be-used first loader.
     */
    int totalCount;
    View tobeUsedLine,usedLine,timeoutLine;
    /**
     * One adapter per tab. showTickets replaces the tab's adapter on every first load, and the
     * more loaders call notifyDataSetChanged on it after appending.
     */
    TicketAdapter2 defaultAdapter;
    UsableTicketAdapter tobeUsedAdapter;
    TicketAdapter usedAdapter;
    TicketListAdapter timeoutAdapter;
    /**
     * Set before a more request is sent and cleared in the finally of each more loader's
     * onSuccess or in its onFailure; while set, onLoad sends no further page request.
     */
    boolean loadingMore = false;

    CustomListView ticketListView;
    /**
     * Each first loader replaces its tab's list with a newly parsed one; the more loaders append
     * to that list.
     */
    List<TicketEntity> tobeUsedTickets = new ArrayList<TicketEntity>();
    List<TicketEntity> usedTickets = new ArrayList<TicketEntity>();
    List<TicketEntity> timeoutTickets = new ArrayList<TicketEntity>();

    /**
     * First page of the to-be-used tab. On code 200 it advances pageIndex, stores data.count,
     * replaces tobeUsedTickets, then shows either the empty-state icon and text or the list with a
     * new UsableTicketAdapter. Code 10001 opens the update dialog with the response's url, and
     * other codes go to showErrorCode. Parse failures are only logged, leaving the previous
     * content on screen.
     */
    AsyncHttpResponseHandler tobeUsedFirstLoader = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int httpStatusCode, Header[] headers, byte[] responseBody) {
            try {
                String resultStr = new String(responseBody, "utf-8");
                JSONObject json = new JSONObject(resultStr);
                int responseCode = json.getInt("code");
                switch (responseCode) {
                    case 200: {
                        // pageIndex advances before data is parsed, so a 200 response with a
                        // malformed data field still moves it from 1 to 2.
                        pageIndex++;
                        JSONObject responseObject = new JSONObject(json.getString("data"));
                        totalCount = responseObject.getInt("count");
                        JSONArray dataArray = responseObject.getJSONArray("data");
                        tobeUsedTickets = ApiJsonParser.parseTicketsWithReceipts(dataArray);
                        //调剂代金券 数量==0 隐藏list显示pic
                        if(tobeUsedTickets.size()==0){
                            noTicketIcon.setVisibility(View.VISIBLE);
                            noTicketText.setVisibility(View.VISIBLE);
                            ticketListView.setVisibility(View.GONE);
                        }else{
                            noTicketIcon.setVisibility(View.GONE);
                            noTicketText.setVisibility(View.GONE);
                            ticketListView.setVisibility(View.VISIBLE);
                            showTickets(tobeUsedTickets,2);
                        }
                    }
                    break;

                    case 10001: {
                        UiMessages.showUpdateDialog(TicketListActivity.this, json.getString("url"));
                    }
                    break;

                    default: {
                        UiMessages.showErrorCode(responseCode);
                    }
                    break;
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
     * Next page of the to-be-used tab, requested by loadTickets. A response arriving after the
     * user has switched tabs (ticketType no longer 1) is dropped without advancing pageIndex.
     * loadingMore is cleared in finally, so every onSuccess outcome resets it, parse errors
     * included.
     */
    AsyncHttpResponseHandler tobeUsedMoreLoader = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int httpStatusCode, Header[] headers, byte[] responseBody) {
            try {
                String resultStr = new String(responseBody, "utf-8");
                JSONObject json = new JSONObject(resultStr);
                int responseCode = json.getInt("code");
                switch (responseCode) {
                    case 200: {
                        // This break leaves the whole switch, so neither pageIndex nor
                        // loadComplete is touched for a stale page.
                        if (ticketType != 1) {
                            break;
                        }
                        pageIndex++;
                        JSONObject responseObject = new JSONObject(json.getString("data"));
                        JSONArray dataArray = responseObject.getJSONArray("data");
                        // An empty page appends nothing; loadComplete is called in both branches.
                        if (ApiJsonParser.parseTicketsWithReceipts(dataArray).size() != 0) {
                            tobeUsedTickets.addAll(ApiJsonParser.parseTicketsWithReceipts(dataArray));
                            if (tobeUsedAdapter != null) {
                                tobeUsedAdapter.notifyDataSetChanged();
                            }
                            ticketListView.loadComplete();
                        } else {
                            ticketListView.loadComplete();
                        }
                    }


                    break;

                    case 10001: {
                        UiMessages.showUpdateDialog(TicketListActivity.this, json.getString("url"));
                    }
                    break;

                    default:
                        UiMessages.showErrorCode(responseCode);
                        break;
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            } finally {
                loadingMore = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Clears the flag and calls loadComplete, so a later scroll can retry the same
            // pageIndex, which was not advanced.
            loadingMore = false;
            ticketListView.loadComplete();
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * First page of the used tab. It follows the to-be-used flow but reads no count and shows a
     * TicketAdapter (type 3). Code 10001 is not special-cased and goes to showErrorCode like any
     * other non-200 code.
     */
    AsyncHttpResponseHandler usedFirstLoader = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String resultStr = new String(responseBody, "utf-8");
                JSONObject json = new JSONObject(resultStr);
                int responseCode = json.getInt("code");
                switch (responseCode) {
                    case 200: {
                        pageIndex++;
                        JSONObject responseObject = new JSONObject(json.getString("data"));
                        JSONArray dataArray = responseObject.getJSONArray("data");
                        usedTickets = ApiJsonParser.parseTicketsWithReceipts(dataArray);
                        //调剂代金券 数量==0 隐藏list显示pic
                        if(usedTickets.size()==0){
                            noTicketIcon.setVisibility(View.VISIBLE);
                            noTicketText.setVisibility(View.VISIBLE);
                            ticketListView.setVisibility(View.GONE);
                        }else{
                            noTicketIcon.setVisibility(View.GONE);
                            noTicketText.setVisibility(View.GONE);
                            ticketListView.setVisibility(View.VISIBLE);
                            // loadComplete is called when the first page holds 10 entries or
                            // fewer, before the adapter is set.
                            if (ApiJsonParser.parseTicketsWithReceipts(dataArray).size() <= 10 ) {
                                ticketListView.loadComplete();
                            }
                            showTickets(usedTickets,3);
                        }
                    }
                    break;

                    default:
                        UiMessages.showErrorCode(responseCode);
                        break;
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
     * Next page of the used tab. It drops responses that arrive once ticketType is no longer 2,
     * appends a non-empty page to usedTickets and calls loadComplete for any page of the current
     * tab.
     */
    AsyncHttpResponseHandler usedMoreLoader = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String resultStr = new String(responseBody, "utf-8");
                JSONObject json = new JSONObject(resultStr);
                int responseCode = json.getInt("code");
                switch (responseCode) {
                    case 200: {
                        if (ticketType != 2) {
                            break;
                        }
                        pageIndex++;
                        JSONObject responseObject = new JSONObject(json.getString("data"));
                        JSONArray dataArray = responseObject.getJSONArray("data");
                        // An empty page appends nothing; loadComplete is called either way.
                        if (ApiJsonParser.parseTicketsWithReceipts(dataArray).size() != 0) {
                            usedTickets.addAll(ApiJsonParser.parseTicketsWithReceipts(dataArray));
                            if (usedAdapter != null) {
                                usedAdapter.notifyDataSetChanged();
                            }
                        }
                        ticketListView.loadComplete();
                    }
                    break;

                    default:
                        UiMessages.showErrorCode(responseCode);
                        break;
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            } finally {
                loadingMore = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Only loadingMore is cleared here; pageIndex is unchanged, so the next scroll load
            // asks for the same page.
            loadingMore = false;
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * First page of the expired tab. It mirrors usedFirstLoader, calling loadComplete for a first
     * page of 10 or fewer entries and showing a TicketListAdapter through type 4.
     */
    AsyncHttpResponseHandler timeoutFirstLoader = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String resultStr = new String(responseBody, "utf-8");
                JSONObject json = new JSONObject(resultStr);
                int responseCode = json.getInt("code");
                switch (responseCode) {
                    case 200: {
                        pageIndex++;
                        JSONObject responseObject = new JSONObject(json.getString("data"));
                        JSONArray dataArray = responseObject.getJSONArray("data");
                        timeoutTickets = ApiJsonParser.parseTicketsWithReceipts(dataArray);
                        //调剂代金券 数量==0 隐藏list显示pic
                        if(timeoutTickets.size()==0){
                            noTicketIcon.setVisibility(View.VISIBLE);
                            noTicketText.setVisibility(View.VISIBLE);
                            ticketListView.setVisibility(View.GONE);
                        }else{
                            noTicketIcon.setVisibility(View.GONE);
                            noTicketText.setVisibility(View.GONE);
                            ticketListView.setVisibility(View.VISIBLE);
                            // Same 10-entry check as the used tab: a first page of up to 10 parsed
                            // tickets calls loadComplete before the adapter is attached.
                            if (ApiJsonParser.parseTicketsWithReceipts(dataArray).size() <= 10 ) {
                                ticketListView.loadComplete();
                            }
                            showTickets(timeoutTickets,4);
                        }
                    }
                    break;

                    default:
                        UiMessages.showErrorCode(responseCode);
                        break;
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
     * Next page of the expired tab. Responses that arrive once ticketType is no longer 3 are
     * dropped, a non-empty page is appended to timeoutTickets, and loadComplete is called for any
     * page of the current tab.
     */
    AsyncHttpResponseHandler timeoutMoreLoader = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String resultStr = new String(responseBody, "utf-8");
                JSONObject json = new JSONObject(resultStr);
                int responseCode = json.getInt("code");
                switch (responseCode) {
                    case 200: {
                        if (ticketType != 3) {
                            break;
                        }
                        pageIndex++;
                        JSONObject responseObject = new JSONObject(json.getString("data"));
                        JSONArray dataArray = responseObject.getJSONArray("data");
                        if (ApiJsonParser.parseTicketsWithReceipts(dataArray).size() != 0) {
                            timeoutTickets.addAll(ApiJsonParser.parseTicketsWithReceipts(dataArray));
                            if (timeoutAdapter != null) {
                                timeoutAdapter.notifyDataSetChanged();
                            }
                        }
                        ticketListView.loadComplete();
                    }
                    break;

                    default:
                        UiMessages.showErrorCode(responseCode);
                        break;
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            } finally {
                loadingMore = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // As in the used loader, only the flag is cleared and pageIndex stays, so the next
            // scroll retries the same page.
            loadingMore = false;
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Builds a new adapter over the given list, attaches it and keeps it in the field the matching
     * more loader notifies. Type 1 uses TicketAdapter2, 2 UsableTicketAdapter and 3 TicketAdapter;
     * any other value, such as the 4 from the expired loader, uses TicketListAdapter.
     */
    private void showTickets(List<TicketEntity> tickets, int type) {
        if (type == 1) {
            defaultAdapter = new TicketAdapter2(TicketListActivity.this, tickets);
            ticketListView.setAdapter(defaultAdapter);
        } else if (type == 2) {
            tobeUsedAdapter = new UsableTicketAdapter(TicketListActivity.this, tickets);
            ticketListView.setAdapter(tobeUsedAdapter);
        }else if (type == 3) {
            usedAdapter = new TicketAdapter(TicketListActivity.this, tickets);
            ticketListView.setAdapter(usedAdapter);
        } else {
            timeoutAdapter = new TicketListAdapter(TicketListActivity.this,tickets);
            ticketListView.setAdapter(timeoutAdapter);
        }
    }

    /**
     * Requests page pageIndex for the open tab through that tab's more loader; any ticketType
     * other than 1 or 2 is treated as the expired tab. Called only from onLoad, after loadingMore
     * has been set.
     */
    private void loadTickets() {
        if (ticketType == 1) {
            ticketService.listUsableCoupons(pageIndex, tobeUsedMoreLoader);
        } else if (ticketType==2){       //已用卡券
            ticketService.listUsedCoupons(pageIndex, usedMoreLoader);
        }else{        //已过期卡券
            ticketService.listExpiredCoupons(pageIndex, timeoutMoreLoader);
        }
    }

    /**
     * Must follow initViews, since it attaches listeners to the views found there; the back button
     * and the three tabs all route to this activity's onClick.
     */
    private void setListeners() {
        //返回
        backButton.setOnClickListener(this);
        //待使用
        tobeUsedTab.setOnClickListener(this);
        //已使用
        usedTab.setOnClickListener(this);
        //已过期
        timeoutTab.setOnClickListener(this);

        //滑动加载更多
        ticketListView.setonLoadListener(new CustomListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // loadingMore allows one page request at a time. Repeated onLoad calls during a
                // request return here, and the more loader's response or failure clears the flag.
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                loadTickets();
            }
        });

    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibTicketABack);
        tobeUsedTab = (TextView) findViewById(R.id.tvTobeUsed);
        // Marks the to-be-used tab selected before any load, matching the tab onStart opens.
        tobeUsedTab.setSelected(true);
        usedTab = (TextView) findViewById(R.id.tvbeUsed);
        timeoutTab = (TextView) findViewById(R.id.tvTimeout);
        tobeUsedLine=findViewById(R.id.tobeUseBlackLine);
        usedLine=findViewById(R.id.beUseBlackLine);
        timeoutLine=findViewById(R.id.timeoutBlackLine);

        noTicketIcon=(ImageView) findViewById(R.id.ivnoTicket);
        noTicketText=(TextView) findViewById(R.id.tvnoTicket) ;
        ticketListView = (CustomListView) findViewById(R.id.lvTicket);
    }

    @Override
    public void onClick(View v) {
        // Each tab case sets ticketType before sending page 1, so a late more-loader response for
        // the previous tab is dropped by its ticketType check. pageIndex goes back to 1 and the
        // first loader advances it; page 1 is passed as a literal rather than through pageIndex.
        switch (v.getId()) {
            case R.id.ibTicketABack:
                finish();
                break;
            //已过期
            case R.id.tvTimeout:
                ticketType = 3;
                pageIndex = 1;
                tobeUsedTab.setSelected(false);
                usedTab.setSelected(false);
                timeoutTab.setSelected(true);
                tobeUsedLine.setVisibility(View.INVISIBLE);
                usedLine.setVisibility(View.INVISIBLE);
                timeoutLine.setVisibility(View.VISIBLE);
                ticketService.listExpiredCoupons(1, timeoutFirstLoader);
                break;
            //待使用
            case R.id.tvTobeUsed:
                ticketType = 1;
                pageIndex = 1;
                tobeUsedTab.setSelected(true);
                usedTab.setSelected(false);
                timeoutTab.setSelected(false);
                tobeUsedLine.setVisibility(View.VISIBLE);
                usedLine.setVisibility(View.INVISIBLE);
                timeoutLine.setVisibility(View.INVISIBLE);
                ticketService.listUsableCoupons(1, tobeUsedFirstLoader);
                break;
            //已使用
            case R.id.tvbeUsed:
                ticketType = 2;
                pageIndex = 1;
                tobeUsedTab.setSelected(false);
                usedTab.setSelected(true);
                timeoutTab.setSelected(false);
                tobeUsedLine.setVisibility(View.INVISIBLE);
                usedLine.setVisibility(View.VISIBLE);
                timeoutLine.setVisibility(View.INVISIBLE);
                ticketService.listUsedCoupons(1, usedFirstLoader);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_list);
        ticketService = CloudApiClient.getInstance();
        //设置状态栏高度
        ticketService.setTransparentStatusBar(this);

        initViews();
        //默认－待使用
        ticketType=1;
        setListeners();
    }
    /**
     * Calls onClick with the to-be-used tab, so each time the activity becomes visible, including
     * on return from another screen, it switches to that tab and fetches page 1 again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        onClick(tobeUsedTab);
    }

}
