/*
 * Lets the user enter an amount and request a withdrawal to the bank card passed in by the
 * starting screen. onCreate reads the maximum amount and the card JSON from the intent, fills the
 * card views and sets a hint. setupListeners then installs a text watcher that keeps the input in
 * a money format, and a button handler that checks the amount before calling withdrawMoney. The
 * server's reply goes to withdrawHandler, which only shows a message.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.UnsupportedEncodingException;

import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WithDrawActivity extends Activity {

    ImageButton backButton;
    TextView bankCardView;
    TextView accountHolderView;
    TextView bankCardNumView;
    EditText moneyInput;
    Button withdrawButton;
    CloudApiClient apiClient;
    /**
     * Maximum shown in the hint. It is read from the withdrawMoney extra and is 0 when that extra
     * is absent.
     */
    double maxAmount;
    /**
     * JSON text describing the bound card, read from the backCard extra. It may be null, or the
     * text null, when no card is bound.
     */
    String bankCard;

    AsyncHttpResponseHandler withdrawHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "utf-8");
                JSONObject result = new JSONObject(response);
                int code = result.getInt("code");
                // Code 200 shows a success toast, code 201 shows the server's msg field, and any
                // other code goes to showErrorCode.
                if (code == 200) {
                    UiMessages.showToast("提现成功");
                } else if (code == 201) {
                    Toast.makeText(WithDrawActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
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

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
        }
    };

    AsyncHttpResponseHandler transferHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "utf-8");
                JSONObject result = new JSONObject(response);
                int code = result.getInt("code");
                if (code == 200) {
                    UiMessages.showToast("转账成功");
                } else if (code == 201) {
                    Toast.makeText(WithDrawActivity.this, "最多转账" + maxAmount + "元", Toast.LENGTH_SHORT).show();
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

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_draw);
        apiClient = CloudApiClient.getInstance();
        apiClient.setTransparentStatusBar(this);
        Intent intent = getIntent();
        maxAmount = intent.getDoubleExtra("withdrawMoney", 0);
        bankCard = intent.getStringExtra("backCard");
        initViews();
        moneyInput.setHint("最多提现" + maxAmount);
        setupListeners();
    }

    private void setupListeners() {
        moneyInput.addTextChangedListener(new TextWatcher() {
            // Set in onTextChanged and read in afterTextChanged, which removes the last character
            // when it is true.
            boolean overTwoDecimals;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    // len counts the dot and every character after it. For 12.345 the length is 6
                    // and the dot is at index 2, so len is 4 and the input has three decimals.
                    int len = s.length() - s.toString().lastIndexOf(".");
                    overTwoDecimals = len >= 4;
                }
                // A lone dot becomes 0. with the cursor placed after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    moneyInput.setText(s);
                    moneyInput.setSelection(2);
                }
                if (!s.toString().equals("")){
                    Double.parseDouble(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 删除“.”后面超过2位后的数据
                if (s != null && !s.toString().equals("")) {
                    // The last character typed is dropped, so a third decimal never stays. setText
                    // runs this watcher again with the shorter text.
                    if (overTwoDecimals) {
                        moneyInput.setText(s.toString().substring(0, s.toString().length() - 1));
                        Editable etable = moneyInput.getText();
                        Selection.setSelection(etable, etable.length());
                    }
                    // A leading zero followed by anything but a dot is cut back to just 0. For
                    // example, 05 becomes 0, while 0.5 is kept.
                    if (s.toString().startsWith("0")
                            && s.toString().trim().length() > 1) {
                        if (!s.toString().substring(1, 2).equals(".")) {
                            moneyInput.setText(s.subSequence(0, 1));
                            Selection.setSelection(moneyInput.getText()
                                    , 1);
                            return;
                        }
                    }
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input and a plain 0 are rejected. Other values, including 0.0, are parsed
                // and must be at least 100.
                if (moneyInput.getText().toString().equals("") || moneyInput.getText().toString().equals("0"))
                    UiMessages.showToast("请输入金额");
                else {
                    double money = Double.parseDouble(moneyInput.getText().toString());
                    if (money < 100)
                        UiMessages.showToast("最小提现金额为100元");
                    else
                        apiClient.withdrawMoney(money, withdrawHandler);
                }
                // The input is cleared after every click, whether or not a request was sent.
                moneyInput.setText("");
            }
        });

    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibWDBack);
        bankCardView = (TextView) findViewById(R.id.tvBankCard);
        bankCardNumView = (TextView) findViewById(R.id.tvBankCardNum);
        accountHolderView = (TextView) findViewById(R.id.tvAccountHolder);
        moneyInput = (EditText) findViewById(R.id.etMoney);
        // Caps the input at seven characters, counting the dot.
        moneyInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
        withdrawButton = (Button) findViewById(R.id.btnWithDraw1);

        try {
            // String.valueOf turns a null card into the text null, which is not a JSON object.
            // Parsing then fails, the card views keep their layout text, and the toast below asks
            // the user to bind a card.
            JSONObject bankCardJson = new JSONObject(String.valueOf(bankCard));
            accountHolderView.setText(bankCardJson.getString("realName"));
            bankCardNumView.setText(bankCardJson.getString("bankcard"));
            bankCardView.setText(bankCardJson.getString("bank"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (bankCard == null || bankCard.equals("null"))
            Toast.makeText(this, "请绑定银行卡", Toast.LENGTH_SHORT).show();


    }
}
