/*
 * Shows the price breakdown for one coupon received through the intent and lets the user pay the
 * amount due with WeChat Pay or Alipay. onCreate reads the TicketEntity. initViews fills the
 * amount texts from it and sets the static selectedMoney. setListeners wires the payment selector
 * and the charge button. The charge button asks CloudApiClient to create an order for the coupon's
 * uuid, handled by wxResponseHandler or alipayResponseHandler according to payType. The Alipay
 * path records tradeNo, runs the blocking PayTask on a worker thread and hands its result to
 * alipayHandler, which opens ChargeAccomplishActivity on success. The WeChat path records tradeNo,
 * sends a PayReq and closes this screen.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.MyApplication;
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

public class TicketActivity extends Activity {

    CloudApiClient orderService;

    RelativeLayout wxLayout, alipayLayout;
    ImageView wxIcon, alipayIcon;
    Button chargeButton;
    ImageButton backButton;
    TextView goodsMoneyText, dealMoneyText, ticketMoneyText, ticketIntroText, ticketNameText,couponSaleText,noticeText,serviceText;

    /**
     * Starts at the int default of 0, so the charge button takes the WeChat path until the Alipay
     * row is tapped; only the two row listeners change it.
     */
    int payType;                //支付方式,0表示微信支付,1表示支付宝支付
    /**
     * Static, so the last computed amount is shared by every instance; initViews sets it and the
     * Alipay success path passes it to ChargeAccomplishActivity as money.
     */
    public static double selectedMoney; //实付金额
    /**
     * Static; set by the most recent order response (digits cut from orderInfo for Alipay, the
     * data field tradeNo for WeChat) and read when the Alipay success intent is built.
     */
    public static String tradeNo;       //交易号
    /**
     * Order string from the Alipay order response, passed unchanged to PayTask.payV2; kept in a
     * field because the payment Runnable reads it on its own thread.
     */
    String orderInfo;

    TicketEntity ticket;

    /**
     * Created in a field initializer on the main thread, so handleMessage runs there and may show
     * toasts and start activities. Only what == 2, the code the payment thread posts, is handled,
     * and obj must be the Map returned by payV2.
     */
    private Handler alipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // Status 6001 shows the cancel toast, 9000 is the only status treated as
                    // success, and every other value shows the failure toast; parseInt throws
                    // NumberFormatException if the status is not numeric.
                    if (Integer.parseInt(resultStatus) == 6001) {
                        UiMessages.showToast("取消付款");
                    } else if (!"9000".equals(resultStatus)) {
                        UiMessages.showToast("付款失败");
                    } else {
                        //支付成功页面
                        Intent i = new Intent(TicketActivity.this, ChargeAccomplishActivity.class);
                        i.putExtra("PAYCODE", resultStatus);
                        i.putExtra("tradeNo", tradeNo);
                        i.putExtra("money", selectedMoney);
                        startActivity(i);
                        // finish() closes this screen behind the success page, so navigating back
                        // from there does not return here.
                        finish();
                        UiMessages.showToast("付款成功");
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the Alipay order-creation response: on code 200 it reads data.orderInfo, derives
     * tradeNo from it and starts the payment; any other code goes to showErrorCode, and parse
     * errors are only logged, so no payment starts.
     */
    AsyncHttpResponseHandler alipayResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String resultStr = new String(responseBody, "utf-8");
                JSONObject json = new JSONObject(resultStr);
                int responseCode = json.getInt("code");
                switch (responseCode) {
                    case 200: {
                        JSONObject responseObject = new JSONObject(json.getString("data"));
                        orderInfo = responseObject.getString("orderInfo");
                        String orderInfoStr = orderInfo;
                        // tradeNo comes from the fifth &-separated field of orderInfo: the text
                        // after its first '=' is kept and every non-digit removed, e.g.
                        // key="12ab34" becomes 1234. Fewer than five fields, or no '=', throws
                        // ArrayIndexOutOfBoundsException, which the generic catch logs, and no
                        // payment starts.
                        String[] temp = orderInfoStr.split("[&]");
                        String tempStr = temp[4];
                        temp = tempStr.split("[=]");
                        tradeNo =temp[1];
                        Pattern p = Pattern.compile("[^0-9]");
                        Matcher m = p.matcher(tradeNo);
                        tradeNo = m.replaceAll("").trim();
                        // payV2 blocks until the Alipay flow ends, so it runs on a new thread; the
                        // true argument asks the SDK to show its loading view. The result Map is
                        // posted to alipayHandler with what = 2.
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(TicketActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = result;
                                alipayHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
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
     * Handles the WeChat order-creation response: on code 200 it stores tradeNo, registers the app
     * id returned by the server and fills a PayReq from the response fields. The key names must
     * match the server's, e.g. the package value is read from _package.
     */
    AsyncHttpResponseHandler wxResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String resultStr = new String(responseBody, "utf-8");
                JSONObject json = new JSONObject(resultStr);
                int responseCode = json.getInt("code");
                switch (responseCode) {
                    case 200: {
                        JSONObject responseObject = new JSONObject(json.getString("data"));
                        //获取交易号
                        tradeNo = responseObject.getString("tradeNo");

                        // 将该app注册到微信
                        IWXAPI api = WXAPIFactory.createWXAPI(TicketActivity.this, responseObject.getString("appid"), true);
                        api.registerApp(responseObject.getString("appid"));
                        PayReq req = new PayReq();
                        req.appId = responseObject.getString("appid");
                        req.partnerId = responseObject.getString("partnerid");
                        req.prepayId = responseObject.getString("prepayid");
                        req.packageValue = responseObject.getString("_package");
                        req.nonceStr = responseObject.getString("noncestr");
                        req.timeStamp = responseObject.getString("timestamp");
                        req.sign = responseObject.getString("sign");
                        api.sendReq(req);
                        // Closing here leaves nothing on this screen to update when the WeChat
                        // client returns; this activity does not receive the payment result.
                        finish();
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
     * Must run after initViews, since every listener is attached to a view found there. The two
     * payment rows keep payType and the selected and unselected icons in step.
     */
    private void setListeners() {
        serviceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the fixed service page URL in whichever app handles ACTION_VIEW.
                Uri uri = Uri.parse("https://static.cloudrender.example/html/service.html?type=app");//跳转网页
                Intent it=new Intent(Intent.ACTION_VIEW,uri);
                startActivity(it);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 0;
                wxIcon.setImageResource(R.drawable.select);
                alipayIcon.setImageResource(R.drawable.noselect);
            }
        });

        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 1;
                wxIcon.setImageResource(R.drawable.noselect);
                alipayIcon.setImageResource(R.drawable.select);
            }
        });

        chargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //标记不能点击余额兑换
                SharedCounter.counter=1;
                // The WeChat path is refused when the amount in dealMoneyText is 3000 or more:
                // 3000.0 shows the toast and sends no order, while 2999.99 goes through. Alipay
                // has no such bound here. The amount is re-parsed from the text initViews set.
                if (payType == 0) {
                    //3000以后提示充值失败加微信支付已忽略
                    if( Double.parseDouble( dealMoneyText.getText().toString())>=3000.0){
                      UiMessages.showToast("可能会导致充值失败，请更换其他的充值方式");
                    }else {
                        // 微信支付
                        orderService.createWxCouponOrder(ticket.getTobeUsedTicketUuid(), wxResponseHandler);
                    }
                } else {
                    // 支付宝支付
                    orderService.createAlipayCouponOrder(ticket.getTobeUsedTicketUuid(), alipayResponseHandler);
                }
            }
        });
    }

    /**
     * Must run after ticket is read from the intent, because it dereferences ticket throughout.
     * Sets selectedMoney and the amount texts according to getTicketType().
     */
    private void initViews() {

        noticeText= (TextView) findViewById(R.id.tvNotice);
        serviceText= (TextView) findViewById(R.id.tv_service);
        couponSaleText=findViewById(R.id.tvCouponSale);
        ticketMoneyText = (TextView) findViewById(R.id.tvTicketMoney);
        goodsMoneyText = (TextView) findViewById(R.id.tvGoodsMoney);
        dealMoneyText = (TextView) findViewById(R.id.tvDealwithMoney);

        ticketIntroText = (TextView) findViewById(R.id.tvTicketUseIntro);
        ticketNameText = (TextView) findViewById(R.id.tvTicketUseName);

        backButton = (ImageButton) findViewById(R.id.ibTicketUseBack);
        alipayLayout = (RelativeLayout) findViewById(R.id.rlTicketUseAlipay);
        wxLayout = (RelativeLayout) findViewById(R.id.rlTicketUseWX);
        wxIcon = (ImageView) findViewById(R.id.ivticketWX);
        alipayIcon = (ImageView) findViewById(R.id.ivticketAlipay);
        chargeButton = (Button) findViewById(R.id.btnTicketCharge);

        //商品金额
        goodsMoneyText.setText(ticket.getGoodsMoney() + "");
        //卡券名
        ticketNameText.setText(ticket.getTypeName());

        // Types 10 and 11 charge the full goods price and show a reward of goods price times
        // reward rate to two decimals, e.g. 100.0 x 0.05 shows 5.00; the two differ only in the
        // label text.
        if (ticket.getTicketType() == 10) {
            couponSaleText.setText("每期赠送金额");
            selectedMoney = ticket.getGoodsMoney();
            dealMoneyText.setText(ticket.getGoodsMoney() + "");
            double rewardmoney= ticket.getGoodsMoney()*ticket.getCouponRewardRate();
            ticketMoneyText.setText(String.format("%.2f",rewardmoney));
        } else if (ticket.getTicketType() == 11) {
            couponSaleText.setText("赠送代金券金额");
            selectedMoney = ticket.getGoodsMoney();
            dealMoneyText.setText(ticket.getGoodsMoney() + "");
            double rewardmoney= ticket.getGoodsMoney()*ticket.getCouponRewardRate();
            ticketMoneyText.setText(String.format("%.2f",rewardmoney));
        }
        else if(ticket.getTicketType()==9){
            //实付金额
            // 处理支付金额
            BigDecimal b1any = new BigDecimal(Double.toString(ticket.getTicketMoney()));
            BigDecimal b2any = new BigDecimal(Double.toString(ticket.getGoodsMoney()));
            // Type 9 and every other type charge goods money minus ticket money. Going through
            // Double.toString and BigDecimal keeps the decimal digits: 0.3 - 0.1 gives 0.2 here,
            // where a plain double subtraction gives 0.19999999999999998. A ticket worth more than
            // the goods yields a negative amount.
            double difference = b2any.subtract(b1any).doubleValue();
            selectedMoney=difference;
            couponSaleText.setText("代金券立减优惠");
            dealMoneyText.setText(selectedMoney + "");
            ticketMoneyText.setText(ticket.getTicketMoney() + "");
        }else {
                //实付金额
                // 处理支付金额
            BigDecimal ticketMoney = new BigDecimal(Double.toString(ticket.getTicketMoney()));
            BigDecimal goodsMoney = new BigDecimal(Double.toString(ticket.getGoodsMoney()));
            double difference = goodsMoney.subtract(ticketMoney).doubleValue();
            selectedMoney=difference;
            couponSaleText.setText("代金券立减优惠");
            dealMoneyText.setText(selectedMoney + "");
            ticketMoneyText.setText(ticket.getTicketMoney() + "");
            }
        // The notice shows when the amount due is 3000 or more, the same bound the charge button
        // uses to refuse WeChat Pay.
        if(Double.parseDouble( dealMoneyText.getText().toString())>=3000.0){
            noticeText.setVisibility(View.VISIBLE);
        }else {
            noticeText.setVisibility(View.GONE);
            }
       ticketIntroText.setText(ticket.getTicketIntroduce());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);
        MyApplication.getInstance().addPendingActivity(this);
        orderService = CloudApiClient.getInstance();
        //设置状态栏高度
        orderService.setTransparentStatusBar(this);
        //intent传值
        ticket = (TicketEntity) getIntent().getSerializableExtra("tobeUsedTicket");

        // ticket must be non-null here: initViews reads it at once, so a missing tobeUsedTicket
        // extra ends in a NullPointerException. setListeners must follow initViews, which finds
        // the views it needs.
        initViews();
        setListeners();
    }
}
