/*
 * Downloads the image named by the activity's "url" extra on a background thread, decodes it into
 * the activity's screenShot field and reports the outcome to the activity's handler. Success is
 * signalled by the what value 38183. Each failure instead sends a Bundle with an int SCREEN_SHOT
 * code and an EXCEPTION text.
 */
package com.obsanex.shinecloudapp;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.obsanex.shinecloudapp.activity.ScreenShotActivity;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

class ImageLoadThread extends Thread {

	final ScreenShotActivity activity;
	ImageLoadThread (final ScreenShotActivity a) {
		activity = a;
	}
	@Override
	public void run() {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			// A missing extras Bundle or url throws here or at the URL constructor, which lands in
			// the generic catch and is reported with code 2.
			Bundle bundle = activity.getIntent().getExtras();
			String strUrl = bundle.getString("url");
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			conn.setUseCaches(false);

			conn.connect();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				activity.screenShot = BitmapFactory.decodeStream(is);
				// decodeStream returns null when the body is not a decodable image, so a 200
				// response can still fail; that case is code 4.
				if (activity.screenShot == null) {
					Message msg = new Message();
					Bundle bundle_reply = new Bundle();
					bundle_reply.putInt("SCREEN_SHOT", 4);
					bundle_reply.putString("EXCEPTION", "Http response code: " + conn.getResponseCode());
					msg.setData(bundle_reply);
					activity.handler.sendMessage(msg);
				}
				else
					activity.handler.sendEmptyMessage(38183);
				if (is != null)
					is.close();
			} else {
				// Any status other than 200 is code 3, with the status in EXCEPTION.
				Message msg = new Message();
				Bundle bundle_reply = new Bundle();
				bundle_reply.putInt("SCREEN_SHOT", 3);
				bundle_reply.putString("EXCEPTION", "Http response code: " + conn.getResponseCode());
				msg.setData(bundle_reply);
				activity.handler.sendMessage(msg);
			}
		} catch (ConnectException e) {
			// A failed connection gets code 1; this clause must come before the generic Exception
			// clause, which reports everything else as code 2.
			Log.e("xxx", "connection : " + e.toString());
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("SCREEN_SHOT", 1);
			bundle.putString("EXCEPTION", e.toString());
			msg.setData(bundle);
			activity.handler.sendMessage(msg);
		} catch (Exception e) {
			Log.e("xxx", "connection : " + e.toString());
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("SCREEN_SHOT", 2);
			bundle.putString("EXCEPTION", e.toString());
			msg.setData(bundle);
			activity.handler.sendMessage(msg);
		} finally {
			// Runs on every path, failures included, so the connection is always released.
			if (conn != null)
				conn.disconnect();
		}
	}

}
