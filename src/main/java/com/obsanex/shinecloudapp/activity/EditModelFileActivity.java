/*
 * Renames a favorites entry identified by the fileId and category intent extras. The name is typed
 * into nameEdit, where a TextWatcher caps it at 30 characters and keeps the counter in step. The
 * name is sent through CloudApiClient.updateFavorites either by the save view or by the keyboard's
 * Done action. The shared responseHandler closes the screen on code 200, shows the server's msg on
 * 201 and passes other codes to UiMessages. Only the Done path screens the name with containsEmoji
 * and hides the keyboard.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class EditModelFileActivity extends Activity {
    CloudApiClient service;
    ImageButton backButton;
    EditText nameEdit;
    TextView saveButton;
    TextView countView;

    /**
     * Read from the intent with a default of 1 when the extra is absent.
     */
    int category;
    String fileId;
    /**
     * Latest text of nameEdit, rewritten after every edit and again by each send path just before
     * use.
     */
    String inputName;

    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String bodyStr=new String(responseBody,"utf-8");
                JSONObject body=new JSONObject(bodyStr);
                int code=body.getInt("code");
                if (code==200){
                    UiMessages.showToast("修改成功");
                    // Closing only on 200 leaves the screen open so the user can try again after a
                    // 201 message or an error code.
                    finish();
                }else if (code==201){
                    UiMessages.showToast(body.getString("msg"));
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
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE );
        imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }
    private void bindListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputName=nameEdit.getText().toString();
                // An empty name is refused with a toast; any other text is sent as is from this
                // path.
                if (inputName.equals("")){
                    UiMessages.showToast("请输入收藏夹名称");
                } else {
                    service.updateFavorites(fileId,category,inputName,responseHandler);
                }
            }
        });
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the Done action. An empty name returns false, so the
                // default Done handling still runs; both the emoji toast and a sent request return
                // true.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    inputName=nameEdit.getText().toString();
                    if (inputName.equals("")){
                        UiMessages.showToast("请输入收藏夹名称");
                        return false;
                    } else{
                        if(containsEmoji(inputName)){
                            UiMessages.showToast("请输入收藏夹名称");
                        }else {
                            service.updateFavorites(fileId,category,inputName,responseHandler);
                            hideKeyboard(v);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text over 30 characters, such as a 35-character paste, is cut to its first 30
                // and the cursor moves to the end. The setText call fires afterTextChanged again
                // with exactly 30 characters, which takes the else branch and writes "30/30", so
                // the nesting stops after one level.
                if(editable.length()>30){
                    nameEdit.setText(editable.subSequence(0, 30));
                    Selection.setSelection(nameEdit.getText(),30);
                    countView.setText("30/30");
                }else {
                    countView.setText(editable.length()+"/30");
                }
                // Read back from the field rather than from editable so the value reflects any
                // truncation just applied.
                inputName=nameEdit.getText().toString();
            }
        });
    }
    /**
     * Scans the string one UTF-16 unit at a time and returns true at the first match; if nothing
     * matches it returns flag, which is never changed from false. A unit in 0xD800–0xDBFF is
     * combined with the unit after it. Other units are tested against fixed ranges and single
     * values, and also match when the next unit is 0x20E3.
     */
    public boolean containsEmoji(String str) {
        int len = str.length();
        boolean flag=false;
        for (int i = 0; i < len; i++) {
            char codePoint = str.charAt(i);
            if (codePoint >= 0xD800 && codePoint <= 0xDBFF) {
                // a lone high surrogate at the end has no low half to combine with
                if (str.length() > 1 && i < str.length() - 1) {
                    char high = str.charAt(i);
                    char low = str.charAt(i + 1);
                    // Standard UTF-16 decoding. For example, high 0xD83D and low 0xDE00 give
                    // 0x3D*0x400 = 0xF400, plus 0x200, plus 0x10000 = 0x1F600. That lies inside
                    // 0x1D000–0x1F77F, so the method returns true. The low unit is visited again
                    // on the next pass, where it fails every single-unit range because all of them
                    // lie below 0xD800.
                    int codePoint2 = ((high - 0xD800) * 0x400) + (low - 0xDC00) + 0x10000;
                    if (codePoint2 >= 0x1D000 && codePoint2 <= 0x1F77F) {
                        return true;
                    }
                }
            } else {
                if (codePoint >= 0x2100 && codePoint <= 0x27FF && codePoint != 0x263b) {
                    return true;
                } else if (codePoint >= 0x2B05 && codePoint <= 0x2b07) {
                    return true;
                } else if (codePoint >= 0x2934 && codePoint <= 0x2935) {
                    return true;
                } else if (codePoint >= 0x3297 && codePoint <= 0x3299) {
                    return true;
                } else if (codePoint == 0xa9 || codePoint == 0xae || codePoint == 0x303d || codePoint == 0x3030
                        || codePoint == 0x2b55 || codePoint == 0x2b1c || codePoint == 0x2b1b
                        || codePoint == 0x2b50 || codePoint==0x231a) {
                    return true;
                }
                // Looks one unit ahead: any unit followed by 0x20E3 counts as a match, whatever
                // the unit itself is.
                if (str.length() > 1) {
                    if(i<str.length()-1){
                        char fol=str.charAt(i+1);
                        if(fol==0x20e3){
                            return true;
                        }
                    }


                }
            }
        }
        return flag;
    }
    private void bindViews() {
        backButton = findViewById(R.id.ibEditModelBack);
        saveButton = findViewById(R.id.tvEditModelFile);
        countView = findViewById(R.id.tvEditNum);
        nameEdit = findViewById(R.id.etEditModelFile);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_model_file);
        service = CloudApiClient.getInstance();
        service.setTransparentStatusBar(this);
        Intent intent=getIntent();
        fileId=intent.getStringExtra("fileId");
        category=intent.getIntExtra("category",1);
        bindViews();
        bindListeners();
    }
}
