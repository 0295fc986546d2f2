/*
 * Shows the user's coupons, render vouchers and model-download vouchers in one paged list view,
 * switched by three top tabs and three bottom status buttons. Each tab or status click resets the
 * shared pageNo to 1 and records the open tab in statusType (2 coupons, 0 render, 1 model
 * download) and the status in chitCategory (0 first, 1 expired, 2 used button). It then sends a
 * first-page request whose handler rebuilds the list, the empty-state views and a count label.
 * Scrolling to the end fires onLoad, which uses the loading flag to allow one request at a time
 * and calls loadChits to pick the matching load-more handler. All handlers read and advance the
 * same pageNo, whichever list is showing.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.ChitEntity;
import com.obsanex.shinecloudapp.entity.DownChitEntity;
import com.obsanex.shinecloudapp.entity.TicketEntity;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.CustomListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.util.ExceptionLogger;
import app.util.ApiJsonParser;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.TicketAdapter;
import app.adapter.ChitAdapter;
import app.adapter.DownChitAdapter;
import app.adapter.TimeoutChitAdapter;
import app.adapter.TicketListAdapter;
import app.adapter.UsableTicketAdapter;

/**
 * The activity owns all list data and adapters. The response handlers fill them, and the click
 * listeners decide which list the single list view shows.
 */
public class ChitActivity extends Activity {

    //代金券以及各种券的加载
    //apiService 网络异步操作的服务接口
    CloudApiClient apiService;
    //请求的页数 默认为1
    int pageNo = 1;
    //记录状态，标记哪一个集合的券被打开
    int statusType;
    //记录要打开的券类
    int chitCategory;
    //是否正在加载更多
    boolean loading = false;
    //渲染券适配器
    ChitAdapter userChitAdapter;
    //过期渲染券适配器
    TimeoutChitAdapter collectedChitAdapter;
    //模型券下载适配器
    DownChitAdapter downloadAdapter;
    //各个分类券的集合列表
    List<ChitEntity> userChits = new ArrayList<>();
    /**
     * Holds the past render vouchers that modelChitHandler fills and modelChitMoreHandler extends.
     * Item clicks on the render tab read it when chitCategory is not 0, and read userChits when it
     * is 0.
     */
    List<ChitEntity> modelChits = new ArrayList<>();
    //待使用的券
    List<TicketEntity> pendingTickets = new ArrayList<>();
    //已使用的券
    List<TicketEntity> expiredTickets = new ArrayList<>();
    //已过期的券
    List<TicketEntity> usedTickets = new ArrayList<>();
    //缺省图片
    ImageView noTicketImage;
    //缺省文本
    TextView noTicketText;
    //券列表
    CustomListView chitListView;
    //顶部分类导航按钮
    TextView couponTab;
    /**
     * Exactly one of the three tab views is selected at a time. bindViews selects the coupon tab,
     * and each tab click selects itself and clears the other two. loadChits and the item click
     * listener use isSelected on these views to find the open tab.
     */
    TextView renderChitTab;
    TextView modelDownChitTab;
    //图解图片按钮
    ImageView introImage;
    //左右下面小导航按钮
    Button userChitButton;
    /**
     * The status buttons are likewise kept to a single selection by their own clicks and by the
     * tab clicks. Their selection, not chitCategory, is what loadChits reads.
     */
    Button expiredChitButton;
    /**
     * Set INVISIBLE on the render tab, which has only two states, and made VISIBLE again by the
     * coupon and model-download tabs.
     */
    Button usedChitButton;
    //各分类券数量文本
    TextView couponNumText;
    /**
     * Only the count label of the open tab is visible. The render and model-download labels start
     * INVISIBLE in bindViews, and tab clicks switch them between GONE and VISIBLE.
     */
    TextView renderChitNumText;
    TextView modelDownChitNumText;
    //返回按钮
    ImageButton backButton;
    //下载列表集合
    List<DownChitEntity.DataBean> downChitList;
    /**
     * setTicketAdapter recreates these three adapters on every first-page load. It keeps them here
     * so the load-more handlers can notify the adapter that wraps the list they append to.
     */
    UsableTicketAdapter pendingAdapter;
    /**
     * Wraps expiredTickets, which holds the coupons fetched by listUsedCoupons.
     */
    TicketAdapter expiredAdapter;
    /**
     * Wraps usedTickets, which holds the coupons fetched by listExpiredCoupons.
     */
    TicketListAdapter usedAdapter;

    //渲染券请求数据处理
    AsyncHttpResponseHandler userChitHandler = new AsyncHttpResponseHandler() {
        // Handles the first page of active render vouchers requested through listActiveCoupons,
        // with the payload at data.data as count plus a data array. The handlers are created with
        // the activity on the main thread, so by the library's default their callbacks run there,
        // which is what lets them change views directly.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String jsonString;
            try {
                //转码
                jsonString = new String(responseBody, "utf-8");
                //解析json
                JSONObject jObject = new JSONObject(jsonString);
                // Code 200 is success, and 10001 opens the update dialog with the reply's url
                // field. Any other code is passed to showErrorCode.
                int code = jObject.getInt("code");
                if (code == 200) {
                    // pageNo advances before parsing, so after a first page it is 2 and the next
                    // onLoad asks for page 2. This happens even when count is 0.
                    pageNo++;
                    //解析数据……
                    JSONObject allDataObj = new JSONObject(jObject.getString("data"));
                    JSONObject countDataObj = new JSONObject(allDataObj.getString("data"));
                    JSONArray countAryyJson = countDataObj.getJSONArray("data");
                    // The count gets the 张 suffix, so a count of 12 reads 12张. It is set before
                    // the empty check so the label is right in both branches.
                    renderChitNumText.setText(countDataObj.getString("count") + "张");
                    // A zero count hides the list and shows the empty image and message. userChits
                    // and its adapter are left as they were.
                    if (countDataObj.getInt("count") == 0) {
                        noTicketText.setVisibility(View.VISIBLE);
                        noTicketImage.setVisibility(View.VISIBLE);
                        chitListView.setVisibility(View.GONE);
                        noTicketText.setText("您还没有代金券");
                    } else {
                        noTicketText.setVisibility(View.GONE);
                        noTicketImage.setVisibility(View.GONE);
                        chitListView.setVisibility(View.VISIBLE);
                        // The parsed list replaces userChits and goes to a new ChitAdapter through
                        // setChitAdapter type 1. userChitMoreHandler later appends to userChits
                        // and notifies that adapter.
                        userChits = ApiJsonParser.parseChits(countAryyJson);
                        setChitAdapter(userChits, 1);
                    }
                } else if (code == 10001) {
                    UiMessages.showUpdateDialog(ChitActivity.this, jObject.getString("url"));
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

        // A transport failure only shows the slow-network toast. pageNo is not advanced, so the
        // same page is asked for again on the next tab or status click.
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
        }
    };

    //过期渲染券请求数据处理
    AsyncHttpResponseHandler modelChitHandler = new AsyncHttpResponseHandler() {
        // Works like userChitHandler but for listPastCoupons: it fills modelChits and shows them
        // through a TimeoutChitAdapter (setChitAdapter type 0). Its count also goes to
        // renderChitNumText, because both voucher states sit under the render tab.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String jsonString;
            try {
                //转码
                jsonString = new String(responseBody, "utf-8");
                //解析json
                JSONObject jObject = new JSONObject(jsonString);
                int code = jObject.getInt("code");
                if (code == 200) {
                    pageNo++;
                    //解析数据……
                    JSONObject allDataObj = new JSONObject(jObject.getString("data"));
                    JSONObject countDataObj = new JSONObject(allDataObj.getString("data"));
                    renderChitNumText.setText(countDataObj.getString("count") + "张");
                    if (countDataObj.getInt("count") == 0) {
                        noTicketText.setVisibility(View.VISIBLE);
                        noTicketImage.setVisibility(View.VISIBLE);
                        chitListView.setVisibility(View.GONE);
                        noTicketText.setText("您还没有代金券");
                    } else {
                        noTicketText.setVisibility(View.GONE);
                        noTicketImage.setVisibility(View.GONE);
                        chitListView.setVisibility(View.VISIBLE);
                        // The array is read only when count is nonzero, so an empty reply needs no
                        // data array here.
                        JSONArray dataJsonArray = countDataObj.getJSONArray("data");
                        modelChits = ApiJsonParser.parseChits(dataJsonArray);
                        setChitAdapter(modelChits, 0);
                    }
                } else if (code == 10001) {
                    UiMessages.showUpdateDialog(ChitActivity.this, jObject.getString("url"));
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

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
        }
    };

    //渲染券下滑加载处理
    final AsyncHttpResponseHandler userChitMoreHandler = new AsyncHttpResponseHandler() {
        // Appends the next page of active render vouchers. onLoad triggers it through loadChits
        // when the render tab and the first button are selected.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String jsonString;
            try {
                //转码
                jsonString = new String(responseBody, "utf-8");
                //解析json
                JSONObject jObject = new JSONObject(jsonString);
                int code = jObject.getInt("code");
                // Unlike the first-page handler, pageNo advances only when the page has items. An
                // empty page calls loadComplete on the list view and leaves pageNo unchanged, so a
                // later onLoad asks for the same page again.
                if (code == 200) {
                    JSONObject allDataObj = new JSONObject(jObject.getString("data"));
                    JSONObject countDataObj = new JSONObject(allDataObj.getString("data"));
                    JSONArray countAryyJson = countDataObj.getJSONArray("data");
                    // parseChits runs twice on the same array: once for the size check and once
                    // for the items appended.
                    if (ApiJsonParser.parseChits(countAryyJson).size() != 0) {
                        pageNo++;
                        userChits.addAll(ApiJsonParser.parseChits(countAryyJson));
                        // The null check covers a load-more that arrives before any first page
                        // built the adapter, for example after a first page whose count was 0.
                        if (userChitAdapter != null) {
                            userChitAdapter.notifyDataSetChanged();
                        }
                    } else {
                        chitListView.loadComplete();
                    }
                } else if (code == 10001) {
                    UiMessages.showUpdateDialog(ChitActivity.this, jObject.getString("url"));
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
                // finally clears loading on every path through onSuccess, including parse errors
                // and non-200 codes, so a bad reply does not leave onLoad blocked.
                loading = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Failure also clears loading, so the next scroll to the end can retry with the same
            // pageNo.
            loading = false;
            UiMessages.showSlowNetworkToast();
        }
    };
    //过期渲染券下滑加载处理
    final AsyncHttpResponseHandler modelChitMoreHandler = new AsyncHttpResponseHandler() {
        // Appends past render vouchers to modelChits. loadChits uses it on the render tab whenever
        // the first button is not selected.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String jsonString;
            try {
                //转码
                jsonString = new String(responseBody, "utf-8");
                //解析json
                JSONObject jObject = new JSONObject(jsonString);
                int code = jObject.getInt("code");
                if (code == 200) {
                    pageNo++;
                    JSONObject allDataObj = new JSONObject(jObject.getString("data"));
                    JSONObject countDataObj = new JSONObject(allDataObj.getString("data"));
                    JSONArray dataJsonArray = countDataObj.getJSONArray("data");
                    // An empty page calls loadComplete instead of appending.
                    if (ApiJsonParser.parseChits(dataJsonArray).size() != 0) {
                        modelChits.addAll(ApiJsonParser.parseChits(dataJsonArray));
                        // collectedChitAdapter is the TimeoutChitAdapter from setChitAdapter type
                        // 0. It stays null until a first page of past vouchers with a nonzero
                        // count has loaded.
                        if (collectedChitAdapter != null) {
                            collectedChitAdapter.notifyDataSetChanged();
                        }
                    } else {
                        chitListView.loadComplete();
                    }
                } else if (code == 10001) {
                    UiMessages.showUpdateDialog(ChitActivity.this, jObject.getString("url"));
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
                loading = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            loading = false;
            UiMessages.showSlowNetworkToast();
        }
    };


    //模型下载券列表请求处理
    final AsyncHttpResponseHandler modelDownHandler = new AsyncHttpResponseHandler() {
        // Handles the first page of model-download vouchers from listTickets, where status 1, 3 or
        // 2 follows the first, expired or used button. Gson maps the body onto DownChitEntity, so
        // there is no JSONException branch, and malformed JSON lands in the generic catch.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String jsonString;
            try {
                jsonString = new String(responseBody, "utf-8");
                DownChitEntity downChitEntity = new Gson().fromJson(jsonString, DownChitEntity.class);
                if (downChitEntity.getCode() == 200) {
                    pageNo++;
                    modelDownChitNumText.setText(downChitEntity.getCount() + "张");
                    // downChitList is reset to an empty list before the count check. A later
                    // load-more then has a list to append to even when this page was empty.
                    downChitList = new ArrayList<>();
                    if (downChitEntity.getCount() == 0) {
                        noTicketText.setVisibility(View.VISIBLE);
                        noTicketImage.setVisibility(View.VISIBLE);
                        chitListView.setVisibility(View.GONE);
                        noTicketText.setText("您还没有模型下载券");
                    } else {
                        noTicketText.setVisibility(View.GONE);
                        noTicketImage.setVisibility(View.GONE);
                        chitListView.setVisibility(View.VISIBLE);
                        downChitList = downChitEntity.getData();
                        // The adapter gets chitCategory as it was when the reply arrived, along
                        // with the list, and replaces whatever adapter the list view held.
                        downloadAdapter = new DownChitAdapter(ChitActivity.this, downChitList, chitCategory);
                        chitListView.setAdapter(downloadAdapter);
                    }
                } else {
                    // This handler has no 10001 update branch, so every non-200 code goes to
                    // showErrorCode.
                    UiMessages.showErrorCode(downChitEntity.getCode());
                }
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

    //模型下载券下滑加载处理
    final AsyncHttpResponseHandler modelDownMoreHandler = new AsyncHttpResponseHandler() {
        // Appends the next model-download page to downChitList, then refreshes downloadAdapter,
        // the adapter modelDownHandler built on that list.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String jsonString;
            try {
                jsonString = new String(responseBody, "utf-8");
                DownChitEntity downChitEntity = new Gson().fromJson(jsonString, DownChitEntity.class);
                if (downChitEntity.getCode() == 200) {
                     // A page with items advances pageNo and is appended. An empty page calls
                     // loadComplete and leaves pageNo unchanged.
                     if (downChitEntity.getData().size() != 0) {
                         pageNo++;
                        downChitList.addAll(downChitEntity.getData());
                        downloadAdapter.notifyDataSetChanged();
                        if (userChitAdapter != null) {
                            userChitAdapter.notifyDataSetChanged();
                        }
                    } else {
                        chitListView.loadComplete();
                    }
                } else {
                    UiMessages.showErrorCode(downChitEntity.getCode());
                }
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            } finally {
                loading = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            loading = false;
            UiMessages.showSlowNetworkToast();
        }
    };

    //待使用券列表处理
    AsyncHttpResponseHandler pendingCouponHandler = new AsyncHttpResponseHandler() {
        // Handles the first page of usable coupons, sent from onCreate, the coupon tab and the
        // first status button through listUsableCoupons. The items sit one level down, at
        // data.data. The total comes from a separate top-level countData.countAll and is shown in
        // couponNumText.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String jsonString;
            try {
                jsonString = new String(responseBody, "utf-8");
                JSONObject jObject = new JSONObject(jsonString);
                int code = jObject.getInt("code");
                //成功返回
                if (code == 200) {
                    pageNo++;
                    JSONObject allDataObj = new JSONObject(jObject.getString("data"));
                    JSONObject countAllObj = new JSONObject(jObject.getString("countData"));
                    couponNumText.setText(countAllObj.getInt("countAll") + "张");
                    JSONArray dataJsonArray = allDataObj.getJSONArray("data");
                    //解析 ……
                    pendingTickets = ApiJsonParser.parseTicketsWithReceipts(dataJsonArray);
                    if (pendingTickets.size() == 0) {
                        noTicketImage.setVisibility(View.VISIBLE);
                        noTicketText.setVisibility(View.VISIBLE);
                        chitListView.setVisibility(View.GONE);
                        noTicketText.setText("您还没有待使用优惠券");
                    } else {
                        noTicketImage.setVisibility(View.GONE);
                        noTicketText.setVisibility(View.GONE);
                        chitListView.setVisibility(View.VISIBLE);
                        // Type 2 builds a UsableTicketAdapter on pendingTickets and stores it in
                        // pendingAdapter, which pendingCouponMoreHandler later notifies.
                        setTicketAdapter(pendingTickets, 2);
                    }
                } else if (code == 10001) {
                    UiMessages.showUpdateDialog(ChitActivity.this, jObject.getString("url"));
                } else if (code == 20200) {
                    //该状态码不提示错误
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

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
        }
    };
    //已使用券列表处理
    AsyncHttpResponseHandler usedCouponListHandler = new AsyncHttpResponseHandler() {
        // Handles the first page for the coupon tab's used status, requested through
        // listUsedCoupons. The result is stored in expiredTickets and shown through a
        // TicketAdapter (type 3), which expiredCouponMoreHandler later extends.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String jsonString;
            try {
                jsonString = new String(responseBody, "utf-8");
                JSONObject jObject = new JSONObject(jsonString);
                int code = jObject.getInt("code");
                //成功返回
                if (code == 200) {
                    pageNo++;
                    JSONObject allDataObj = new JSONObject(jObject.getString("data"));
                    JSONObject countAllObj = new JSONObject(jObject.getString("countData"));
                    couponNumText.setText(countAllObj.getInt("countAll") + "张");
                    JSONArray dataJsonArray = allDataObj.getJSONArray("data");
                    //解析 ……
                    expiredTickets = ApiJsonParser.parseTicketsWithReceipts(dataJsonArray);
                    if (expiredTickets.size() == 0) {
                        noTicketImage.setVisibility(View.VISIBLE);
                        noTicketText.setVisibility(View.VISIBLE);
                        chitListView.setVisibility(View.GONE);
                        noTicketText.setText("您还没有优惠券");
                    } else {
                        noTicketImage.setVisibility(View.GONE);
                        noTicketText.setVisibility(View.GONE);
                        chitListView.setVisibility(View.VISIBLE);
                        setTicketAdapter(expiredTickets, 3);
                    }
                } else {
                    // This handler has no 10001 or 20200 branch, so every non-200 code is shown as
                    // an error.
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

    //过期券响应
    AsyncHttpResponseHandler usedCouponHandler = new AsyncHttpResponseHandler() {
        // Handles the first page for the coupon tab's expired status, requested through
        // listExpiredCoupons. The result goes into usedTickets and a TicketListAdapter (type 4),
        // which usedCouponMoreHandler later extends.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String jsonString;
            try {
                jsonString = new String(responseBody, "utf-8");
                JSONObject jObject = new JSONObject(jsonString);
                int code = jObject.getInt("code");
                //成功返回
                if (code == 200) {
                    pageNo++;
                    JSONObject allDataObj = new JSONObject(jObject.getString("data"));
                    JSONObject countAllObj = new JSONObject(jObject.getString("countData"));
                    couponNumText.setText(countAllObj.getInt("countAll") + "张");
                    JSONArray dataJsonArray = allDataObj.getJSONArray("data");
                    //解析 ……
                    usedTickets = ApiJsonParser.parseTicketsWithReceipts(dataJsonArray);
                    if (usedTickets.size() == 0) {
                        noTicketImage.setVisibility(View.VISIBLE);
                        noTicketText.setVisibility(View.VISIBLE);
                        chitListView.setVisibility(View.GONE);
                        noTicketText.setText("您还没有优惠券");
                    } else {
                        noTicketImage.setVisibility(View.GONE);
                        noTicketText.setVisibility(View.GONE);
                        chitListView.setVisibility(View.VISIBLE);
                        setTicketAdapter(usedTickets, 4);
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

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
        }
    };

    //未过期券下滑加载处理
    AsyncHttpResponseHandler pendingCouponMoreHandler = new AsyncHttpResponseHandler() {
        // Appends the next page of usable coupons. On any 200 reply it advances pageNo and appends
        // the items without checking whether the page is empty, so loadComplete is never called
        // here.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String jsonString;
            try {
                jsonString = new String(responseBody, "utf-8");
                JSONObject jObject = new JSONObject(jsonString);
                int code = jObject.getInt("code");
                if (code == 200) {
                    pageNo++;
                    JSONObject countDataObj = new JSONObject(jObject.getString("data"));
                    JSONArray countAryyJson = countDataObj.getJSONArray("data");
                    pendingTickets.addAll(ApiJsonParser.parseTicketsWithReceipts(countAryyJson));
                    pendingAdapter.notifyDataSetChanged();
                } else if (code == 10001) {
                    UiMessages.showUpdateDialog(ChitActivity.this, jObject.getString("url"));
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
                loading = false;
            }
        }

        // On failure only loading is cleared, and no toast is shown for this list.
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            loading = false;
        }
    };

    //已使用券下滑加载
    final AsyncHttpResponseHandler expiredCouponMoreHandler = new AsyncHttpResponseHandler() {
        // loadChits pairs this handler with listUsedCoupons, so it extends expiredTickets, the
        // list usedCouponListHandler built, and notifies expiredAdapter.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String jsonString;
            try {
                jsonString = new String(responseBody, "utf-8");
                JSONObject jObject = new JSONObject(jsonString);
                int code = jObject.getInt("code");
                if (code == 200) {
                    JSONObject countDataObj = new JSONObject(jObject.getString("data"));
                    JSONArray countAryyJson = countDataObj.getJSONArray("data");
                    if (ApiJsonParser.parseTicketsWithReceipts(countAryyJson).size() != 0) {
                        pageNo++;
                        expiredTickets.addAll(ApiJsonParser.parseTicketsWithReceipts(countAryyJson));
                        if (expiredAdapter != null) {
                            expiredAdapter.notifyDataSetChanged();
                        }
                        // loadComplete is called whether or not the page had items. Only a page
                        // with items advances pageNo.
                        chitListView.loadComplete();
                    } else {
                        chitListView.loadComplete();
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
            } finally {
                loading = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            loading = false;
            UiMessages.showSlowNetworkToast();
        }
    };

    //过期券下滑加载处理
    final AsyncHttpResponseHandler usedCouponMoreHandler = new AsyncHttpResponseHandler() {
        // loadChits pairs this handler with listExpiredCoupons, so it extends usedTickets and
        // notifies usedAdapter, both built by usedCouponHandler. Otherwise it behaves like
        // expiredCouponMoreHandler.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String jsonString;
            try {
                jsonString = new String(responseBody, "utf-8");
                JSONObject jObject = new JSONObject(jsonString);
                int code = jObject.getInt("code");
                if (code == 200) {
                    JSONObject countDataObj = new JSONObject(jObject.getString("data"));
                    JSONArray countAryyJson = countDataObj.getJSONArray("data");
                    if (ApiJsonParser.parseTicketsWithReceipts(countAryyJson).size() != 0) {
                        pageNo++;
                        usedTickets.addAll(ApiJsonParser.parseTicketsWithReceipts(countAryyJson));
                        if (usedAdapter != null) {
                            usedAdapter.notifyDataSetChanged();
                        }
                        chitListView.loadComplete();
                    } else {
                        chitListView.loadComplete();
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
            } finally {
                loading = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            loading = false;
            UiMessages.showSlowNetworkToast();
        }
    };

    //适配券适配器
    private void setTicketAdapter(List<TicketEntity> list, int type) {
        // Type 2 is for usable coupons and 3 for the list from listUsedCoupons; any other value,
        // in practice 4, is for the list from listExpiredCoupons. Each call replaces the list
        // view's adapter and the matching field, so the newest adapter is the one the load-more
        // handlers notify.
        if (type == 2) {
            pendingAdapter = new UsableTicketAdapter(this, list);
            chitListView.setAdapter(pendingAdapter);
        } else if (type == 3) {
            expiredAdapter = new TicketAdapter(this, list);
            chitListView.setAdapter(expiredAdapter);
        } else {
            usedAdapter = new TicketListAdapter(this, list);
            chitListView.setAdapter(usedAdapter);
        }
    }

    //适配代币券适配器
    private void setChitAdapter(List<ChitEntity> list, int type) {
        // Type 0 is for past render vouchers in modelChits, and any other value, passed as 1, for
        // active ones in userChits. Each call installs a fresh adapter on the list view.
        if (type == 0) {
            collectedChitAdapter = new TimeoutChitAdapter(this, list);
            chitListView.setAdapter(collectedChitAdapter);
        } else {
            userChitAdapter = new ChitAdapter(this, list);
            chitListView.setAdapter(userChitAdapter);
        }
    }

    //绑定布局
    private void bindViews() {
        // Must run after setContentView, because every lookup searches the inflated layout and
        // would otherwise find nothing.
        noTicketText = (TextView) findViewById(R.id.tvnoTicket);
        noTicketImage = (ImageView) findViewById(R.id.ivnoTicket);
        userChitButton = (Button) findViewById(R.id.btnUserChit);
        // The first button starts selected, which matches chitCategory's default of 0.
        userChitButton.setSelected(true);
        expiredChitButton = (Button) findViewById(R.id.btnOutTimeChit);
        usedChitButton = (Button) findViewById(R.id.btnBeUesdChit);
        introImage = (ImageView) findViewById(R.id.ivIntroduction);
        backButton = (ImageButton) findViewById(R.id.ibChitListBack);
        chitListView = (CustomListView) findViewById(R.id.lvChit);
        couponTab = (TextView) findViewById(R.id.tvCoupon);
        couponNumText = (TextView) findViewById(R.id.tvCouponNum);
        renderChitTab = (TextView) findViewById(R.id.tvRenderChit);
        modelDownChitTab = (TextView) findViewById(R.id.tvModelDownChit);
        modelDownChitNumText = (TextView) findViewById(R.id.tvModelDownChitNum);
        renderChitNumText = (TextView) findViewById(R.id.tvRenderChitNum);
        // The coupon tab starts selected, which matches the statusType 2 that onCreate sets and
        // the usable-coupon request it sends.
        couponTab.setSelected(true);
        // Only the coupon count label starts visible. INVISIBLE keeps the hidden labels' space in
        // the layout until a tab click switches them to GONE.
        renderChitNumText.setVisibility(View.INVISIBLE);
        modelDownChitNumText.setVisibility(View.INVISIBLE);
    }

    //加载数据方法
    private void loadChits() {
        // Picks the load-more request from the selected tab and button, always sending the current
        // pageNo. On the render tab the first button means active vouchers and anything else means
        // past ones. On the model-download tab the first, expired and used buttons send status 1,
        // 3 and 2 to modelDownMoreHandler. On the coupon tab each status goes to the handler that
        // extends the list its first page filled.
        if (renderChitTab.isSelected()) {
            if (userChitButton.isSelected()) {
                apiService.listActiveCoupons(pageNo, userChitMoreHandler);
            } else {
                apiService.listPastCoupons(pageNo, modelChitMoreHandler);
            }
        } else if (modelDownChitTab.isSelected()) {
            if (userChitButton.isSelected()) { //可使用状态，1
                apiService.listTickets(1, pageNo, modelDownMoreHandler);
            } else if (expiredChitButton.isSelected()) {
                apiService.listTickets(3, pageNo, modelDownMoreHandler);
            } else {
                apiService.listTickets(2, pageNo, modelDownMoreHandler);
            }
        } else {
            if (userChitButton.isSelected()) {
                apiService.listUsableCoupons(pageNo, pendingCouponMoreHandler);
            } else if (expiredChitButton.isSelected()) {
                apiService.listExpiredCoupons(pageNo, usedCouponMoreHandler);
            } else {
                apiService.listUsedCoupons(pageNo, expiredCouponMoreHandler);
            }
        }
    }

    private void bindListeners() {
        //优惠券按钮点击
        couponTab.setOnClickListener(new View.OnClickListener() {
            // Restores the first button's label and the used button hidden by the render tab.
            // chitCategory is kept, so a status chosen on another tab carries over. For example,
            // after the expired button on the model-download tab, chitCategory is 1 and this tab
            // loads expired coupons.
            @Override
            public void onClick(View v) {
                userChitButton.setText("待使用");
                usedChitButton.setVisibility(View.VISIBLE);
                // The reset matters because pageNo is shared. If another list had left it at 4,
                // the first-page handler would raise it to 5, and the next onLoad would skip pages
                // 2 to 4.
                pageNo = 1;
                couponTab.setSelected(true);
                modelDownChitTab.setSelected(false);
                renderChitTab.setSelected(false);
                couponNumText.setVisibility(View.VISIBLE);
                modelDownChitNumText.setVisibility(View.GONE);
                renderChitNumText.setVisibility(View.GONE);
                statusType = 2;
                // Every tab and status switch calls loadComplete on the list view before it
                // requests the new first page.
                chitListView.loadComplete();
                if (chitCategory == 0) {
                    userChitButton.setSelected(true);
                    expiredChitButton.setSelected(false);
                    usedChitButton.setSelected(false);
                    apiService.listUsableCoupons(1, pendingCouponHandler);
                } else if (chitCategory == 1) {
                    expiredChitButton.setSelected(true);
                    userChitButton.setSelected(false);
                    usedChitButton.setSelected(false);
                    apiService.listExpiredCoupons(1, usedCouponHandler);
                } else {
                    expiredChitButton.setSelected(false);
                    userChitButton.setSelected(false);
                    usedChitButton.setSelected(true);
                    apiService.listUsedCoupons(1, usedCouponListHandler);
                }
            }
        });

        //渲染券按钮点击
        renderChitTab.setOnClickListener(new View.OnClickListener() {
            // The render tab has only two states, so the used button is hidden, and chitCategory 1
            // or 2 both load past vouchers with the expired button selected. chitCategory itself
            // is not changed, so a 2 carried in stays 2 and returns to the used state when another
            // tab is opened.
            @Override
            public void onClick(View v) {
                userChitButton.setText("使用中");
                usedChitButton.setVisibility(View.INVISIBLE);
                couponTab.setSelected(false);
                modelDownChitTab.setSelected(false);
                renderChitTab.setSelected(true);
                couponNumText.setVisibility(View.GONE);
                modelDownChitNumText.setVisibility(View.GONE);
                renderChitNumText.setVisibility(View.VISIBLE);
                statusType = 0;
                pageNo = 1;
                chitListView.loadComplete();
                if (chitCategory == 0) {
                    userChitButton.setSelected(true);
                    expiredChitButton.setSelected(false);
                    apiService.listActiveCoupons(pageNo, userChitHandler);
                } else {
                    expiredChitButton.setSelected(true);
                    userChitButton.setSelected(false);
                    apiService.listPastCoupons(pageNo, modelChitHandler);
                }
            }
        });

        //模型下载券按钮点击
        modelDownChitTab.setOnClickListener(new View.OnClickListener() {
            // Sets statusType 1. The listTickets status is 1, 3 or 2 for chitCategory 0, 1 or any
            // other value, and the first page goes to modelDownHandler.
            @Override
            public void onClick(View v) {
                userChitButton.setText("待使用");
                usedChitButton.setVisibility(View.VISIBLE);
                couponTab.setSelected(false);
                modelDownChitTab.setSelected(true);
                renderChitTab.setSelected(false);
                couponNumText.setVisibility(View.GONE);
                modelDownChitNumText.setVisibility(View.VISIBLE);
                renderChitNumText.setVisibility(View.GONE);
                statusType = 1;
                pageNo = 1;
                chitListView.loadComplete();
                if (chitCategory == 0) {
                    userChitButton.setSelected(true);
                    expiredChitButton.setSelected(false);
                    usedChitButton.setSelected(false);
                    apiService.listTickets(1, pageNo, modelDownHandler);
                } else if (chitCategory == 1) {
                    expiredChitButton.setSelected(true);
                    userChitButton.setSelected(false);
                    usedChitButton.setSelected(false);
                    apiService.listTickets(3, pageNo, modelDownHandler);
                } else {
                    expiredChitButton.setSelected(false);
                    userChitButton.setSelected(false);
                    usedChitButton.setSelected(true);
                    apiService.listTickets(2, pageNo, modelDownHandler);
                }
            }
        });

        // Opens the usage introduction screen on top of this one, which stays on the back stack.
        introImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent introIntent = new Intent(ChitActivity.this, TicketUseIntroductionActivity.class);
                startActivity(introIntent);
            }
        });

        // finish closes this screen and returns to the one below.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        chitListView.setonLoadListener(new CustomListView.OnLoadListener() {
            @Override
            public void onLoad() {
                if (loading) {
                    return;
                }
                // loading is set before the request and cleared by the load-more handlers, on
                // success or failure. While a page is in flight, a further onLoad returns without
                // sending another request.
                loading = true;
                loadChits();
            }
        });

        // Sets chitCategory 0 and reloads page 1 of the open tab chosen by statusType: 0 loads
        // active render vouchers, 1 loads model-download status 1, and any other value loads
        // usable coupons. The first two pass pageNo and the last a literal 1; both are 1 after the
        // reset.
        userChitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chitCategory = 0;
                userChitButton.setSelected(true);
                expiredChitButton.setSelected(false);
                usedChitButton.setSelected(false);
                pageNo = 1;
                chitListView.loadComplete();
                if (statusType == 0) {
                    apiService.listActiveCoupons(pageNo, userChitHandler);
                } else if (statusType == 1) {
                    apiService.listTickets(1, pageNo, modelDownHandler);
                } else {
                    apiService.listUsableCoupons(1, pendingCouponHandler);
                }
            }
        });

        // Sets chitCategory 1 and loads past render vouchers, model-download status 3, or expired
        // coupons into usedCouponHandler, depending on statusType.
        expiredChitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chitCategory = 1;
                userChitButton.setSelected(false);
                expiredChitButton.setSelected(true);
                usedChitButton.setSelected(false);
                pageNo = 1;
                chitListView.loadComplete();
                if (statusType == 0) {
                    apiService.listPastCoupons(pageNo, modelChitHandler);
                } else if (statusType == 1) {
                    apiService.listTickets(3, pageNo, modelDownHandler);
                } else {//过期优惠券请求
                    apiService.listExpiredCoupons(1, usedCouponHandler);
                }
            }
        });

        // Sets chitCategory 2 and loads model-download status 2 or used coupons into
        // usedCouponListHandler. With statusType 0 only the button selection changes and no
        // request is sent.
        usedChitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chitCategory = 2;
                userChitButton.setSelected(false);
                expiredChitButton.setSelected(false);
                usedChitButton.setSelected(true);
                pageNo = 1;
                chitListView.loadComplete();
                if (statusType == 1) {
                    apiService.listTickets(2, pageNo, modelDownHandler);
                } else if (statusType == 2) {
                    apiService.listUsedCoupons(1, usedCouponListHandler);
                }
            }
        });

        // Only rows on the render tab react to clicks. The position is reduced by one before
        // indexing, so the first data row must arrive as position 1. chitCategory 0 reads
        // userChits and any other value reads modelChits, which matches the list the tab loaded.
        // The values of getcId, getChitSum, getChitMoney and getDeadTime go to
        // ChitUseRecordActivity as extras cId, sumMoney, avilableMoney and deadTime.
        chitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (renderChitTab.isSelected()) {
                    //使用中的代金券，跳转到使用纪录页面
                    if (chitCategory == 0) {
                        Intent intent = new Intent(ChitActivity.this, ChitUseRecordActivity.class);
                        intent.putExtra("cId", userChits.get(position - 1).getcId());
                        intent.putExtra("sumMoney", userChits.get(position - 1).getChitSum());
                        intent.putExtra("avilableMoney", userChits.get(position - 1).getChitMoney());
                        intent.putExtra("deadTime", userChits.get(position - 1).getDeadTime());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ChitActivity.this, ChitUseRecordActivity.class);
                        intent.putExtra("cId", modelChits.get(position - 1).getcId());
                        intent.putExtra("sumMoney", modelChits.get(position - 1).getChitSum());
                        intent.putExtra("avilableMoney", modelChits.get(position - 1).getChitMoney());
                        intent.putExtra("deadTime", modelChits.get(position - 1).getDeadTime());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * The order matters. setContentView runs before bindViews so the lookups succeed, statusType 2
     * matches the coupon tab that bindViews selects, and apiService is fetched before the first
     * request for page 1 of usable coupons. Listeners are attached last, after that request is
     * sent, and its reply arrives through pendingCouponHandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chit);
        bindViews();
        statusType = 2;
        apiService = CloudApiClient.getInstance();
        // The status bar is set up through the API client's helper before any content loads.
        apiService.setTransparentStatusBar(this);
        chitListView.loadComplete();
        apiService.listUsableCoupons(1, pendingCouponHandler);
        bindListeners();
    }
}
