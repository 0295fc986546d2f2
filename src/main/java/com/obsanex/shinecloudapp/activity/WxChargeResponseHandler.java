/*
 * Handles the reply to a WeChat Pay order request from ChargeSelectActivity. On code 200 the data
 * string is parsed and passed to ChargeService.openWxPay. Other codes close the progress dialog
 * and show their message, and a network failure closes it and shows a slow-network toast.
 */
package com.obsanex.shinecloudapp.activity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.service.ChargeService;

import java.io.UnsupportedEncodingException;

import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ChargeSelectActivity的微信下单回调：用订单打开微信支付
 */
public class WxChargeResponseHandler extends AsyncHttpResponseHandler {
    ChargeSelectActivity activity;

    public WxChargeResponseHandler(ChargeSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            JSONObject root = new JSONObject(new String(responseBody, "utf-8"));
            int code = root.getInt("code");
            if (code == 200) {
                // The progress dialog is closed only on the error paths here; on success it stays
                // open while WeChat Pay takes over.
                ChargeService.openWxPay(activity, new JSONObject(root.getString("data")));
            } else {
                activity.dismissDialog();
                UiMessages.showErrorCode(code);
            }
        } catch (JSONException e) {
            ExceptionLogger.printJsonException(e);
        } catch (UnsupportedEncodingException e) {
            ExceptionLogger.printEncodingException(e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        activity.dismissDialog();
        UiMessages.showSlowNetworkToast();
    }
}
