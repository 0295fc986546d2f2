/*
 * Shows the coupon usage instructions layout under translucent system bars; the back button only
 * closes the page.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.obsanex.shinecloudapp.R;

/**
 * 使用说明界面
 *
 */
public class AnimationChitUseIntroActivity extends Activity {
    ImageButton backButton; // 返回按钮

    /**
     * UI
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animation_chit_use_intro);

        // The translucent flags let the layout extend under the status and navigation bars, and
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR requests dark status bar icons.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        backButton = (ImageButton) findViewById(R.id.ibAUIBack);

        /**
         * 返回按钮监听事件
         */
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
