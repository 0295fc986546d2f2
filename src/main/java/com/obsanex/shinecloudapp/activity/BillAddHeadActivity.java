/*
 * Collects an invoice header and submits it as one of two types chosen by toggle buttons. Type 0,
 * an electronic ordinary invoice, needs only the header and the taxpayer number, while type 1, a
 * VAT invoice, needs all six fields. The toggles set invoiceType and show or hide four marker
 * labels. A watcher on the taxpayer field caps it at 18 characters and shows a hint while it is
 * shorter. On confirm, the fields are read, checked for emptiness according to the type, and sent
 * through one request whose handler turns the server code into a toast.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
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

/**
 * 添加发票抬头界面
 */
public class BillAddHeadActivity extends Activity implements View.OnClickListener {

    EditText billHeadInput;
    EditText taxPayerInput;
    EditText addressInput;
    EditText phoneInput;
    EditText bankInput;
    EditText bankNumInput;
    Button electronicButton;
    Button valueAddTaxButton;
    TextView errMsg; //错误信息
    TextView taxSign1;
    TextView taxSign2;
    TextView taxSign3;
    TextView taxSign4;
    Button sureButton;
    ImageButton backButton;

    CloudApiClient service;
    int invoiceType; //发票类型。  0:电子普通发票  1：增值税发票
    String billHead; //发票抬头信息
    String taxPayer;  //纳税人识别号
    String phone;      //公司电话（增值发票）
    String bank;      //公司开户行
    String bankNum;   //银行编号
    String address;    //公司地址

    //添加发票抬头的回调
    AsyncHttpResponseHandler addHeadHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String resultStr = new String(responseBody, "utf-8");
                // Writes the raw response body to the log before it is parsed.
                Log.i("ssssss", resultStr);
                JSONObject jsonObjRead = new JSONObject(resultStr);
                // Only the code field is read: 200 means added, 10009 means the VAT header already
                // exists, and other codes go to the shared error display.
                int code = jsonObjRead.getInt("code");
                if (code == 200) {
                    Toast.makeText(BillAddHeadActivity.this, "添加成功", Toast.LENGTH_LONG).show();
                } else if (code == 10009) {
                    Toast.makeText(BillAddHeadActivity.this, "增值税发票抬头已存在", Toast.LENGTH_LONG).show();
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException jsonEx) {
                ExceptionLogger.printJsonException(jsonEx);
            } catch (UnsupportedEncodingException uee) {
                ExceptionLogger.printEncodingException(uee);
            } catch (Exception exception) {
                ExceptionLogger.printException(exception);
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
        setContentView(R.layout.activity_bill_add_head);
        service = CloudApiClient.getInstance();
        service.setTransparentStatusBar(this);
        initViews();
        bindListeners();
    }

    /**
     * 查找组件
     */
    private void initViews() {
        errMsg = (TextView) findViewById(R.id.tvErrMsg);
        backButton = (ImageButton) findViewById(R.id.ibBAHback);
        electronicButton = (Button) findViewById(R.id.btnElectronicInvoice);
        // Selected at start to match the default invoiceType of 0; the marker labels are not
        // touched until a toggle is tapped.
        electronicButton.setSelected(true);
        valueAddTaxButton = (Button) findViewById(R.id.btnValueAddTax);
        billHeadInput = (EditText) findViewById(R.id.etBillHead);
        taxPayerInput = (EditText) findViewById(R.id.etTaxPayer);
        addressInput = (EditText) findViewById(R.id.etAddHeadAddress);
        phoneInput = (EditText) findViewById(R.id.etAddHeadPhone);
        bankInput = (EditText) findViewById(R.id.etAddHeadbank);
        bankNumInput = (EditText) findViewById(R.id.etAddHeadbankNum);
        sureButton = (Button) findViewById(R.id.btnAddHeadSure);
        taxSign1 = (TextView) findViewById(R.id.tvAHSign1);
        taxSign2 = (TextView) findViewById(R.id.tvAHSign2);
        taxSign3 = (TextView) findViewById(R.id.tvAHSign3);
        taxSign4 = (TextView) findViewById(R.id.tvAHSign4);
    }

    /**
     * 设置点击监听事件
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        electronicButton.setOnClickListener(this);
        valueAddTaxButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        taxPayerInput.addTextChangedListener(new TextWatcher() { //判断用户输入的纳税人信息是否正确

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input longer than 18 characters is cut to its first 18, with the cursor at the
                // end. That setText runs the watcher again with length 18, which clears the
                // message, so a pasted 20-character value ends as 18 characters with no error.
                if (s.length() > 18) {
                    taxPayerInput.setText(s.subSequence(0, 18));
                    Selection.setSelection(taxPayerInput.getText(), 18);
                } else if (s.length() < 18) {
                    // Only the length is checked here, not which characters were typed, and the
                    // message does not block submission.
                    errMsg.setText("由18位字母或数字组成");
                } else{
                    errMsg.setText("");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBAHback:
                finish();
                break;
            case R.id.btnElectronicInvoice:
                // The four marker labels are hidden for the electronic type and shown for the VAT
                // type; the field contents are left as typed.
                invoiceType = 0;
                electronicButton.setSelected(true);
                valueAddTaxButton.setSelected(false);
                taxSign1.setVisibility(View.GONE);
                taxSign2.setVisibility(View.GONE);
                taxSign3.setVisibility(View.GONE);
                taxSign4.setVisibility(View.GONE);
                break;

            case R.id.btnValueAddTax:
                invoiceType = 1;
                electronicButton.setSelected(false);
                valueAddTaxButton.setSelected(true);
                taxSign1.setVisibility(View.VISIBLE);
                taxSign2.setVisibility(View.VISIBLE);
                taxSign3.setVisibility(View.VISIBLE);
                taxSign4.setVisibility(View.VISIBLE);
                break;

            case R.id.btnAddHeadSure:
                // All six fields are read on every confirm, whatever the type, and all six are
                // passed to the request.
                billHead = billHeadInput.getText().toString();
                taxPayer = taxPayerInput.getText().toString();
                address = addressInput.getText().toString();
                phone = phoneInput.getText().toString();
                bank = bankInput.getText().toString();
                bankNum = bankNumInput.getText().toString();
                if (invoiceType == 0) {
                    // Type 0 requires only a non-empty header and taxpayer number; the address,
                    // phone and bank fields are sent as typed, possibly empty.
                    if (!billHead.equals("") && !taxPayer.equals("")) {
                        //添加电子普通发票抬头
                        service.addInvoiceDetail(invoiceType, billHead, taxPayer, address, phone, bank, bankNum, addHeadHandler);
                    } else {
                        Toast.makeText(this, "请填写发票抬头和纳税人识别号", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Type 1 requires every field to be non-empty; the 18-character taxpayer rule
                    // is not checked here.
                    if (!billHead.equals("") && !taxPayer.equals("") && !address.equals("") &&
                            !phone.equals("") && !bank.equals("") && !bankNum.equals("")) {
                        //添加增值税发票抬头
                        service.addInvoiceDetail(invoiceType, billHead, taxPayer, address, phone, bank, bankNum, addHeadHandler);
                    } else {
                        Toast.makeText(this, "请填写数据", Toast.LENGTH_LONG).show();
                    }
                }
                break;

            default:
                break;
        }
    }
}
