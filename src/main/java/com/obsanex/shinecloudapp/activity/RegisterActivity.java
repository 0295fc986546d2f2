/*
 * Runs the sign-up screen: it checks user name, password, phone and verification code on the
 * device, then calls CloudApiClient and reacts to the JSON reply through three response handlers.
 * The get-code button goes through sendVerifyCode and sendCodeHandler, which starts the 60-second
 * CodeCountDownTimer on a 200 code or opens the unsupported-number dialog on 20027. The register
 * button goes through attemptRegister, which locks the button while the request is out, and
 * registerHandler, which finishes the screen on success after a status report answered by
 * commonHandler. onCreate must bind views and create the timer first, since every handler touches
 * those fields.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.util.AppDataUtils;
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

/**
 * The activity is its own click listener, so one onClick dispatches all three buttons by view id.
 */
public class RegisterActivity extends Activity implements View.OnClickListener{
    EditText usernameInput, passwordInput, verifyCodeInput, phoneInput;
    /**
     * Snapshots of the input text taken at click time; phone is written by both sendVerifyCode and
     * attemptRegister, so it holds whichever ran last.
     */
    String username, password, verifyCode, phone;
    ImageButton backButton;
    Button registerButton, getCodeButton;
    TextView errorMessageView;  //显示错误信息
    CloudApiClient apiService;
    /**
     * Created once in onCreate and started only by sendCodeHandler, after the server has accepted
     * a code request.
     */
    private CodeCountDownTimer codeTimer;   //定义倒计时类变量
    /**
     * Decodes the body as UTF-8 JSON and branches on its code field rather than the HTTP status,
     * so an HTTP success can still carry a failed registration.
     */
    AsyncHttpResponseHandler registerHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseStr = new String(responseBody, "utf-8");
                JSONObject root = new JSONObject(responseStr);
                int code = root.getInt("code");
                if (code == 200){   //注册成功
                    UiMessages.showToast("注册成功");
                    // Value 2 is passed to reportClientStatus before finish; its reply goes to
                    // commonHandler, which only reacts to a non-200 code.
                    apiService.reportClientStatus(2, commonHandler);
                    finish();
                } else {
                    //注册失败时的提示信息
                    registerButton.setEnabled(true);
                    // Restores the idle label and background that attemptRegister swapped in while
                    // the request was pending, so the user can correct the form and retry.
                    registerButton.setText("注册");
                    registerButton.setBackgroundResource(R.drawable.btn_shape_press_flase);
                    // The form keeps its input, so only the rejected field needs changing.
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            }  catch (Exception e){
                ExceptionLogger.printException(e);
            }
            // Reached after the normal paths and after any caught exception, so a parse error does
            // not leave the button disabled.
            registerButton.setEnabled(true);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A transport failure also re-enables the button so the user can send again.
            UiMessages.showSlowNetworkToast();
            registerButton.setEnabled(true);
        }
    };
    /**
     * Reply handler for the status report: a 200 code does nothing, any other code is shown
     * through UiMessages.showErrorCode.
     */
    AsyncHttpResponseHandler commonHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseStr = new String(responseBody, "utf-8");
                JSONObject root = new JSONObject(responseStr);
                int code = root.getInt("code");
                if (code != 200){   //非预期返回报错
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (SecurityException e){
            } catch (Exception e){
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * The countdown starts only in the 200 branch, so a rejected or failed code request leaves the
     * get-code button clickable at once.
     */
    AsyncHttpResponseHandler sendCodeHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] header, byte[] responseBody) {
            try{
                String responseStr = new String(responseBody, "utf-8");
                JSONObject root = new JSONObject(responseStr);
                int code = root.getInt("code");
                if(code == 200) {
                    codeTimer.start();
                    UiMessages.showToast("获取验证码成功");
                } else if(code == 20027) {
                    // Code 20027 gets a dedicated dialog instead of the generic error message.
                    showVirtualPhoneDialog();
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
        public void onFailure(int statusCode, Header[] header, byte[] responseBody, Throwable arg) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * The dialog is shown first and its window content then replaced with the custom layout; the
     * window is centered and its width set to wrap content.
     */
    private void showVirtualPhoneDialog(){
        //手机号不支持注册时的提示
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_regsiter);
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        TextView subTitle = (TextView) window.findViewById(R.id.registerContent);
        String pre = "该手机号码被系统识别存在异常或为虚拟手 机号码，暂不支持注册，请尝试更换手机号或者 ";
        String suf = "解决";
        // Only the middle phrase is coloured through an HTML font tag, but the whole TextView
        // responds to taps below.
        subTitle.setText(Html.fromHtml(pre + "<font color=\"#ff4b00\">联系客服</font>" + suf));
        Button okBtn = (Button) window.findViewById(R.id.btn_know);
        subTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //打开客服页面
                Uri uri = Uri.parse("https://static.app.example/html/service.html?type=app");
                // ACTION_VIEW lets the system choose an app, normally a browser, to open the
                // support page.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.ibRBack);
        usernameInput = (EditText) findViewById(R.id.rg_user);
        passwordInput = (EditText) findViewById(R.id.rg_pwd);
        phoneInput = (EditText) findViewById(R.id.rg_phone);
        verifyCodeInput = (EditText) findViewById(R.id.rg_vcode);
        errorMessageView = (TextView) findViewById(R.id.registerErrMsg);
        getCodeButton = (Button) findViewById(R.id.rg_Cvcode);
        registerButton = (Button) findViewById(R.id.btn_rg);
    }

    /**
     * An empty phone is rejected before the pattern test runs. On a valid number the error text is
     * set to empty rather than hidden, so the error view stays visible but blank while the request
     * goes out.
     */
    private void sendVerifyCode() {
        phone = phoneInput.getText().toString();
        if(phone.equals("") || !phone.matches(AppDataUtils.mobilePhonePattern)) {
            showError("请输入正确格式的手机号");
        } else {
            showError("");  //清空错误提示
            apiService.sendRegisterCode(phone, sendCodeHandler);
        }
    }

    /**
     * Checks the fields in a fixed order, user name, password, phone, code, and shows only the
     * first failing message. Only when all pass does it lock the button, show the pending label
     * and background, hide the error view and send the request; registerHandler later releases the
     * lock.
     */
    public void attemptRegister() {
        username = usernameInput.getText().toString();
        password = passwordInput.getText().toString();
        verifyCode = verifyCodeInput.getText().toString();
        phone = phoneInput.getText().toString();
        if ((username.equals("")) || !(username.matches(AppDataUtils.usernamePattern))) {
            showError("6-18位以字母开头的字符，仅支持字符数字下划线，不区分大小写");
        } else if ((password.equals("") || !(password.matches(AppDataUtils.passwordPattern)))) {
            showError("请输入长度为6-16位，必须包含数字，字母，英文符号中至少两种");
        } else if ((phone.equals("") || !(phone.matches(AppDataUtils.mobilePhonePattern)))) {
            showError("请输入正确格式的手机号");
        } else if ((verifyCode.equals("") || !(verifyCode.matches(AppDataUtils.verifyCodePattern)))) {
            showError("请输入正确格式的验证码");
        } else {
            // Disabling here stops a second tap from sending a duplicate registration while the
            // first is in flight.
            registerButton.setEnabled(false);
            registerButton.setText("注册中");
            registerButton.setBackgroundResource(R.drawable.btn_shape_registing);
            // All checks passed, so any earlier message is hidden.
            errorMessageView.setVisibility(View.GONE);
            apiService.register(username, password, phone,  verifyCode, registerHandler);
        }
    }

    public void showError(String message){
        errorMessageView.setVisibility(View.VISIBLE);
        errorMessageView.setText(message);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed in the switch fall through with no action.
        switch (view.getId()) {
            case R.id.rg_Cvcode:
                sendVerifyCode();
                break;
            case R.id.btn_rg:
                attemptRegister();
                // The statistics event is logged on every tap, whether or not validation let the
                // request go out.
                StatService.onEvent(this, "register", "注册", 4); //百度统计
                break;
            case R.id.ibRBack:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // setContext points the client at this activity before any request is made.
        apiService = CloudApiClient.getInstance();
        apiService.setContext(this);
        // 60000 ms in 1000 ms ticks makes onTick fire about once a second for a minute.
        codeTimer = new CodeCountDownTimer(60000, 1000);
        bindViews();
        setListeners();
    }

    /**
     * Inner class so it can reach getCodeButton; onTick locks and restyles the button every second
     * and onFinish restores it.
     */
    class CodeCountDownTimer extends CountDownTimer {	//定义倒计时类

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeButton.setText("重新获取验证码");
            // Undoes the lock set in onTick; the timer changes clickability only, never the
            // enabled state.
            getCodeButton.setClickable(true);
            getCodeButton.setBackgroundResource(R.drawable.shape_frame);
            getCodeButton.setTextColor(Color.rgb(102, 102, 102));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setClickable(false);
            getCodeButton.setBackgroundResource(R.drawable.shape_frame1);
            getCodeButton.setTextColor(Color.rgb(255, 180, 0));
            // Integer division truncates the remaining time, so 45300 ms left shows as 45s.
            getCodeButton.setText((millisUntilFinished / 1000) +  "s后重新获取");// 设置倒计时时间
        }
    }
}
