/*
 * Connects the older charge screens to CloudApiClient and to the WeChat and Alipay SDKs. Each
 * request method forwards to CloudApiClient's shared instance, and the reply reaches the caller's
 * handler unchanged. The screen then passes the order from that reply to openWxPay or openAlipay.
 * openAlipay runs the blocking Alipay call on a new thread and posts the result map back as an
 * SDK_PAY_FLAG message, which the screen's handler passes to showPayResult for a toast. Apart from
 * its lazily created instance, the class keeps no state.
 */
package com.obsanex.shinecloudapp.service;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import app.util.UiMessages;
import pay.PayResult;

/**
 * 旧版充值界面（ChargeSelectActivity、ChargeFragment）和ModelFavorActivity的请求。
 * Each request is the CloudApiClient request with the same meaning; the reply goes to the
 * caller's handler as it is. The charge screens hand the order replies to openWxPay/openAlipay.
 */
public class ChargeService {
    /**
     * msg.what of the Alipay result that openAlipay posts to the screen's handler.
     */
    public static final int SDK_PAY_FLAG = 1;

    /**
     * Created on first use; because getInstance is synchronized, two threads that race on the
     * first call still end up with one instance.
     */
    private static ChargeService instance;

    public static synchronized ChargeService getInstance() {
        if (instance == null) {
            instance = new ChargeService();
        }
        return instance;
    }

    /**
     * 微信充值渲染费。These screens have no recharge tiers, so the whole amount is paid and the
     * tier id is 0.
     */
    public void wxCharge(double amount, AsyncHttpResponseHandler handler) {
        CloudApiClient.getInstance().createWxPayOrder(amount, amount, 0, handler);
    }

    /**
     * 支付宝充值渲染费，同wxCharge
     */
    public void alipayCharge(double amount, AsyncHttpResponseHandler handler) {
        CloudApiClient.getInstance().createAlipayOrder(amount, amount, 0, handler);
    }

    /**
     * 账户余额：回复的data.account
     */
    public void getUserBalance(AsyncHttpResponseHandler handler) {
        CloudApiClient.getInstance().getUserInfo(handler);
    }

    /**
     * 模型收藏夹列表（MAX文件）
     */
    public void getModelFavorites(AsyncHttpResponseHandler handler) {
        CloudApiClient.getInstance().listMyFavorites(1, handler);
    }

    /**
     * Opens WeChat Pay with the order in data of a wxCharge reply
     * ({appid, partnerid, prepayid, _package, noncestr, timestamp, sign}).
     */
    public static void openWxPay(Context context, JSONObject data) throws JSONException {
        // Every field is read from the reply before sendReq, so a missing key throws JSONException
        // and a partial order never reaches WeChat.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, data.getString("appid"), true);
        wxApi.registerApp(data.getString("appid"));
        PayReq request = new PayReq();
        request.appId = data.getString("appid");
        request.partnerId = data.getString("partnerid");
        request.prepayId = data.getString("prepayid");
        request.packageValue = data.getString("_package");
        request.nonceStr = data.getString("noncestr");
        request.timeStamp = data.getString("timestamp");
        request.sign = data.getString("sign");
        wxApi.sendReq(request);
    }

    /**
     * Hands orderInfo to Alipay. payV2 blocks until the user leaves Alipay, so it runs on its own
     * thread; the result map goes to resultHandler as SDK_PAY_FLAG.
     */
    public static void openAlipay(final Activity activity, final String orderInfo, final Handler resultHandler) {
        new Thread() {
            @Override
            public void run() {
                // This call blocks the worker thread until Alipay returns, and the result map then
                // goes to the handler's thread as msg.obj.
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                resultHandler.obtainMessage(SDK_PAY_FLAG, result).sendToTarget();
            }
        }.start();
    }

    /**
     * Toast for an Alipay result posted by openAlipay.
     */
    @SuppressWarnings("unchecked")
    public static void showPayResult(Message msg) {
        // Other message codes are ignored, so a screen's handler can pass every message it
        // receives to this method.
        if (msg.what != SDK_PAY_FLAG) {
            return;
        }
        // msg.obj must be the Map that openAlipay posted; any other object makes this cast fail.
        String resultStatus = new PayResult((Map<String, String>) msg.obj).getResultStatus();
        // Only the status string picks the toast: 6001 gives the cancel toast, 9000 the success
        // toast, and any other status, null included, the failure toast.
        if ("6001".equals(resultStatus)) {
            UiMessages.showToast("取消付款");
        } else if ("9000".equals(resultStatus)) {
            UiMessages.showToast("付款成功");
        } else {
            UiMessages.showToast("付款失败");
        }
    }
}
