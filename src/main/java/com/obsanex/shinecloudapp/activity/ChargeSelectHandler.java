/*
 * Main-thread end of the Alipay flow for ChargeSelectActivity. It closes the activity's progress
 * dialog, which stays open through the Alipay call, and lets ChargeService show the result that
 * the message carries.
 */
package com.obsanex.shinecloudapp.activity;

import android.os.Handler;
import android.os.Message;

import com.obsanex.shinecloudapp.service.ChargeService;

/**
 * Receives the Alipay result on the main thread and shows it.
 */
public class ChargeSelectHandler extends Handler {
    ChargeSelectActivity activity;

    public ChargeSelectHandler(ChargeSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.dismissDialog();
        ChargeService.showPayResult(msg);
    }
}
