package com.obsanex.shinecloudapp.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obsanex.shinecloudapp.MyApplication;
import com.obsanex.shinecloudapp.R;

/**
 * 云服务接口：每个请求方法向服务发送一个请求，结果交给调用者的AsyncHttpResponseHandler。
 * 会话（TOKEN、USER_NAME）保存在"userInfo"中，登录后每个请求都带上token。
 */
public class CloudApiClient {
    /**
     * 当前登录的账号名。userName和photoDirName是同一个值，objectKeyPrefix是渲染结果在云存储中的目录前缀。
     */
    public static String userName = "";
    public static String photoDirName = "";
    public static String objectKeyPrefix = "";

    private static CloudApiClient instance;

    private final AsyncHttpClient client = new AsyncHttpClient();
    private final String baseUrl;
    private String token = "";
    private Context context;

    private CloudApiClient() {
        context = MyApplication.getInstance();
        baseUrl = context.getString(R.string.api_base_url);
        reloadUserInfo();
    }

    public static synchronized CloudApiClient getInstance() {
        if (instance == null) {
            instance = new CloudApiClient();
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return !token.equals("");
    }

    /**
     * 重新读取保存的会话
     */
    public void reloadUserInfo() {
        SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        token = prefs.getString("TOKEN", "");
        userName = prefs.getString("USER_NAME", "");
        photoDirName = userName;
        objectKeyPrefix = userName;
    }

    /**
     * 忘记会话，下次getInstance()重新读取
     */
    public void clearInstance() {
        token = "";
        userName = "";
        photoDirName = "";
        objectKeyPrefix = "";
        instance = null;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 透明状态栏
     */
    public void setTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 发送一个请求：服务地址加上请求名，登录后带上token
     */
    private void post(String path, RequestParams params, AsyncHttpResponseHandler handler) {
        if (isLoggedIn()) {
            params.put("token", token);
        }
        client.post(baseUrl + path, params, handler);
    }
}
