/*
 * Drives a two-step password recovery screen: the user first asks for an SMS verification code for
 * a phone number, then submits username, phone and code together. Every input is checked against
 * an AppDataUtils pattern before any request is sent, and the first failing field's message is
 * shown in errorText. Each request has its own response handler. vcodeHandler starts a 60-second
 * countdown that locks the code button. resetHandler passes the server's reset code and the
 * username on to ResetPwdActivity. onCreate must create countDownTimer before any code request can
 * complete, because vcodeHandler calls start on it.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.UnsupportedEncodingException;

import app.util.AppDataUtils;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener {

    ImageButton backButton;
    EditText usernameInput;
    EditText phoneInput;
    EditText vcodeInput;
    TextView errorText;

    String username;
    String phone;
    String vcode;

    CloudApiClient apiService;

    Button vcodeButton;
    private VcodeCountDownTimer countDownTimer;

    /**
     * Locks the code button while a sent code is still fresh. With the 60000/1000 values from
     * onCreate it ticks about once a second, and the label uses integer division, so 59400 ms left
     * shows as "59s".
     */
    class VcodeCountDownTimer extends CountDownTimer
    {
        public VcodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            vcodeButton.setText("重新获取验证码");
            // onFinish is the only place clicking is turned back on, together with the idle frame
            // and grey text.
            vcodeButton.setClickable(true);
            vcodeButton.setBackgroundResource(R.drawable.shape_frame);
            vcodeButton.setTextColor(Color.rgb(102, 102, 102));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clickable is set to false on every tick. requestVcode does not check the timer
            // itself, so this alone keeps the button blocked for the whole minute.
            vcodeButton.setClickable(false);
            vcodeButton.setBackgroundResource(R.drawable.shape_frame1);
            vcodeButton.setTextColor(Color.rgb(255, 180, 0));
            vcodeButton.setText(millisUntilFinished/1000 + "s后重新获取");
        }
    }

    /**
     * Handles the send-code reply. The body is decoded as UTF-8 JSON, and its "code" field, not
     * the HTTP status, decides success. JSON or encoding errors are only logged, so the user sees
     * nothing.
     */
    AsyncHttpResponseHandler vcodeHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseString = new String(responseBody, "utf-8");
                JSONObject jsob = new JSONObject(responseString);
                int code = jsob.getInt("code");
                if(code == 200)
                {
                    // The countdown starts only on code 200, so the button stays usable after a
                    // rejected or failed send.
                    countDownTimer.start();
                    UiMessages.showToast("获取验证码成功");
                }
                else
                {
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
            // Every transport failure gets the same slow-network toast, whatever the status, and
            // the countdown is not started.
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * On code 200 the activity moves to ResetPwdActivity with the reset code and the username
     * captured in forgetPassword. It then finishes, so going back from the reset screen skips this
     * one.
     */
    AsyncHttpResponseHandler resetHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseString = new String(responseBody, "utf-8");
                JSONObject jObject = new JSONObject(responseString);
                int code = jObject.getInt("code");
                if(code == 200)
                {
                    // "data" is read as a string and parsed a second time as its own JSON object.
                    jObject = new JSONObject(jObject.getString("data"));
                    String resetCode = jObject.getString("resetCode");
                    Intent intent = new Intent(ForgetPasswordActivity.this, ResetPwdActivity.class);
                    intent.putExtra("resetCode", resetCode);
                    intent.putExtra("username", username);
                    startActivity(intent);
                    finish();
                }
                else
                    UiMessages.showErrorCode(code);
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

    //request for verify code
    private void requestVcode(){
        phone = phoneInput.getText().toString();
        // Only the phone is validated before the code request; the explicit empty check rejects a
        // blank field whatever the pattern allows.
        if(phone.equals("") || !phone.matches(AppDataUtils.mobilePhonePattern)) {
            showError("请输入正确格式的手机号");
            return;
        }

        apiService.sendLostPasswordCode(phone, vcodeHandler);
    }
    private void bindListeners() {
        backButton.setOnClickListener(this);
        vcodeButton.setOnClickListener(this);
    }

    public void showError(String text){
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(text);
    }

    /**
     * Fields are checked in the order username, phone, code. Only the first failure is reported,
     * and in that case no request is sent. errorText is hidden only when all three pass.
     */
    public void forgetPassword(View nullView){
        username = usernameInput.getText().toString();
        phone = phoneInput.getText().toString();
        vcode = vcodeInput.getText().toString();

        if(username.equals("") || !username.matches(AppDataUtils.usernamePattern)){
            showError("6-18位以字母开头的字符，仅支持字符数字下划线，不区分大小写");
        }
        else if(phone.equals("") || !phone.matches(AppDataUtils.mobilePhonePattern)){
            showError("请输入正确格式的手机号");
        }
        else if(vcode.equals("") || !vcode.matches(AppDataUtils.verifyCodePattern)){
            showError("请输入正确格式的验证码");
        }
        else {
            errorText.setVisibility(View.GONE);
            // The username kept in the field above is what resetHandler forwards, so it must be
            // set before this call.
            apiService.retrievePassword(username, phone, vcode, resetHandler);
        }
    }

    private void initViews(){
        this.backButton = (ImageButton)findViewById(R.id.ibFPBack);
        this.usernameInput = (EditText)findViewById(R.id.fpd_user);
        this.phoneInput = (EditText)findViewById(R.id.fpd_phone);
        this.vcodeInput = (EditText)findViewById(R.id.fpd_vcode);
        this.errorText = (TextView)findViewById(R.id.forgetPwdErrMsg);
        this.vcodeButton = (Button)findViewById(R.id.fpd_Cvcode);
    }

    @Override
    public void onClick(View view) {
        // Only the back and code buttons are bound in bindListeners; any other id does nothing
        // here.
        switch (view.getId()){
            case R.id.ibFPBack:
                finish();
                break;
            case R.id.fpd_Cvcode:
                requestVcode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        apiService = CloudApiClient.getInstance();
        apiService.setTransparentStatusBar(this);
        // 60000 ms in 1000 ms steps gives the one-minute lockout shown on the code button.
        countDownTimer = new VcodeCountDownTimer(60000, 1000);
        initViews();
        bindListeners();
    }
}
