/*
 * Moves an amount out of the bean balance into either render points (mode 0) or download points
 * (mode 1). The maximum comes from the withdrawMoney intent extra and is applied while the user
 * types. A text watcher caps the input at two decimals and at that maximum, removes a lone point
 * or a leading zero, and keeps the arrival preview in step with the mode. Tapping either target
 * row switches the mode and redraws the preview. The submit button sends the amount through the
 * request for the current mode, and its handler reports the server's code as a toast.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 炫豆转账界面
 */
public class BeanTransferActivity extends Activity implements View.OnClickListener {

    ImageButton backButton;
    Button transferButton;
    RelativeLayout renderDot;
    RelativeLayout downDot;
    EditText moneyInput;
    TextView arrivalMoney;
    TextView arrivalLabel;
    ImageView renderArrow;
    ImageView downArrow;

    CloudApiClient service;
    int mode; //模式。0代表渲染点 1代表下载点
    double transferAmount; //提现金额
    /**
     * Defaults to 0 when the launching intent has no withdrawMoney extra; the watcher then
     * replaces any positive input with that 0.
     */
    double withdrawLimit; // 最多提现金额


    //转下载点结果回调
    AsyncHttpResponseHandler beanTransferHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String resultStr = new String(responseBody, "utf-8");
                JSONObject jsonObjRead = new JSONObject(resultStr);
                // Only the code field is read: 200 is success, 201 shows withdrawLimit as the most
                // that may be transferred, and other codes go to the shared error display.
                int code = jsonObjRead.getInt("code");
                if (code == 200) {
                    UiMessages.showToast("转账成功");
                } else if (code == 201) {
                    Toast.makeText(BeanTransferActivity.this, "最多转账" + withdrawLimit + "元", Toast.LENGTH_SHORT).show();
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException jsonEx) {
                ExceptionLogger.printJsonException(jsonEx);
            } catch (UnsupportedEncodingException uee) {
                ExceptionLogger.printEncodingException(uee);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
        }
    };

    //转渲染点结果回调
    AsyncHttpResponseHandler downCoinTransferHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String resultStr = new String(responseBody, "utf-8");
                JSONObject jsonObjRead = new JSONObject(resultStr);
                // Same code handling as the other handler; only the request that uses it differs.
                int code = jsonObjRead.getInt("code");
                if (code == 200) {
                    UiMessages.showToast("转账成功");
                } else if (code == 201) {
                    Toast.makeText(BeanTransferActivity.this, "最多转账" + withdrawLimit + "元", Toast.LENGTH_SHORT).show();
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException jsonEx) {
                ExceptionLogger.printJsonException(jsonEx);
            } catch (UnsupportedEncodingException uee) {
                ExceptionLogger.printEncodingException(uee);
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
        setContentView(R.layout.activity_bean_transfer);
        service = CloudApiClient.getInstance();
        service.setTransparentStatusBar(this);
        // Read before initViews, which puts the limit into the input hint.
        withdrawLimit = getIntent().getDoubleExtra("withdrawMoney", 0);
        initViews();
        bindClicks();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        arrivalMoney = (TextView) findViewById(R.id.tvArrivalMoney);
        arrivalLabel = (TextView) findViewById(R.id.tvArrival);
        backButton = (ImageButton) findViewById(R.id.ibBTBack);
        renderArrow = (ImageView) findViewById(R.id.ivTranferRender);
        downArrow = (ImageView) findViewById(R.id.ivTranferDown);
        moneyInput = (EditText) findViewById(R.id.etBTMoney);
        // The hint shows the limit as a double, so a limit of 50 reads as 50.0.
        moneyInput.setHint("最多转账" + withdrawLimit);
        renderDot = (RelativeLayout) findViewById(R.id.rlRenderDot);
        downDot = (RelativeLayout) findViewById(R.id.rlDownDot);
        transferButton = (Button) findViewById(R.id.btnBeanTranfer);
        moneyInput.addTextChangedListener(new TextWatcher() {
            boolean trimLastChar;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most two digits after the last point. For 3.456 the last index is 4 and
                // the point is at 1, a gap of 3, so the last character is dropped to give 3.45.
                // The setText call runs this watcher again on the shorter text, and that pass
                // updates the preview, so this pass returns.
                if (s.toString().contains(".")) {
                    int index = s.length() - 1;
                    int index2 = s.toString().lastIndexOf(".");
                    if (index - index2 > 2) {
                        moneyInput.setText(s.toString().substring(0, s.toString().length() - 1));
                        moneyInput.setSelection(moneyInput.getText().length());
                        return;
                    }
                }
                // A lone point, even with spaces around it, clears the field. s is reset so the
                // rest of this pass treats the input as empty and the preview shows 0.
                if (s.toString().trim().substring(0).equals(".")) {
                    moneyInput.setText("");
                    moneyInput.setSelection(0);
                    s = "";
                }
                if (!s.toString().equals("")) {
                    double inputMoney = Double.parseDouble(s.toString());
                    if (inputMoney > withdrawLimit) { //输入的金额大于最大提现金额时，设置输入的金额为最大提现金额
                        // The replacement text is the double form, so with a limit of 100, typing
                        // 150 becomes 100.0. The watcher runs again on that text and computes the
                        // preview from it.
                        moneyInput.setText(withdrawLimit + "");
                        return;
                    }
                }
                // The preview depends on the mode: render points get the 1.1 rate, download points
                // arrive one to one, and an empty field shows 0.
                if (mode == 0) {
                    if (!s.toString().equals("")) {
                        transferAmount = Double.parseDouble(moneyInput.getText().toString());
                        // Render points arrive as the amount times 1.1, rounded half up to two
                        // decimals: 7 gives 7.70 and 12 gives 13.20.
                        // Double.toString turns 1.1 into the exact decimal 1.1, whereas new
                        // BigDecimal(1.1) would carry the binary error of the double.
                        BigDecimal bigInputMoney = new BigDecimal(Double.toString(transferAmount));
                        BigDecimal bigRate = new BigDecimal(Double.toString(1.1));
                        arrivalMoney.setText(bigInputMoney.multiply(bigRate).setScale(2, BigDecimal.ROUND_HALF_UP) + "");
                    } else {
                        arrivalMoney.setText("0");
                    }
                } else {
                    if (!s.toString().equals("")) {
                        // Download points are shown as the typed text itself, so 12.5 shows 12.5
                        // with no rounding.
                        arrivalMoney.setText(moneyInput.getText().toString());
                    } else {
                        arrivalMoney.setText("0");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    if (!s.toString().equals("")) {
                        if (trimLastChar) {
                            moneyInput.setText(s.toString().substring(0, s.toString().length() - 1));
                            moneyInput.setSelection(moneyInput.getText().length());
                        }
                        if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {//判断第一个字符，如果是0且长度大于1，则判断第二个字符是否是.，如果不是，则只保留开头的0，否则不处理
                            // For 05 the second character is 5, so the field is cut to 0 and the
                            // cursor is placed after it; 0.5 passes through unchanged.
                            if (!s.toString().substring(1, 2).equals(".")) {
                                moneyInput.setText(s.subSequence(0, 1));
                                moneyInput.setSelection(1);
                                return;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 设置点击事件监听
     */
    private void bindClicks() {
        backButton.setOnClickListener(this);
        transferButton.setOnClickListener(this);
        renderDot.setOnClickListener(this);
        downDot.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBTBack:
                finish();
                break;

            case R.id.rlRenderDot: //渲染点
                // Switching to render points recomputes the preview for the current input, using
                // the same 1.1 rate and rounding as the watcher. An empty field leaves the preview
                // as it was.
                mode = 0;
                renderArrow.setImageResource(R.drawable.collectionselect);
                downArrow.setImageResource(R.drawable.colletionnoselect);
                arrivalLabel.setText("到账金额（渲染点）");
                if (!moneyInput.getText().toString().equals("")) {
                    transferAmount = Double.parseDouble(moneyInput.getText().toString());
                    BigDecimal bigInputMoney = new BigDecimal(Double.toString(transferAmount));
                    BigDecimal bigRate = new BigDecimal(Double.toString(1.1));
                    arrivalMoney.setText(bigInputMoney.multiply(bigRate).setScale(2, BigDecimal.ROUND_HALF_UP) + "");
                }
                break;

            case R.id.rlDownDot://下载点
                mode = 1;
                downArrow.setImageResource(R.drawable.collectionselect);
                renderArrow.setImageResource(R.drawable.colletionnoselect);
                arrivalLabel.setText("到账金额（下载点）");
                // Download mode copies the text as it is, so an empty field gives an empty preview
                // here rather than 0.
                arrivalMoney.setText(moneyInput.getText().toString());
                break;

            case R.id.btnBeanTranfer://提交转账
                // Only an empty field or the exact text 0 is refused here. Any other text is
                // parsed and sent, and the limit is enforced only by the watcher and by the
                // server's 201 code.
                if (moneyInput.getText().toString().equals("") || moneyInput.getText().toString().equals("0")) {
                    UiMessages.showToast("请输入金额");
                } else {
                    transferAmount = Double.parseDouble(moneyInput.getText().toString());
                    //转渲染点或者转下载点取决于当前的模式
                    if(mode == 0){ //转换成渲染点
                        service.transferBeanToMoney(transferAmount, downCoinTransferHandler);
                    }else { // 转换成下载点
                        service.transferMoney(transferAmount, beanTransferHandler);
                    }
                    //清空输入
                    moneyInput.setText("");
                    // Clearing the input runs the watcher again, which sets the preview to 0; this
                    // line then blanks it, so the preview ends empty. Both steps happen before any
                    // response arrives.
                    arrivalMoney.setText("");
                }
                break;

            default:
                break;
        }
    }
}
