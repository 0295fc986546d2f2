/*
 * Shows a zoomable screenshot. It first displays a bundled logo, then starts ImageLoadThread,
 * whose messages arrive on the handler on the main thread. Messages with SCREEN_SHOT codes 1, 2 or
 * 3 show a toast, report the EXCEPTION text through StatService and swap in an error image. The
 * what value 38183 displays the bitmap field.
 */
package com.obsanex.shinecloudapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.tencent.stat.StatService;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.b_2;

public class ScreenShotActivity extends Activity {

	b_2 mAttacher;
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle != null) {
				// getInt returns 0 for a missing key, so messages without a SCREEN_SHOT code skip
				// the error branch and fall through to the what check.
				int success = bundle.getInt("SCREEN_SHOT");
				if (success == 1 || success == 2 || success == 3) {
					Toast.makeText(ScreenShotActivity.this, "网络请求异常，请重试！", Toast.LENGTH_SHORT).show();
					StatService.reportError(ScreenShotActivity.this, bundle.getString("EXCEPTION"));
					Bitmap btp = BitmapFactory.decodeResource(getResources(), R.drawable.network_error);
					img.setImageBitmap(btp);
				}
			}
			if (msg.what == 38183) {
				img.setImageBitmap(bitmap);
			}
		}
	};

	Bitmap bitmap;
	PhotoView img;
	public void doClick(View v) {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screenshot);
		
		img = (PhotoView) findViewById(R.id.imgview_screenshot);
		mAttacher = new b_2(img);
		
		// Lets use a picture already in our resources
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.action_bar_logo);
		img.setScale(1);
		img.setImageBitmap(bmp);

		ImageLoadThread ilt = new ImageLoadThread(this);
		ilt.start();
	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.screenshot, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean succ;
		switch (item.getItemId()) {
		// The decline item is consumed without any action; other items go to the default handling.
		case R.id.action_decline:
			succ = true;
			break;
		default:
			succ = super.onOptionsItemSelected(item);
			break;
		}
		return succ;
	}

}
