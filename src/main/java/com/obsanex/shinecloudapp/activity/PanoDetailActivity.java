/*
 * Shows the page the caller names in a WebView that fills the whole content view. The back key
 * steps through pages loaded inside it before the activity itself closes.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 全景图详情：在WebView中打开调用者传来的全景页面"panoDetaiUrl"。
 * isScreen 1 comes from the list's 全景图小视频 button: the page is shown full screen and the
 * screen is kept on while it plays. The URL already names the pano, so the vid and autoRotate
 * extras that PanoAdapter also sends are not needed to show it.
 */
public class PanoDetailActivity extends Activity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing isScreen reads as 0, so callers that do not set it get a normal window; only
        // the value 1 turns on both flags.
        if (getIntent().getIntExtra("isScreen", 0) == 1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        webView = new WebView(this);
        setContentView(webView);
        WebSettings settings = webView.getSettings();
        // The panorama player is a script page that keeps its state in DOM storage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links the page opens stay in this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("panoDetaiUrl"));
    }

    @Override
    public void onBackPressed() {
        // canGoBack is false on the first page, so a back press there falls through to the normal
        // finish.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
