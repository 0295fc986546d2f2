/*
 * Shows one online course, identified by the "cid" extra, with its details, lesson catalog,
 * favorite state, purchase flow and sharing. onCreate sends three requests: course details,
 * favorite status and catalog. The detail response starts a chain of calls: first the
 * bought-status check, then the discount check, which hides the loading overlay. The detail
 * handler also requests the course images. The handlers fill shared fields (isFree, isBought,
 * isFavored, coursePrice, courseList, courseName, shareUrl, coverUrl, thumbBitmap), and the click
 * listeners read these fields to choose between playback, the purchase dialog and sharing. Most of
 * these fields are filled only after the relevant response has been handled.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.MyApplication;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.Course;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import app.adapter.CourseCatalogAdapter;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import imageloader.ImageLoader;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import share.QQShareListener;

import bitmap.BitmapUtils;


/**
 * Acts as the single OnClickListener for every view registered in setListeners, and dispatches on
 * the view id in onClick. The catalog list has its own item listener.
 */
public class CourseDetailActivity extends Activity implements OnClickListener {

	/**
	 * Singleton taken in onCreate. Every network call goes through it, with one of the handler
	 * fields below as the callback.
	 */
	CloudApiClient courseService;
	
	/**
	 * Taken from the detail response's "price". Shown on the buy button and in the charge dialog.
	 */
	double priceValue;
	String courseName;
	/**
	 * Set by collectCheckHandler, addFavorHandler and removeFavorHandler, and read by toggleFavor
	 * to choose the request.
	 */
	boolean isFavored;
	/**
	 * Set only by buyStatusHandler. priceHandler and the click handlers read it to decide whether
	 * playback is allowed.
	 */
	boolean isBought;
	/**
	 * First set from priceValue by courseDetailHandler, then possibly overwritten by priceHandler,
	 * so the last response to arrive decides the buy button's behavior.
	 */
	boolean isFree;
	
	Button buyButton;
	ImageView chargeIcon;
	ImageView broadcastImage;
	ImageView badgeView;
	ImageView coverImage;
	TextView nameView;
	TextView catalogTab;
	TextView detailTab;
	RelativeLayout catalogLayout;
	RelativeLayout detailLayout;
	ImageButton backButton;
	ImageButton shareButton;
	ImageButton favorButton;
	ListView catalogList;
	WebView detailWebView;
	RelativeLayout loadingLayout;
	
	/**
	 * Read from the "cid" intent extra and used as the key for every request this screen sends.
	 */
	String courseId;
	String coverUrl;
	String shareUrl;
	String detailsHtml;
	/**
	 * Replaced as a whole by catalogHandler. Item positions in onItemClick index into it, so it
	 * must stay the same list the adapter was built from.
	 */
	List<Course> courseList = new ArrayList<Course>();
	/**
	 * The "price" string from the discount response. Stays null until priceHandler runs; the
	 * catalog click compares it null-safely with "0".
	 */
	String coursePrice;
	
	TextView titleView;
	/**
	 * coverBitmap is decoded on a background thread. thumbBitmap is its 120x120 copy, used as the
	 * WeChat share thumbnail.
	 */
	Bitmap coverBitmap, thumbBitmap;
	
	// Tencent API
	Tencent tencentApi;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so
	 * handleMessage runs there rather than on the download thread.
	 */
	private Handler imageHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) 
		{
			// Code 0x00 is the only message loadCoverBitmap sends, one second after a successful
			// decode.
			if(msg.what==0x00)
			{
				// Scales to exactly 120x120 without keeping the aspect ratio, so a 400x200 cover
				// is squeezed horizontally.
				thumbBitmap=Bitmap.createScaledBitmap(coverBitmap, 120, 120, true);
			}
		}
		
	};
			
	/**
	 * Scope names joined into one comma-separated string with no spaces.
	 */
	public String weiboScopes=
			"email," +
			"direct_messages_read," +
			"direct_messages_write," +
			"friendships_groups_read," +
			"friendships_groups_write," +
			"statuses_to_me_read," +
			"follow_app_official_microblog," + 
			"invitation_write";
	
	/**
	 * The server's "data" string "no collected" means not favorited, and any other string means
	 * favorited. The icon is switched to match.
	 */
	AsyncHttpResponseHandler collectCheckHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			try {
				String content = new String(response, "utf-8");

				JSONObject json = new JSONObject(content);
				int code = json.getInt("code");
				// Only code 200 changes isFavored. Other codes go to UiMessages.showErrorCode, and
				// parse exceptions are only logged, so the flag keeps its previous value.
				if(code == 200) {
					String data = json.getString("data");
					if(data.equals("no collected")) {
						isFavored = false;
						favorButton.setImageResource(R.drawable.whitefavor);
					}else {
						isFavored = true;
						favorButton.setImageResource(R.drawable.coursefavor);
					}
					// 成功
				}
				else {
					// 失败
					UiMessages.showErrorCode(code);
				}

			}
			catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			}
			catch (Exception e) {
				ExceptionLogger.printException(e);
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
			UiMessages.showSlowNetworkToast();
		}
	};
	
	/**
	 * Code 200 marks the course favorited and swaps the icon. Code 10001 shows the "课程已下架" toast
	 * and leaves the flag and icon unchanged.
	 */
	AsyncHttpResponseHandler addFavorHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			try {
				String content = new String(response, "utf-8");

				JSONObject json = new JSONObject(content);
				int code = json.getInt("code");
				if(code == 200) {

					isFavored = true;
					Toast.makeText(CourseDetailActivity.this, "收藏成功，可以去我的—我的收藏中查看", Toast.LENGTH_LONG).show();
					favorButton.setImageResource(R.drawable.coursefavor);
					// 成功
				} else if (code == 10001) {
					Toast.makeText(CourseDetailActivity.this, "课程已下架", Toast.LENGTH_LONG).show();
				} else {
					// 失败
					UiMessages.showErrorCode(code);
				}

			}
			catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			}
			catch (Exception e) {
				ExceptionLogger.printException(e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
			UiMessages.showSlowNetworkToast();
		}
	};

	AsyncHttpResponseHandler removeFavorHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			try {
				String content = new String(response, "utf-8");

				JSONObject json = new JSONObject(content);
				int code = json.getInt("code");
				if(code == 200) {
					isFavored = false;
					favorButton.setImageResource(R.drawable.whitefavor);
					// 成功
					Toast.makeText(CourseDetailActivity.this, "取消收藏", Toast.LENGTH_LONG).show();
					// Raises the static courseChanged flag on StudyCollectionActivity. Only
					// removal does this; a successful add does not.
					StudyCollectionActivity.courseChanged = true;
				}
				else {
					// 失败
					UiMessages.showErrorCode(code);
				}

			}
			catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			}
			catch (Exception e) {
				ExceptionLogger.printException(e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
			UiMessages.showSlowNetworkToast();
		}
	};

	/**
	 * Collects every "url" from the data array but displays only the first. An empty array falls
	 * back to coverUrl, which is set only when the detail response had code 200.
	 */
	AsyncHttpResponseHandler coverImagesHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			try {
				String content = new String(response, "utf-8");

				JSONObject json = new JSONObject(content);
				int code = json.getInt("code");
				if(code == 200) {
					// Casting to JSONArray throws if "data" is not an array. The catch block below
					// then logs it and no image is loaded.
					JSONArray images = (JSONArray)json.get("data");
					List<String> imageUrls = new ArrayList<String>();
					if(images.length() > 0) {
						for(int i = 0; i < images.length(); ++i) {
							JSONObject image = (JSONObject)images.get(i);
							imageUrls.add(image.getString("url"));
						}
						
						// 有图片时显示第一张，否则显示课程封面
						ImageLoader.with(CourseDetailActivity.this)
						.load(imageUrls.get(0))
						.into(coverImage);
					} else {
						ImageLoader.with(CourseDetailActivity.this)
						.load(coverUrl)
						.into(coverImage);
					}
				}
				else {
					// 失败
					UiMessages.showErrorCode(code);
				}
			} catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			} catch (Exception e) {
				ExceptionLogger.printException(e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
			UiMessages.showSlowNetworkToast();
		}
	};
	
	/**
	 * Entry of the chain started in onCreate. On code 200 it fills the price, name, URLs and HTML,
	 * and then asks for the bought status.
	 */
	AsyncHttpResponseHandler courseDetailHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			try {
				String content = new String(response, "utf-8");

				JSONObject json = new JSONObject(content);
				int code = json.getInt("code");
				if(code == 200) {

					// getString returns the text of "data" even when it is a nested object, so
					// reparsing it works both for an embedded object and for a JSON-encoded
					// string.
					JSONObject data = new JSONObject(json.getString("data"));
					priceValue = data.getDouble("price");
					// A price above zero means a charged course. For example, 12.5 gives the label
					// "购买该课程：12.5 炫豆". Zero or any negative price counts as free and shows "去观看".
					if(priceValue>0)
					{
						isFree=false;
						chargeIcon.setImageResource(R.drawable.courseitemcharge);
						buyButton.setText("购买该课程："+priceValue+" 炫豆");
					}else
					{
						isFree=true;
						chargeIcon.setImageResource(R.drawable.coursefree);
						buyButton.setText("去观看");
					}
					nameView.setText(data.getString("name"));
					courseName = data.getString("name");
					// Both URLs are a fixed host prefix plus a field from the response. They feed
					// the cover download and both share paths.
					coverUrl = "https://courses.example" + data.getString("cover");
					shareUrl = "https://courses.example/online/details?cid=" + data.getString("cid");
					// Returns at once. The bitmap arrives later on a background thread, so
					// thumbBitmap may still be null when sharing starts.
					loadCoverBitmap(coverUrl);
					detailsHtml = data.getString("details");
					// The HTML is loaded with a null base URL after fitImagesInHtml rewrites it.
					// JavaScript stays disabled because findViews turned it off. The bought-status
					// request follows only on this success path.
					detailWebView.loadDataWithBaseURL(null,fitImagesInHtml(detailsHtml), "text/html","utf-8",null);
					// 成功
					courseService.checkCourseBought(courseId, buyStatusHandler);
				}
				else {
					// 失败
					UiMessages.showErrorCode(code);
				}
			}
			catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			}
			catch (Exception e) {
				ExceptionLogger.printException(e);
			}
			
			// Sits outside the try block, so the image request goes out after any onSuccess,
			// including error codes and parse failures.
			courseService.listCartCourses(courseId, coverImagesHandler);
			
		}


		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
			UiMessages.showSlowNetworkToast();
		}
	};
	
	/**
	 * "no bought" leaves the label chosen by the detail handler. Any other value marks the course
	 * bought and shows "去观看". The discount request is chained only on code 200.
	 */
	AsyncHttpResponseHandler buyStatusHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			try {
				String content = new String(response, "utf-8");

				JSONObject json = new JSONObject(content);
				int code = json.getInt("code");
				if(code == 200) {
					String isBuy = json.getString("data");
					if (isBuy.equals("no bought")) {
						buyButton.setEnabled(true);
						isBought = false;
					}
					else {
						isBought = true;
						buyButton.setEnabled(true);
						buyButton.setText("去观看");
					}
					// Sent after isBought is known, because priceHandler reads isBought to decide
					// whether to touch the button's enabled state.
					courseService.checkCourseDiscount(courseId, priceHandler);
					// 成功
				}
				else {
					// 失败
					UiMessages.showErrorCode(code);
				}

			}
			catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			}
			catch (Exception e) {
				ExceptionLogger.printException(e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
			UiMessages.showSlowNetworkToast();
		}
	};
	
	
	/**
	 * Last step of the chain. It can override isFree and the button state set earlier, and it
	 * hides the loading overlay.
	 */
	AsyncHttpResponseHandler priceHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			try {
				String content = new String(response, "utf-8");

				JSONObject json = new JSONObject(content);
				int code = json.getInt("code");
				if(code == 200) {
					JSONObject data = new JSONObject(json.getString("data"));
					
					// For an unbought course, a discountPrice of 0 or more enables buying and a
					// negative value such as -1 disables it.
					if(!isBought){
						if(data.getDouble("discountPrice")>=0){
							buyButton.setEnabled(true);
						}else{
							buyButton.setEnabled(false);
						}
					}
					
					coursePrice = data.getString("price");
					// If "activity" or "isDiscount" is true, "price" decides enablement instead,
					// and the course is charged even when price is "0". Otherwise only the exact
					// string "0" means free: for "0" the label becomes "看视频", while "0.0" does not
					// match and stays charged.
					if(data.getBoolean("activity") || data.getBoolean("isDiscount")){
						
						if(!isBought){
							if(data.getDouble("price")>=0){
								buyButton.setEnabled(true);
							}else{
								buyButton.setEnabled(false);
							}
						}
						
						isFree = false;
					}else if(coursePrice.equals("0")){
						isFree = true;
						buyButton.setText("看视频");
					}
					else{
						isFree = false;
					}
					// The overlay is hidden only when this handler sees code 200. A failure at any
					// earlier step of the chain leaves it visible.
					loadingLayout.setVisibility(View.GONE);
				}
				else {
					// 失败
					UiMessages.showErrorCode(code);
				}

			}
			catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			}
			catch (Exception e) {
				ExceptionLogger.printException(e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
			UiMessages.showSlowNetworkToast();
		}
	};
	
	/**
	 * Replaces courseList with the parsed lessons and builds a fresh adapter, so item positions
	 * always refer to the latest list.
	 */
	AsyncHttpResponseHandler catalogHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			try {
				String content = new String(response, "utf-8");

				JSONObject json = new JSONObject(content);
				int code = json.getInt("code");
				if(code == 200) {
					
					JSONArray data = (JSONArray)json.get("data");
					
					courseList = ApiJsonParser.parseCourseLessons(data);
					
					showCatalog(courseList);
				}
				else {
					// 失败
					UiMessages.showErrorCode(code);
				}

			}
			catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			}
			catch (Exception e) {
				ExceptionLogger.printException(e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
			UiMessages.showSlowNetworkToast();
		}
	};

	/**
	 * Chooses the request from the current flag. The flag flips only when the matching handler
	 * sees code 200, so a tap before that response arrives repeats the same request.
	 */
	private void toggleFavor() {
		if(isFavored) {
			courseService.removeCourseFromFavorites(courseId, removeFavorHandler);
		} else {
			courseService.addCourseToFavorites(courseId, addFavorHandler);
		}
	}

	/**
	 * Code 200 shows the success dialog and re-checks the bought status, which replaces the "已购买"
	 * label with "去观看". Code 203 maps to result 1, the generic failure, and 10019 maps to result
	 * 2, the recharge prompt.
	 */
	AsyncHttpResponseHandler purchaseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			try {
				String content = new String(response, "utf-8");

				JSONObject json = new JSONObject(content);
				int code = json.getInt("code");
				if(code == 200) {

					showPurchaseResult(0);
					buyButton.setText("已购买");
					courseService.checkCourseBought(courseId, CourseDetailActivity.this.buyStatusHandler);

				} else if(code == 203) {
					showPurchaseResult(1);
				} else if(code == 10019) {
					showPurchaseResult(2);
				}
				else {
					// 失败
					UiMessages.showErrorCode(code);
				}

			}
			catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			}
			catch (Exception e) {
				ExceptionLogger.printException(e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
			UiMessages.showSlowNetworkToast();
		}
	};
	
	/**
	 * findViews must run before the requests, because every handler writes to the views it binds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_detail);
		
		/**
		 * 设置沉浸式状态栏
		 */
		courseService = CloudApiClient.getInstance();
		// The status bar setting is applied through the shared client instance.
		courseService.setTransparentStatusBar(this);
		// The instance is created with the application context and used later only by shareToQq.
		tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", MyApplication.getInstance());
		Tencent.setIsPermissionGranted(true);
		
		findViews();
		// 获取cid
		Intent intent = getIntent();
		// getStringExtra returns null when the extra is absent, and that null is then passed to
		// every request below.
		courseId = intent.getStringExtra("cid");
		
		// 通过cid加载课程详情、收藏状态和章节目录
		courseService.getOnlineCourseByCid(courseId, courseDetailHandler);
		courseService.checkCourseCollected(courseId, collectCheckHandler);
		courseService.listCourseCatalog(courseId, catalogHandler);
		setListeners();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}


	/**
	 * The dialog is shown before its window content is set. AlertDialog installs its own layout
	 * when shown, so setting the layout afterwards replaces it. The width and bottom gravity make
	 * it span the screen along the bottom edge.
	 */
	private void showChargeDialog() {

		final AlertDialog dialog = new AlertDialog.Builder(this,R.style.AlertDialogStyle).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_course_charge);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);

		TextView priceView=(TextView)window.findViewById(R.id.tvDiaCourseCharge);
		TextView nameView=(TextView)window.findViewById(R.id.tvDiaCourseName);
		Button chargeButton=(Button)window.findViewById(R.id.btnDiaCharge);
		// Concatenating with an empty string prints the double as-is, so 10 shows as "10.0".
		priceView.setText(priceValue + "");
		nameView.setText("购买课程："+courseName);
		chargeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 购买课程
				
				courseService.buyOnlineCourse(courseId, purchaseHandler);
				
				// Closes the dialog right after sending the request. The outcome arrives in
				// purchaseHandler, which opens the result dialog.
				dialog.cancel();
			}
		});
	}


	/**
	 * Forces every img to full width with auto height so detail images fit the WebView.
	 * Jsoup.parse wraps a fragment in html, head and body tags, and the full document is what gets
	 * returned and loaded.
	 */
	private String fitImagesInHtml(String html) {

		Document htmlDocumentParser = Jsoup.parse(html);

		for(Element img : htmlDocumentParser.getElementsByTag("img")) {
			img.attr("width", "100%")
			.attr("height", "auto");
		}
		Log.d("VACK", htmlDocumentParser.toString());
		return htmlDocumentParser.toString();
	}

	/**
	 * A new adapter is built on every call rather than updating the existing one.
	 */
	private void showCatalog(List<Course> courseNodes) {

		CourseCatalogAdapter catalogAdapter = new CourseCatalogAdapter(this,
				courseNodes);
		catalogList.setAdapter(catalogAdapter);
	}

	/**
	 * Uses courseName, shareUrl and coverUrl from the detail response. The result goes to a
	 * QQShareListener, and onActivityResult forwards the returned intent to the SDK.
	 */
	private void shareToQq() {

		// 分享
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", courseName);
		params.putString("summary", "星河课堂，超多免费优质课程，助您从新手进阶技术大佬");
		params.putString("targetUrl", shareUrl);
		params.putString("imageUrl", coverUrl);
		params.putString("appName", "星河");
		params.putInt("cflag", 0);

		tencentApi.shareToQQ(CourseDetailActivity.this, params, new QQShareListener());
	}
	
	/**
	 * The activity itself handles every view click. Catalog items get a separate listener that
	 * gates playback.
	 */
	private void setListeners() {

		buyButton.setOnClickListener(this);
		broadcastImage.setOnClickListener(this);
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		favorButton.setOnClickListener(this);
		catalogLayout.setOnClickListener(this);
		detailLayout.setOnClickListener(this);
		catalogList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> list, View item1, int position,
					long id) {

				// 试看、免费或已购买的课程可进入播放界面
				Intent intent;
				// Checked in order: the lesson's trial flag "1", then a course price of exactly
				// "0", then isBought. For example, a lesson flagged "0" in a course priced "20"
				// plays only after purchase; otherwise a toast is shown.
				if(courseList.get(position).getCourseCIsTry().equals("1")){
					intent = new Intent(CourseDetailActivity.this, CourseBroatcastActivity.class);
					intent.putExtra("videoId", courseList.get(position).getVideoId());
					intent.putExtra("selectPosition", position);
					intent.putExtra("cid", courseId);
					startActivity(intent);
				}else if("0".equals(coursePrice)){
					intent = new Intent(CourseDetailActivity.this, CourseBroatcastActivity.class);
					intent.putExtra("videoId", courseList.get(position).getVideoId());
					intent.putExtra("selectPosition", position);
					intent.putExtra("cid", courseId);
					startActivity(intent);
				}else{

					if(isBought){
						intent = new Intent(CourseDetailActivity.this, CourseBroatcastActivity.class);
						intent.putExtra("videoId", courseList.get(position).getVideoId());
						intent.putExtra("selectPosition", position);
						intent.putExtra("cid", courseId);
						startActivity(intent);
					}else{
						UiMessages.showToast("您还没有购买此课程，请先去购买才能观看");
					}
				}
			}
		});
	}

	
	/**
	 * Starts with the catalog tab selected to match the initial view visibility, and turns off
	 * JavaScript in the detail WebView before any HTML is loaded.
	 */
	private void findViews() {
		
		buyButton=(Button)findViewById(R.id.btnOnlineCourseBuy);
		chargeIcon=(ImageView)findViewById(R.id.ivCourseFreeOrCharge);
		broadcastImage=(ImageView)findViewById(R.id.ivBroatcast);
		badgeView=(ImageView)findViewById(R.id.imageView34);
		coverImage=(ImageView)findViewById(R.id.ivOnlineCourseImg);
		backButton=(ImageButton)findViewById(R.id.ibCDeBack);
		shareButton=(ImageButton)findViewById(R.id.ibCDShare);
		favorButton=(ImageButton)findViewById(R.id.ibCDFavor);
		nameView=(TextView)findViewById(R.id.tvOnlineCourseName);
		catalogTab=(TextView)findViewById(R.id.tvCDCatalog);
		detailTab=(TextView)findViewById(R.id.tvCDDetail);
		catalogLayout=(RelativeLayout)findViewById(R.id.rlCDCatalog);
		detailLayout=(RelativeLayout)findViewById(R.id.rlCDDetail);
		catalogList=(ListView)findViewById(R.id.lvCourseCatalog);
		catalogTab.setSelected(true);
		detailTab.setSelected(false);
		detailWebView=(WebView)findViewById(R.id.tvOnlineCoureDetail);
		detailWebView.getSettings().setJavaScriptEnabled(false);
		titleView=(TextView)findViewById(R.id.textView);
		loadingLayout=(RelativeLayout)findViewById(R.id.rlCDLoading);
		
	}
	
	/**
	 * 
	 * @param scene
	 * 1为发送到朋友圈,0为发送给朋友,2为分享到QQ
	 */
	private void shareToWeixin(int scene) {
		
		// Scene 2 is routed to QQ, so a single entry point covers all three share buttons.
		if(scene == 2) {
			shareToQq();
			return;
		}
		
		// A new WeChat API object is created and registered on every share.
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = courseName;
		msg.description = "星河课堂，超多免费优质课程，助您从新手进阶技术大佬";
		// Falls back to the bundled logo when the cover has not finished downloading or failed to
		// decode. The fallback is cached in thumbBitmap, so later shares reuse it.
		if(thumbBitmap==null){
			thumbBitmap =Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.coursesharelogo), 120, 120, true);
		}
		msg.thumbData = BitmapUtils.toByteArray(thumbBitmap, false);
		
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds makes each request's transaction id distinct.
		req.transaction = String.valueOf(System.currentTimeMillis()); //transaction字段用于唯一标识一个请求
		req.message = msg;
		// Any scene other than 0 or 1 builds the request but sends nothing.
		if(scene==0)
		{
			// 发送到聊天界面 — WXSceneSession
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		}else if(scene==1)
			{
			// 发送到朋友圈 — WXSceneTimeline
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
			}
	}
	
	/**
	 * Downloads and decodes the cover on a new thread. A successful decode posts message 0x00 with
	 * a one-second delay to imageHandler, which makes the thumbnail on the handler's thread.
	 */
	public void loadCoverBitmap(final String uri)
	{
		//开启一个新线程加载网络图片
		new Thread(new Runnable(){

			@Override
			public void run() 
			{
				URL imgUrl = null;
				try {
					imgUrl = new URL(uri);
				} 
				catch (MalformedURLException e)
				{
					e.printStackTrace();
				}
				
				try 
				{
					HttpURLConnection conn = (HttpURLConnection)imgUrl.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					coverBitmap = BitmapFactory.decodeStream(is);
					
					// A stream that does not decode leaves coverBitmap null and sends no message,
					// so thumbBitmap keeps its previous value.
					if(coverBitmap==null)
					{
						return;
					}
					
					// The message is posted before the stream is closed, and the one-second delay
					// is independent of the close.
					imageHandler.sendEmptyMessageDelayed(0x00, 1000);
					is.close();
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			
		}).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//QQ分享
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request code is passed to the Tencent SDK; other results go only to the
		// superclass.
		if(requestCode == 10103) {
			Tencent.onActivityResultData(requestCode,resultCode,data,new QQShareListener());
		}
	}
	
	/**
	 * Result 0 means success and 2 means insufficient balance. Any other value, including the 1
	 * used for code 203, shows the generic "请稍后支付" failure.
	 */
	private void showPurchaseResult(final int resultCode) {
		
		final AlertDialog dialog = new AlertDialog.Builder(this,R.style.AlertDialogStyle).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_course_charge_succseeorfail);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);

		ImageView payResultView=(ImageView)window.findViewById(R.id.ivDiaChargeSorF);
		TextView payPriceView=(TextView)window.findViewById(R.id.tvDiaChargeSorF);
		TextView payInfoView=(TextView)window.findViewById(R.id.tvDiaChargeSorF1);
		Button buttonButton=(Button)window.findViewById(R.id.btnDiaChargeSorF);
		if(resultCode == 0) {
			payResultView.setImageResource(R.drawable.coursechargesuccess);
			payPriceView.setText("购买成功");
			payInfoView.setText("感谢您的支持");
			buttonButton.setText("去学习");
		}
		else if(resultCode == 2) {
			payResultView.setImageResource(R.drawable.coursechargefail);
			payPriceView.setText("支付失败");
			payInfoView.setText("炫豆不足，请先充值再购买");
			buttonButton.setText("去充值");
		}
		else {
			payResultView.setImageResource(R.drawable.coursechargefail);
			payPriceView.setText("支付失败");
			payInfoView.setText("请稍后支付");
			buttonButton.setText("完成");
		}

		buttonButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 去学习
				if(resultCode == 0) {
					Intent intent = new Intent(CourseDetailActivity.this,CourseBroatcastActivity.class);
					intent.putExtra("cid", courseId);
					intent.putExtra("videoId", "");
					intent.putExtra("selectPosition", -1);
					startActivity(intent);
				} else if(resultCode == 2) {
					// 去充值
					Intent intent = new Intent(CourseDetailActivity.this,DowndotChargeActivity.class);
					intent.putExtra("chargeType", 1);
					startActivity(intent);
				}

				dialog.cancel();
			}
		});
		
	}
	
	/**
	 * The three icons map to scenes 0, 1 and 2 of shareToWeixin. Only the two WeChat options show
	 * a toast.
	 */
	private void showShareDialog() {
		
		final AlertDialog dialog = new AlertDialog.Builder(this,R.style.AlertDialogStyle).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_model_share);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);

		ImageView wx=(ImageView)window.findViewById(R.id.ivWX);
		ImageView f=(ImageView)window.findViewById(R.id.ivF);
		ImageView wb=(ImageView)window.findViewById(R.id.ivWB);
		wx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 分享到微信好友
				shareToWeixin(0);
				UiMessages.showToast("分享到微信好友");
				dialog.dismiss();
			}
		});
		f.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 分享到朋友圈
				shareToWeixin(1);
				UiMessages.showToast("分享到朋友圈");
				dialog.dismiss();
			}
		});
		wb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 分享到QQ
				shareToWeixin(2);
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ibCDeBack:
			finish();
			break;
		case R.id.ibCDShare:
			showShareDialog();
			break;
		case R.id.ibCDFavor:
			// 收藏或取消收藏课程
			toggleFavor();
			break;
		case R.id.btnOnlineCourseBuy:
			// Free or bought courses open the player at position -1. Everything else opens the
			// charge dialog. For example, price 0 with an active discount sets isFree false, so an
			// unbought course still shows the dialog.
			if (isFree) {
				Intent intent = new Intent(CourseDetailActivity.this,CourseBroatcastActivity.class);
				intent.putExtra("cid", courseId);
				intent.putExtra("videoId", "");
				intent.putExtra("selectPosition", -1);
				startActivity(intent);
			} else {
				if (isBought) {
					Intent intent = new Intent(CourseDetailActivity.this,CourseBroatcastActivity.class);
					intent.putExtra("cid", courseId);
					intent.putExtra("videoId", "");
					intent.putExtra("selectPosition", -1);
					startActivity(intent);
				} else {
					// 显示购买框
					showChargeDialog();
				}
			}
			break;
		// Opens the player without checking isFree or isBought.
		case R.id.ivBroatcast:
			Intent intent = new Intent(CourseDetailActivity.this,CourseBroatcastActivity.class);
			intent.putExtra("cid", courseId);
			intent.putExtra("videoId", "");
			intent.putExtra("selectPosition", -1);
			startActivity(intent);
			break;
		// The two tab cases switch which of the WebView and the list is visible and update the
		// tabs' selected state to match.
		case R.id.rlCDCatalog:
			detailWebView.setVisibility(View.GONE);
			catalogList.setVisibility(View.VISIBLE);
			catalogTab.setSelected(true);
			detailTab.setSelected(false);
			break;
		case R.id.rlCDDetail:
			detailWebView.setVisibility(View.VISIBLE);
			catalogList.setVisibility(View.GONE);
			catalogTab.setSelected(false);
			detailTab.setSelected(true);
			break;

		default:
			break;
		}
	}

}
