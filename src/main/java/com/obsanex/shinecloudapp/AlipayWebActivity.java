/*
 * Hosts a web payment page in a WebView built at runtime, loading the URL from the "url" extra and
 * showing a progress dialog that MyWebViewClient shows and dismisses around each page load. The
 * back key and the action bar home button step back through the WebView history before closing the
 * activity. A menu item and the ShineCloudAppLocal JavaScript bridge close it directly.
 */
package com.obsanex.shinecloudapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class AlipayWebActivity extends Activity {

	WebView mWebView;
	/**
	 * Created only when a URL is present; MyWebViewClient calls show and dismiss on it during page
	 * callbacks.
	 */
	ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay);

		// 显示 HOME 按钮
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		RelativeLayout webView = (RelativeLayout)findViewById(R.id.webview);
		// Built with the application context and added to the layout container by hand, which is
		// why onDestroy removes its children and destroys it explicitly.
		mWebView = new WebView(getApplicationContext());
		webView.addView(mWebView);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mWebView.setLayoutParams(params);
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Lets the page's JavaScript close this activity
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void finish() {
				AlipayWebActivity.this.finish();
			}
		},"ShineCloudAppLocal");
		
		mWebView.setWebViewClient(new MyWebViewClient(this));
		
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		if (null != url) {
			mWebView.loadUrl(url);
			dialog = ProgressDialog.show(this, null, "页面加载中，请稍后..");
		} else {
			// With no URL there is nothing to load, so the activity closes at once and the dialog
			// stays null.
			finish();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.alipay, menu);
		return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		mWebView.removeAllViews();
		mWebView.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Always returns true, so the back key is consumed either way: it goes back one page when
	 * history exists, otherwise it closes the activity.
	 */
	private boolean goBack() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else {
			this.finish();
			return true;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean succ = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			goBack();
			break;
		case R.id.action_finish_alipay:
			this.finish();
			break;
		default:
			succ = false;
			break;
		}
		return succ;
	}

}
