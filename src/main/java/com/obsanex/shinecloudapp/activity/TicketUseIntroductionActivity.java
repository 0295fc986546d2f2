/*
 * Shows a static introduction screen for using tickets. The status bar is made transparent through
 * the shared API client singleton, and a back button closes the screen.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.service.CloudApiClient;

public class TicketUseIntroductionActivity extends Activity{
    CloudApiClient apiClient;
    ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_use_introduction);
        apiClient = CloudApiClient.getInstance();
        apiClient.setTransparentStatusBar(this);
        backButton = (ImageButton)findViewById(R.id.ib_GetTicketIntro_Back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing returns to whichever screen started this one, and nothing is saved.
                finish();
            }
        });
    }
}
