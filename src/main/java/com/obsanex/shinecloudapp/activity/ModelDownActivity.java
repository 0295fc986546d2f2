/*
 * Lists model downloads from the shared DownloadCache.models list and keeps each row's progress up
 * to date from two broadcasts. onCreate registers downloadReceiver and onDestroy unregisters it,
 * so the receiver lasts as long as the screen. DOWN_MODEL_UPDATE carries a model id and a finished
 * amount, and DOWN_MODEL_FINISH carries the Model itself; both end in the adapter's
 * updateProgress. onStart asks the adapter to redraw its rows each time the screen starts.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.Model;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.util.List;

import app.util.DownloadCache;
import app.util.UiMessages;

import app.adapter.ModelDownloadAdapter;

public class ModelDownActivity extends Activity {
    ListView modelListView;
    CloudApiClient cloudService;
    ModelDownloadAdapter adapter;
    ImageButton backButton;

    /**
     * Registered without a Handler, so onReceive runs on the main thread and only after onCreate
     * has returned and the adapter exists.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("DOWN_MODEL_UPDATE".equals(intent.getAction())) {
                int modelId = intent.getIntExtra("modelId",0);
                // finished arrives as a long and is cast to int. A missing finished or modelId
                // extra reads as 0.
                int finished = (int)intent.getLongExtra("finished",0);
                adapter.updateProgress(modelId,finished);
            } else if ("DOWN_MODEL_FINISH".equals(intent.getAction())) {
                // The finish broadcast carries the whole Model as a Serializable. Its row is set
                // to 100 by the model's id.
                Model model = (Model) intent.getSerializableExtra("model");
                UiMessages.showToast(model.getmName()+"下载完毕");
                adapter.updateProgress(model.getmId(),100);
            }
        }
    };

    /**
     * Replaces the list's adapter. onCreate calls it once, before onStart needs adapter.
     */
    private void setupAdapter(List<Model> models) {
        adapter = new ModelDownloadAdapter(this, models);
        modelListView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_down);
        Window window = getWindow();
        // Translucent system bars let the layout draw behind them. The light status bar flag asks
        // for dark status icons.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DOWN_MODEL_FINISH");
        intentFilter.addAction("DOWN_MODEL_UPDATE");
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps'
        // broadcasts do not reach it. Older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadReceiver,intentFilter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(downloadReceiver,intentFilter);
        }

        cloudService = CloudApiClient.getInstance();

        modelListView = (ListView) findViewById(R.id.lvModelDown);
        backButton = (ImageButton) findViewById(R.id.ibMDOBack);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run in onCreate, because onStart calls notifyDataSetChanged on adapter.
        setupAdapter(DownloadCache.models);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver never outlives the activity.
        unregisterReceiver(downloadReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws the rows from the adapter's data each time the screen starts.
        adapter.notifyDataSetChanged();
    }
}
