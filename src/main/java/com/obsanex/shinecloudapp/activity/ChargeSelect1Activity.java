/*
 * Lets the user pick a recharge amount from a server-supplied grid or type a custom one, choose
 * WeChat Pay or Alipay, and start the payment. onCreate wires the views and asks the API client
 * for the discount list, and onStart refreshes the account name and resets the payment choice. The
 * charge button turns the chosen amount into selectedAmount, payAmount and selectedMoneyId.
 * submitPayment then asks the server for an order, and that order's response handler launches the
 * matching payment SDK. The paying flag is shared by every path to block a second submission while
 * an order request is in flight.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.Money;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.MyGridView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.adapter.MoneyAdapter;
import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pay.PayResult;

public class ChargeSelect1Activity extends Activity implements OnClickListener {

    TextView introView, accountView, serviceView, saleView, noticeView;
    ImageView wxIcon, aliPayIcon;
    RelativeLayout wxPayLayout, alipayLayout, otherLayout, tradeRecordLayout;
    ImageButton backButton;
    Button chargeButton;
    EditText otherAmountEdit;
    MyGridView moneyGrid;
    String inputAmountText;
    /**
     * selectedAmount is the face value being recharged and payAmount is what the user is charged
     * after any discount. discountRate is a fraction taken from the last discount record, e.g.
     * 0.05 means 5% off.
     */
    double selectedAmount = 0, payAmount = 0, discountRate;
    MoneyAdapter moneyAdapter;
    List<Money> moneyList = new ArrayList<Money>();
    CloudApiClient chargeService;
    /**
     * Public and static, so the trade number and amount of the latest order outlive this instance
     * and can be read from other classes; tradeNo is written by both order handlers.
     */
    public static String tradeNo;
    public static double chargeAmount;
    String orderInfo;
    SharedPreferences userPrefs;
    /**
     * Set by submitPayment before an order request and cleared on the cancel, error and failure
     * paths, so repeated taps on the charge button send only one request.
     */
    boolean paying;
    /**
     * Custom amounts above this threshold get the discount; at or below it they are charged at
     * face value. It is taken from the last record of the discount list.
     */
    double referenceAmount;
    /**
     * Id of the discount record sent with the order; for a typed amount it is the id of the list's
     * last record.
     */
    long selectedMoneyId;
    /**
     * 0 selects WeChat Pay and 1 selects Alipay; onStart resets it to 0.
     */
    int payType = 0;

    // 支付宝
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Receives the Alipay result map from the worker thread started in aliOrderHandler, so the
     * screen change below runs on the thread that created the activity and not inside the blocking
     * SDK call.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    String resultStatus = payResult.getResultStatus();
                    // Status 6001 is handled as a cancellation: a toast and a reset of paying.
                    // Every other status is forwarded with its code to the result screen, which
                    // has to interpret it.
                    if (Integer.parseInt(resultStatus) == 6001) {
                        UiMessages.showToast("取消付款");
                        paying = false;
                    } else {
                        Intent chargeIntent = new Intent(ChargeSelect1Activity.this, ChargeAccomplishActivity.class);
                        chargeIntent.putExtra("PAYCODE", resultStatus);
                        chargeIntent.putExtra("tradeNo", tradeNo);
                        chargeIntent.putExtra("money", selectedAmount);
                        chargeIntent.putExtra("downChit", 1);
                        startActivity(chargeIntent);
                    }
                    break;
                }

                default:

                    break;
            }
        }

        ;
    };

    /**
     * Handles the WeChat order response. On code 200 the data object carries the signed prepay
     * fields, which are copied one to one into a PayReq and handed to the SDK after the returned
     * app id is registered.
     */
    AsyncHttpResponseHandler wxOrderHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseStr = new String(responseBody, "utf-8");
                JSONObject root = new JSONObject(responseStr);
                int code = root.getInt("code");
                // On the success path paying stays true here; it is cleared only when onStart runs
                // again as the activity becomes visible.
                if (code != 200) {
                    paying = false;
                    dismissDialog();
                }
                if (code == 200) {
                    // data is read as text and parsed again, which works whether the server sends
                    // it as a nested object or as an encoded string.
                    JSONObject dataJson = new JSONObject(root.getString("data"));
                    tradeNo = dataJson.getString("tradeNo");
                    IWXAPI wxApi = WXAPIFactory.createWXAPI(ChargeSelect1Activity.this, dataJson.getString("appid"),
                            true);
                    wxApi.registerApp(dataJson.getString("appid"));
                    PayReq request = new PayReq();
                    request.appId = dataJson.getString("appid");
                    request.partnerId = dataJson.getString("partnerid");
                    request.prepayId = dataJson.getString("prepayid");
                    request.packageValue = dataJson.getString("_package");
                    request.nonceStr = dataJson.getString("noncestr");
                    request.timeStamp = dataJson.getString("timestamp");
                    request.sign = dataJson.getString("sign");
                    wxApi.sendReq(request);
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                paying = false;
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                paying = false;
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                paying = false;
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
            paying = false;
            dismissDialog();
        }
    };

    private void dismissDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(ChargeSelect1Activity.this, R.style.AlertDialogStyle)
                .create();
        alertDialog.cancel();
    }

    /**
     * Handles the Alipay order response. On code 200 it keeps the signed orderInfo string, pulls a
     * trade number out of it, and runs the SDK payment on a new thread because payV2 blocks until
     * the payment flow finishes.
     */
    AsyncHttpResponseHandler aliOrderHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseStr = new String(responseBody, "utf-8");
                JSONObject root = new JSONObject(responseStr);
                int code = root.getInt("code");
                if (code == 200) {
                    JSONObject dataJson = new JSONObject(root.getString("data"));
                    orderInfo = dataJson.getString("orderInfo");
                    // The trade number is read by position: the fifth '&'-separated field, the
                    // part after its '=', with every non-digit removed, so a field k=AB12C34 gives
                    // 1234. An orderInfo with fewer than five fields, or no '=' in that field,
                    // throws; the generic catch logs it and no payment starts.
                    String[] split = orderInfo.split("[&]");
                    String[] split1 = split[4].split("[=]");
                    String replaceAll = split1[1];
                    Pattern p = Pattern.compile("[^0-9]");
                    Matcher m = p.matcher(replaceAll);
                    replaceAll = m.replaceAll("").trim();

                    tradeNo = replaceAll;

                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(ChargeSelect1Activity.this);
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            payHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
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
                paying = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
            paying = false;
            dismissDialog();
        }
    };

    /**
     * Loads the discount list. Each record becomes a Money entry for the grid, and the last record
     * also supplies the discount rate, the custom-amount threshold and the promotion text.
     */
    AsyncHttpResponseHandler moneyListHandler = new AsyncHttpResponseHandler() {
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseStr = new String(responseBody, "utf-8");
                JSONObject root = new JSONObject(responseStr);
                int code = root.getInt("code");
                if (code == 200) {
                    JSONArray dataJson = root.getJSONArray("data");
                    moneyList = ApiJsonParser.parseMoneyRecords(dataJson);
                    JSONObject referenceJson = (JSONObject) dataJson.get(dataJson.length() - 1);
                    discountRate = referenceJson.getDouble("discountRate");
                    referenceAmount = referenceJson.getDouble("amount");
                    saleView.setText(referenceJson.getString("description"));
                    // The entry at index 1 is preselected as the default amount, so the list must
                    // hold at least two records. With fewer, get(1) throws, the generic catch logs
                    // it and the grid is never filled.
                    selectedAmount = moneyList.get(1).getAmount();
                    payAmount = moneyList.get(1).getAmount() - moneyList.get(1).getDiscounts();
                    selectedMoneyId = moneyList.get(1).getId();
                    setMoneyAdapter(moneyList);
                    if (moneyAdapter != null) {
                        moneyAdapter.notifyDataSetChanged();
                    }
                } else if (code == 10001) {
                    // Code 10001 opens the update dialog with the url given in the response
                    // instead of loading any data.
                    UiMessages.showUpdateDialog(ChargeSelect1Activity.this, root.getString("url"));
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
                paying = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            paying = false;
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Fetches the user's account name for display; on an error or failure only a message is shown
     * and the previous text stays.
     */
    AsyncHttpResponseHandler accountHandler = new AsyncHttpResponseHandler() {
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseStr = new String(responseBody, "utf-8");
                JSONObject root = new JSONObject(responseStr);
                int code = root.getInt("code");
                if (code == 200) {
                    JSONObject dataJson = new JSONObject(root.getString("data"));
                    accountView.setText(dataJson.getString("account"));
                } else if (code == 10001) {
                    UiMessages.showUpdateDialog(ChargeSelect1Activity.this, root.getString("url"));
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

    /**
     * Shows the invoice-notes dialog. The custom layout is set on the window after show(), the
     * usual order for replacing an AlertDialog's own content, and tapping the rule text opens the
     * invoice terms in a browser.
     */
    private void showInvoiceIntro() {
        AlertDialog alertDialog = new AlertDialog.Builder(ChargeSelect1Activity.this, R.style.AlertDialogStyle)
                .create();
        alertDialog.show();
        final Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_intro);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        final TextView tvHtml = (TextView) window.findViewById(R.id.tvfapiao);
        tvHtml.setText(Html
                .fromHtml("3.开票金额必须均为有效充值金额，平台赠送类、补偿类返款/代金券不计入开票金额,详见<font color='#1980ff'>《开具发票细则》</font>"));
        ImageView ivNotice = (ImageView) window.findViewById(R.id.ivIntroClose);
        ivNotice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // alertDialog is captured by both listeners, so it must stay effectively final in
                // the enclosing method.
                alertDialog.cancel();
            }
        });

        tvHtml.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://news.cloudvendor.example/news/newsdetails.html?articleuuid=580d4d5d690d493b8f8c2f022f5d1d92");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                alertDialog.cancel();
            }
        });
    }

    /**
     * Builds a new adapter over the given list on each call, so grid positions index the same list
     * that the item click handler reads.
     */
    private void setMoneyAdapter(List<Money> moneyList) {
        moneyAdapter = new MoneyAdapter(this, moneyList);
        moneyGrid.setAdapter(moneyAdapter);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        // A grid tap switches back from the custom amount: it clears and unfocuses the text box
        // and takes the amount, id and discounted price from the tapped record. For example,
        // amount 100 with discounts 2.5 gives 97.5, and rounding to cents removes float noise such
        // as 97.4999.
        moneyGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                otherLayout.setSelected(false);
                otherAmountEdit.setText("");
                otherAmountEdit.setFocusable(false);
                payAmount = moneyList.get(position).getAmount() - moneyList.get(position).getDiscounts();
                payAmount = Math.round(payAmount * 100) / (double) 100;
                selectedAmount = moneyList.get(position).getAmount();
                selectedMoneyId = moneyList.get(position).getId();
                moneyAdapter.setSelectedPosition(position);
                moneyAdapter.notifyDataSetChanged();
                hideKeyboard(ChargeSelect1Activity.this, view);
            }

        });
        // Touching the text box switches to custom entry. selectedAmount drops to 0, so the charge
        // button must read the typed value. Returning false lets the EditText still handle the
        // touch itself and take focus.
        otherAmountEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                otherLayout.setSelected(true);
                selectedAmount = 0;
                if (moneyAdapter != null) {
                    moneyAdapter.setSelectedPosition(7);
                    moneyAdapter.notifyDataSetChanged();
                }
                // 输入其他金额
                otherAmountEdit.setFocusable(true);
                otherAmountEdit.setFocusableInTouchMode(true);
                otherAmountEdit.setEnabled(true);
                otherAmountEdit.setCursorVisible(true);
                return false;
            }
        });
        // Normalises typing in place. Each setText inside onTextChanged fires this watcher again
        // with the corrected text, so every rule must leave text that is already valid unchanged
        // to avoid looping.
        otherAmountEdit.addTextChangedListener(new TextWatcher() {
            // 小数位仅限2位
            // 数值最大8位
            // 判断开头是否为0

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.toString().contains(".")) {
                    // Keeps at most two decimals: for 12.345 the dot is at index 2 and three
                    // digits follow, so the text is cut to 12.34 with the cursor at the end.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 1 + 2);
                        otherAmountEdit.setText(s);
                        otherAmountEdit.setSelection(s.length());
                    }
                } else {
                    // Without a dot, the text is cut to its first eight digits and the cursor is
                    // placed after them.
                    if (s.length() > 8) {
                        otherAmountEdit.setText(s.subSequence(0, 8));
                        Selection.setSelection(otherAmountEdit.getText(), 8);
                    }
                }
                // A lone dot becomes 0. with the cursor after it.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    otherAmountEdit.setText(s);
                    otherAmountEdit.setSelection(2);
                }
                // A leading zero must be followed by a dot, so 05 is cut back to 0. The return
                // skips the checks below because the nested call from setText has already run them
                // on the new text.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        otherAmountEdit.setText(s.subSequence(0, 1));
                        otherAmountEdit.setSelection(1);
                        return;
                    }
                }
                if (!s.toString().equals("")) {
                    // The promotion text is hidden while the typed amount is below referenceAmount
                    // and shown when the box is empty.
                    if (Double.valueOf(s.toString()) < referenceAmount) {
                        saleView.setVisibility(View.GONE);
                    } else {
                        saleView.setVisibility(View.VISIBLE);
                    }
                } else {
                    saleView.setVisibility(View.VISIBLE);
                }
                if (s.toString().equals("")) {
                    noticeView.setVisibility(View.GONE);
                } else {
                    // The notice appears once the typed face value would cost at least 3000 after
                    // the discount, that is at or above 3000 / (1 - discountRate) rounded. With a
                    // rate of 0.05 that is 3000 / 0.95 = 3157.89, rounded to 3158, which mirrors
                    // the 3000 limit in submitPayment.
                    boolean judge = Double.valueOf(s.toString()) >= Math.round(3000 / (1 - discountRate));
                    if (judge) {
                        noticeView.setVisibility(View.VISIBLE);
                    } else {
                        noticeView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Opens the service terms page in a browser.
        serviceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://static.cloudvendor.example/html/service.html?type=app");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        wxPayLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);

        chargeButton.setOnClickListener(this);
        introView.setOnClickListener(this);
        tradeRecordLayout.setOnClickListener(this);
    }

    /**
     * Binds every view field from activity_charge_select1; it must run before bindListeners, which
     * uses them.
     */
    private void findViews() {
        introView = (TextView) findViewById(R.id.tvChargeIntro2);
        accountView = (TextView) findViewById(R.id.tvRFCharge);
        saleView = (TextView) findViewById(R.id.tvSale);
        serviceView = (TextView) findViewById(R.id.tvCS_service);
        noticeView = (TextView) findViewById(R.id.tvCSNotice);
        wxIcon = (ImageView) findViewById(R.id.iv_ChargeWX);
        aliPayIcon = (ImageView) findViewById(R.id.iv_ChargeAliPay);
        chargeButton = (Button) findViewById(R.id.charge2_btn);
        wxPayLayout = (RelativeLayout) findViewById(R.id.rlWXPay);
        alipayLayout = (RelativeLayout) findViewById(R.id.rlAlipay);
        tradeRecordLayout = (RelativeLayout) findViewById(R.id.rlTradeRecord);
        otherLayout = (RelativeLayout) findViewById(R.id.rl_other);
        otherAmountEdit = (EditText) findViewById(R.id.etOther);
        backButton = (ImageButton) findViewById(R.id.ibCSBack);
        moneyGrid = (MyGridView) findViewById(R.id.gvMoeny);
    }

    /**
     * Sends an order for the current selectedAmount, payAmount and selectedMoneyId through the
     * chosen channel. Amounts below 0.01 are rejected, and a payAmount of 3000 or more is refused
     * for WeChat Pay but allowed for Alipay. chargeAmount is recorded before these checks, so it
     * is written even when the attempt is rejected.
     */
    public void submitPayment() {
        // A second call while an order request is pending does nothing.
        if (paying) {
            return;
        }
        paying = true;
        chargeAmount = selectedAmount;
        if (selectedAmount < 0.01) {
            paying = false;
            UiMessages.showToast("输入最小值为0.01");
        } else if (payAmount >= 3000) {
            if (payType == 0) {
                paying = false;
                Toast.makeText(this, "可能会导致充值失败，请更换其他的充值方式", Toast.LENGTH_LONG).show();
            } else {
                chargeService.createAlipayOrder(selectedAmount, payAmount, selectedMoneyId, aliOrderHandler);
            }
        } else {
            if (payType == 0) { // 微信
                chargeService.createWxPayOrder(selectedAmount, payAmount, selectedMoneyId, wxOrderHandler);
            } else {
                chargeService.createAlipayOrder(selectedAmount, payAmount, selectedMoneyId, aliOrderHandler);
            }
        }
    }

    /**
     * Hides the soft keyboard attached to the given view's window, used after a grid tap ends
     * custom entry.
     */
    public void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Dispatches clicks by view id for the views registered in bindListeners.
     */
    @Override
    public void onClick(View click) {
        switch (click.getId()) {
            case R.id.ibCSBack:
                finish();
                break;
            case R.id.tvChargeIntro2:
                showInvoiceIntro();
                break;
            // Choosing a method only sets payType and swaps the two tick icons; nothing is sent
            // until the charge button is pressed.
            case R.id.rlWXPay:
                payType = 0;
                wxIcon.setImageResource(R.drawable.select);
                aliPayIcon.setImageResource(R.drawable.noselect);
                break;
            case R.id.rlAlipay:
                payType = 1;
                wxIcon.setImageResource(R.drawable.noselect);
                aliPayIcon.setImageResource(R.drawable.select);
                break;
            case R.id.rlTradeRecord:
                startActivity(new Intent(this, RenderTradeRecord.class));
                break;
            case R.id.charge2_btn:

                // Empty text means the grid amount already set by the tap handler is used, and
                // selectedAmount 0 means nothing was chosen. Otherwise the typed text becomes the
                // amount.
                inputAmountText = otherAmountEdit.getText().toString();
                if (inputAmountText.equals("")) {
                    if (selectedAmount == 0) {
                        UiMessages.showToast("请输入或选择充值金额");
                    } else {
                        submitPayment();
                    }
                } else {
                    // A trailing dot is completed before parsing: 12. has length 3 with the dot at
                    // index 2, so 3 - 2 = 1 and it becomes 12.0. The text 0. becomes 0, which
                    // submitPayment then rejects as below 0.01. Text without a dot never matches,
                    // since indexOf returns -1 and the difference is the length plus one.
                    if (inputAmountText.equals("0.")) {
                        inputAmountText = "0";
                    } else if (inputAmountText.length() - inputAmountText.toString().indexOf(".") == 1) {
                        inputAmountText += "0";
                    }
                    // A typed amount is always sent with the last record's id, so the discount
                    // list must have loaded; with an empty list get throws here.
                    selectedMoneyId = moneyList.get(moneyList.size() - 1).getId();
                    // Up to the threshold the user pays face value; above it the discount is taken
                    // off and rounded to cents. With referenceAmount 1000 and a rate of 0.05,
                    // typing 5000 gives 5000 - 250 = 4750.
                    if (Double.valueOf(inputAmountText) <= referenceAmount) {
                        selectedAmount = Double.parseDouble(inputAmountText);
                        payAmount = Double.parseDouble(inputAmountText);
                    } else {
                        selectedAmount = Double.parseDouble(inputAmountText);
                        payAmount = Double.parseDouble(inputAmountText)
                                - Double.parseDouble(inputAmountText) * discountRate;
                        payAmount = Math.round(payAmount * 100) / (double) 100;
                    }
                    // Text with more than two decimals is refused with a toast before any order is
                    // sent, although the amount fields above have already been updated.
                    if (inputAmountText.indexOf(".") != -1) {
                        String[] split = inputAmountText.split("\\.");
                        if (split[1].length() > 2) {
                            UiMessages.showToast("请输入最多2位小数的数字");
                        } else {
                            submitPayment();
                        }
                    } else {
                        submitPayment();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * findViews must fill the view fields before bindListeners and before any response handler
     * writes to saleView or the grid, so the discount list is requested last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_select1);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        userPrefs = getSharedPreferences("userInfo", MODE_PRIVATE);
        findViews();
        chargeService = CloudApiClient.getInstance();
        chargeService.setTransparentStatusBar(this);
        bindListeners();
        chargeService.listRechargeDiscounts(moneyListHandler);
    }

    /**
     * Runs each time the screen becomes visible: it refreshes the account name, clears paying so a
     * WeChat payment left pending can be retried, and resets the method to WeChat Pay with
     * matching icons.
     */
    @Override
    public void onStart() {
        super.onStart();
        chargeService.getUserInfo(accountHandler);
        payType = 0;
        paying = false;
        wxIcon.setImageResource(R.drawable.select);
        aliPayIcon.setImageResource(R.drawable.noselect);
    }
}
