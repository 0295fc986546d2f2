/*
 * Shows the launch screen and routes the user from it. On first launch (the isFirstIn flag in the
 * welVersion preferences is missing or true) it hands straight off to WelcomeActivity. Otherwise
 * it requests startup advertisements, starts the app-wide service and replaces the default HTTPS
 * socket factory, then opens the next screen after two seconds and finishes itself. The ad handler
 * fills the static ads list and also passes it to ShineCloudService. When the delay fires,
 * openNextScreen reads that list to choose between AdActivity, MainActivity and LoginActivity.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.AdEntity;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.service.ShineCloudService;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP开始界面，启动其他Activity，全局Service
 */
public class StartActivity extends Activity {
    /**
     * Handles the startup-ad response and uses only code 200. The ads are nested two levels deep:
     * the outer data field holds a JSON string, and that string's own data field holds the array
     * string. Parsed ads are appended to the static list rather than replacing it, and the same
     * list object is handed to ShineCloudService.
     */
    AsyncHttpResponseHandler adHandler = new AsyncHttpResponseHandler(){

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String json = new String(bytes, "utf-8");
                JSONObject jsonObject = new JSONObject(json);
                int code = jsonObject.getInt("code");
                if(code == 200) {
                    JSONObject data = new JSONObject(jsonObject.getString("data"));
                    JSONArray advertisements = new JSONArray(data.getString("data"));
                    ads.addAll(ApiJsonParser.parseAds(advertisements));
                    ShineCloudService.setAds(ads);
                }
            }catch(JSONException e) {
                ExceptionLogger.printJsonException(e);
            }catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            }catch(Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            // A failed request only shows a toast and leaves the list as it was, so the delayed
            // routing opens AdActivity only if the list already holds ads.
            UiMessages.showSlowNetworkToast();
        }
    };
    private CloudApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b3.a_2.e(this).b();
        setContentView(R.layout.activity_start);
        // A missing isFirstIn key reads as true, so a fresh install always goes to
        // WelcomeActivity.
        SharedPreferences sp = getSharedPreferences("welVersion", MODE_PRIVATE);
        boolean isFirstIn = sp.getBoolean("isFirstIn", true);
        if (!isFirstIn) {
            apiClient = CloudApiClient.getInstance();
            apiClient.setTransparentStatusBar(this);

            // The ad request runs asynchronously and races the two-second timer below. If the
            // response arrives after the timer fires, openNextScreen routes without that
            // response's ads.
            apiClient.listStartupAdvertisements(adHandler);
            //2秒后启动新界面，同时关闭本Activity
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openNextScreen();
                    StartActivity.this.finish();
                }
            }, 2000);
            //启动全局Service
            Intent serviceIntent = new Intent();
            // The service is started through an action, and setPackage limits resolution to this
            // app's own package, which newer Android versions require for service intents.
            serviceIntent.setAction("com.obsanex.shinecloudapp.service.ShineCloudService");
            serviceIntent.setPackage(getPackageName());
            startService(serviceIntent);
            installTrustManager();
        } else {
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 有广告时进入AdActivity，否则进入MainActivity或LoginActivity
     */
    private void openNextScreen() {
        // Runs from the delayed Runnable, so ads holds whatever the ad handler has added by then.
        // apiClient is assigned in onCreate on this same path, so it is set here.
        if (ads.size() > 0) {
            Intent intent = new Intent(this, AdActivity.class);
            startActivity(intent);
        } else {
            // MainActivity opens only when the client reports a login and photoDirName is
            // non-empty. If either condition fails, the user goes to LoginActivity.
            if (apiClient.isLoggedIn() && !CloudApiClient.photoDirName.equals("")) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("comment", "comment");
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Static, so it outlives this activity, and each successful ad response appends to it.
     */
    public static List<AdEntity> ads = new ArrayList<AdEntity>();

    // 使用系统默认的受信任证书安装SSL套接字工厂
    private void installTrustManager() {
        // Builds a TLS context with null key and trust managers, so the platform defaults apply,
        // and installs its socket factory as the process-wide default for HttpsURLConnection. Any
        // failure is only printed, and the earlier default stays in place.
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
