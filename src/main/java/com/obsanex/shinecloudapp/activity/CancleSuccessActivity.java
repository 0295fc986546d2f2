/*
 * Shows a fixed screen after the account has been cancelled; its one action is the back button,
 * which finishes this activity. Like the other screens, it sets the transparent status bar through
 * the shared CloudApiClient before binding that button.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.service.CloudApiClient;

public class CancleSuccessActivity extends Activity {

    CloudApiClient service;
    ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancle_success);

        service = CloudApiClient.getInstance();
        service.setTransparentStatusBar(this);

        backButton = (ImageButton) findViewById(R.id.ibCancleSuccessBack);
        backButton.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
