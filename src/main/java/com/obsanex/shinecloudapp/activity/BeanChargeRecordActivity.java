/*
 * Shows a paged transaction list for one of two record kinds, chosen by the businessType extra: 0
 * loads bean records, and any other value loads download-point records. onCreate requests page 1
 * through the first-page handler for that kind. That handler fills the page counters, chooses
 * between the empty text and the list, and builds the adapter. Later pages come from the list's
 * load listener, which asks for the current page through the matching more handler; those handlers
 * append to the adapter's list and advance page. The loading flag, page and totalPages are shared
 * between the listener and the handlers, so only one follow-up request is pending at a time.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.BeanRecordEntity;
import com.obsanex.shinecloudapp.entity.DownCoinRecord;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.CustomListView;

import app.adapter.BeanRecordAdapter;
import app.adapter.TransactionDetailAdapter2;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 炫豆流水记录界面
 */
public class BeanChargeRecordActivity extends Activity {

    CustomListView recordList;
    TextView titleText;
    TextView emptyView;
    ImageButton backButton;
    CloudApiClient service;
    /**
     * Set by the load listener before it acts, and cleared by the more handlers on success, error
     * code or failure, so a second scroll to the bottom is ignored while a page request is
     * pending.
     */
    boolean loading;
    /**
     * Next page number to request. It starts at 1, and each successful response moves it on by
     * one, so after the first page it already names the page the listener should fetch.
     */
    int page;
    /**
     * Page count derived from the first response; once page passes it, the listener stops sending
     * requests.
     */
    int totalPages;
    int totalCount;
    /**
     * Read from the launching intent; 0 selects bean records and every other value selects
     * download-point records, which decides the title, the request and the handlers.
     */
    int businessType;
    BeanRecordAdapter recordAdapter;
    TransactionDetailAdapter2 downCoinAdapter;


    /**
     * Rows shown by whichever adapter is active; each list is replaced by the first response and
     * appended to by the more handler of its kind.
     */
    List<BeanRecordEntity.DataBeanX.DataBean> beanRecords = new ArrayList<>();
    List<DownCoinRecord.DataBean.ResultsBean> downCoinRecords = new ArrayList<>();

    /**
     * 初次请求记录的回调
     */
    AsyncHttpResponseHandler beanRecordHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String resultStr = new String(responseBody, "utf-8");
                Gson gson = new Gson();
                BeanRecordEntity result = gson.fromJson(resultStr, BeanRecordEntity.class);
                if (result.getCode() == 200) {
                    page++;
                    totalCount = result.getData().getCount();
                    // Ceiling division by ten records per page: a count of 30 gives 3 pages, while
                    // 25 gives 25 / 10 = 2 plus 1 for the remainder, so 3.
                    if (totalCount % 10 == 0) {
                        totalPages = totalCount / 10;
                    } else {
                        totalPages = (totalCount / 10) + 1;
                    }
                    // A zero count hides the list and shows the empty text, and no adapter is
                    // created in this branch.
                    if (totalCount == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        recordList.setVisibility(View.GONE);
                    } else {
                        recordList.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        beanRecords = result.getData().getData();
                        //流水纪录适配器
                        recordAdapter = new BeanRecordAdapter(BeanChargeRecordActivity.this, beanRecords);
                        recordList.setAdapter(recordAdapter);
                    }
                } else {
                    // A non-200 code leaves page at 1 and the counters untouched, and the views
                    // stay as they were.
                    UiMessages.showErrorCode(result.getCode());
                }
            } catch (UnsupportedEncodingException uee) {
                ExceptionLogger.printEncodingException(uee);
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
     * 更多流水纪录的回调
     */
    AsyncHttpResponseHandler beanRecordMoreHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String resultStr = new String(responseBody, "utf-8");
                Gson gson = new Gson();
                BeanRecordEntity result = gson.fromJson(resultStr, BeanRecordEntity.class);
                if (result.getCode() == 200) {
                    // page moves on only when rows arrived, so a failed or rejected page is asked
                    // for again on the next load event.
                    page++;
                    // Appends to the same list object the first handler gave the adapter, then
                    // notifies the adapter so the new rows are drawn.
                    beanRecords.addAll(result.getData().getData());
                    recordAdapter.notifyDataSetChanged();
                } else {
                    UiMessages.showErrorCode(result.getCode());
                }
            } catch (UnsupportedEncodingException uee) {
                ExceptionLogger.printEncodingException(uee);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            } finally {
                // Cleared in finally so that a parse error or a non-200 code still lets the next
                // load event through.
                loading = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
            loading = false;
        }
    };

    /*
    *下载点交易记录 初次请求结果回调
    */
    AsyncHttpResponseHandler downCoinHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String resultStr = new String(responseBody, "utf-8");
                Gson gson = new Gson();
                DownCoinRecord result = gson.fromJson(resultStr, DownCoinRecord.class);
                if (result.getCode() == 200) {
                    page++;
                    // Unlike the bean handler, the page total comes straight from the server
                    // instead of being derived from the count.
                    totalPages = result.getData().getTotalPage();
                    totalCount = result.getData().getTotalRecord();

                    if (totalCount == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        recordList.setVisibility(View.GONE);
                    } else {
                        recordList.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        downCoinRecords = result.getData().getResults();
                        //下载点交易记录适配器
                        downCoinAdapter = new TransactionDetailAdapter2(BeanChargeRecordActivity.this, downCoinRecords);
                        recordList.setAdapter(downCoinAdapter);
                    }
                } else {
                    UiMessages.showErrorCode(result.getCode());
                }
            } catch (UnsupportedEncodingException uee) {
                ExceptionLogger.printEncodingException(uee);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /*
    *下载点交易记录 更多结果回调
    */
    AsyncHttpResponseHandler downCoinMoreHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String resultStr = new String(responseBody, "utf-8");
                Gson gson = new Gson();
                DownCoinRecord result = gson.fromJson(resultStr, DownCoinRecord.class);
                if (result.getCode() == 200) {
                    page++;
                    downCoinRecords.addAll(result.getData().getResults());
                    downCoinAdapter.notifyDataSetChanged();
                } else {
                    UiMessages.showErrorCode(result.getCode());
                }
            } catch (UnsupportedEncodingException uee) {
                ExceptionLogger.printEncodingException(uee);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            } finally {
                loading = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
            loading = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bean_charge_record);
        service = CloudApiClient.getInstance();
        service.setTransparentStatusBar(this);
        // Defaults to 0, the bean record view, when the extra is absent.
        businessType = getIntent().getIntExtra("businessType", 0);
        recordList = (CustomListView) findViewById(R.id.lvBeanRecord);
        titleText = (TextView) findViewById(R.id.tvRecordTitle);
        emptyView = (TextView) findViewById(R.id.tvNoBeanData);
        backButton = (ImageButton) findViewById(R.id.ibBRBack);
        // Both kinds start at page 1; the first handler moves it to 2 on success.
        page = 1;
        if (businessType == 0) {
            titleText.setText("炫豆交易记录");
            service.getBeanRecords(1, beanRecordHandler);
        } else {
            titleText.setText("下载点交易记录");
            service.getDownCoinRecords(1, downCoinHandler);
        }

        bindListeners();
    }

    /**
     * 页面点击监听
     */
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recordList.setonLoadListener(new CustomListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Drops load events while a request is pending; otherwise claims the flag before
                // deciding what to do.
                if (loading) {
                    return;
                } else {
                    loading = true;
                }
                // With 3 total pages, page 4 means pages 1 to 3 are loaded, so the list is told
                // loading is complete instead of sending a request.
                if (page > totalPages) {
                    recordList.loadComplete();
                } else {
                    if(businessType == 0) {
                        // businessType picks the more handler that matches the adapter built from
                        // the first response.
                        service.getBeanRecords(page, beanRecordMoreHandler);
                    } else {
                        service.getDownCoinRecords(page, downCoinMoreHandler);
                    }
                }
            }
        });
    }
}
