/*
 * Lets the user pick or type a top-up amount, choose one of two payment methods and start a charge
 * request through the shared ChargeService singleton. onCreate binds the views, then attaches
 * listeners, then fills the name and balance from the userInfo preferences. Pressing the charge
 * button validates any typed amount, stores it in amount and calls submitCharge. submitCharge
 * sends either the WeChat or the Alipay request with its own response handler and then opens a
 * modal dialog. dismissDialog closes that dialog and needs showDialog to have run first, since dlg
 * is assigned only there.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import app.util.UiMessages;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.analytics.EventTracker;
import com.obsanex.shinecloudapp.service.ChargeService;

public class ChargeSelectActivity extends Activity implements View.OnClickListener {

    TextView nameText, balanceText;

    /**
     * Filled by bindViews; selectedIndex starts at 1, so the second button (btn100) starts
     * selected, alongside the default amount of 100.
     */
    Button[] amountButtons = new Button[6];
    int selectedIndex = 1, lastIndex;
    RadioButton wxRadio, alipayRadio;
    Button chargeButton;
    RelativeLayout wxPayLayout, alipayLayout;
    EditText otherAmountEdit;

    ChargeService chargeService;

    SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    ImageButton backButton;
    /**
     * Stays 100 until an accepted typed amount is copied into it or something else assigns it. It is
     * submitted as-is when the text field is empty.
     */
    double amount = 100;
    String amountText, amountInput;

    Handler uiHandler = new ChargeSelectHandler(this);

    AsyncHttpResponseHandler wxResponseHandler = new WxChargeResponseHandler(this);

    AsyncHttpResponseHandler alipayResponseHandler = new AlipayChargeResponseHandler(this);


    /**
     * Must run after bindViews, because every field it touches is assigned there and calling it
     * earlier would throw a NullPointerException; both payment rows and both radio buttons route
     * to onClick.
     */
    private void bindListeners() {

        for (Button amountButton : amountButtons) {
            amountButton.setOnClickListener(new AmountClickListener(this));
        }
        backButton.setOnClickListener(this);
        otherAmountEdit.setOnTouchListener(new OtherAmountTouchListener(this));
        wxRadio.setOnClickListener(this);
        wxPayLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        alipayRadio.setOnClickListener(this);
        chargeButton.setOnClickListener(this);
    }

    private void bindViews() {

        nameText = (TextView) findViewById(R.id.tvName);
        balanceText = (TextView) findViewById(R.id.tvMoney);

        amountButtons[0] = (Button) findViewById(R.id.btn50);
        amountButtons[1] = (Button) findViewById(R.id.btn100);
        amountButtons[2] = (Button) findViewById(R.id.btn200);
        amountButtons[3] = (Button) findViewById(R.id.btn300);
        amountButtons[4] = (Button) findViewById(R.id.btn500);
        amountButtons[5] = (Button) findViewById(R.id.btn1000);
        amountButtons[selectedIndex].setSelected(true);

        wxRadio = (RadioButton) findViewById(R.id.rbWX);
        alipayRadio = (RadioButton) findViewById(R.id.rbAliPay);
        chargeButton = (Button) findViewById(R.id.charge2_btn);

        otherAmountEdit = (EditText) findViewById(R.id.etOther);
        // Starts non-focusable, so it does not take focus or raise the keyboard by itself; touches
        // on it go to the listener set in bindListeners.
        otherAmountEdit.setFocusable(false);
        wxPayLayout = (RelativeLayout) findViewById(R.id.rlWXPay);
        alipayLayout = (RelativeLayout) findViewById(R.id.rlAlipay);

        backButton = (ImageButton) findViewById(R.id.ibCSBack);
    }

    AlertDialog dlg;

    /**
     * create() and show() build the default AlertDialog content, and setting the window's content
     * view after show replaces it with R.layout.dialog; set before show, it would be overwritten
     * when the dialog first builds its content.
     */
    private void showDialog() {

        dlg = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog);
        window.setGravity(Gravity.CENTER);
    }

    final void dismissDialog() {
        dlg.cancel();
    }

    /**
     * Any state other than the WeChat radio being checked, including neither radio checked, takes
     * the Alipay branch; the dialog opens right after the request is queued, whichever service was
     * called.
     */
    public void submitCharge() {
        if (wxRadio.isChecked()) {
            chargeService.wxCharge(amount, wxResponseHandler);
        } else {
            chargeService.alipayCharge(amount, alipayResponseHandler);

        }
        showDialog();
    }


    /**
     * HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED; v only supplies the
     * window token.
     */
    public void hideKeyboard(Context context, View v) {
        InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibCSBack:
                ChargeSelectActivity.this.finish();
                break;
            // Both radios are set explicitly here, so exactly one ends up checked after a tap on
            // either row.
            case R.id.rlWXPay:
                wxRadio.setChecked(true);
                alipayRadio.setChecked(false);
                break;
            case R.id.rlAlipay:
                wxRadio.setChecked(false);
                alipayRadio.setChecked(true);
                break;

            case R.id.charge2_btn:
                // A non-empty field overrides the preset amount; amount changes only when the
                // typed value passes every check, so a rejected entry leaves the previous amount
                // in place.
                amountInput = otherAmountEdit.getText().toString();
                if (!amountInput.equals("")) {
                    double typed;
                    try {
                        typed = Double.parseDouble(amountInput);
                    } catch (NumberFormatException e) {
                        // NaN marks unparsable text such as "abc"; the literal text "NaN" also
                        // parses to NaN and gets the same message.
                        typed = Double.NaN;
                    }
                    if (Double.isNaN(typed)) {
                        UiMessages.showToast("请输入或选择充值金额");
                    } else if (typed < 0.01) {
                        UiMessages.showToast("输入最小值为0.01");
                    } else {
                        // Example: "12.345" splits into "12" and "345", three decimals, so it is
                        // rejected; "12.5" passes and sets amount to 12.5. "12." splits to just
                        // "12" because split drops trailing empty strings, so after is empty and
                        // 12 is accepted.
                        if (amountInput.indexOf(".") != -1) {
                            // at most two digits after the decimal point
                            String[] split = amountInput.split("\\.");
                            String after = split.length > 1 ? split[1] : "";
                            if (after.length() > 2) {
                                UiMessages.showToast("请输入最多2位小数的数字");
                            } else {
                                amount = typed;
                                submitCharge();
                            }

                        } else {
                            amount = typed;
                            submitCharge();
                        }
                    }
                } else {
                    // With an empty field the current amount, 100 unless assigned elsewhere, is
                    // submitted; only zero is refused.
                    if (amount == 0) {
                        UiMessages.showToast("请输入或选择充值金额");
                    } else {
                        submitCharge();
                    }
                }
                // Logged on every press of the charge button, whether or not the input passed and
                // a request was sent.
                EventTracker.onEvent("充值", "charge");
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_select);
        // ADJUST_RESIZE resizes the window to the area above the soft keyboard instead of panning
        // it.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        chargeService = ChargeService.getInstance();
        bindViews();
        bindListeners();
        // Both values come from the userInfo file, and "0.000" and "username" are shown when the
        // keys are absent.
        prefs = getSharedPreferences("userInfo", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        balanceText.setText(prefs.getString("BALANCE", "0.000"));
        nameText.setText(prefs.getString("USER_NAME", "username"));
    }

}
