/*
 * Shows a fixed withdrawal result layout and does nothing else.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.os.Bundle;

import com.obsanex.shinecloudapp.R;

public class WithdrawResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_result);
    }
}
