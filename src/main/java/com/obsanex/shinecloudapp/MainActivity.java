/*
 * Hosts a hybrid app in which one WebView loads bundled HTML from the asset folder, and the page
 * talks to native code in two ways. Script calls methods on the object exposed as
 * ShineCloudAppLocal to post notifications, use the clipboard, start WeChat or Alipay sharing and
 * payment, register for push and control the splash and back key. The WebViewClient intercepts
 * requests whose URLs contain fixed path markers and answers them natively. Ajax markers are
 * proxied through AsyncHttpClient and answered through a pipe that the HTTP callback fills later,
 * while wait markers park a pipe in activity fields until the push receiver writes "success" and
 * closes it. onCreate wires all of this together and leaves a splash dialog up until the page
 * calls hideSplash.
 */
package com.obsanex.shinecloudapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.io.ByteArrayInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONStringer;

public class MainActivity extends Activity {
	/**
	 * Assigned in onCreate from the layout, and the cast there assumes the layout's view really is
	 * a CrossDomainWebView; every later WebView call depends on that assignment.
	 */
	CrossDomainWebView mWebView;
	/**
	 * Write end of the pipe behind the most recent /wait-click response. The WebView request
	 * thread replaces it and onNotifactionClickedResult writes to it, so the field is shared
	 * between those two paths.
	 */
	PipedOutputStream waitClickOutStream;
	/**
	 * Write end of the pipe behind the most recent /wait-push response; waitPush replaces it and
	 * onNotifactionShowedResult fills and closes it.
	 */
	PipedOutputStream waitPushOutStream;

	/**
	 * A single-element array because SSLContext.init takes an array of managers; as a field
	 * initializer it exists before onCreate calls trustAllHosts.
	 */
	TrustManager[] xtmArray = new MytmArray[] { new MytmArray(this) };
	/**
	 * Trust manager whose server check delegates to the platform's default X509 trust manager, so
	 * server chains are judged against the system CA store.
	 */
	class MytmArray implements X509TrustManager{
		final MainActivity activity;
		MytmArray(MainActivity activity){
			this.activity = activity;
		}

		// platform trust manager used to validate server certificates
		private X509TrustManager systemTrustManager() {
			// Passing a null KeyStore to init makes the factory use the system default store; the
			// factory is rebuilt on every call, and the first X509TrustManager it yields is
			// returned. Null comes back if none is found or a security exception occurs.
			try {
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init((KeyStore) null);
				for (TrustManager manager : factory.getTrustManagers()) {
					if (manager instanceof X509TrustManager) {
						return (X509TrustManager) manager;
					}
				}
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Returns an empty array rather than null, so callers can iterate it safely.
		 */
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}

		/**
		 * The system manager is looked up again on every check. If it can't be obtained, throwing
		 * makes the handshake fail instead of passing without a check.
		 */
		public void checkServerTrusted(
				X509Certificate[] chain, String authType)
				throws CertificateException {
			X509TrustManager system = systemTrustManager();
			if (system == null) {
				throw new CertificateException("No system trust manager");
			}
			system.checkServerTrusted(chain, authType);
		}

		public void checkClientTrusted(
				X509Certificate[] chain, String authType)
				throws CertificateException {
		}
	}

	/**
	 * Makes an SSLContext built on xtmArray the process-wide default socket factory for every
	 * later HttpsURLConnection. Any failure is only printed, which leaves the previous default in
	 * place.
	 */
	private void trustAllHosts() {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, xtmArray, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc
					.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class ShineCloudAppLocalJavaScriptInterface {
		final MainActivity activity;
		ShineCloudAppLocalJavaScriptInterface(MainActivity activity){
			this.activity = activity;
		}

		@JavascriptInterface
		@SuppressLint("NewApi")
		public void notify(String title, String content, String url) {
			Intent intent = new Intent(activity, MainActivity.class);
			Resources res = activity.getResources();
			int versionCode = Build.VERSION.SDK_INT;
			Notification.Builder notification_builder;
			Notification notification;
			NotificationManager nm;

			nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	        
			notification_builder = new Notification.Builder(activity);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("url", url);
			// The vibration pattern alternates off and on durations in milliseconds: wait 0, buzz
			// 300, pause 200, buzz 400.
			notification_builder.setContentIntent(PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				.setWhen(System.currentTimeMillis())
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_launcher))
		        .setTicker(title)
		        .setContentTitle(title)
		        .setContentText(content)
		        .setAutoCancel(true)
		        .setVibrate(new long[]{ 0, 300, 200, 400 })
		        .setDefaults(Notification.DEFAULT_SOUND);
			
			// build() exists from API 16, but this test is > 16, so API 16 devices also take the
			// getNotification path.
			if (versionCode > 16) {
				notification = notification_builder.build();
			} else {
				notification = notification_builder.getNotification();
			}
	        nm.notify(0, notification);
		}

		@JavascriptInterface
		public void toast(String msg) {
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void copy(String msg) {
			// A null message is ignored without a toast. Otherwise the text is trimmed before
			// copying, so leading and trailing whitespace never reaches the clipboard.
			if (msg != null) {
				ClipboardManager cm = (ClipboardManager) activity.getSystemService(CLIPBOARD_SERVICE);
		        ClipData cData = ClipData.newPlainText("", msg.trim());
		        cm.setPrimaryClip(cData );
		        Toast.makeText(activity, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Shares a webpage card to WeChat, using the timeline when toTimeline is true and a chat
		 * otherwise. The result is false only if building or sending the request throws; true
		 * means the request was handed to the SDK, not that the user finished sharing.
		 */
		@JavascriptInterface
		public boolean emitWechatShare(boolean toTimeline, String title, String content, String imgUrl, String webpageUrl) {
			String appId;
			IWXAPI mIWxapi;
			Bitmap oImg,tImg;
			final Bitmap thumb;
			
			appId = "YOUR_WECHAT_APP_ID";
			mIWxapi = WXAPIFactory.createWXAPI(activity, appId, true);
			mIWxapi.registerApp(appId);

			// The image is downloaded synchronously on the calling bridge thread. Any exception,
			// such as a malformed URL or a network failure, falls back to the launcher icon.
			try {
				URL url = new URL(imgUrl);
				oImg = BitmapFactory.decodeStream(url.openStream());
			} catch (Exception e) {
				e.printStackTrace();
				oImg = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
			}

			// The thumbnail is forced to 150x150 whatever the source's aspect ratio, so a 300x150
			// image is squashed horizontally.
			tImg = Bitmap.createScaledBitmap(oImg, 150,150, true);
			thumb = tImg;
			
		    try {
		    	WXWebpageObject localWXWebpageObject = new WXWebpageObject();
		    	localWXWebpageObject.webpageUrl = webpageUrl;
		    	WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject);
		    	localWXMediaMessage.title = title;
		    	localWXMediaMessage.description = content;

		    	localWXMediaMessage.thumbData = Util.bmpToByteArray(thumb, true);
		    	
		    	SendMessageToWX.Req localReq = new SendMessageToWX.Req();
		    	// The current time in milliseconds serves as the transaction tag, so requests made
		    	// in different milliseconds carry different tags.
		    	localReq.transaction = String.valueOf(System.currentTimeMillis());
		    	localReq.message = localWXMediaMessage;
		    	localReq.scene = toTimeline?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
		    	mIWxapi.sendReq(localReq);
		    } catch (Exception e) {
		    	e.printStackTrace();
		    	return false;
		    }
		    return true;
		}

		@JavascriptInterface
		public void emitAlipayPay(String orderInfo) {
		    // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread, and each
		    // call starts a fresh one.
		    Runnable payRunnable = new Runnable() {
			    @Override
			    public void run() {
			        PayTask alipay = new PayTask(activity);
			        String result = alipay.pay(orderInfo);
			        new Message().obj = result;
			    }
			};

		    Thread payThread = new Thread(payRunnable);
		    payThread.start();
		}

		@JavascriptInterface
		public void emitWechatPay(String app_id, String partner_id, String prepay_id, String pack, String nonce_str, String time_stamp, String package_, String sign) {
			IWXAPI api;

			// The API is created and registered with app_id on every call. The signed order fields
			// from the caller are then copied unchanged, so signing has to be finished before the
			// page calls this.
			api = WXAPIFactory.createWXAPI(activity, app_id, true);

			api.registerApp(app_id);

			PayReq req = new PayReq();
			req.appId = app_id;
			req.partnerId = partner_id;
			req.prepayId = prepay_id;
			req.packageValue = package_;
			req.nonceStr = nonce_str;
			req.timeStamp = time_stamp;
			req.sign = sign;
			api.sendReq(req);
		}

		@JavascriptInterface
		public String getImei() {
			TelephonyManager tm;
			// Returns whatever TelephonyManager reports as the device id, passed straight to the
			// page.
			tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		}

		@JavascriptInterface
		public Boolean isTranslucentStatusBar() {
			// Uses the same KitKat test that onCreate uses to set FLAG_TRANSLUCENT_STATUS, so the
			// page can tell whether its content draws under the status bar.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				return true;
			} else {
				return false;
			}
		}

		@JavascriptInterface
		public void registerPush(String account) {
			// Binds the push registration to the given account; success and failure are only
			// logged through the activity's shared callback cb.
			XGPushManager.registerPush(activity, account, activity.cb);
		}

		@JavascriptInterface
		public void unregisterPush() {
			XGPushManager.registerPush(activity, "*", activity.cb);
		}

		@JavascriptInterface 
		public void setBackKey(boolean value) {
			// False makes onKeyDown swallow the back key entirely until the page sets it back to
			// true.
			activity.backKeyEnable = value;
		}

		@JavascriptInterface
		public void hideSplash() {
			// Dismisses the dialog created by showSplash, which has no other way to close because
			// it isn't cancelable.
			activity.hideSplash();
		}

		@JavascriptInterface
		public void emitSystemShare() {
			// Opens the system chooser with a fixed subject and a fixed link as plain text;
			// nothing from the page is passed in.
			Intent intent=new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, "炫云");
			intent.putExtra(Intent.EXTRA_TEXT, "http://m.app.example/");
			intent.setType("text/plain");
			activity.startActivity(Intent.createChooser(intent, "分享"));
		}
	}

	/**
	 * This helper and the three after it differ only in exception type. Each prints the stack
	 * trace and reports the exception to StatService under this activity.
	 */
	public void iOException(IOException e) {
		e.printStackTrace();
		StatService.reportException(this, e);
	}

	public void malformedURLException(
			MalformedURLException e) {
		e.printStackTrace();
		StatService.reportException(this, e);
	}

	public void jSONException(JSONException e) {
		e.printStackTrace();
		StatService.reportException(this, e);
	}

	public void unsupportedEncodingException(
			UnsupportedEncodingException e) {
		e.printStackTrace();
		StatService.reportException(this, e);
	}

	/**
	 * Routes intercepted requests by URL marker, keeps web links out of the WebView and refuses
	 * pages with SSL errors.
	 */
	class MyWebViewClient extends WebViewClient {
		final MainActivity activity;
		MyWebViewClient(MainActivity activity){
			this.activity = activity;
		}
		@Override
		public void onLoadResource(WebView view, String url) {
			// Logs every resource the page loads, before the default handling runs.
			Log.i("xxxx", url);
			super.onLoadResource(view, url);
		}

		final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		};

		/**
		 * These markers are matched with indexOf anywhere in the URL, not as prefixes, so a query
		 * string that contains one also triggers it.
		 */
		final String LOCALAJAX_GET = "/localAjax/get/";
		final String LOCALAJAX_POST = "/localAjax/post/";
		final String WAIT_PUSH = "/wait-push";
		final String WAIT_CLICK = "/wait-click";
		final String MSG_DETAIL = "/msg_detail";
		final String UPDATE_VERSION = "/update_version";
		final String SCREEN_SHOT = "/screen_shot";

		/**
		 * Splits a query such as "x=1&y=a%20b" into {x=1, y=a b}, URI-decoding keys and values; an
		 * empty string gives an empty map, and a repeated key keeps its last value. A segment
		 * without '=' is not skipped. In "x=1&flag&y=2" the key scan runs on to the next '=',
		 * giving {x=1, flag&y=2}, and a trailing "&flag" stops the loop.
		 */
		private Map decodeUrlParams(String paramStr) {
			Map paramMap = new HashMap();

			int begin = 0;
			while (begin < paramStr.length()) {
				int end = paramStr.indexOf('=', begin);
				if (end != -1) {
					String key2 = Uri.decode(paramStr.substring(begin, end));
					begin = end + 1;
					end = paramStr.indexOf('&', begin);
					if (end == -1) {
						end = paramStr.length();
					}
					String val2 = Uri.decode(paramStr.substring(begin, end));
					paramMap.put(key2, val2);
					begin = end + 1;
				} else {
					break;
				}
			}
			return paramMap;
		}

		/**
		 * Sent as the c_version header on every proxied GET and POST.
		 */
		private String cur_version = "1.0.11";

		/**
		 * Takes everything after the first '='. If there is no '=', indexOf gives -1, so vidx is 0
		 * and the whole URL is passed on. Returning null lets the WebView carry on with its own
		 * load of the request.
		 */
		private WebResourceResponse screenShot(String url) {
			int vidx = url.indexOf("=") + 1;
			String screenshotUrl = url.substring(vidx, url.length());

			Log.e("xxxxx", "Call screenshotUrl: " + screenshotUrl);
			Intent intent=new Intent(activity, ScreenShotActivity.class);   
			intent.putExtra("url", screenshotUrl);
			activity.startActivity(intent);

			return null;
		}

		private WebResourceResponse updateVersion(String url) {
			// Everything after the first '=' is kept whole, so "…?u=a?b=c" opens "a?b=c"; the
			// target is handed to whichever app handles ACTION_VIEW.
			int vidx = url.indexOf("=") +1;
			String updateVersionUrl = url.substring(vidx, url.length());

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(updateVersionUrl));
			activity.startActivity(intent);

			return null;
		}
		
		private WebResourceResponse msgDetail(String url) {
			// Same first-'=' split as updateVersion. The extracted address is viewed outside the
			// WebView, and null lets the original request proceed.
			int vidx = url.indexOf("=") +1;
			String url2 = url.substring(vidx, url.length());
			Log.e("xxxxx", "Call msg detail url: " + url2);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url2));
			activity.startActivity(intent);
			return null;
		}

		/**
		 * Serves a long-poll: the returned stream yields nothing until the push receiver writes to
		 * the pipe. Closing the previous writer first ends any older pending response with an
		 * empty body, so only the newest request waits for a click. Any failure returns null, and
		 * the WebView then fetches the URL normally.
		 */
		private WebResourceResponse waitClick() {
			PipedInputStream in;

			try {
				//如果PipedOutputStream没有关闭，则waitClick应该关闭连接
				if (null != activity.waitClickOutStream) {
					try {
						activity.waitClickOutStream.close();
					} catch (IOException e) {
						activity.iOException(e);
					}
				}
				// The writer must exist before the reader, because the PipedInputStream
				// constructor connects to it.
				activity.waitClickOutStream = new PipedOutputStream();
				in = new PipedInputStream(activity.waitClickOutStream);
				return new WebResourceResponse("text/json", "utf-8", in);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			return null;
		}

		private WebResourceResponse waitPush() {
			PipedInputStream in;

			try {
				//如果PipedOutputStream没有关闭，则waitPush应该关闭连接
				if (null != activity.waitPushOutStream) {
					try {
						activity.waitPushOutStream.close();
					} catch (IOException e) {
						activity.iOException(e);
					}
				}
				activity.waitPushOutStream = new PipedOutputStream();
				in = new PipedInputStream(activity.waitPushOutStream);
				return new WebResourceResponse("text/json", "utf-8", in);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Everything after the marker is the target, so "…/localAjax/get/TARGET" fetches TARGET.
		 * The pipe's reader goes back to the WebView at once. The handler is bound to the main
		 * looper, so its callbacks run on the main thread and complete the response by writing to
		 * out and closing it.
		 */
		private WebResourceResponse localAjaxGet(String url, int idx) {
			PipedInputStream in;
			PipedOutputStream out;
			String httpUrl = url.substring(idx + LOCALAJAX_GET.length());

			try {
				out = new PipedOutputStream();
				in = new PipedInputStream(out);
				AsyncHttpClient client = new AsyncHttpClient();
				client.addHeader("c_version", cur_version);
				client.get(activity, httpUrl,
						new AsyncHttpResponseHandler(Looper.getMainLooper()) {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								String result = "";

								if (responseBody != null) {
									// The body is decoded with the platform default charset and
									// then re-encoded as UTF-8 to match the declared response
									// encoding.
									result = new String(responseBody);
								}
								try {
									out.write(result.getBytes("utf-8"));
									out.close();
								} catch (UnsupportedEncodingException e) {
									unsupportedEncodingException(e);
								} catch (IOException e) {
									iOException(e);
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								String errMsg = "";

								// The message joins status, body and error text, each followed by
								// a space. Status 404, body "nf" and error "Not Found" give
								// {"code":50000,"msg":"404 nf Not Found "}.
								errMsg += Integer.valueOf(statusCode).toString()
										+ " ";
								if (responseBody != null) {
									errMsg += new String(responseBody) + " ";
								}
								if (error != null) {
									errMsg += error.getMessage() + " ";
								}
								String result = "";
								try {
									result = (new JSONStringer()).object()
											.key("code").value(50000L)
											.key("msg").value(errMsg)
											.endObject().toString();
								} catch (JSONException e1) {
									jSONException(e1);
								}

								// If building the JSON failed, result stays empty and the page
								// receives an empty body. Closing the writer is what ends the
								// response either way.
								try {
									out.write(result.getBytes("utf-8"));
									out.close();
								} catch (UnsupportedEncodingException e) {
									unsupportedEncodingException(e);
								} catch (IOException e) {
									iOException(e);
								}
							}
						});

				return new WebResourceResponse("text/json", "utf-8",
						in);
			} catch (MalformedURLException e) {
				activity.malformedURLException(e);
			} catch (IOException e) {
				activity.iOException(e);
			} catch(Throwable e) {
				e.printStackTrace();
			}

			return null;
		}

		private WebResourceResponse localAjaxPost(String url, int idx) {
			PipedInputStream in;
			PipedOutputStream out;
			// Splits at the first '?'. "…/localAjax/post/TARGET?a=1&b=2" posts form fields a=1 and
			// b=2 to TARGET, and without a '?' the whole remainder is the target with no fields.
			// Responses and failures reach the page exactly as in localAjaxGet.
			String str = url.substring(idx + LOCALAJAX_POST.length());
			int vidx = str.indexOf('?');
			String httpUrl = vidx == -1 ? str : str.substring(0, vidx);
			String params = vidx == -1 ? "" : str.substring(vidx + 1);

			try {
				out = new PipedOutputStream();
				in = new PipedInputStream(out);
				AsyncHttpClient client = new AsyncHttpClient();
				client.addHeader("c_version", cur_version);
				client.post(activity, httpUrl, new RequestParams(
						decodeUrlParams(params)),
						new AsyncHttpResponseHandler(Looper.getMainLooper()) {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								String result = "";

								if (responseBody != null) {
									result = new String(responseBody);
								}
								try {
									out.write(result.getBytes("utf-8"));
									out.close();
								} catch (UnsupportedEncodingException e) {
									unsupportedEncodingException(e);
								} catch (IOException e) {
									iOException(e);
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								String errMsg = "";

								errMsg += Integer.valueOf(statusCode).toString()
										+ " ";
								if (responseBody != null) {
									errMsg += new String(responseBody) + " ";
								}
								if (error != null) {
									errMsg += error.getMessage() + " ";
								}
								String result = "";
								try {
									result = (new JSONStringer()).object()
											.key("code").value(50000L)
											.key("msg").value(errMsg)
											.endObject().toString();
								} catch (JSONException e1) {
									jSONException(e1);
								}

								try {
									out.write(result.getBytes("utf-8"));
									out.close();
								} catch (UnsupportedEncodingException e) {
									unsupportedEncodingException(e);
								} catch (IOException e) {
									iOException(e);
								}
							}
						});

				return new WebResourceResponse("text/json", "utf-8",
						in);
			} catch (MalformedURLException e) {
				activity.malformedURLException(e);
			} catch (IOException e) {
				activity.iOException(e);
			} catch(Throwable e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			int idx;

			// The order matters. The wait and navigation markers are tested before the ajax
			// markers, so an ajax target whose URL contains, for example, "/msg_detail" is handled
			// by msgDetail instead of being proxied.
			if (url.indexOf(WAIT_PUSH) != -1) {
				return waitPush();

			} else if (url.indexOf(WAIT_CLICK) != -1) {
				return waitClick();
			} else if (url.indexOf(MSG_DETAIL) != -1) {
				return msgDetail(url);
			} else if (url.indexOf(UPDATE_VERSION) != -1) {
				return updateVersion(url);
			} else if (url.indexOf(SCREEN_SHOT) != -1) {
				return screenShot(url);
			}

			idx = url.indexOf(LOCALAJAX_GET);
			if (idx != -1) {
				return localAjaxGet(url, idx);
			}

			idx = url.indexOf(LOCALAJAX_POST);
			if (idx != -1) {
				return localAjaxPost(url, idx);
			}

			// block local file requests outside the app assets
			if (url.startsWith("file:///") && !url.startsWith("file:///android_asset")) {
				// This check runs after every marker test, so a file URL carrying a marker is
				// still routed by that marker.
				return new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream("Not Allowed".getBytes()));
			}

			// Null tells the WebView to load the request itself.
			return null;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Mail, map, phone and every http or https link go to other apps through ACTION_VIEW,
			// so web pages never open inside this WebView. Other schemes load in place, and
			// returning true marks the URL as handled in both cases.
			if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")
					|| url.startsWith("http:") || url.startsWith("https:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				activity.startActivity(intent);
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling refuses every page that has any SSL error.
			handler.cancel();
		}
	}

	class MyWebChromeClient extends WebChromeClient {
		final MainActivity activity;
		MyWebChromeClient(MainActivity activity){
			this.activity = activity;
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Each console line is appended to the log file with a timestamp, source and line
			// number, ending in CRLF. It is flushed at once so the line survives if the process is
			// killed. If the file failed to open, logger is null and messages are dropped.
			// Returning false leaves the default console handling in place.
			try {
				if (null != activity.logger) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					activity.logger.write("[" + sdf.format(new Date()) + "][" +
							consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + "]" + consoleMessage.message() + "\r\n");
					activity.logger.flush();
				}
			} catch(IOException e) {
				activity.iOException(e);
			}
			return false;
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			callback.invoke(origin, true, false); // 注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}
	}

	/**
	 * Toggled only by the page through setBackKey and read by onKeyDown.
	 */
	boolean backKeyEnable = true;
	
	@SuppressWarnings("deprecation")
	@Override
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/*statService code openLog */
		StatConfig.setEnableStatService(true);
		StatConfig.setDebugEnable(false);
		// Registers the push service without an account, logging the outcome through cb; the page
		// can bind an account later through registerPush.
		StatConfig.setAutoExceptionCaught(true);
		StatConfig.getMid(this);
		StatService.trackCustomBeginEvent(this, "onCreate", "");
		/*statService code closeLog */
		
		/*statService code openLog */
		try {
            StatService.startStatService(this, "YOUR_MTA_APP_KEY", "2.1.0");
        } catch (MtaSDkException e) {
            e.printStackTrace();
        }
		StatService.reportException(this,new Exception( "test"));
		/*statService code closeLog */
        
		/*信鸽推送start*/
		XGPushManager.registerPush(this, cb);
		xGPushReceiver = new XGPushReceiver(this);
		// One receiver is registered for two actions, and the single unregisterReceiver call in
		// onDestroy removes both.
		registerReceiver(xGPushReceiver, new IntentFilter("com.tencent.android.tpush.action.PUSH_MESSAGE"));
		registerReceiver(xGPushReceiver, new IntentFilter("com.tencent.android.tpush.action.FEEDBACK"));
		/*信鸽推送end*/
		
		trustAllHosts();

		// Appends to a file in the app's private files directory, so the log keeps growing across
		// launches. If opening fails, logger stays null, which turns console logging off.
		String logpath = getApplicationContext().getFilesDir() + "/log";
		try {
			logger = new FileWriter(logpath, true);
		} catch(IOException e) {
			iOException(e);
		}

		setContentView(R.layout.activity_main);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window w = getWindow();
			w.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		mWebView = (CrossDomainWebView) findViewById(R.id.activity_main_webview);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			CrossDomainWebView.setWebContentsDebuggingEnabled(true);
		}

		// setAllowUniversalAccessFromFileURLs exists from API 16, which is why it sits in the
		// Jelly Bean branch next to the 4.1 variant of the cross-domain setup.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mWebView.enablecrossdomain41();
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		} else {
			mWebView.enablecrossdomain();
		}
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setNeedInitialFocus(false);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setDatabaseEnabled(true);
		String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		mWebView.getSettings().setGeolocationEnabled(true);
		mWebView.getSettings().setGeolocationDatabasePath(dir);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setWebChromeClient(new MyWebChromeClient(this));
		mWebView.setWebViewClient(new MyWebViewClient(this));
		// Exposes the bridge to page script as window.ShineCloudAppLocal.
		mWebView.addJavascriptInterface(new ShineCloudAppLocalJavaScriptInterface(this), "ShineCloudAppLocal");
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
	         @Override
	         public boolean onLongClick(View v) {
	                 return true;//拦截长按事件
	         }
	    });

		inturl = getIntent().getStringExtra("url");
		if (null != inturl && inturl.startsWith("file:///android_asset/")) {
			mWebView.loadUrl(inturl);
			inturl = null;
		} else {
			mWebView.loadUrl("file:///android_asset/www/index.html");
		}

		// The splash goes up after loading starts and covers the page until script calls
		// hideSplash.
		showSplash();
	}


	/**
	 * Declared after onCreate, but these fields are still initialized when the instance is
	 * constructed, before onCreate runs.
	 */
	String inturl = null;
	FileWriter logger = null;
	XGPushReceiver xGPushReceiver;

	@Override
	protected void onDestroy() {
		// Matches the two registerReceiver calls in onCreate.
		unregisterReceiver(xGPushReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		boolean ret = false;
		// Back is consumed in every branch. When disabled it does nothing, otherwise it steps back
		// through WebView history. With no history left, moveTaskToBack(false) moves the task to
		// the background instead of finishing the activity, and only does so when this activity is
		// the task's root. Other keys get the default handling.
		switch (keyCoder) {
		case KeyEvent.KEYCODE_BACK : 
			if (!backKeyEnable) {
				ret = true;
			} else {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
					ret = true;
				} else {
					moveTaskToBack(false);
					ret = true;
				}
			}
			break;
		default:
			ret = super.onKeyDown(keyCoder, event);
		}
		return ret;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_exit_app:
			// Exit kills the whole process at once, skipping the normal lifecycle such as
			// onDestroy.
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onStart();
		// Focus is requested again on every resume so that the WebView receives key and touch
		// input.
		mWebView.requestFocus();
		mWebView.requestFocusFromTouch();
	}

	final void hideSplash() {
		splashDialog.dismiss();
	}

	Dialog splashDialog = null;
	/**
	 * Builds a full-screen, non-cancelable dialog holding the splash image on white, sized at
	 * least to the display so it covers the screen. Only hideSplash removes it.
	 */
	private void showSplash() {
		Display d = getWindowManager().getDefaultDisplay();
		Context context = mWebView.getContext();
		ImageView view = new ImageView(context);
		view.setImageResource(R.drawable.splash);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		view.setLayoutParams(params);
		view.setMinimumHeight(d.getHeight());
		view.setMinimumWidth(d.getWidth());
		view.setBackgroundColor(Color.WHITE);

		splashDialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);
		splashDialog.setContentView(view);
		splashDialog.setCancelable(false);
		splashDialog.show();
	}

	/*信鸽推送start*/
	XGIOperateCallback cb = new XGIOperateCallback() {
		@Override
		public void onFail(Object data, int errCode, String msg) {
			Log.d("TPush", "注册失败，错误码："+errCode+",错误信息："+msg);
		}
		@Override
		public void onSuccess(Object data, int flag) {
			Log.d("TPush", "注册成功，设备token为：" + data);
		}
	};

	/**
	 * Turns push events into responses for the page's pending long-poll requests.
	 */
	class XGPushReceiver extends XGPushBaseReceiver {
		final MainActivity activity;
		XGPushReceiver(MainActivity activity){
			this.activity = activity;
		}

		@SuppressLint("NewApi")
		@Override
		public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		}

		/**
		 * 通知被点击
		 */
		@SuppressLint("NewApi")
		@Override
		public void onNotifactionClickedResult(Context context,
				XGPushClickedResult result) {
			// With no /wait-click request pending, the click is dropped, not queued. Otherwise
			// "success" becomes the response body and closing the writer finishes the response,
			// with the close attempted even if the write failed.
			if (activity.waitClickOutStream == null) {
				return;
			}
			try {
				activity.waitClickOutStream.write("success".getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				activity.unsupportedEncodingException(e);
			} catch (IOException e) {
				activity.iOException(e);
			}
			try {
				activity.waitClickOutStream.close();
			} catch (IOException e) {
				activity.iOException(e);
			}
		}

		/**
		 * 通知已展示
		 */
		@SuppressLint("NewApi")
		@Override
		public void onNotifactionShowedResult(Context context,
				XGPushShowedResult result) {
			// Same pattern as the click handler: a shown notification completes the pending
			// /wait-push response with "success", or is dropped if none is pending.
			if (activity.waitPushOutStream == null) {
				return;
			}
			try {
				activity.waitPushOutStream.write("success".getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				activity.unsupportedEncodingException(e);
			} catch (IOException e) {
				activity.iOException(e);
			}
			try {
				activity.waitPushOutStream.close();
			} catch (IOException e) {
				activity.iOException(e);
			}

		}

		/**
		 * Registration, tag, unregister and text-message broadcasts are received but have no
		 * effect here.
		 */
		@Override
		public void onRegisterResult(Context context, int errorCode,
				XGPushRegisterResult result) {
		}

		@SuppressLint("NewApi")
		@Override
		public void onSetTagResult(Context context, int errorCode, String tagName) {
		}

		@SuppressLint("NewApi")
		@Override
		public void onTextMessage(Context context, XGPushTextMessage message) {
		}

		@Override
		public void onUnregisterResult(Context context, int errorCode) {
		}
	}
	/*信鸽推送end*/
}
