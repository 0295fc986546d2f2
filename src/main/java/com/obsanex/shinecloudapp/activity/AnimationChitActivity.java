/*
 * Recharge screen for an electronic coupon: the user enters an amount within the ticket's range,
 * picks WeChat Pay or Alipay and starts payment. The amount watcher in bindListeners normalizes
 * the text and keeps chargeAmount and the shown goods money current; onClick validates
 * chargeAmount and asks CloudApiClient to create an order, whose reply reaches wxOrderHandler or
 * alipayOrderHandler. The WeChat path hands a PayReq to the WeChat SDK and closes the page, while
 * the Alipay path pays on a worker thread and reports back through alipayHandler, which opens
 * ChargeAccomplishActivity. chargeAmount and tradeNo are public static fields shared by these
 * steps.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
import com.obsanex.shinecloudapp.entity.TicketEntity;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.ExceptionLogger;
import app.util.SharedCounter;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import pay.PayResult;

/**
 * 电子券充值页面
 */
public class AnimationChitActivity extends Activity implements View.OnClickListener {
    ImageButton backButton;
    EditText amountInput; // 充值金额输入框
    TextView ticketMoneyText; // 可输入金额范围提示
    TextView goodsMoneyText; // 商品金额
    TextView chargeMoneyText; // 充值金额
    TextView serviceText; // 服务费
    TextView noticeText; // 提醒金额
    TextView ticketTypeText; // 电子券类型
    TextView ticketIntroText; // 使用说明

    RelativeLayout wxPayLayout; // 微信支付layout
    RelativeLayout alipayLayout; // 支付宝支付layout

    ImageView wxCheckImage; // 微信选中图标
    ImageView alipayCheckImage; // 支付宝选中图标
    Button chargeButton; // 立即充值按钮

    TicketEntity ticket;
    CloudApiClient couponService;

    /**
     * 0 selects WeChat Pay and 1 Alipay; the int default of 0 means WeChat until the Alipay row is
     * clicked.
     */
    int payType;
    String orderInfo; // 支付宝订单信息
    /**
     * Set by the amount watcher on every text change, 0 when the box is empty, and read by the
     * charge button and the Alipay result.
     */
    public static double chargeAmount; // 充值金额
    public static String tradeNo; // 订单交易号

    /**
     * UI
     */
    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.ibAChitUseBack);
        amountInput = (EditText) findViewById(R.id.etACharge);
        ticketMoneyText = (TextView) findViewById(R.id.tvMoneyNum);
        goodsMoneyText = (TextView) findViewById(R.id.tvAGoodsMoney);
        chargeMoneyText = (TextView) findViewById(R.id.tvAChargeMoney);
        ticketTypeText = (TextView) findViewById(R.id.tvAticketType);
        wxPayLayout = (RelativeLayout) findViewById(R.id.rlATicketUseWX);
        alipayLayout = (RelativeLayout) findViewById(R.id.rlATicketUseAlipay);
        wxCheckImage = (ImageView) findViewById(R.id.ivAticketWX);
        alipayCheckImage = (ImageView) findViewById(R.id.ivAticketAlipay);
        serviceText = (TextView) findViewById(R.id.tvAservice);
        noticeText = (TextView) findViewById(R.id.tvANotice);
        ticketIntroText = (TextView) findViewById(R.id.tvATicketUseIntro);
        chargeButton = (Button) findViewById(R.id.btnATicketCharge);

        ticketMoneyText.setText("请输入" + ticket.getTicketMoney() + "~" + ticket.getGoodsMoney() + "的任意金额");
        ticketTypeText.setText(ticket.getTypeName());
        ticketIntroText.setText(ticket.getTicketIntroduce());
    }

    /**
     * Created on the main thread, so the Alipay result posted from the worker thread is handled
     * there and may start activities and show toasts.
     */
    private Handler alipayHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String payStatus = payResult.getResultStatus();

                    // 6001 shows a cancel toast. Every other status, including failures, opens the
                    // result page with that status; only 9000 shows the success toast and closes
                    // this page. parseInt throws on a non-numeric status.
                    if (Integer.parseInt(payStatus) == 6001) {
                        UiMessages.showToast("取消付款");
                    } else {
                        Intent intent = new Intent(AnimationChitActivity.this, ChargeAccomplishActivity.class);
                        // The result page gets the raw status plus the static tradeNo and
                        // chargeAmount of this recharge.
                        intent.putExtra("PAYCODE", payStatus);
                        intent.putExtra("tradeNo", tradeNo);
                        intent.putExtra("money", chargeAmount);
                        startActivity(intent);

                        if ("9000".equals(payStatus)) {
                            UiMessages.showToast("付款成功");
                            finish();
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 创建支付宝电子券订单回调接口
     */
    AsyncHttpResponseHandler alipayOrderHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String result = new String(responseBody, "utf-8");
                JSONObject root = new JSONObject(result);
                int responseCode = root.getInt("code");

                // Any code other than 200 only shows the error code, and no payment starts.
                if (responseCode != 200) {
                    UiMessages.showErrorCode(responseCode);
                    return;
                }

                // data is itself a JSON string inside the reply, so it is parsed a second time.
                JSONObject data = new JSONObject(root.getString("data"));
                orderInfo = data.getString("orderInfo");
                // The trade number comes from the fifth &-separated field of orderInfo: its part
                // after = with every non-digit removed, so x="AB123" gives 123. Fewer than five
                // fields throws an index error that the last catch logs.
                String[] tradeNoArray = orderInfo.split("[&]")[4].split("[=]");
                Pattern pattern = Pattern.compile("[^0-9]");
                Matcher matcher = pattern.matcher(tradeNoArray[1]);
                tradeNo = matcher.replaceAll("").trim();

                // payV2 returns only when the Alipay flow ends, so it runs on its own thread and
                // its result map is posted as message 3.
                final Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(AnimationChitActivity.this);
                        Map<String, String> result = alipay.payV2(orderInfo, true);

                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = result;
                        alipayHandler.sendMessage(msg);
                    }
                };

                Thread payThread = new Thread(payRunnable);
                payThread.start();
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
            // A network failure only shows a toast; the page stays open for another try.
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * 创建微信电子券订单回调接口
     */
    AsyncHttpResponseHandler wxOrderHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String result = new String(responseBody, "utf-8");
                JSONObject root = new JSONObject(result);
                int responseCode = root.getInt("code");

                if (responseCode != 200) {
                    UiMessages.showErrorCode(responseCode);
                    return;
                }

                JSONObject data = new JSONObject(root.getString("data"));
                // tradeNo is stored before the request is sent and, being static, stays set after
                // this page closes.
                tradeNo = data.getString("tradeNo");

                // Every PayReq field comes from the order reply; a missing key throws
                // JSONException, which is logged and nothing is sent.
                IWXAPI api = WXAPIFactory.createWXAPI(AnimationChitActivity.this, data.getString("appid"), true);
                api.registerApp(data.getString("appid"));
                PayReq req = new PayReq();
                req.appId = data.getString("appid");
                req.partnerId = data.getString("partnerid");
                req.prepayId = data.getString("prepayid");
                req.packageValue = data.getString("_package");
                req.nonceStr = data.getString("noncestr");
                req.timeStamp = data.getString("timestamp");
                req.sign = data.getString("sign");

                // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                api.sendReq(req);
                // The page closes right after sending the request; no WeChat result is handled in
                // this class.
                finish();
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

    @Override
    public void onClick(View v) {
        // The back button, the two payment rows and the charge button all route here through
        // bindListeners.
        switch (v.getId()) {
            case R.id.ibAChitUseBack: // 返回
                finish();

                break;

            case R.id.rlATicketUseWX: // 选择微信支付
                // Switching rows only changes payType and the two check icons; the order is
                // created later by the charge button.
                payType = 0;
                wxCheckImage.setImageResource(R.drawable.select);
                alipayCheckImage.setImageResource(R.drawable.noselect);
                break;

            case R.id.rlATicketUseAlipay: // 选择支付宝支付
                payType = 1;
                wxCheckImage.setImageResource(R.drawable.noselect);
                alipayCheckImage.setImageResource(R.drawable.select);
                break;

            // Accepts ticketMoney <= chargeAmount <= goodsMoney, bounds included: with 50 and 200,
            // both 50 and 200 pass and 49.99 is rejected.
            case R.id.btnATicketCharge: // 立即充值，跳转到支付界面
                // 充值金额
                if (ticket.getTicketMoney() > chargeAmount || chargeAmount > ticket.getGoodsMoney()) {
                    Toast.makeText(this, "请输入" + ticket.getTicketMoney() + "~" + ticket.getGoodsMoney() + "的任意金额",
                            Toast.LENGTH_LONG).show();
                } else {
                    SharedCounter.counter = 10;

                    if (payType == 0) { // 微信支付
                        // Only the WeChat path refuses amounts of 3000 or more; the watcher shows
                        // the same threshold through noticeText.
                        if (chargeAmount >= 3000) {
                            UiMessages.showToast("可能会导致充值失败，请更换其他的充值方式");
                            return;
                        }

                        couponService.createWxCouponOrderWithFee(ticket.getTobeUsedTicketUuid(), chargeAmount, wxOrderHandler);
                    } else { // 支付宝支付
                        couponService.createAlipayCouponOrderWithFee(ticket.getTobeUsedTicketUuid(), chargeAmount,
                                alipayOrderHandler);
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * UI回调
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animation_chit);

        couponService = CloudApiClient.getInstance();
        couponService.setTransparentStatusBar(this);
        // Read before bindViews, which needs the ticket for the range hint, type and introduction
        // texts.
        ticket = (TicketEntity) getIntent().getSerializableExtra("tobeAUsedTicket");

        bindViews();
        bindListeners();
    }

    private void bindListeners() {
        alipayLayout.setOnClickListener(this);
        wxPayLayout.setOnClickListener(this);
        chargeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // 输入的小数点后面最多两位
                if (s.toString().contains(".")) {
                    // Keeps at most two digits after the point: for "12.345" the point is at index
                    // 2, 6 - 1 - 2 = 3 exceeds 2, so the text becomes "12.34". Calling setText
                    // re-enters this watcher with the new text before this call continues.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        amountInput.setText(s);
                        amountInput.setSelection(s.length());// 新的光标所在位置
                    }
                } else { // 输入的整数位数最多八位
                    // The integer part is capped at 8 digits. The cursor goes to the end of the
                    // trimmed text.
                    if (s.length() > 8) {
                        amountInput.setText(s.subSequence(0, 8));// 新的内容
                        amountInput.setSelection(8);// 新的光标所在位置
                    }
                }

                // A lone point becomes "0." with the cursor after the point.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    amountInput.setText(s);
                    amountInput.setSelection(2);
                }

                // A leading zero must be followed by a point: "05" is cut back to "0" and the rest
                // of this call is skipped, while "0.5" passes.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        amountInput.setText(s.subSequence(0, 1));
                        amountInput.setSelection(1);
                        return;
                    }
                }

                // Shows the high-amount notice from 3000 up and hides it for empty text.
                if (s.toString().equals("") || Double.valueOf(s.toString()) < 3000) {
                    noticeText.setVisibility(View.GONE);
                } else {
                    noticeText.setVisibility(View.VISIBLE);
                }

                // Reads the field rather than s so any correction made above is used. Goods money
                // is amount times the ticket's reward rate, rounded half up to three decimals: 7
                // at a rate of 0.0625 gives 0.4375, shown as 0.438.
                if (amountInput.getText().toString() != null && !amountInput.getText().toString().equals("")) {
                    chargeMoneyText.setText("￥" + amountInput.getText().toString());
                    chargeAmount = Double.parseDouble(amountInput.getText().toString());
                    BigDecimal bd = new BigDecimal(chargeAmount * ticket.getCouponRewardRate()).setScale(3, BigDecimal.ROUND_HALF_UP);
                    goodsMoneyText.setText("" + bd.doubleValue());
                } else {
                    chargeMoneyText.setText("￥" + "0");
                    // Empty text resets the amount to 0, which the range check rejects whenever
                    // the ticket's minimum is above 0.
                    chargeAmount = 0;
                    goodsMoneyText.setText("0");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
