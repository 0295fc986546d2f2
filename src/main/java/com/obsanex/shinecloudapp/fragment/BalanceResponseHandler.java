/*
 * On code 200, reads account from the data string, shows it and saves it. Code 10001 opens the
 * update dialog with the url from the reply, other codes show their message, and a network failure
 * keeps the balance last shown and adds a slow-network toast.
 */
package com.obsanex.shinecloudapp.fragment;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ChargeFragment的余额回调：显示data.account，并存为"userInfo"的BALANCE（两个充值界面先显示它）
 */
public class BalanceResponseHandler extends AsyncHttpResponseHandler {
    ChargeFragment fragment;

    public BalanceResponseHandler(ChargeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            JSONObject root = new JSONObject(new String(responseBody, "utf-8"));
            int code = root.getInt("code");
            if (code == 200) {
                // The balance stays the server's text, so nothing rounds or reformats it between
                // the reply, the screen and the stored copy.
                String balance = new JSONObject(root.getString("data")).getString("account");
                fragment.balanceText.setText(balance);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so later reads see the new value right away.
                fragment.prefs.edit().putString("BALANCE", balance).apply();
            } else if (code == 10001) {
                UiMessages.showUpdateDialog(fragment.getActivity(), root.getString("url"));
            } else {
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
        UiMessages.showSlowNetworkToast();
    }
}
