/*
 * Shows one account balance, either 炫豆 or download points, chosen by the chargeType intent extra
 * (0 or missing means 炫豆). onCreate binds the views, sets the title and unit label, and sends the
 * matching balance query. Each query has its own callback because the two responses place the
 * balance differently. The charge button and the record row pass chargeType on to the charge
 * screen and the charge record screen.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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

public class DownDotActivity extends Activity {

    ImageButton backButton; //返回
    TextView balanceText; //余额
    Button chargeButton; //充值
    RelativeLayout recordLayout; //充值记录
    TextView titleText; //标题
    TextView labelText; //余额单位文字
    /**
     * 0 selects 炫豆 and any other value selects download points; it is read once in onCreate and
     * passed unchanged to both follow-up screens.
     */
    int chargeType; //充值类型  0: 炫豆  其他: 下载点

    CloudApiClient apiClient;

    AsyncHttpResponseHandler downDotCallback = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                JSONObject jsonObject = new JSONObject(new String(responseBody, "utf-8"));
                int code = jsonObject.getInt("code");
                // For download points the data field itself is the balance text.
                if (code == 200){
                    //下载点余额
                    balanceText.setText(jsonObject.getString("data"));
                }
                else if (code == 10001){
                    // Code 10001 opens the update dialog with the response's url field instead of
                    // reporting an error; only this callback handles that code.
                    UiMessages.showUpdateDialog(DownDotActivity.this, jsonObject.getString("url"));
                }else {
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
     *炫豆接口
     */
    AsyncHttpResponseHandler balanceCallback = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                JSONObject jsonObject = new JSONObject(new String(responseBody, "utf-8"));
                int code = jsonObject.getInt("code");
                if (code == 200){
                    // Here data is a string holding a JSON object, which is parsed again to reach
                    // ua_main; code 10001 gets no special case and goes to showErrorCode.
                    JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                    //炫豆余额
                    balanceText.setText(dataObject.getString("ua_main"));
                }
                else {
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
            // A failed request leaves the balance text unchanged.
            UiMessages.showSlowNetworkToast();
        }
    };

    private void setListeners() {
        //点击充值
        chargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DownDotActivity.this, DowndotChargeActivity.class);
                intent.putExtra("chargeType", chargeType);
                startActivity(intent);
            }
        });

        //点击进入充值记录
        recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record screen gets the same chargeType value under the key businessType.
                Intent intent = new Intent(DownDotActivity.this, BeanChargeRecordActivity.class);
                //炫豆/下载点
                intent.putExtra("businessType", chargeType);
                startActivity(intent);
            }
        });

        //点击返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindViews() {
        titleText = (TextView) findViewById(R.id.tvTitle);
        backButton = (ImageButton) findViewById(R.id.ibDDBack);
        balanceText = (TextView) findViewById(R.id.tvDDBalance);
        chargeButton = (Button) findViewById(R.id.btnDDCharge);
        recordLayout = (RelativeLayout) findViewById(R.id.rlDDRecort);
        labelText = (TextView) findViewById(R.id.tvDownDot2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_dot);
        apiClient= CloudApiClient.getInstance();
        apiClient.setTransparentStatusBar(this);
        //获得充值类型
        Intent intent = getIntent();
        // A missing extra defaults to 0, which is the 炫豆 case.
        chargeType = intent.getIntExtra("chargeType", 0);

        // Views are bound before the branch below because it sets the title and label text right
        // away.
        bindViews();
        // The query is chosen in the same branch that sets the title, so the callback that fills
        // balanceText always matches the title shown.
        if (chargeType == 0){
            //炫豆接口
            apiClient.queryAccountDou(balanceCallback);
            titleText.setText("炫豆");
            labelText.setText("炫豆");
        } else {
            apiClient.getDownDotBalance(downDotCallback);
            titleText.setText("下载点");
            labelText.setText("下载点");
        }

        setListeners();
    }
}
