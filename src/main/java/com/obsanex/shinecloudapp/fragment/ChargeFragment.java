/*
 * Charge tab fragment that shows the user's name, balance and avatar and sends a WeChat or Alipay
 * top-up request through the ChargeService singleton for a preset or typed amount. onCreateView
 * binds the views and fills the text from the userInfo preferences. It then requests a fresh
 * balance, loads the avatar and only after that attaches listeners. Each onStart resets the form
 * to WeChat, an empty field, amount 100 and the second preset button. The payType chosen by the
 * payment rows decides which request submitCharge sends; no progress dialog is opened here.
 */
package com.obsanex.shinecloudapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import app.util.UiMessages;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.analytics.EventTracker;
import com.obsanex.shinecloudapp.activity.MainActivity;
import com.obsanex.shinecloudapp.service.ChargeService;

import java.io.File;

public class ChargeFragment extends Fragment implements View.OnClickListener {

	SharedPreferences prefs;

	TextView nameText, balanceText;
	ImageView avatarView;

	Button[] amountButtons = new Button[6];
	int selectedIndex = 1, lastIndex;
	ChargeService chargeService;
	
	Button chargeButton;

    ImageView wxIcon, alipayIcon;

	EditText otherAmountEdit;

	public static String payTag;
	
	double amount = 100;

	int payType = 0;  //0:微信支付 1:支付宝支付

	String amountText, amountInput;

	RelativeLayout wxLayout, alipayLayout;

	Handler uiHandler =new ChargeFragmentHandler(this);

	AsyncHttpResponseHandler wxResponseHandler = new WxBalanceResponseHandler(this);

	AsyncHttpResponseHandler alipayResponseHandler = new AlipayBalanceResponseHandler(this);

	AsyncHttpResponseHandler balanceResponseHandler = new BalanceResponseHandler(this);
	
	private void bindViews(View view) {

		balanceText = (TextView) view.findViewById(R.id.chargeMoney);
        nameText = (TextView) view.findViewById(R.id.chargeUser);
        avatarView = (ImageView) view.findViewById(R.id.chargeheader);

		amountButtons[0] = (Button) view.findViewById(R.id.btnc50);
		amountButtons[1] = (Button) view.findViewById(R.id.btnc100);
		amountButtons[2] = (Button) view.findViewById(R.id.btnc200);
		amountButtons[3] = (Button) view.findViewById(R.id.btnc300);
		amountButtons[4] = (Button) view.findViewById(R.id.btnc500);
		amountButtons[5] = (Button) view.findViewById(R.id.btnc1000);
        // Index 1 is the btnc100 button, matching the default amount of 100; onStart reselects it
        // by clicking it.
        amountButtons[selectedIndex].setSelected(true);

        wxIcon = (ImageView) view.findViewById(R.id.ivcWX);

        alipayIcon = (ImageView) view.findViewById(R.id.ivcAliPay);

		chargeButton = (Button) view.findViewById(R.id.charge_btn);
		
		otherAmountEdit = (EditText) view.findViewById(R.id.etcOther);
		otherAmountEdit.setFocusable(false);

		wxLayout = (RelativeLayout) view.findViewById(R.id.rlcWXPay);
		alipayLayout = (RelativeLayout) view.findViewById(R.id.rlcAlipay);
	}
	
	/**
	 * Must follow bindViews since it dereferences the fields set there; onCreateView keeps that
	 * order.
	 */
	private void bindListeners() {
		for(Button amountButton : amountButtons) {
			amountButton.setOnClickListener(new ChargeAmountClickListener(this));
		}
		otherAmountEdit.setOnTouchListener(new ChargeOtherAmountTouchListener(this));
		wxLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
		chargeButton.setOnClickListener(this);
	}

	/**
	 * The path is joined without a separator, as MainActivity does when it saves head.jpg. If the
	 * file is missing, the default drawable is used.
	 */
	public void loadAvatar() {

		File file = new File(MainActivity.storageDir + "head.jpg");
		if (file.exists()) {
			Bitmap bt = BitmapFactory.decodeFile(MainActivity.storageDir + "head.jpg");
			avatarView.setImageBitmap(bt);
		} else {
			avatarView.setImageResource(R.drawable.avatar_default);
		}
	}

	public void hideKeyboard(Context context, View v) {
		InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void submitCharge() {
		// Only 0 selects WeChat; any other payType goes to Alipay.
		if (payType == 0) {
			chargeService.wxCharge(amount, wxResponseHandler);
		} else {
			chargeService.alipayCharge(amount, alipayResponseHandler);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlcWXPay:
			payType = 0;
            wxIcon.setImageResource(R.drawable.select);
            alipayIcon.setImageResource(R.drawable.noselect);
			break;
		case R.id.rlcAlipay:
            payType = 1;
            wxIcon.setImageResource(R.drawable.noselect);
            alipayIcon.setImageResource(R.drawable.select);
			break;

		case R.id.charge_btn:
			// amount is overwritten as soon as the text parses, before the range and decimal
			// checks, so a rejected value stays in amount. Example: "12.345" sets amount to 12.345
			// and is refused for three decimals; if the field is then cleared, the empty-field
			// branch sees 12.345, not 0.
			amountInput = otherAmountEdit.getText().toString();
			if (!amountInput.equals("")) {
				try {
					amount = Double.parseDouble(amountInput);
				} catch (NumberFormatException e) {
					// Unparsable text becomes 0, which then fails the 0.01 check, so it shows the
					// minimum-value message rather than a separate one.
					amount = 0;
				}
				if (amount < 0.01) {
					UiMessages.showToast("输入最小值为0.01");
				} else {

					if (amountInput.indexOf(".") != -1) {

						// at most two digits after the decimal point
						String[] split = amountInput.split("\\.");
						// "5." splits to only "5", so after is empty and 5 is accepted; "5.50" has
						// two decimals and passes.
						String after = split.length > 1 ? split[1] : "";
						if (after.length() > 2) {
							UiMessages.showToast("请输入最多2位小数的数字");
						} else {
							submitCharge();
						}

					} else {
						submitCharge();
					}
				}
			} else {
				if (amount == 0) {
					UiMessages.showToast("请输入或选择充值金额");
				} else {
					// With the field empty, a non-zero amount is sent only if the preset button at
					// selectedIndex is marked selected; otherwise the user is asked to enter or
					// select an amount.
					if (amountButtons[selectedIndex].isSelected()) {
						submitCharge();
					} else {
						UiMessages.showToast("请输入或选择充值金额");
					}
				}
			}
			// Logged on every charge-button press, including refused input.
			EventTracker.onEvent("充值", "charge");
			break;

		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's XML layout params are not resolved against
		// the container.
		View view = inflater.inflate(R.layout.fragment_chargea, null);
		bindViews(view);
		prefs = getActivity().getSharedPreferences("userInfo",
				Activity.MODE_PRIVATE);
		balanceText.setText(prefs.getString("BALANCE", "0.000"));
		nameText.setText(prefs.getString("USER_NAME", "username"));
		chargeService = ChargeService.getInstance();
		// The stored balance is shown first, and balanceResponseHandler receives the server's
		// result later.
		chargeService.getUserBalance(balanceResponseHandler);
		loadAvatar();
		bindListeners();
		return view;
	}

    /**
     * Runs every time the fragment is started, so coming back to it discards any earlier typed
     * amount or payment choice; performClick on button 1 runs its ChargeAmountClickListener as a
     * real tap would.
     */
    @Override
    public void onStart() {
        super.onStart();
        otherAmountEdit.setText("");
        payType = 0;
        amount = 100;
        amountButtons[1].performClick();
        wxIcon.setImageResource(R.drawable.select);
        alipayIcon.setImageResource(R.drawable.noselect);
    }


}
