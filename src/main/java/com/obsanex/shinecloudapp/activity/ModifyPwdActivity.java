/*
 * Lets a signed-in user set a new password. onClick sends the submit button to validateAndSubmit,
 * which checks the two EditText values locally. Only when every check passes does it send the new
 * password through the shared CloudApiClient, with changePwdHandler receiving the reply. On a 200
 * reply that handler wipes the stored userInfo preferences, clears the client instance and opens
 * LoginActivity, so the user has to sign in again. Validation errors appear inline in errorMsg,
 * while server and network errors go through UiMessages.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobstat.w_2;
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

/**
 * 修改密码Activity
 */
public class ModifyPwdActivity extends Activity implements View.OnClickListener {

    /**
     * Shared client singleton, set in onCreate; the requests made here go through it.
     */
    CloudApiClient service;
    EditText newPwdInput, confirmPwdInput;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private ImageButton backButton;
    private ImageButton submitButton;
    private TextView errorMsg, nameView;

    /**
     * Checks run in a fixed order and the first failure wins. An input like "ab c" reports the
     * space message rather than the length rule. The confirmation field is compared only after the
     * new password matches AppDataUtils.passwordPattern, so a mismatch is reported last.
     */
    private void validateAndSubmit() {
        String newPwd = newPwdInput.getText().toString();
        String rePwd = confirmPwdInput.getText().toString();

        // 1.校验新密码格式及两次输入是否一致
        if (newPwd.indexOf(" ") != -1) {
            showError("密码中存在空格，请重新输入");
            return;
        }
        if (newPwd.equals("")) {
            showError("请输入新密码");
            return;
        }
        if (!newPwd.matches(AppDataUtils.passwordPattern)) {
            showError("长度为6-16位，必须包含数字，字母，英文符号中至少两种");
            return;
        }
        // Exact string comparison; the confirmation needs no pattern check of its own because it
        // must equal a value that already passed.
        if (newPwd.equals(rePwd)) {
            // 2.符合规则,通过修改，返回登录页
            errorMsg.setVisibility(View.GONE);
            // Hides any earlier error before the request is sent; the result arrives later in
            // changePwdHandler.
            service.modifyPassword(newPwd, changePwdHandler);
        } else {
            showError("两次密码输入不一致");
        }

    }

    /**
     * A non-200 code in a received body is shown through UiMessages.showErrorCode and leaves the
     * user on this screen; a transport failure only shows the slow-network toast.
     */
    AsyncHttpResponseHandler changePwdHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String s = new String(responseBody, "utf-8");
                JSONObject content = new JSONObject(s);
                int code = content.getInt("code");

                if (code == 200) {
                    //获取SharedPreferences对象
                    Context ctx = ModifyPwdActivity.this;
                    prefs = ctx.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // clear() removes every key in userInfo, not only a token, so all locally
                    // stored values in that file are gone before the login screen opens.
                    editor.clear(); //清除当前session
                    editor.commit();
                    CloudApiClient.getInstance().clearInstance();

                    Intent intent = new Intent(ModifyPwdActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                    // finish() removes this screen from the back stack, so pressing back from
                    // LoginActivity does not return here.
                    finish();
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
    };

    private void bindListeners() {
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Must run after setContentView so that findViewById resolves; the header label comes from the
     * static CloudApiClient.photoDirName, not from the service field.
     */
    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.ibMPBack);
        submitButton = (ImageButton) findViewById(R.id.btn_modifyPwd);
        newPwdInput = (EditText) findViewById(R.id.newPwd);
        confirmPwdInput = (EditText) findViewById(R.id.reNewPwd);
        errorMsg = (TextView) findViewById(R.id.modifyPwdErrMsg);
        nameView = (TextView) findViewById(R.id.tvMPName);

        nameView.setText(CloudApiClient.photoDirName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        bindViews();
        service = CloudApiClient.getInstance();
        service.setTransparentStatusBar(this);
        // Listeners are attached last because bindListeners uses the buttons that bindViews looked
        // up.
        bindListeners();

    }

    /**
     * The message stays visible until validateAndSubmit reaches the request step and hides it.
     */
    public void showError(String error) {
        errorMsg.setVisibility(View.VISIBLE);
        errorMsg.setText(error);
    }

    /**
     * On 200 the nested data string is parsed a second time to get the token, which is written to
     * userInfo under TOKEN before the client reloads user info and the screen closes. Code 20000
     * is shown inline as a wrong-credentials message.
     */
    AsyncHttpResponseHandler loginHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String s = new String(responseBody, "utf-8");
                JSONObject totalObj = new JSONObject(s);
                int code = totalObj.getInt("code");

                if (code == 200) {
                    String ss = totalObj.getString("data");
                    JSONObject dataObj = new JSONObject(ss);
                    String token = dataObj.getString("token");

                    prefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("TOKEN", token);
                    prefsEditor.commit();
                    CloudApiClient.getInstance().reloadUserInfo();
                    finish();
                } else if (code == 20000) {
                    showError("用户名或密码错误");
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (SecurityException ex) {
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The submit case calls validateAndSubmit and then w_2.h, whether or not validation
            // passed.
            case R.id.btn_modifyPwd:
                validateAndSubmit();
                w_2.h(ModifyPwdActivity.this, "changePassword", "修改密码", 4);
                break;
            case R.id.ibMPBack:
                finish();
                break;
            default:
                break;
        }

    }
}
