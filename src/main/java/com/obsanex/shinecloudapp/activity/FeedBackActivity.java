/*
 * Collects a feedback message and a contact number and sends them through CloudApiClient. submit
 * validates the fields in order, shows the first problem in errorView, and sends only when every
 * check passes. The response handler finishes the activity after any reply or network failure, so
 * the screen stays open only while input is invalid or a request is pending. The contact button
 * opens a fixed web address through whatever app handles ACTION_VIEW.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

public class FeedBackActivity extends Activity implements View.OnClickListener {
    private ImageButton backButton;
    EditText feedbackEdit;
    EditText contactEdit;
    Button submitButton;
    Button contactButton;
    TextView errorView;
    CloudApiClient service;
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
            // A network failure also closes the screen, so the typed feedback is lost after the
            // slow-network toast.
            FeedBackActivity.this.finish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String bodyStr = new String(responseBody, "utf-8");
                JSONObject body = new JSONObject(bodyStr);
                int code = body.getInt("code");
                if (code == 200) {
                    UiMessages.showToast("提交成功");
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
            // Placed after the try block so the screen closes whether the reply was 200, another
            // code or unparseable.
            FeedBackActivity.this.finish();
        }
    };

    private void submit() {
        String feedback = feedbackEdit.getText().toString();
        String contact = contactEdit.getText().toString();
        // Stops at the first failing check, so with both fields empty only the empty-feedback
        // message appears. The contact test uses String.matches, which requires
        // AppDataUtils.digitsPattern to match the whole string, not just a part of it.
        if (feedback.equals("")) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText("输入的信息不能为空，请重新输入");
        } else if (contact.equals("")){
            errorView.setVisibility(View.VISIBLE);
            errorView.setText("联系方式不能为空，请填写手机号或qq号");
        }else if (!contact.matches(AppDataUtils.digitsPattern)) {
                errorView.setVisibility(View.VISIBLE);
                errorView.setText("请输入正确格式的联系方式");
        } else {
            // Hides any earlier error message before the request is sent.
            errorView.setVisibility(View.GONE);
            service.submitFeedback(feedback,contact,responseHandler);
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        contactButton.setOnClickListener(this);
    }

    private void bindViews() {
        backButton = findViewById(R.id.ibFBBack);
        submitButton = (Button) findViewById(R.id.btn_feedBack);
        contactButton = (Button) findViewById(R.id.contactBtn);
        feedbackEdit = (EditText) findViewById(R.id.et_feedBack);
        contactEdit = (EditText) findViewById(R.id.etContact);
        errorView = findViewById(R.id.feedErrMsg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibFBBack:
                finish();
                break;
            case R.id.btn_feedBack:
                submit();
                break;
            case R.id.contactBtn:
                Uri uri = Uri.parse("http://q.url.cn/cdtnUS?_type=wpa&qidian=true");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        service=CloudApiClient.getInstance();
        service.setTransparentStatusBar(this);
        bindViews();
        bindListeners();
    }


}
