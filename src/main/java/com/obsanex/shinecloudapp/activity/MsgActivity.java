/*
 * Shows two paged message lists, system messages and feedback replies, in one CustomListView. The
 * selected state of sysMsgTabText decides which tab each click and loadMore act on. Opening the
 * screen loads page 1 of system messages and marks both kinds as read. Switching tabs reloads page
 * 1 through a handler that replaces the list and its adapter. loadMore appends the next page
 * through a separate handler, guarded by a loading flag. Edit mode, select-all and delete work on
 * the check flags of entries in the static lists, and a successful delete reloads page 1.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.UserMsgEntity;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.CustomListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import app.adapter.FeedbackMsgAdapter;
import app.adapter.SysMsgAdapter;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgActivity extends Activity implements View.OnClickListener {
    //系统消息listview，反馈回复Tab，系统消息Tab，
    CustomListView listView;
    RelativeLayout feedbackTab, sysMsgTab;
    TextView feedbackTabText, sysMsgTabText;
    View feedbackIndicator, sysMsgIndicator;

    RelativeLayout chooseBar, selectAllTab;
    //删除图标，返回按钮
    ImageButton backButton;
    ImageView deleteIcon;

    CloudApiClient service;
    //网络数据库相应系统消息adapter，反馈回复adapter，当前页数，总共页数，总数量，是否正在加载
    SysMsgAdapter sysMsgAdapter;
    FeedbackMsgAdapter feedbackAdapter;
    /**
     * One paging cursor shared by both tabs. currentPage is the next 1-based page to request, and
     * the first-page handlers derive totalPages from totalCount at 10 entries per page. Tab
     * switches and successful deletes reset currentPage to 1.
     */
    int currentPage, totalPages, totalCount;
    /**
     * loadMore sets the matching flag before a more-request, and both callbacks of that
     * more-handler clear it. A second load event therefore cannot send a duplicate request while
     * one is pending.
     */
    boolean loadingSysMsg, loadingFeedback;
    //删除的
    String sysMsgIds, feedbackIds;
    /**
     * Static so the public static reset methods can reach them. Each first-page handler replaces
     * the list object and passes that same object to a new adapter, which is why appending and
     * calling notifyDataSetChanged is enough for later pages.
     */
    static List<UserMsgEntity> sysMsgList = new ArrayList<UserMsgEntity>();
    static List<UserMsgEntity> feedbackList = new ArrayList<UserMsgEntity>();
    //全选，删除，空的view,
    TextView emptyView;
    static TextView deleteAllButton;
    static ImageView selectAllIcon;
    /**
     * Whether select-all is on for the active tab; tab switches, deletes and the reset methods set
     * it back to false.
     */
    private static boolean allSelected;

    /**
     * The page count rounds up. A count of 25 gives 25 % 10 = 5, so 25 / 10 + 1 = 3 pages; a count
     * of 20 gives exactly 2. A zero count shows the empty text and hides the list without
     * advancing currentPage. Otherwise currentPage moves from 1 to 2 and the parsed entries
     * replace sysMsgList along with a new adapter.
     */
    AsyncHttpResponseHandler sysMsgHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String s = new String(responseBody, "utf-8");
                JSONObject totalObj = new JSONObject(s);
                int code = totalObj.getInt("code");

                if (code == 200) {
                    String ss = totalObj.getString("data");
                    JSONObject dataObj = new JSONObject(ss);
                    totalCount = dataObj.getInt("count"); //总条目
                    if (totalCount % 10 == 0) {
                        totalPages = totalCount / 10;
                    } else {
                        totalPages = totalCount / 10 + 1;
                    }

                    if (totalCount == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText("您还没有系统消息");
                        listView.setVisibility(View.GONE);

                    } else {
                        JSONArray resultList = dataObj.getJSONArray("data");
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        currentPage++;
                        sysMsgList = ApiJsonParser.parseUserMessages(resultList);
                        setSysAdapter(sysMsgList);
                    }
                } else {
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

    };
    /**
     * Same shape as sysMsgHandler but for feedback replies, with two differences. currentPage is
     * advanced before the count is checked, so it moves even when there are no entries. A first
     * page of fewer than 10 items tells the list view there is no more data.
     */
    AsyncHttpResponseHandler feedbackHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String s = new String(responseBody, "utf-8");
                JSONObject totalObj = new JSONObject(s);
                int code = totalObj.getInt("code");
                if (code == 200) {
                    currentPage++;
                    String ss = totalObj.getString("data");
                    JSONObject dataObj = new JSONObject(ss);
                    totalCount = dataObj.getInt("count");

                    if (totalCount % 10 == 0) {
                        totalPages = totalCount / 10;
                    } else {
                        totalPages = totalCount / 10 + 1;
                    }
                    if (totalCount == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText("您还没有反馈回复消息");
                        listView.setVisibility(View.GONE);
                    } else {
                        JSONArray resultList = dataObj.getJSONArray("data");
                        if (resultList.length() < 10) {
                            listView.showNoMoreData();
                        }
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        feedbackList = ApiJsonParser.parseUserMessagesWithReply(resultList);
                        setFeedbackAdapter(feedbackList);
                    }
                } else {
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

    };

    //加载多个
    AsyncHttpResponseHandler sysMsgMoreHandler = new AsyncHttpResponseHandler() {

        // A failed more-request only clears the flag, so the next load event retries the same
        // currentPage.
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            loadingSysMsg = false;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String s = new String(responseBody, "utf-8");
                JSONObject totalObj = new JSONObject(s);
                int code = totalObj.getInt("code");

                // Appends to the sysMsgList object the adapter already holds, then advances
                // currentPage. The finally block clears the flag on every path, including non-200
                // codes and parse errors.
                if (code == 200) {
                    String ss = totalObj.getString("data");
                    JSONObject dataObj = new JSONObject(ss);
                    JSONArray resultList = dataObj.getJSONArray("data");
                    currentPage++;
                    sysMsgList.addAll(ApiJsonParser
                            .parseUserMessages(resultList));
                    sysMsgAdapter.notifyDataSetChanged();
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            } finally {
                loadingSysMsg = false;
            }
        }

    };

    /**
     * Mirrors sysMsgMoreHandler for feedback replies, guarded by loadingFeedback.
     */
    AsyncHttpResponseHandler feedbackMoreHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            loadingFeedback = false;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String s = new String(responseBody, "utf-8");
                JSONObject totalObj = new JSONObject(s);
                int code = totalObj.getInt("code");

                if (code == 200) {
                    String ss = totalObj.getString("data");
                    JSONObject dataObj = new JSONObject(ss);
                    JSONArray resultList = dataObj.getJSONArray("data");
                    currentPage++;
                    feedbackList.addAll(ApiJsonParser
                            .parseUserMessagesWithReply(resultList));
                    feedbackAdapter.notifyDataSetChanged();
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            } finally {
                loadingFeedback = false;
            }
        }

    };

    /**
     * After a successful delete, page 1 is requested again through feedbackHandler, which rebuilds
     * feedbackList and its adapter. Code 201 returns silently, and a transport failure does
     * nothing.
     */
    AsyncHttpResponseHandler feedbackDeleteHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String s = new String(responseBody, "utf-8");
                JSONObject totalObj = new JSONObject(s);
                int code = totalObj.getInt("code");

                if (code == 200) {

                    currentPage = 1;
                    feedbackIds = "";
                    service.listFeedback(currentPage, feedbackHandler);

                } else if (code == 201) {
                    return;
                } else {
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

    };

    /**
     * Same as feedbackDeleteHandler for system messages; page 1 is reloaded through sysMsgHandler.
     */
    AsyncHttpResponseHandler sysDeleteHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String s = new String(responseBody, "utf-8");
                JSONObject totalObj = new JSONObject(s);
                int code = totalObj.getInt("code");

                if (code == 200) {

                    currentPage = 1;
                    service.listSystemMessages(currentPage, sysMsgHandler);

                } else if (code == 201) {
                    return;
                } else {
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

    };

    /**
     * Reply to the markSystemInfoRead call made in onCreate. Only a non-200 code gives visible
     * feedback, and a transport failure is ignored.
     */
    AsyncHttpResponseHandler sysAckHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String s = new String(responseBody, "utf-8");
                JSONObject totalObj = new JSONObject(s);
                int code = totalObj.getInt("code");

                if (code != 200) {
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

    };

    /**
     * Same as sysAckHandler, for the markFeedbackRead call.
     */
    AsyncHttpResponseHandler feedbackAckHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String s = new String(responseBody, "utf-8");
                JSONObject totalObj = new JSONObject(s);
                int code = totalObj.getInt("code");

                if (code != 200) {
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

    };

    /**
     * A new adapter is built on each non-empty first-page load. Until that happens this field is
     * null, and the edit toggle in onClick returns early.
     */
    private void setSysAdapter(List<UserMsgEntity> msgs) {
        sysMsgAdapter = new SysMsgAdapter(this, msgs);
        listView.setAdapter(sysMsgAdapter);
    }

    private void setFeedbackAdapter(List<UserMsgEntity> msgs) {
        feedbackAdapter = new FeedbackMsgAdapter(this, msgs);
        listView.setAdapter(feedbackAdapter);
    }

    /**
     * Trace for 25 system messages. The first load sets totalPages to 3 and currentPage to 2. Two
     * more-loads fetch pages 2 and 3 and leave currentPage at 4, so the next call stops here
     * because 4 > 3. totalPages is shared, so it reflects whichever tab loaded last.
     */
    private void loadMore() {

        // 1.检查是否获取了所有数据
        if (currentPage > totalPages) {
            listView.showNoMoreData();
            return;
        }
        // 2.立即申请加载标记，防止重复申请
        if (sysMsgTabText.isSelected()) {
            if (loadingSysMsg) {
                return;
            }
            loadingSysMsg = true;
            service.listSystemMessages(currentPage, sysMsgMoreHandler);
        } else {
            if (loadingFeedback) {
                return;
            }
            loadingFeedback = true;
            service.listFeedback(currentPage, feedbackMoreHandler);
        }

    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        feedbackTab.setOnClickListener(this);
        sysMsgTab.setOnClickListener(this);
        selectAllTab.setOnClickListener(this);
        deleteAllButton.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);

        // The list view's load callback is routed to loadMore, which holds all the paging checks.
        listView.setonLoadListener(new CustomListView.OnLoadListener() {
            //实现方法
            @Override
            public void onLoad() {
                loadMore();
            }

        });
    }

    /**
     * Selecting sysMsgTabText here makes the system tab the active one at start, matching the
     * first request in onCreate.
     */
    private void bindViews() {

        deleteIcon = (ImageView) findViewById(R.id.ivMdelete);
        listView = (CustomListView) findViewById(R.id.listViewMsg);
        backButton = (ImageButton) findViewById(R.id.ibMSGBack);
        feedbackTab = (RelativeLayout) findViewById(R.id.rlFeedbackReply);
        sysMsgTab = (RelativeLayout) findViewById(R.id.rlSysMsg);
        feedbackTabText = (TextView) findViewById(R.id.tvFeedbackReply);
        sysMsgTabText = (TextView) findViewById(R.id.tvSysMsg);
        sysMsgTabText.setSelected(true);
        feedbackIndicator = findViewById(R.id.blFeedbackReply);
        sysMsgIndicator = findViewById(R.id.blSysMsg);

        selectAllIcon = (ImageView) findViewById(R.id.ivMSelect);
        deleteAllButton = (TextView) findViewById(R.id.tvMAllDelete);
        selectAllTab = (RelativeLayout) findViewById(R.id.rlMAllSelect);
        chooseBar = (RelativeLayout) findViewById(R.id.rlMChoose);
        emptyView = (TextView) findViewById(R.id.tvNOMsg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        service = CloudApiClient.getInstance();
        service.setTransparentStatusBar(this);
        bindViews();

        // Page 1 of system messages is requested first, and both read acknowledgements are sent
        // without waiting for it. bindListeners runs after bindViews because it uses the views
        // found there.
        currentPage = 1;
        service.listSystemMessages(currentPage, sysMsgHandler);
        service.markSystemInfoRead(sysAckHandler);
        service.markFeedbackRead(feedbackAckHandler);
        bindListeners();
    }

    /**
     * 每调用一次重置
     *
     * @param allSelected
     */
    public static void resetSysSelection(boolean allSelected) {
        // With false, turns off the shared select-all flag and sets the icon to unselected; a call
        // with true changes nothing. It touches only static state, so selectAllIcon must already
        // have been set by bindViews.
        if (!allSelected) {
            MsgActivity.allSelected = false;
            selectAllIcon.setImageResource(R.drawable.noselect);
            // 遇到已勾选的条目即返回
            for (int i = 0; i < sysMsgList.size(); i++) {
                if (sysMsgList.get(i).isCheck()) {
                    return;
                }
            }
        }
    }

    public static void resetFeedbackSelection(boolean allSelected) {
        // Feedback counterpart of resetSysSelection, with the same effect on the shared select-all
        // state.
        if (!allSelected) {
            MsgActivity.allSelected = false;
            selectAllIcon.setImageResource(R.drawable.noselect);

            // 遇到已勾选的条目即返回
            for (int i = 0; i < feedbackList.size(); i++) {
                if (feedbackList.get(i).isCheck()) {
                    return;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //底部编辑删除按钮事件
            case R.id.ivMdelete:
                selectAllIcon.setImageResource(R.drawable.noselect);
                //如果系统消息点亮
                if (sysMsgTabText.isSelected()) {
                    if (sysMsgAdapter == null) {
                        return;
                    }
                    //切换编辑模式，退出编辑时取消所有勾选
                    if (sysMsgAdapter.editMode = !sysMsgAdapter.editMode) {
                        chooseBar.setVisibility(View.VISIBLE);
                    } else {
                        for (int i = 0; i < sysMsgList.size(); i++) {
                            sysMsgList.get(i).setCheck(false);
                        }
                        chooseBar.setVisibility(View.GONE);
                    }
                    sysMsgAdapter.notifyDataSetChanged();
                } else {
                    if (feedbackAdapter == null) {
                        return;
                    }
                    // Same toggle for the feedback adapter and feedbackList.
                    if (feedbackAdapter.editMode = !feedbackAdapter.editMode) {
                        chooseBar.setVisibility(View.VISIBLE);
                    } else {
                        for (int i = 0; i < feedbackList.size(); i++) {
                            feedbackList.get(i).setCheck(false);
                        }
                        chooseBar.setVisibility(View.GONE);
                    }
                    feedbackAdapter.notifyDataSetChanged();
                }
                break;


            //反馈回复tab
            case R.id.rlFeedbackReply:
                // Switching to feedback restarts paging at page 1, and feedbackHandler replaces
                // the list when the reply arrives. The choose bar is hidden and select-all is
                // cleared straight away.
                currentPage = 1;
                //设置反馈回复tab点亮
                feedbackTabText.setSelected(true);
                sysMsgTabText.setSelected(false);
                feedbackIndicator.setVisibility(View.VISIBLE);
                sysMsgIndicator.setVisibility(View.GONE);

                service.listFeedback(currentPage, feedbackHandler);

                for (int i = 0; i < feedbackList.size(); i++) {
                    feedbackList.get(i).setCheck(false);
                }
                chooseBar.setVisibility(View.GONE);
                selectAllIcon.setImageResource(R.drawable.noselect);
                allSelected = false;
                break;

            //底部全选按钮事件
            case R.id.rlMAllSelect:

                // Select-all works only while the active tab's adapter is in edit mode. It flips
                // allSelected, sets every entry's check to match, updates the icon and redraws.
                if (sysMsgTabText.isSelected()) {
                    if (sysMsgAdapter.editMode) {
                        if (!allSelected) {
                            for (int i = 0; i < sysMsgList.size(); i++) {
                                sysMsgList.get(i).setCheck(true);
                            }
                            selectAllIcon.setImageResource(R.drawable.select);
                            allSelected = true;
                        } else {
                            for (int i = 0; i < sysMsgList.size(); i++) {
                                sysMsgList.get(i).setCheck(false);
                            }
                            allSelected = false;
                            selectAllIcon.setImageResource(R.drawable.noselect);
                        }
                        sysMsgAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (feedbackAdapter.editMode) {
                        if (!allSelected) {
                            for (int i = 0; i < feedbackList.size(); i++) {
                                feedbackList.get(i).setCheck(true);
                            }
                            selectAllIcon.setImageResource(R.drawable.select);
                            allSelected = true;
                        } else {
                            for (int i = 0; i < feedbackList.size(); i++) {
                                feedbackList.get(i).setCheck(false);
                            }
                            allSelected = false;
                            selectAllIcon.setImageResource(R.drawable.noselect);
                        }
                        feedbackAdapter.notifyDataSetChanged();
                    }
                }

                break;
            //系统消息tab
            case R.id.rlSysMsg:
                // Mirror of the feedback tab case: restart at page 1, reload through
                // sysMsgHandler, hide the choose bar and clear select-all.
                currentPage = 1;
                // 设置系统消息点亮
                feedbackTabText.setSelected(false);
                sysMsgTabText.setSelected(true);
                feedbackIndicator.setVisibility(View.GONE);
                sysMsgIndicator.setVisibility(View.VISIBLE);

                service.listSystemMessages(currentPage, sysMsgHandler);

                for (int i = 0; i < feedbackList.size(); i++) {
                    feedbackList.get(i).setCheck(false);
                }
                chooseBar.setVisibility(View.GONE);
                selectAllIcon.setImageResource(R.drawable.noselect);
                allSelected = false;
                break;

            //返回按钮
            case R.id.ibMSGBack:
                finish();
                break;

            //底部删除按钮事件
            case R.id.tvMAllDelete:

                // 系统消息删除
                if (sysMsgTabText.isSelected()) {
                    sysMsgIds = "";
                    // Ids are prepended, so checked ids 3 then 7 in list order give "7,3," with a
                    // trailing comma. When nothing is checked, an empty string is sent.
                    for (int i = 0; i < sysMsgList.size(); i++) {
                        if (sysMsgList.get(i).isCheck()) {
                            sysMsgIds = sysMsgList.get(i).getId() + "," + sysMsgIds;
                        }
                    }
                    service.deleteSystemMessages(sysMsgIds, sysDeleteHandler);
                } else {
                    // 反馈回复删除
                    feedbackIds = "";
                    for (int i = 0; i < feedbackList.size(); i++) {
                        if (feedbackList.get(i).isCheck()) {
                            feedbackIds = feedbackList.get(i).getId() + ","
                                    + feedbackIds;
                        }
                    }
                    service.deleteFeedback(feedbackIds.toString(), feedbackDeleteHandler);
                }
                // Edit mode is turned off on both adapters as soon as the request is sent, without
                // waiting for the reply; the refreshed list comes later from the delete handler.
                chooseBar.setVisibility(View.GONE);
                selectAllIcon.setImageResource(R.drawable.noselect);
                allSelected = false;
                if (null != sysMsgAdapter) {
                    sysMsgAdapter.editMode = false;
                    sysMsgAdapter.notifyDataSetChanged();
                }
                if (null != feedbackAdapter) {
                    feedbackAdapter.editMode = false;
                    feedbackAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

}
