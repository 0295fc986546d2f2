/*
 * Shows the user's earnings and controls access to the transfer, withdrawal and
 * transaction-history screens. Each onStart asks CloudApiClient for the user's price data.
 * responseHandler fills the two amount views, stores balance and bankCard, and sets loaded when a
 * code 200 reply arrives. onClick reads that state: until loaded is true, transfer and withdrawal
 * taps do nothing. User names containing a dot are refused with a toast for all three actions.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.UnsupportedEncodingException;

import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EarningsActivity extends Activity implements View.OnClickListener {

    CloudApiClient service;
    ImageButton backButton;
    RelativeLayout transactionLayout;
    Button withdrawButton;
    Button transferButton;
    TextView allBeanView;
    TextView withdrawBeanView;
    /**
     * Withdrawable amount taken from data.nowPrice, and sent on as the "withdrawMoney" extra to
     * both follow-up screens.
     */
    double balance =0;
    /**
     * Holds data.bankcard, or the marker "noAccount" when that field is null in the reply; onClick
     * checks for the marker before allowing a withdrawal.
     */
    String bankCard;
    /**
     * Set only on a code 200 reply and never reset, so after the first load, a later failed
     * refresh leaves the earlier values in use.
     */
    boolean loaded;
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The body is decoded as UTF-8 JSON. Any code other than 200 goes to
                // UiMessages.showErrorCode and leaves the stored values untouched. Parse and
                // encoding errors are logged and no toast is shown.
                String bodyStr = new String(responseBody, "utf-8");
                JSONObject body = new JSONObject(bodyStr);
                int code = body.getInt("code");
                if (code == 200) {
                    loaded = true;
                    allBeanView.setText(body.getJSONObject("data").getString("totalPrice"));
                    withdrawBeanView.setText(body.getJSONObject("data").getString("nowPrice"));
                    balance = body.getJSONObject("data").getDouble("nowPrice");
                    // JSONObject.isNull is true both for a missing key and for an explicit JSON
                    // null, so either case yields "noAccount".
                    if (!body.getJSONObject("data").isNull("bankcard")) {
                        bankCard = body.getJSONObject("data").getString("bankcard");
                    } else {
                        bankCard = "noAccount";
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

    private void bindViews() {
        transactionLayout = findViewById(R.id.rlTD);
        backButton = findViewById(R.id.ibEBack);
        allBeanView = findViewById(R.id.tvAllBean);
        withdrawBeanView = findViewById(R.id.tvWithDrawBean);
        transferButton = findViewById(R.id.btnTransfer);
        withdrawButton = findViewById(R.id.btnWithDraw);
    }

    private void bindListeners() {
        transactionLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        transferButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibEBack:
                finish();
                break;
            case R.id.rlTD:
                if (CloudApiClient.userName.contains(".")){
                    UiMessages.showToast("子账户没有交易记录");
                }else {
                    startActivity(new Intent(EarningsActivity.this, TransactionDetailActivity.class));
                }
                break;
            case R.id.btnTransfer:
                if (CloudApiClient.userName.contains(".")){
                    UiMessages.showToast("子账户不能进行转账功能");
                }else {
                    if (loaded) {
                        // Only a negative balance is refused here; a balance of zero still opens
                        // the transfer screen.
                        if (balance < 0) {
                            UiMessages.showToast("您还没有可转账的金额");
                        } else {
                            Intent intent = new Intent(this, BeanTransferActivity.class);
                            intent.putExtra("withdrawMoney", balance);
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.btnWithDraw:
                if (CloudApiClient.userName.contains(".")){
                    UiMessages.showToast("子账户不能进行提现功能");
                }else {
                    if (loaded) {
                        // The checks run in order: missing account first, then the 100 minimum. So
                        // a bound account with a balance of 99.5 gets the minimum-amount toast,
                        // and a balance of 100 passes.
                        if (bankCard.equals("noAccount")) {
                            UiMessages.showToast("您还没有绑定支付宝账号");
                        } else if (balance < 100) {
                            UiMessages.showToast("最小提现金额为100元");
                        } else {
                            Intent intent = new Intent(this, WithDrawActivity.class);
                            intent.putExtra("withdrawMoney", balance);
                            intent.putExtra("backCard", bankCard);
                            startActivity(intent);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earnings);
        service = CloudApiClient.getInstance();
        bindViews();
        bindListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requested in onStart rather than onCreate so the figures reload every time the screen
        // becomes visible, for example after returning from a transfer or withdrawal.
        service.getUserPrice(responseHandler);
    }
}
