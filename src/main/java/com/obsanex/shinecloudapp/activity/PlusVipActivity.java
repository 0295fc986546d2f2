/*
 * Shows a static screen from the activity_plus_vip layout and does nothing beyond setting it as
 * content.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.os.Bundle;

import com.obsanex.shinecloudapp.R;

public class PlusVipActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plus_vip);
    }
}
