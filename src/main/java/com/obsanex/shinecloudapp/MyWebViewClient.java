/*
 * Routes navigation for AlipayWebActivity: intent:, mailto:, geo: and tel: links go to other apps,
 * and everything else loads in the same WebView. It also shows and dismisses the activity's
 * progress dialog around each load, closes the activity on the result page and cancels loads with
 * certificate errors.
 */
package com.obsanex.shinecloudapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class MyWebViewClient extends WebViewClient {
	private final AlipayWebActivity activity;
	
	MyWebViewClient (final AlipayWebActivity act) {
		activity = act;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		if (url.startsWith("intent:") ||
				url.startsWith("mailto:") ||
				url.startsWith("geo:") ||
				url.startsWith("tel:")) {
			try {
				// intent: URIs are parsed into a full Intent; other schemes become ACTION_VIEW on
				// the raw URI. Catching Throwable covers a malformed URI or no app able to handle
				// it.
				Intent intent = url.startsWith("intent:")
						? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
						: new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				activity.startActivity(intent);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		else
			view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url,
			Bitmap favicon) {
		activity.dialog.show();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.dialog.dismiss();
		// Close once the payment result page has been reached
		if (url.startsWith("https://pay.vendor.example/pay/m/web/alipay/result")) {
			activity.finish();
		}
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// Reject pages whose certificate fails validation
		handler.cancel();
	}
}
