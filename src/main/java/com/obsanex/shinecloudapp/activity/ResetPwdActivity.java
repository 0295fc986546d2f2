/*
 * Last step of password recovery: it takes a reset code and user name from the launching intent,
 * checks the new password twice on the form, and sends all three to CloudApiClient.resetPassword.
 * resetHandler opens LoginActivity on a 200 code and shows the server's error code otherwise. The
 * reset button is handled by the activity's own onClick, and the back button has a separate
 * listener that only finishes the screen.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

public class ResetPwdActivity extends Activity implements View.OnClickListener {
    EditText newPasswordInput, confirmPasswordInput;
    Button resetButton;
    ImageButton backButton;
    /**
     * Filled from the resetCode and username intent extras in onCreate; getStringExtra gives null
     * when an extra is absent, and that value is passed on as it is.
     */
    String resetCode, username;
    TextView errorView;
    CloudApiClient apiService;
    /**
     * On success LoginActivity starts before this screen finishes, so going back from login does
     * not return here.
     */
    AsyncHttpResponseHandler resetHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseStr = new String(responseBody, "utf-8");
                JSONObject root = new JSONObject(responseStr);
                int code = root.getInt("code");
                if (code == 200){   //重置密码成功
                    UiMessages.showToast("重置成功");
                    //返回登录页
                    Intent intent = new Intent(ResetPwdActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Any non-200 code keeps the screen open with both entered passwords for
                    // another try.
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            }  catch (Exception e){
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
        }
    };

    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.ibRPBack);
        newPasswordInput = (EditText)findViewById(R.id.setNewPwd);
        confirmPasswordInput = (EditText)findViewById(R.id.reSetNewPwd);
        errorView = (TextView)findViewById(R.id.reSetPwdErrMsg);
        resetButton = (Button)findViewById(R.id.btnResetPwd);
    }

    public void showError(String message){
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(message);
    }

    /**
     * Checks run in order: the pattern on the first field, a non-empty second field, then equality
     * of the two, and only the first failing rule's message is shown; for example, a valid
     * password with an empty confirmation shows the re-enter prompt, not the mismatch one.
     */
    @Override
    public void onClick(View view) {
        String password = newPasswordInput.getText().toString();
        String confPassword = confirmPasswordInput.getText().toString();
        if(password.equals("") || !password.matches(AppDataUtils.passwordPattern)){
            showError("请输入长度为6-16位，必须包含数字，字母，英文符号中至少两种");
        } else if(confPassword.equals("")){
            showError("请再次输入");
        } else if(!password.equals(confPassword)){
            showError("两次输入的密码不一致");
        } else {
            // The error view is hidden before sending, and the statistics event is logged right
            // after the request is made, before any reply arrives.
            errorView.setVisibility(View.GONE);
            apiService.resetPassword(password, resetCode, username, resetHandler);
            //百度统计
            StatService.onEvent(this, "findPassword", "找回密码", 6);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        apiService = CloudApiClient.getInstance();
        apiService.setContext(this);
        bindViews();
        Intent intent = getIntent();
        resetCode = intent.getStringExtra("resetCode");
        username = intent.getStringExtra("username");
        // This is the only view registered with the activity as listener, so onClick needs no id
        // check.
        resetButton.setOnClickListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
