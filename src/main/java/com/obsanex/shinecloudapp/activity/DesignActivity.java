/*
 * Shows one design article. onCreate reads the uuid and img extras, requests the article detail,
 * binds the views and starts a thumbnail download. detailCallback fills the author, count, tag and
 * original/reprint fields, then builds the body HTML in one of three ways and shows it in the
 * WebView after formatHtml. favorState is set by the detail response and by the favor and unfavor
 * callbacks, and it decides which request the favorite icon sends next. Sharing goes through a
 * bottom dialog to a WeChat chat, the WeChat timeline or QQ; the WeChat thumbnail is the
 * downloaded image scaled on the handler, or a bundled logo when that image is not ready.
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
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import imagetransform.RoundedCornersTransform;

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

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import imagerequest.ImageOptions;

import app.util.AppDataUtils;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import imageloader.ImageLoader;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import share.QQShareListener;


import bitmap.BitmapUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import org.jsoup.nodes.Element;

public class DesignActivity extends Activity {

    ImageButton backButton; //返回
    ImageView headerImage; //设计详情头像
    TextView authorText; //设计详情用户名
    TextView originalLabelText; //是否原创标签
    TextView originalText; //是否原创文字
    TextView seeNumText; //设计详情查看数
    TextView favorNumText; //设计详情收藏数
    TextView titleText; //设计详情标题
    TextView timeText; //设计详情发布时间
    TextView originalAuthorText; //转载来源用户名
    TextView tagsText; //设计详情标签
    TextView loadingText; //载入提示
    ImageView collectImage; //收藏
    ImageView shareImage; //分享
    ImageView topImage; //返回顶部
    WebView webView;

    String articleUuid; //详情接口的参数
    String articleTitle; //标题
    int screenWidth; //屏幕宽度
    /**
     * Holds 1 when the article is in the user's favorites and 0 otherwise; it is written by the
     * detail response and by both favor callbacks, and read when the favorite icon is clicked to
     * choose between favor and unfavor.
     */
    int favorState; //收藏点击的判断
    /**
     * Stays null until the handler scales the downloaded image; if it is still null at share time,
     * shareToWeixin fills it with the bundled logo scaled to the same 120 by 120 size.
     */
    Bitmap thumbBitmap; //微信分享用的缩略图
    /**
     * Written on the download thread in loadThumbnail and read by the handler one second later.
     */
    Bitmap sourceBitmap; //分享到微信缩略图原图
    String imageUrl; //网络图片地址
    /**
     * Each tag from the detail response is appended here in response order.
     */
    List<String> tagList = new ArrayList<>(); //设计详情标签列表

    CloudApiClient apiClient; //网络请求客户端
    Tencent mTencent;

    //View handler
    private Handler handler = new Handler(){
        // A Handler made with the no-argument constructor runs on the looper of the thread that
        // built the activity, so the scaling happens there and not on the download thread; message
        // 0 is the only case, and any other what value is ignored.
        public void handleMessage(Message msg){
            switch (msg.what){
                case 0:
                    //图片压缩
                    thumbBitmap = Bitmap.createScaledBitmap(sourceBitmap, 120, 120, true);
                    break;
            }
        }
    };

    public String authScopes = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

    //收藏接口回调
    AsyncHttpResponseHandler collectCallback = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The body is decoded as UTF-8 and must be a JSON object with an integer code; a
                // missing code lands in the JSONException branch and changes nothing.
                JSONObject collectObject = new JSONObject(new String(responseBody, "utf-8"));
                int code = collectObject.getInt("code");
                // Only code 200 switches the icon and favorState to the favorited state; any other
                // code leaves both unchanged and goes to showErrorCode.
                if (code == 200){
                    collectImage.setImageResource(R.drawable.designcollect1);
                    favorState = 1;
                    UiMessages.showToast("收藏成功");
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A failed request leaves favorState unchanged, so the next tap sends the same favor
            // request again.
            UiMessages.showSlowNetworkToast();
        }
    };

    //取消收藏接口回调
    AsyncHttpResponseHandler cancelCollectCallback = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                JSONObject collectObject = new JSONObject(new String(responseBody, "utf-8"));
                int code = collectObject.getInt("code");
                // Besides resetting the icon and setting favorState to 0, a successful unfavor
                // sets the static designDeleted flag on MyFavorActivity.
                if (code == 200){
                    favorState = 0;
                    collectImage.setImageResource(R.drawable.designcollect);
                    UiMessages.showToast("取消收藏");
                    MyFavorActivity.designDeleted = true;
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * 详情接口回调
     */
    AsyncHttpResponseHandler detailCallback = new AsyncHttpResponseHandler() {
        @Override
        @TargetApi(24)
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // User and count fields sit on the top-level object, while article and original
                // are read as strings that hold nested JSON and are parsed again at each use.
                JSONObject detailObject = new JSONObject(new String(responseBody, "utf-8"));
                int code = detailObject.getInt("code");
                if (code == 200){
                    // The loading hint is hidden only on code 200, so after an error code or a
                    // parse failure it stays visible.
                    loadingText.setVisibility(View.GONE);

                    //作者头像
                    ImageOptions options = new ImageOptions()
                            .error(R.drawable.avatar_default).placeholder(R.drawable.avatar_default);
                    // The avatar loads into headerImage with circle-crop options and a
                    // rounded-corners transform of 15, and shows the default avatar while loading
                    // and on error.
                    ImageLoader.with(DesignActivity.this).load(detailObject.getString("userImg"))
                            .apply(ImageOptions.circleCropOptions(new RoundedCornersTransform(15))).apply(options).into(headerImage);
                    //作者昵称
                    authorText.setText("发布：" + detailObject.getString("userNikename"));
                    //发表时间
                    timeText.setText(AppDataUtils.formatDate(new JSONObject(detailObject.getString("article")).getLong("createTime")));
                    //标题
                    articleTitle = new JSONObject(detailObject.getString("article")).getString("title");
                    titleText.setText(articleTitle);
                    //查看数量
                    seeNumText.setText(new JSONObject(detailObject.getString("article")).getString("showNum"));
                    //收藏数量
                    favorNumText.setText(detailObject.getString("favors"));

                    //收藏标志
                    if (detailObject.getInt("favor") == 1) {
                        favorState = 1;
                        collectImage.setImageResource(R.drawable.designcollect1);
                    } else {
                        favorState = 0;
                        collectImage.setImageResource(R.drawable.designcollect);
                    }

                    //标签
                    JSONArray tagsArray = detailObject.getJSONArray("tags");
                    String tags = new String();
                    // Tags are joined with " | " between them and nothing after the last one:
                    // ["a","b","c"] gives "a | b | c", and an empty array leaves the label empty.
                    for (int j = 0; j < tagsArray.length(); j++){
                        //tags添加到taglist
                        tagList.add(tagsArray.getString(j));
                        if (j < tagsArray.length() - 1){
                            tags += tagsArray.getString(j) + " | ";
                        } else {
                            tags += tagsArray.getString(j);
                        }
                    }
                    tagsText.setText(tags);
                    //判断是否原创
                    if (new JSONObject(detailObject.getString("article")).getInt("original") == 1){
                        originalAuthorText.setVisibility(View.GONE);
                        originalLabelText.setVisibility(View.GONE);
                        originalText.setText("原创");
                    } else {
                        originalText.setText("转载");
                        originalLabelText.setVisibility(View.VISIBLE);
                        originalAuthorText.setVisibility(View.VISIBLE);
                        originalAuthorText.setText(new JSONObject(detailObject.getString("original")).getString("articleOriginalAuthorName"));
                    }



                    //判断是否是类型2的设计文章
                    if (new JSONObject(detailObject.getString("article")).getInt("category") == 2){
                        // A run of line breaks and a centered grey end-of-article line are
                        // appended after the article HTML.
                        String content = detailObject.getString("content") + "</br></br></br></br></br><p style='font-family: DINProRegular, \\\"Microsoft Yahei\\\", sans-serif; font-size: 14px; color: #999999; width:100%;text-align:center;'>-----已经到底了-----</p ></br></br></br></br></br>";
                        webView.loadDataWithBaseURL(null, formatHtml(content), "text/html", "utf-8", null);
                    }else if (new JSONObject(detailObject.getString("article")).getInt("editType") == 2) {
                    //判断编辑类型
                    String content = detailObject.getString("content") + "</br></br></br></br></br><p style='font-family: DINProRegular, \\\"Microsoft Yahei\\\", sans-serif; font-size: 14px; color: #999999; width:100%;text-align:center;'>-----已经到底了-----</p ></br></br></br></br></br>";

                    webView.loadDataWithBaseURL(null, formatHtml(content), "text/html", "utf-8", null);
                    } else {

                        // In the sections branch, the top-level message string is placed before
                        // all sections in the page.
                        String message = detailObject.getString("message");
                        String content = new String();
                        JSONArray contentArray = detailObject.getJSONArray("content");
                        //解析json
                        for (int i = 0; i < contentArray.length(); i++){
                            JSONObject object = (JSONObject) contentArray.get(i);
                            JSONArray imgArray = object.getJSONArray("img");
                            //添加标题和描述
                            content += buildHtmlPart(0, object.getString("title")) + buildHtmlPart(1, object.getString("content"));
                            //添加图片
                            for (int j = 0; j < imgArray.length(); j++){
                                JSONObject imgObject = (JSONObject) imgArray.get(j);
                                content += buildHtmlPart(2, imgObject.getString("path"));
                            }
                        }
                        // The finished page is message, then all sections, then a centered grey
                        // end-of-article line followed by trailing breaks.
                        content = message + content + "<br><br><p style='line-height: 1.5em;text-align:center;font-size:14px;color: #999999;'>------已经到底了------ </p>" +
                                "<br><br><br><br><br>";
                        //webview显示
                        webView.loadDataWithBaseURL(null, formatHtml(content), "text/html", "utf-8", null);
                    }

                }
                else {
                    // On a non-200 code, showErrorCode reports it and the WebView is not loaded.
                    UiMessages.showErrorCode(code);
                }
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }
    };

    /**
     * 格式化Webview显示，图片宽度铺满
     */
    private String formatHtml(String htmlCode){
        // Jsoup.parse wraps the fragment in a full html, head and body document, and that whole
        // document is what gets returned.
        Document htmlDocument = Jsoup.parse(htmlCode);
        Iterator<Element> imgElements = htmlDocument.getElementsByTag("img").iterator();
        while (imgElements.hasNext()){
            // width and height attributes are set on every img, including those buildHtmlPart
            // already sized inline, so images from all three content forms fill the WebView width.
            imgElements.next().attr("width", "100%").attr("height", "auto");
        }
        return htmlDocument.toString();
    }

    /**
     * 分享到qq
     */

    private void shareToQq() {

        // The QQ share points at the article's web detail page built from articleUuid and uses the
        // img extra from the launching intent as its image; the result comes back through
        // onActivityResult.
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", articleTitle);
        params.putString("summary", "星图设计案例网");
        params.putString("targetUrl", "https://d.designcases.example/" + articleUuid + "/detail.html");
        params.putString("imageUrl", imageUrl);
        params.putString("appName", "星图");//必须要有的
        params.putInt("cflag", 0);
        mTencent.shareToQQ(this, params, new QQShareListener());
    }


    /**
     * 加载网络缩略图
     */
    private void loadThumbnail(final String url){
        // The download runs on a new thread because it blocks on the network; it touches no views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL imageUrl = null;
                try {
                    imageUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // An unparsable URL is only logged and the thread ends, so thumbBitmap stays null
                // and sharing uses the bundled logo.
                if (imageUrl == null){
                    return;
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    sourceBitmap = BitmapFactory.decodeStream(is);
                    // If the stream does not decode to a bitmap, no message is posted and the
                    // fallback logo is used later; otherwise message 0 is posted with a one-second
                    // delay, and a WeChat share tapped before it is handled still finds
                    // thumbBitmap null.
                    if (sourceBitmap == null){
                        return;
                    }
                    //延迟发送消息，执行图片压缩
                    handler.sendEmptyMessageDelayed(0, 1000);
                    if (is != null){
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 设置点击监听事件
     */
    private void setListeners() {
        //点击返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //点击到顶部
        topImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolling the WebView itself to 0,0 brings the article body back to its top.
                webView.scrollTo(0, 0);
            }
        });
        //点击收藏
        collectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // favorState 0 sends a favor request and any other value sends an unfavor request;
                // the state changes only when the matching callback gets code 200.
                if (favorState == 0){
                    apiClient.favorArticle(articleUuid, collectCallback);
                } else {
                    apiClient.unfavorArticle(articleUuid, cancelCollectCallback);
                }
            }
        });

        //点击分享
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareDialog();
            }
        });

    }

    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.ibDeBack);
        headerImage = (ImageView) findViewById(R.id.ivHeader);
        authorText = (TextView) findViewById(R.id.tvDAuthor);
        originalLabelText = (TextView) findViewById(R.id.tvDoriginal);
        originalText = (TextView) findViewById(R.id.tvIsOriginal);
        seeNumText = (TextView) findViewById(R.id.tvDSeeNum);
        favorNumText = (TextView) findViewById(R.id.tvDFavorNum);
        titleText = (TextView) findViewById(R.id.tvDTitle);
        timeText = (TextView) findViewById(R.id.tvDTime);
        originalAuthorText = (TextView) findViewById(R.id.tvOriginalAuthor);
        tagsText = (TextView) findViewById(R.id.tvLable);
        loadingText = (TextView) findViewById(R.id.designLoading);
        collectImage = (ImageView) findViewById(R.id.ivDCollect);
        shareImage = (ImageView) findViewById(R.id.ivDShare);
        topImage = (ImageView) findViewById(R.id.ivDTop);
        webView = (WebView) findViewById(R.id.webDIntro);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
    }

    /**
     * 分享到微信或QQ
     * @param flag 0：微信好友 1：朋友圈 2：QQ
     */
    private void shareToWeixin(int flag) {
        // Flag 2 goes to QQ; flags 0 and 1 build the same WeChat web page message and differ only
        // in scene, and any other flag builds the message but sends nothing.
        if (flag == 2){
            //qq分享
            shareToQq();
        }else {
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            api.registerApp("YOUR_WECHAT_APP_ID");
            //初始化一个WXWebpageObject对象
            WXWebpageObject webPage = new WXWebpageObject();
            //填写网页的url
            webPage.webpageUrl = "https://d.designcases.example/" + articleUuid + "/detail.html";
            //用webpage对象初始化一个WXmediamessage对象
            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = articleTitle;
            msg.description = "星图设计案例网";
            // When no downloaded thumbnail is ready, the bundled logo is decoded, scaled to the
            // same 120 by 120 size the handler uses, and kept in thumbBitmap for later shares.
            if (thumbBitmap == null){
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.modellogo);
                thumbBitmap = Bitmap.createScaledBitmap(thumb, 120, 120, true);
            }
            msg.thumbData = BitmapUtils.toByteArray(thumbBitmap, false);
            //构造一个req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            //transaction做唯一请求的标识
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // WXSceneSession sends to a WeChat chat and WXSceneTimeline to the WeChat timeline.
            if (flag == 0){
                req.scene = SendMessageToWX.Req.WXSceneSession;
                //调用api接口发送数据到微信
                api.sendReq(req);
            } else if (flag == 1){
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                //调用api接口发送数据到微信
                api.sendReq(req);
            }
        }
    }

    /**
     * 分享弹框
     */
    private void showShareDialog() {
        //底部分享页面
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        // The dialog is shown first, and then its window gets the share layout, full-width size
        // and bottom gravity; the buttons are looked up in that window.
        dialog.show();

        final Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_model_share);//要显示的布局.xml
        //设置宽高
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置宽度为屏幕的宽度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        //设置高度自适应
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // MATCH_PARENT width with WRAP_CONTENT height makes the sheet span the screen width at the
        // height of its content.
        window.setAttributes(lp);
        //定义在底部显示
        window.setGravity(Gravity.BOTTOM);
        //分享到点击控件
        ImageView weixin = (ImageView) window.findViewById(R.id.ivWX);
        ImageView friend = (ImageView) window.findViewById(R.id.ivF);
        ImageView weibo = (ImageView) window.findViewById(R.id.ivWB);

        // Each button dismisses the dialog after starting its share; only the two WeChat buttons
        // also show a toast.
        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToWeixin(0);
                UiMessages.showToast("分享到微信好友");
                dialog.dismiss();
            }
        });
        friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToWeixin(1);
                UiMessages.showToast("分享到朋友圈");
                dialog.dismiss();
            }
        });
        // The third icon passes flag 2, which shares to QQ.
        weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToWeixin(2);
                dialog.dismiss();
            }
        });
    }

    /**
     * 标题、描述、图片
     * @param flag 0：标题  1：描述 其他：图片
     * @param content 标题、描述文字或图片地址
     */
    public String buildHtmlPart(int flag, String content){
        // Content is put into the markup exactly as given, so a title or description can carry its
        // own HTML; any flag other than 0 or 1 treats content as an image URL.
        String str = null;
        if (flag == 0){
            //标题
            str = "<p style='font-family: DINProRegular, \"Microsoft Yahei\", sans-serif;  font-size: 16px; color: #222222;'>" + content + "</p>";
        } else if (flag == 1){
            //描述
            str = "<p style='line-height: 2em;font-family: DINProRegular,Microsoft Yahei,sans-serif;font-size:14px;color: #666666;'>" + content + "</p>";
        } else {
            //图片
            str = "<br/>" +
                    "<img src=\"" + content + "\" alt=\"设计圈\" style=\"width: 100%;height: auto;\">" +
                    "<br/>";
        }
        return str;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only request code 10103 is passed to the Tencent SDK, which reports the share result to
        // a new QQShareListener; other results go only to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
        //QQ分享结果回调
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new QQShareListener());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design);

        //获取屏幕宽度
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();

        // CloudApiClient is reached through getInstance, and it also makes this activity's status
        // bar transparent.
        apiClient= CloudApiClient.getInstance();
        apiClient.setTransparentStatusBar(this);
        //qq分享
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", MyApplication.getInstance());
        Tencent.setIsPermissionGranted(true);

        //获得详情接口需要的参数uuid
        Intent intent = getIntent();
        // The uuid extra keys both the detail request and the shared page URLs; the img extra is
        // both the QQ share image and the source of the WeChat thumbnail.
        articleUuid = intent.getStringExtra("uuid");

        //分享用的图片地址
        imageUrl = intent.getStringExtra("img");
        // The detail request starts before bindViews; its response handler writes into the view
        // fields bound on the next line.
        apiClient.getArticleDetail(articleUuid, detailCallback);
        bindViews();
        setListeners();
        //加载图片用来发送给微信好友
        loadThumbnail(imageUrl);
    }
}
