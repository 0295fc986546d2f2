/*
 * Shows one message's URL in a WebView, picked from a serialized list of Msg objects and an index
 * passed in the launching intent. Links tapped in the page open in the same WebView, and the back
 * button closes the screen.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.Msg;

import java.util.ArrayList;

public class OpenMsgActivity extends Activity {

    WebView webView;

    ImageButton backButton;
    /**
     * Only the entry at position is read.
     */
    private ArrayList<Msg> messages;
    private int position;


    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_msg);
        webView = (WebView) findViewById(R.id.wvMsg);
    }

    private void setupWebSettings() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled here, unlike the course details WebView.
        webSettings.setJavaScriptEnabled(true);//支持JS

        webSettings.setBuiltInZoomControls(true);//内置缩放控件
        webSettings.setSupportZoom(true);//支持缩放


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_msg);
        initViews();
        bindBackButton();

        Intent intent = getIntent();
        // The list comes from the "messages" extra and position defaults to 0. A missing list or
        // an out-of-range position makes the get below throw.
        messages = (ArrayList<Msg>) intent.getSerializableExtra("messages");
        Log.i("msg", "msg=" + messages);
        position = intent.getIntExtra("position", 0);

        String url = messages.get(position).getUrl();
        Log.i("url", url);
        initViews();
        webView.loadUrl(url);
        setupWebSettings();
        setWebClient();
        setChromeClient();
    }


    private void bindBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    private void setChromeClient() {

        webView.setWebChromeClient(new WebChromeClient() {});
    }

    /**
     * Returning true marks the link as handled by this code, so the page is not handed to another
     * app.
     */
    private void setWebClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 在当前的webview中跳转到新的url
                view.loadUrl(url);
                return true;
            }
        });
    }
}
