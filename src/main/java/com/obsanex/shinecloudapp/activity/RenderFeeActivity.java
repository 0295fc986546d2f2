/*
 * Shows the user's render-fee balance and links to charging and to the trade record screen.
 * onCreate points the client at this activity, requests the balance once through accountHandler
 * and attaches the three click listeners. The balance text is filled in later, when the reply
 * arrives, and is not refreshed while the screen stays open.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.ExceptionLogger;
import app.util.UiMessages;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RenderFeeActivity extends Activity{
    TextView accountView;
    Button chargeButton;
    ImageButton backButton;
    SharedPreferences userPrefs;
    CloudApiClient apiService;
    RelativeLayout tradeRecordLayout;

    /**
     * Branches on the reply's code field: 200 fills the balance from data.account, 10001 opens an
     * update dialog with the reply's url, and any other code goes to UiMessages.showErrorCode.
     */
    AsyncHttpResponseHandler accountHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseStr = new String(responseBody, "utf-8");
                JSONObject root = new JSONObject(responseStr);
                int code = root.getInt("code");
                if(code == 200){
                    // Reading data with getString and parsing it again accepts it either as a
                    // nested JSON object or as JSON text inside a string.
                    JSONObject data = new JSONObject(root.getString("data"));
                    accountView.setText(data.getString("account"));
                } else if(code == 10001) {
                    // The dialog needs this activity as its context, hence RenderFeeActivity.this
                    // rather than the anonymous handler.
                    UiMessages.showUpdateDialog(RenderFeeActivity.this, root.getString("url"));
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e){
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_render_fee);
        // setContext must run before getRenderAccount below so the request is made for this
        // screen.
        apiService = CloudApiClient.getInstance();
        apiService.setContext(this);
        userPrefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        accountView = (TextView)findViewById(R.id.tvRFCharge);
        chargeButton = (Button)findViewById(R.id.btnRFCharge);
        backButton = (ImageButton)findViewById(R.id.ibRFBack);
        tradeRecordLayout = (RelativeLayout)findViewById(R.id.rlTradeRecord);
        //获取渲染费余额
        apiService.getRenderAccount(accountHandler);
        //监听去充值按钮
        chargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //百度统计
                StatService.onEvent(RenderFeeActivity.this, "renderCharge", "渲染费充值", 2);
                // The event is logged before the charge screen opens; the charge type travels as
                // an int extra under the key chargeType.
                Intent intent = new Intent(RenderFeeActivity.this, ChargeSelect1Activity.class);
                intent.putExtra("chargeType", 2);//渲染费充值类型为2
                startActivity(intent);
            }
        });
        //交易记录监听
        tradeRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No extras are passed; the record screen starts its own request from page 1.
                Intent intent = new Intent(RenderFeeActivity.this, RenderTradeRecord.class);
                startActivity(intent);
            }
        });
        //回退
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
