/*
 * Splash advertisement screen that shows one randomly chosen cached ad image, counts down its
 * display time and then moves to the main or login screen. onCreate starts the countdown, records
 * the display time, binds the views and calls loadRandomAd, which fills adUrl, adId, comment and
 * countdownSeconds from StartActivity.ads. The countdown, the skip area and the detail button all
 * end in jumpToMain or openMainWithComment, and autoJump tells the countdown and onStart whether
 * the user has left the automatic path. Skip and external-link clicks are reported through
 * saveAdStatistics, whose reply reaches clickResponseHandler.
 */
package com.obsanex.shinecloudapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import app.util.ExceptionLogger;
import app.util.ImageDownloader;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告页面
 */
public class AdActivity extends Activity {
    LinearLayout nextLayout; // 跳过广告
    TextView timeText; // 广告时间
    ImageView adImage; // 广告图片
    Button detailButton;  // 查看详情按钮

    int countdownSeconds; // 广告时间

    String adUrl; // 广告跳转链接
    int adId; // 广告id
    String comment; // 判断广告链接的类型
    /**
     * Cleared by loadRandomAd when the image cannot be shown and by both buttons; once false, the
     * countdown stops at 0 without jumping and each onStart calls jumpToMain.
     */
    boolean autoJump = true; // 是否自动跳转

    CloudApiClient userService;

    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread; each message shows the current value, decrements it and
            // reschedules itself a second later. With countdownSeconds 3 the text reads 3, 2, 1
            // and the fourth message, about three seconds after the first, finds 0 and jumps.
            if (countdownSeconds == 0) {
                if (autoJump) {
                    jumpToMain();
                }
                return;
            }

            timeText.setText(countdownSeconds + "");
            countdownSeconds = countdownSeconds - 1;
            sendEmptyMessageDelayed(0, 1000);
        }
    };

    public static String fileMd5(String filePath)// 传入的文件路径
            throws NoSuchAlgorithmException, IOException {
        InputStream inStream = new FileInputStream(new File(filePath));
        StringBuffer sb = new StringBuffer();
        MessageDigest md5 = MessageDigest.getInstance("MD5");//获取md5Digest对象
        byte[] buffer = new byte[1024];
        int read = 0;
        while ((read = inStream.read(buffer)) != -1) {
            md5.update(buffer, 0, read);
        }
        byte[] bytes = md5.digest();//执行md5计算，得到摘要数组
        for (int i = 0; i < bytes.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so the
            // byte 0x0a becomes "10a" and then "0a", keeping leading zeros.
            sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString().toLowerCase();
    }

    /**
     * UI初始化
     */
    private void bindViews() {
        nextLayout = (LinearLayout) findViewById(R.id.goNext);
        timeText = (TextView) findViewById(R.id.tvTime);
        adImage = (ImageView) findViewById(R.id.ivAd);
        detailButton = (Button) findViewById(R.id.goDetailBtn);
    }

    /**
     * 随机获取广告图
     */
    private void loadRandomAd() {
        Random m = new Random();
        // nextInt returns an index from 0 to size minus 1 and throws IllegalArgumentException when
        // the list is empty.
        Integer n = m.nextInt(StartActivity.ads.size());
        adUrl = StartActivity.ads.get(n).getAdUrl(); // ad url
        adId = StartActivity.ads.get(n).getId();
        comment = StartActivity.ads.get(n).getComment();
        // Integer division drops the remainder, so a display time of 2500 becomes 2 seconds.
        countdownSeconds = StartActivity.ads.get(n).getDispSec() / 1000;

        String picPath = ImageDownloader.cacheDir + StartActivity.ads.get(n).getName() + StartActivity.ads.get(n).getId() + ".jpg";
        File file1 = new File(picPath);
        try {
            // The image is shown only if the cached file exists and its MD5 matches the ad's
            // expected digest, case ignored; a read or digest error is only printed, leaving the
            // image empty while the countdown keeps running.
            if (file1.exists() && fileMd5(picPath).equalsIgnoreCase(StartActivity.ads.get(n).getMd5Str())) {
                Bitmap image = BitmapFactory.decodeFile(picPath);
                adImage.setImageBitmap(image);
            } else { // 跳到主页面
                autoJump = false;
                jumpToMain();
            }
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same routing as jumpToMain, except MainActivity receives the ad's own comment rather than
     * the fixed text "comment"; logged-out users go to LoginActivity with no extra.
     */
    public void openMainWithComment() {
        if (!userService.isLoggedIn()) {
            Intent intent = new Intent(AdActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(AdActivity.this, MainActivity.class);
            intent.putExtra("comment", comment); // 传递广告界面按钮的状态
            startActivity(intent);
        }

        finish();
    }

    /**
     * 打开主界面
     */
    public void jumpToMain() {
        if (!userService.isLoggedIn()) {
            Intent intent = new Intent(AdActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(AdActivity.this , MainActivity.class);
            intent.putExtra("comment", "comment"); // 传递广告界面按钮的状态
            startActivity(intent);
        }

        finish();
    }

    /**
     * 存储服务器广告点击信息回调接口
     */
    AsyncHttpResponseHandler clickResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String result = new String(responseBody, "utf-8");
                JSONObject root = new JSONObject(result);
                int responseCode = root.getInt("code");

                // Only a code other than 200 is acted on, by showing it; a 200 reply needs nothing
                // further.
                if (responseCode != 200) {
                    UiMessages.showErrorCode(responseCode);
                    return;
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
     * UI
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ad);

        userService = CloudApiClient.getInstance();

        // 自动调整多少秒进入主页
        countdownHandler.sendEmptyMessage(0);

        // 保存当前时间
        SharedPreferences sharedPreferences = getSharedPreferences("welVersion", Context.MODE_PRIVATE);
        // commit writes the display time synchronously under CurTime in the welVersion
        // preferences.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        long curTime = System.currentTimeMillis(); // 当前时间
        editor.putLong("CurTime", curTime);
        editor.commit();

        // The countdown message sent above is handled only after onCreate returns on the main
        // thread, so by then loadRandomAd has set countdownSeconds.
        bindViews();
        loadRandomAd();

        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing autoJump first keeps the countdown, whose messages are still queued,
                // from jumping again when it reaches 0.
                autoJump = false;
                try {
                    // Skip clicks are reported with "true", "false"; detail-link clicks below send
                    // "false", "true".
                    userService.saveAdStatistics(adId, true + "", "false", clickResponseHandler);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jumpToMain();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (!autoJump) {
            jumpToMain();
        }

        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoJump = false;

                // An empty comment just leaves, JumpToCouponPage hands the comment to
                // MainActivity, and any other value opens adUrl in a viewer and records the click;
                // in that last case this page stays open and, when the user returns, onStart sees
                // autoJump false and moves on.
                if (comment == null || comment.equals("")) {
                    jumpToMain();
                } else if (comment.equals("JumpToCouponPage")) {
                    openMainWithComment();
                } else {
                    Uri uri = Uri.parse(adUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                    try {
                        userService.saveAdStatistics(adId, "false", "true", clickResponseHandler);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
