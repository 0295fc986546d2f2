/*
 * Shows a zoomable image downloaded from the URL passed in the launching Intent under "url".
 * onCreate hides the photo view and starts a background thread that fetches the image and decodes
 * it into screenShot. Results reach the UI only through handler. Success arrives as message 38183,
 * which shows the bitmap. Failures arrive through reportError, which carries an error type from 1
 * to 4 in a Bundle, and every type produces the same network-error text.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

//截屏界面
public class ScreenShotActivity extends Activity {

	PhotoView photoView;
	PhotoViewAttacher photoViewAttacher;
	Button button;
	public Bitmap screenShot;
	TextView errorText;
	
	//错误处理
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// Created during activity construction, so this runs on the UI thread and may touch
			// views. A message without a SCREEN_SHOT key, such as the empty success message, reads
			// 0 and matches no case.
			Bundle bundle = msg.getData();
			if(bundle != null)
			{
				int errorPpe = bundle.getInt("SCREEN_SHOT");
				switch(errorPpe)
				{
				case  1:
				case  2:
				case  3:
				case  4: errorText.setText("网络异常，请稍后重试");break;
				}
			}
			// The download thread sends 38183 only after it has assigned screenShot. Messages from
			// reportError keep what at 0 and never reach this branch.
			if(msg.what == 38183)
			{
				photoView.setVisibility(View.VISIBLE);
				errorText.setVisibility(View.GONE);
				photoView.setImageBitmap(screenShot);
			}
		}
	};
	//错误报告方式
	public void reportError(String str, int errorPpe)
	{
		// Called from the download thread, because views cannot be changed off the UI thread. The
		// handler reads only the type; the text goes to the log.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("SCREEN_SHOT", errorPpe);
		bundle.putString("EXCEPTION", str);
		Log.i("TAG", str);
		message.setData(bundle);
		handler.sendMessage(message);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_shot);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		//状态栏使用深色图标
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		photoView = (PhotoView)findViewById(R.id.imageView1);
		//能够进行放大缩小
		photoViewAttacher = new PhotoViewAttacher(photoView);
		button = (Button)findViewById(R.id.button1);
		errorText = (TextView)findViewById(R.id.tvErro);
		// Stays hidden until a bitmap arrives, leaving the error text as the visible element.
		photoView.setVisibility(View.GONE);
		
		//截屏-->解析为图片-->获取二进制
		new Thread() 
		{
			@Override
			public void run() {
				HttpURLConnection connection=null;
				try {
					// Missing extras or a malformed URL throw here and are reported as type 2 by
					// the generic catch.
					String urlPath = getIntent().getExtras().getString("url");
					URL url = new URL(urlPath);
					connection = (HttpURLConnection)url.openConnection();
					// A read that stalls longer than 60000 ms (60 seconds) throws a timeout, which
					// is reported as type 2.
					connection.setReadTimeout(60000);
					connection.setDoInput(true);
					connection.setUseCaches(false);
					connection.connect();
					InputStream inputStream=null;
					int code = connection.getResponseCode();
					if(code == 200)
					{
						inputStream = connection.getInputStream();
						screenShot = BitmapFactory.decodeStream(inputStream);
						//二进制-->对象
						if(screenShot == null)
						{
							// decodeStream returns null when the body is not a decodable image, so
							// this path is type 4 even though the status was 200.
							reportError("Http response code: " + connection.getResponseCode(), 4);
						}
						else
						{
							handler.sendEmptyMessage(38183);
						}
						
						if (inputStream!=null) {
							inputStream.close();
						}
						
					}
					else
					{
						reportError("Http response code: " + connection.getResponseCode(), 3);
					}
				} 
				catch(ConnectException e)
				{
					// Placed before the generic catch so refused connections get type 1; every
					// other exception falls to type 2.
					reportError(e.toString(), 1);
				}
				catch (Exception e) 
				{
					reportError(e.toString(), 2);
				} 
				finally
				{
					// Runs on success and on every error path, so the connection is released
					// either way.
					if(connection != null)
						connection.disconnect();
				}
			}
		}.start();
	}
	
	//响应点击
	public void doClick(View view)
	{
		finish();
	}

}
