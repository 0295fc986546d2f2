/*
 * Shows one offline course's detail screen for the course id passed in the launching intent.
 * onStart fires three requests, and each handler fills part of the screen. The purchase check sets
 * the apply button. The detail response fills the text, cover, share link and HTML body, then
 * requests the banner images. The collection check sets the favor icon. The cover is downloaded on
 * a background thread, and a delayed message to coverHandler scales it into the share thumbnail.
 * The favor button toggles the collection through the add or remove handler, and the share dialog
 * routes to WeChat or QQ.
 */
package com.obsanex.shinecloudapp.activity;

import android.annotation.TargetApi;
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
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.MyApplication;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.youth.banner.Banner;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import loader.BannerImageLoader;
import share.QQShareListener;

import bitmap.BitmapUtils;

public class OfflineCourseDetailActivity extends Activity implements View.OnClickListener {

    /**
     * Taken from the "cid" intent extra; every request and the apply intent send it.
     */
    String courseId;
    /**
     * Set by detailHandler; bannerHandler uses it as the only image when the banner list is empty,
     * and shareToQQ sends it as the image.
     */
    String coverUrl;//封面的链接
    /**
     * Built from the detail response, so it is null until that response has been parsed.
     */
    String shareUrl;//分享链接
    String courseName;//课程名
    /**
     * Filled from the same "name" field as courseName.
     */
    String courseTitle;
    /**
     * Decides which request toggleFavor sends; only the three favor handlers change it, and only
     * on code 200.
     */
    boolean favored;//是否已经添加过收藏

    /**
     * Written by the download thread in loadCoverBitmap and read by coverHandler on the main
     * thread.
     */
    Bitmap coverBitmap;//封面图片
    /**
     * A 120x120 thumbnail; if it is still null when sharing, shareToWeixin fills it from a bundled
     * drawable.
     */
    Bitmap shareBitmap;//分享时的小封面

    CloudApiClient courseService;
    /**
     * Created during field initialisation on the main thread, so handleMessage runs there.
     * loadCoverBitmap sends message 0 only after coverBitmap decoded non-null, so the scaling
     * never sees a null source.
     */
    private Handler coverHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                shareBitmap = Bitmap.createScaledBitmap(coverBitmap, 120, 120, true);
            }
        }
    };
    public String weiboScopes = "email,direct_messages_read,direct_messages_write," +
            "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
            "follow_app_official_microblog," + "invitation_write";

    //QQ
    Tencent tencent;

    //返回按钮
    ImageButton backButton;
    //收藏按钮
    ImageButton favorButton;
    //分享按钮
    ImageButton shareButton;
    //封面轮播
    Banner banner;
    //课程名
    TextView nameText;
    //老师
    TextView teacherText;
    //报名时间
    TextView timeText;
    //报名结束时间

    TextView releaseTimeText;
    //费用
    TextView priceText;
    //报名按钮
    Button applyButton;
    //图文详情
    WebView webView;

    /**
     * The body is UTF-8 JSON with an integer "code". 200 marks the course collected and shows the
     * filled icon, and any other code goes to UiMessages. A parse error is only logged and leaves
     * favored unchanged.
     */
    AsyncHttpResponseHandler favorAddHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {

            try {
                String msg = new String(bytes, "utf-8");
                JSONObject jsonObject = new JSONObject(msg);
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    favored = true;
                    favorButton.setImageResource(R.drawable.coursefavor);
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }

        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Besides resetting the icon, a 200 response raises the static flag
     * StudyCollectionActivity.courseChanged.
     */
    AsyncHttpResponseHandler favorRemoveHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {

            try {
                String msg = new String(bytes, "utf-8");
                JSONObject jsonObject = new JSONObject(msg);
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    favored = false;
                    favorButton.setImageResource(R.drawable.whitefavor);
                    UiMessages.showToast("取消收藏");
                    StudyCollectionActivity.courseChanged = true;
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }

        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * With code 200, the data string "no collected" means not collected, and any other string is
     * treated as collected.
     */
    AsyncHttpResponseHandler favorStatusHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {

            try {
                String msg = new String(bytes, "utf-8");
                JSONObject jsonObject = new JSONObject(msg);
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    String data = jsonObject.getString("data");
                    if (data.equals("no collected")) {
                        favored = false;
                        favorButton.setImageResource(R.drawable.whitefavor);
                    } else {
                        favored = true;
                        favorButton.setImageResource(R.drawable.coursefavor);
                    }
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }

        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Collects each array element's "url" in order. An empty array falls back to the single
     * coverUrl. The list and a BannerImageLoader are then handed to the banner.
     */
    AsyncHttpResponseHandler bannerHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {

            try {
                String msg = new String(bytes, "utf-8");

                JSONObject json = new JSONObject(msg);

                int code = json.getInt("code");
                if (code == 200) {

                    // If "data" is not an array the cast throws, and the generic catch below only
                    // logs it.
                    JSONArray jsonArray = (JSONArray) json.get("data");


                    List<String> list = new ArrayList<String>();
                    if (jsonArray.length() > 0) {
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject secondJson = (JSONObject) jsonArray.get(j);
                            list.add(secondJson.getString("url"));
                        }
                    } else {
                        list.add(coverUrl);
                    }


                    banner.w(new BannerImageLoader());

                    banner.E(list);

                    banner.q(false);

                    banner.A();
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }

        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * The banner request sits after the try block, so banners are requested even when the code is
     * not 200 or parsing fails partway.
     */
    AsyncHttpResponseHandler detailHandler = new AsyncHttpResponseHandler() {
        @TargetApi(24)
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {

            try {
                String msg = new String(bytes, "utf-8");
                JSONObject jsonObject = new JSONObject(msg);
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    // Reading "data" with getString and parsing again accepts it either as a
                    // nested object or as an encoded JSON string, because getString coerces an
                    // object to its JSON text.
                    JSONObject data = new JSONObject(jsonObject.getString("data"));
                    courseName = data.getString("name");
                    nameText.setText(courseName);
                    teacherText.setText("讲师：" + data.getString("teacherSw"));
                    timeText.setText("报名开始时间：" + data.getString("beginTime"));
                    // Keeps create_time up to its first '.', so "12:30:05.0" would give
                    // "12:30:05". Without a '.', indexOf gives -1 and substring throws; the catch
                    // then logs it and every step below is skipped.
                    String date=data.getString("create_time").substring(0,
                            data.getString("create_time").indexOf("."));

                    releaseTimeText.setText("报名结束时间：" + data.getString("endTime"));

                    // endTime must match yyyy-MM-dd HH:mm:ss. When its epoch milliseconds are
                    // earlier than now, the apply button is disabled and relabelled as closed.
                    if (Long.parseLong(OfflineCourseDetailActivity.parseTimeMillis(data.getString("endTime")))
                            < System.currentTimeMillis()) {
                        applyButton.setEnabled(false);
                        applyButton.setClickable(false);
                        applyButton.setText("报名已截止");
                    }
                    // The response gives only a path, which is appended to a fixed host prefix to
                    // form an absolute URL.
                    coverUrl = "https://course.example" + data.getString("cover");

                    // Returns at once; the download and thumbnail happen later on other threads.
                    loadCoverBitmap(coverUrl);

                    priceText.setText(data.getString("price"));
                    courseTitle = data.getString("name");
                    shareUrl = "https://course.example/details?cid=" + data.getString("cid");

                    webView.loadData(data.getString("details"), "text/html; charset=utf-8", "UTF-8");
                    // This second load replaces the plain load above and shows the HTML after
                    // prepareHtml has widened its images.
                    webView.loadDataWithBaseURL(null, prepareHtml(data.getString("details")), "text/html", "utf-8", null);
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
            // 获取封面轮播图
            courseService.listCartCourses(courseId, bannerHandler);

        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * "no bought" enables the apply button; any other data disables it and labels it as already
     * enrolled. This runs apart from detailHandler's deadline check, and both write the same
     * button.
     */
    AsyncHttpResponseHandler applyStatusHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {

            try {
                String msg = new String(bytes, "utf-8");
                JSONObject jsonObject = new JSONObject(msg);
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    String data = jsonObject.getString("data");
                    if (data.equals("no bought")) {
                        applyButton.setEnabled(true);
                    } else {
                        applyButton.setEnabled(false);
                        applyButton.setText("已报名");
                    }
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }

        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * favored changes only when the response arrives, so a second tap before then repeats the same
     * request.
     */
    private void toggleFavor() {
        if (favored) {
            courseService.removeCourseFromFavorites(courseId, favorRemoveHandler);
        } else {
            courseService.addCourseToFavorites(courseId, favorAddHandler);
        }
    }

    /**
     * Parses in the device's default time zone and returns epoch milliseconds as a decimal string.
     * Two inputs one second apart give strings 1000 apart. It throws ParseException when the text
     * does not begin with the pattern.
     */
    public static String parseTimeMillis(String timeString) throws ParseException {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = sdf.parse(timeString);
        long times = date.getTime();
        return String.valueOf(times);
    }

    /**
     * Jsoup wraps a fragment in full html, head and body tags, so the result is a complete page.
     * Each img gets width 100% and height auto so it scales to the WebView width.
     */
    private String prepareHtml(String htmlText) {
        Document document = Jsoup.parse(htmlText);
        // 让图片宽度适应屏幕
        Iterator<Element> imgs = document.getElementsByTag("img").iterator();
        while (imgs.hasNext()) {
            imgs.next().attr("width", "100%").attr("height", "auto");
        }
        Log.d("VACK",document.toString());
        return document.toString();
    }

    /**
     * Title, link and image come from fields set by detailHandler, so they are null if sharing
     * happens before the details load.
     */
    private void shareToQQ() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", courseName);
        params.putString("summary", "示例云课堂，超多免费优质课程，助您从新手进阶技术大佬");
        params.putString("targetUrl", shareUrl);
        params.putString("imageUrl", coverUrl);
        params.putString("appName", "示例");
        params.putInt("cflag", 0);

        tencent.shareToQQ(OfflineCourseDetailActivity.this, params, new QQShareListener());
    }

    /**
     * Runs on a new thread because network I/O is not allowed on the main thread. After a
     * successful decode it posts message 0 with a one-second delay so coverHandler builds the
     * thumbnail. A null decode returns without posting, which leaves shareBitmap to the drawable
     * fallback.
     */
    private void loadCoverBitmap(String url) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                URL realUrl = null;
                try {
                    realUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
                    connection.setDoInput(true);
                    connection.connect();

                    InputStream inputStream = connection.getInputStream();
                    coverBitmap = BitmapFactory.decodeStream(inputStream);
                    if (coverBitmap == null) {
                        return;
                    }
                    coverHandler.sendEmptyMessageDelayed(0, 1000);

                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * All four buttons share this activity's onClick, which dispatches by view id; initViews must
     * have run first.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        favorButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
    }

    /**
     * JavaScript and file access are off for the details WebView, so the course HTML renders as
     * static content.
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibOCDBack);
        favorButton = (ImageButton) findViewById(R.id.ibOCDFavor);
        shareButton = (ImageButton) findViewById(R.id.ibOCDShare);
        nameText = (TextView) findViewById(R.id.tvOCDName);
        teacherText = (TextView) findViewById(R.id.tvOCDTeacher);
        timeText = (TextView) findViewById(R.id.tvOCDTime);
        releaseTimeText = (TextView) findViewById(R.id.tvOCDReleaseTime);
        priceText = (TextView) findViewById(R.id.tvOCDcharge);
        applyButton = (Button) findViewById(R.id.btnOCDapply);
        banner = (Banner) findViewById(R.id.oCDBanner);


        webView = (WebView) findViewById(R.id.wvOCDimg);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(false);//图文详情不执行JS
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(true);//支持缩放
    }

    /**
     * Type 0 sends to a WeChat chat, type 1 to the timeline, and type 2 goes to QQ. Any other
     * value builds the request in the default branch but sends nothing.
     */
    private void shareToWeixin(int type) {
        switch (type) {
            default:
                IWXAPI weixin = WXAPIFactory.createWXAPI(OfflineCourseDetailActivity.this, "YOUR_WECHAT_APP_ID", true);
                weixin.registerApp("YOUR_WECHAT_APP_ID");
                //初始化一个WXWebpageObject对象
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = shareUrl;

                //用WXWebpageObject对象初始化一个WXMediaMessage对象
                WXMediaMessage webMsg = new WXMediaMessage(webpage);
                webMsg.title = courseName;
                webMsg.description = "示例云课堂，超多免费优质课程，助您从新手进阶技术大佬";
                // The fallback drawable is scaled to the same 120x120 as the cover thumbnail.
                if (shareBitmap == null) {
                    shareBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.coursesharelogo);
                    shareBitmap = Bitmap.createScaledBitmap(shareBitmap, 120, 120, true);
                }
                webMsg.thumbData = BitmapUtils.toByteArray(shareBitmap, false);

                //构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Current milliseconds give each request its own transaction tag.
                req.transaction = String.valueOf(System.currentTimeMillis()); //transaction字段用于唯一标识一个请求
                req.message = webMsg;


                if (type == 0) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    weixin.sendReq(req);
                } else if (type == 1) {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    weixin.sendReq(req);
                }
                break;

            case 2:
                shareToQQ();
                break;
        }
    }

    /**
     * The dialog's content and layout are set after show(); MATCH_PARENT width with BOTTOM gravity
     * makes a full-width sheet at the screen bottom. The third icon, ivWB, calls shareToWeixin(2)
     * and so shares to QQ.
     */
    private void showShareDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(OfflineCourseDetailActivity.this, R.style.AlertDialogStyle).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_model_share);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        ImageView wx = (ImageView) window.findViewById(R.id.ivWX);
        ImageView friend = (ImageView) window.findViewById(R.id.ivF);
        ImageView weibo = (ImageView) window.findViewById(R.id.ivWB);

        wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeixin(0);
                UiMessages.showToast("分享到微信好友");
                dialog.dismiss();
            }
        });
        friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeixin(1);
                UiMessages.showToast("分享到朋友圈");
                dialog.dismiss();
            }
        });
        weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeixin(2);
                dialog.dismiss();
            }
        });
    }

    /**
     * Only request code 10103 is forwarded to the Tencent SDK with a new QQShareListener; other
     * results reach only the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new QQShareListener());
        }
    }

    /**
     * Apply opens BuyCourseActivity with the course id and an "online" extra of 0.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ibOCDBack:
                finish();
                break;
            case R.id.ibOCDFavor:
                toggleFavor();
                break;
            case R.id.ibOCDShare:
                showShareDialog();
                break;
            case R.id.btnOCDapply:
                Intent intent = new Intent(OfflineCourseDetailActivity.this, BuyCourseActivity.class);
                intent.putExtra("cid", courseId);
                intent.putExtra("online", 0);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * initViews must precede bindListeners, and courseService must be set here because onStart,
     * which always follows onCreate, uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_course_detail);
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", MyApplication.getInstance());
        Tencent.setIsPermissionGranted(true);
        courseId = getIntent().getStringExtra("cid");
        initViews();
        courseService = CloudApiClient.getInstance();
        courseService.setTransparentStatusBar(this);

        bindListeners();
    }

    /**
     * These run on every start, so returning from BuyCourseActivity refreshes purchase, detail and
     * favor state. The three responses may arrive in any order.
     */
    @Override
    protected void onStart() {
        super.onStart();
        courseService.checkCourseBought(courseId, applyStatusHandler);
        courseService.getOfflineCourseByCid(courseId, detailHandler);
        courseService.checkCourseCollected(courseId, favorStatusHandler);
    }
}
