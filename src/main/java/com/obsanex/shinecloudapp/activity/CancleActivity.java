/*
 * Runs the account-cancellation screen: the user must tick an agreement icon before the confirm
 * button is enabled, and confirming asks CloudApiClient to cancel the account. On code 200 the
 * handler puts the screen back to the unticked state and opens CancleSuccessActivity. The agreed
 * flag, the icon image, and the confirm button's enabled state and background change together,
 * both in the toggle and in the success handler. Two more links open the cancellation notice and
 * the customer-service page outside the app.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.UnsupportedEncodingException;

import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CancleActivity extends Activity {

    ImageButton backButton; //返回按钮
    Button cancelButton; //确认注销按钮
    ImageView agreeImage; //是否同意注销的图标
    TextView agreeText; //注销须知
    RelativeLayout serviceLayout; //联系客服

    /**
     * Each change of this flag in the listeners and the handler also sets cancelButton's enabled
     * state to match.
     */
    boolean agreed; //默认不同意

    CloudApiClient service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancle);

        service = CloudApiClient.getInstance();
        service.setTransparentStatusBar(this);

        bindViews();
        bindListeners();
    }

    //注销账号的回调
    AsyncHttpResponseHandler cancelHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String json = new String(responseBody, "utf-8");
                JSONObject obj = new JSONObject(json);
                int code = obj.getInt("code");
                if (code == 200) {
                    //注销成功，重置为不同意状态
                    agreed = false;
                    cancelButton.setEnabled(false);
                    agreeImage.setImageResource(R.drawable.colletionnoselect);
                    cancelButton.setBackgroundResource(R.drawable.shape_btn_cancle);
                    Intent intent = new Intent(CancleActivity.this,CancleSuccessActivity.class);
                    startActivity(intent);
                } else {
                    //错误码提示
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
            // On a network failure the flag and button are left as they were, so the user can tap
            // confirm again.
            UiMessages.showSlowNetworkToast();
        }
    };

    private void bindListeners() {
        //返回按钮
        backButton.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //是否同意注销的图标状态
        agreeImage.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the state, swapping the icon and the button background in step
                // with the enabled flag so the button's look matches whether it can be pressed.
                if (agreed) {
                    agreed = false;
                    cancelButton.setEnabled(false);
                    agreeImage.setImageResource(R.drawable.colletionnoselect);
                    cancelButton.setBackgroundResource(R.drawable.shape_btn_cancle);
                } else {
                    agreeImage.setImageResource(R.drawable.collectionselect);
                    agreed = true;
                    cancelButton.setEnabled(true);
                    cancelButton.setBackgroundResource(R.drawable.shape_btn_cancle_select);
                }
            }
        });
        //确认注销,跳转到注销成功页面
        cancelButton.setOnClickListener(new Button.OnClickListener() {
            // A disabled button gets no clicks, so this runs only while agreed is true.
            @Override
            public void onClick(View v) {
                // The success page opens from cancelHandler, once the service has cancelled the account.
                service.cancelUserAccount(cancelHandler);
            }
        });
        //注销须知
        agreeText.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开注销须知页面
                Uri uri = Uri.parse("https://static.example/html/cancellationnotice.html");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        });
        //联系客服
        serviceLayout.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击联系客服，跳转到service页面
                Uri uri = Uri.parse("https://static.example/html/service.html?type=app");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        });
    }

    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.ibCancleBack);
        cancelButton = (Button) findViewById(R.id.btnCancle);
        serviceLayout = (RelativeLayout) findViewById(R.id.rlService);
        agreeImage = (ImageView) findViewById(R.id.imgAgree);
        agreeText = (TextView) findViewById(R.id.tvCancleAgree);
    }
}
