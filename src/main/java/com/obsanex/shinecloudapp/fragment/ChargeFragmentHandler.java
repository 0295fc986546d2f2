/*
 * Unlike ChargeSelectHandler it closes no dialog, as the fragment's order callbacks never do
 * either; the message goes straight to ChargeService.showPayResult.
 */
package com.obsanex.shinecloudapp.fragment;

import android.os.Handler;
import android.os.Message;

import com.obsanex.shinecloudapp.service.ChargeService;

/**
 * Receives the Alipay result on the main thread and shows it.
 */
public class ChargeFragmentHandler extends Handler {
    ChargeFragment fragment;

    public ChargeFragmentHandler(ChargeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        ChargeService.showPayResult(msg);
    }
}
