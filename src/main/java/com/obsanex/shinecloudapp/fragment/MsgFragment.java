/*
 * Shows a message list that mixes news articles with locally stored notifications, chats and
 * messages, and handles paging, pull-to-refresh and opening a row's link. onCreateView requests
 * page 1 of the news, and refreshResponse replaces the list and sets the paging counters.
 * Scrolling calls loadMoreResponse, which appends the next page. When the handler gets what 1,
 * loadCounts starts three polls at once. Each poll's handler writes its rows to the database, then
 * appends them to the shared msgs list and rebuilds the adapter. Every network callback ends the
 * list's refresh or loading state, so the widget never stays stuck in it.
 */
package com.obsanex.shinecloudapp.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.Msg;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.CustomListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.adapter.MsgAdapter;
import app.db.AppDatabaseHelper;
import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgFragment extends Fragment{
    CloudApiClient apiService;
    AppDatabaseHelper msgStore;
    CustomListView listView;
    MsgAdapter adapter;
    /**
     * True while a load-more request is in flight; it blocks a second request until
     * loadMoreResponse clears it on success, parse failure or network failure.
     */
    boolean loadingMore;
    /**
     * List behind the adapter and the click handler: refreshResponse replaces it, while load-more
     * and the three polls append to it.
     */
    private List<Msg> msgs = new ArrayList<Msg>();
    /**
     * Holds only the most recent poll batch, which is overwritten by each poll response before
     * being appended to msgs.
     */
    private List<Msg> newMsgs = new ArrayList<Msg>();
    /**
     * Cursors sent to the three polls. Each keeps its last value, starting at 0, when the database
     * has no stored row of that type.
     */
    int notifyCount = 0;
    int chatCount = 0;
    int msgCount = 0;
    /**
     * Sorts the list through the database helper, then builds a new adapter around it, so each
     * poll response redraws the whole list in time order.
     */
    private void showMsgs(List<Msg> msgs){
        msgStore.sortMsgsByTime(msgs);
        adapter = new MsgAdapter(getActivity(), msgs);
        listView.setAdapter(adapter);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Swaps in a fresh adapter without sorting, so articles keep the order the server sent.
     */
    private void resetAdapter(List<Msg> msgs){
        adapter = new MsgAdapter(getActivity(), msgs);
        listView.setAdapter(adapter);
    }
    /**
     * Next news page to ask for. refreshResponse sets it to 2 and each load-more response adds
     * one.
     */
    int pageIndex;
    /**
     * Page count from the last refresh; onLoad compares pageIndex against it to stop paging.
     */
    int totalPages;
    /**
     * Only what == 1 triggers the three polls; any other code just goes to the base handler.
     */
    public Handler handler = new Handler(){
        public void handleMessage(Message msg){
            switch (msg.what){
                case 1:
                    loadCounts();
                    break;
            }
            super.handleMessage(msg);
        }
    } ;
    /**
     * For each type, the stored maximum id becomes the poll cursor when it is non-zero. For
     * example, with NOTIFY rows up to id 57, pollNotifications is sent 57. The three requests are
     * independent, so their responses can arrive in any order.
     */
    private void loadCounts(){
        if (msgStore.getMaxMsgIdByType("NOTIFY") != 0) {
            notifyCount = msgStore.getMaxMsgIdByType("NOTIFY");
        }
        apiService.pollNotifications(notifyCount, notifyResponse);
        if (msgStore.getMaxMsgIdByType("MSG") != 0) {
            msgCount = msgStore.getMaxMsgIdByType("MSG");
        }
        apiService.pollMessages(msgCount, msgResponse);
        if (msgStore.getMaxMsgIdByType("CHAT") != 0) {
            chatCount = msgStore.getMaxMsgIdByType("CHAT");
        }
        apiService.pollChatMessages(chatCount, chatResponse);
    }
    /**
     * Handles the notification poll. Each row in data is stored with type NOTIFY and its id,
     * content and time, then the same array is parsed again for display.
     */
    AsyncHttpResponseHandler notifyResponse = new AsyncHttpResponseHandler(){
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try{
                String jsonStr = new String(response, "utf-8");
                JSONObject jo = new JSONObject(jsonStr);
                int rcode = jo.getInt("code");
                if (rcode == 200) {
                    // A row missing a key throws JSONException and ends the loop. Rows stored
                    // before it stay in the database, and nothing is appended to msgs.
                    for (int i = 0; i < jo.getJSONArray("data").length(); i ++) {
                        Msg msg = new Msg();
                        JSONObject jo2 = (JSONObject) (jo.getJSONArray("data").get(i));
                        msg.setType("NOTIFY");
                        msg.setId(jo2.getString("id"));
                        msg.setContent(jo2.getString("content"));
                        msg.setTime(jo2.getString("time"));
                        msgStore.insertMsg(msg);
                    }
                    // The rows shown come from ApiJsonParser, not from the Msg objects just
                    // written to the database.
                    newMsgs = ApiJsonParser.parseNotifyMessages(jo.getJSONArray("data"));
                    msgs.addAll(newMsgs);
                    showMsgs(msgs);
                }else if(rcode == 10001){
                    UiMessages.showUpdateDialog(getActivity(), jo.getString("url"));
                }else{
                    UiMessages.showErrorCode(rcode);
                }
            }
            catch(JSONException e){
                ExceptionLogger.printJsonException(e);
            }
            catch(UnsupportedEncodingException e){
                ExceptionLogger.printEncodingException(e);
            }
            catch(Exception e){
                ExceptionLogger.printException(e);
            }
            // Runs after the try block, so the refresh indicator is cleared both on success and
            // after any caught exception.
            listView.onRefreshComplete();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorRes, Throwable t){
            UiMessages.showSlowNetworkToast();
            listView.onRefreshComplete();
        }
    };
    /**
     * Handles the chat poll like the notification poll, but takes the content from the msg key and
     * also stores a url.
     */
    AsyncHttpResponseHandler chatResponse = new AsyncHttpResponseHandler(){
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                String jsonStr = new String(response, "utf-8");
                JSONObject jo = new JSONObject(jsonStr);
                int rcode = jo.getInt("code");

                if (rcode == 200) {
                    JSONArray jsonArray = jo.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i ++) {
                        Msg msg = new Msg();
                        JSONObject jo2 = (JSONObject) (jsonArray.get(i));
                        msg.setType("CHAT");
                        msg.setId(jo2.getString("id"));
                        msg.setContent(jo2.getString("msg"));
                        msg.setUrl(jo2.getString("url"));
                        msg.setTime(jo2.getString("time"));
                        msgStore.insertMsg(msg);
                    }
                    newMsgs = ApiJsonParser.parseChatMessages(jo.getJSONArray("data"));
                    msgs.addAll(newMsgs);
                    showMsgs(msgs);
                }else if(rcode == 10001){
                    UiMessages.showUpdateDialog(getActivity(), jo.getString("url"));
                }else{
                    UiMessages.showErrorCode(rcode);
                }
            }
            catch(JSONException e){
                ExceptionLogger.printJsonException(e);
            }
            catch(UnsupportedEncodingException e){
                ExceptionLogger.printEncodingException(e);
            }
            catch(Exception e){
                ExceptionLogger.printException(e);
            }
            listView.onRefreshComplete();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorRes, Throwable t){
            UiMessages.showSlowNetworkToast();
            listView.onRefreshComplete();
        }
    };
    /**
     * Handles the message poll; these rows also carry a title, an image and a url besides id,
     * content and time.
     */
    AsyncHttpResponseHandler msgResponse = new AsyncHttpResponseHandler(){
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                String jsonStr = new String(response, "utf-8");
                JSONObject jo = new JSONObject(jsonStr);
                int rcode = jo.getInt("code");

                if (rcode == 200) {
                    for (int i = 0; i < jo.getJSONArray("data").length(); i ++) {
                        Msg msg = new Msg();
                        JSONObject jo2 = (JSONObject) (jo.getJSONArray("data").get(i));
                        msg.setType("MSG");
                        msg.setId(jo2.getString("id"));
                        msg.setTitle(jo2.getString("title"));
                        msg.setContent(jo2.getString("content"));
                        msg.setImg(jo2.getString("img"));
                        msg.setUrl(jo2.getString("url"));
                        msg.setTime(jo2.getString("time"));
                        msgStore.insertMsg(msg);
                    }
                    newMsgs = ApiJsonParser.parseMessages(jo.getJSONArray("data"));
                    msgs.addAll(newMsgs);
                    showMsgs(msgs);
                }else if(rcode == 10001){
                    UiMessages.showUpdateDialog(getActivity(), jo.getString("url"));
                }else{
                    UiMessages.showErrorCode(rcode);
                }
            }
            catch(JSONException e){
                ExceptionLogger.printJsonException(e);
            }
            catch(UnsupportedEncodingException e){
                ExceptionLogger.printEncodingException(e);
            }
            catch(Exception e){
                ExceptionLogger.printException(e);
            }
            listView.onRefreshComplete();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorRes, Throwable t){
            UiMessages.showSlowNetworkToast();
            listView.onRefreshComplete();
        }
    };
    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The item at list position p is read from msgs index p - 1. msgs is read at click
                // time, so a list replaced by a refresh is used.
                String url = msgs.get(position - 1).getUrl();
                // An empty url is swapped for a fixed default address before the view intent is
                // built.
                if(url.equals("")){
                    url = "https://cloud.company.example";
                }
                Uri imgUrl = Uri.parse(url);
                // A generic VIEW intent lets the system choose which app opens the address.
                Intent it = new Intent("android.intent.action.VIEW", imgUrl);
                startActivity(it);
            }
        });
        listView.setonRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always asks for page 1 through refreshResponse, which replaces
                // the list and resets paging to page 2.
                apiService.listNews(0, 1, refreshResponse);
            }
        });
        listView.setonLoadListener(new CustomListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // With totalPages 3, a refresh sets pageIndex to 2. Loads of pages 2 and 3 bring
                // it to 4, and the next scroll shows the no-more-data footer without a request.
                if (pageIndex > totalPages) {
                    listView.showNoMoreData();
                } else {
                    // Extra scroll events while a page is loading are dropped instead of queued.
                    if (!loadingMore) {
                        loadingMore = true;
                        apiService.listNews(0, pageIndex, loadMoreResponse);
                    }
                }
            }
        });
    }

    AsyncHttpResponseHandler refreshResponse = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                String jsonStr = new String(response, "utf-8");
                // The page counter is set to the page after page 1 before the body is parsed, so
                // a malformed body still sets it.
                pageIndex = 2;
                JSONObject jo = new JSONObject(jsonStr);
                // A missing totalPageCount throws here after pageIndex is already 2; the list is
                // then left unchanged.
                totalPages = jo.getInt("totalPageCount");
                JSONArray jsonArray = jo.getJSONArray("articles");
                // The new article list replaces msgs, so poll rows appended earlier drop out of
                // the view until polled again.
                msgs = ApiJsonParser.parseArticleMessages(jsonArray);
                resetAdapter(msgs);
            }
            catch(UnsupportedEncodingException e){
                ExceptionLogger.printEncodingException(e);
            }
            catch(Exception e){
                ExceptionLogger.printException(e);
            }
            finally {
                listView.onRefreshComplete();
            }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorRes, Throwable t){
            UiMessages.showSlowNetworkToast();
            listView.onRefreshComplete();
        }
    };
    AsyncHttpResponseHandler loadMoreResponse = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                String jsonStr = new String(response, "utf-8");
                // Incremented before parsing, so a page whose body fails to parse is still skipped
                // on the next scroll.
                pageIndex ++;
                JSONObject jo = new JSONObject(jsonStr);

                JSONArray jsonArray = jo.getJSONArray("articles");
                List<Msg> list  = ApiJsonParser.parseArticleMessages(jsonArray);
                // Appends in arrival order without sorting, unlike the poll path that goes through
                // showMsgs.
                msgs.addAll(list);
                adapter.notifyDataSetChanged();
            }
            catch(UnsupportedEncodingException e){
                ExceptionLogger.printEncodingException(e);
            }
            catch(Exception e){
                ExceptionLogger.printException(e);
            }
            finally {
                // Cleared in finally so any outcome of a successful HTTP call re-enables loading;
                // onFailure clears it for network errors.
                loadingMore = false;
            }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorRes, Throwable t){
            UiMessages.showSlowNetworkToast();
            loadingMore = false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_msg, null);
        listView = contentView.findViewById(R.id.listViewMsg);
        apiService = CloudApiClient.getInstance();
        // Each created view gets its own database helper, which loadCounts and all three poll
        // handlers use.
        msgStore = new AppDatabaseHelper(getActivity());
        // The first request asks for page 1; its response sets pageIndex to the page after it.
        pageIndex = 1;
        // The first load goes through refreshResponse, so page 1 sets totalPages and replaces msgs
        // just as a pull-to-refresh does.
        apiService.listNews(0, pageIndex, refreshResponse);
        // Listeners are attached after the request starts; the response reaches the handlers later
        // through the HTTP callback.
        setListeners();
        return contentView;
    }
}
