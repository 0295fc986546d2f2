/*
 * Runs a recharge screen that tops up either model download points (businessType 1) or cloud
 * rendering beans (any other value), chosen from the launching intent. The user picks a preset
 * tile or types a custom amount, then picks WeChat or Alipay. The charge button checks the amount
 * and calls submitCharge, which asks CloudApiClient for an order. The order handlers then either
 * send a WeChat PayReq or run an Alipay PayTask on a worker thread, whose result comes back
 * through paymentHandler. The static chargeAmount and tradeNo carry the current amount and order
 * number between these steps, and the paying flag blocks duplicate submissions.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.ExceptionLogger;
import app.util.SharedCounter;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import pay.PayResult;

public class DowndotChargeActivity extends Activity implements OnClickListener {
	/**
	 * Amount in yuan for the next order. onCreate sets its default, a tile tap sets a preset, a
	 * touch on the custom field sets it to 0, and the charge button sets it from typed text.
	 */
	public static double chargeAmount;
	SharedPreferences preferences;
	/**
	 * Index of the tile just tapped. It is copied into selectedIndex only after the old tile has
	 * been deselected.
	 */
	int pendingIndex;
	EditText otherAmountEdit;
	ImageView wxCheckIcon, alipayCheckIcon;
	ImageView charge5Icon, charge10Icon, charge20Icon, charge30Icon, charge50Icon, charge100Icon;
	Button chargeButton;
	String orderInfo, amountText;
	/**
	 * Guards submitCharge against repeat taps. It is cleared when validation rejects the amount,
	 * when an order response or failure is handled, on Alipay cancel (6001) or status 6002, and in
	 * onStart.
	 */
	boolean paying;
	TextView balanceView, titleView, descView, chargeTitleView, introView, introNoteView, noticeView, serviceView,
			dot5View, dot10View, dot20View, dot30View, dot50View, dot100View, bean5View, bean10View, bean20View,
			bean30View, bean50View, bean100View;
	RelativeLayout wxPayLayout, alipayPayLayout, recordLayout;
	ImageButton backButton;
	CloudApiClient chargeService;// 充值API
	/**
	 * Tiles in the order 5, 10, 20, 30, 50, 100 (by view id). Each position matches the
	 * pendingIndex that the tile's click handler assigns.
	 */
	RelativeLayout[] dotLayouts = new RelativeLayout[6];
	/**
	 * selectedIndex 1 is the second tile, which agrees with the onCreate default amount of 10 or
	 * 100. payType is 0 for WeChat and 1 for Alipay.
	 */
	int selectedIndex = 1, payType = 0, businessType = 0;
	/**
	 * Set from each order response and forwarded to the completion screen as the tradeNo extra.
	 */
	public static String tradeNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downdot_charge);
		chargeService = CloudApiClient.getInstance();
		chargeService.setTransparentStatusBar(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 软键盘
		preferences = this.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		initViews();
		initListeners();
		// 1 selects model download points. Any other value, including the default 0 for a missing
		// extra, falls through to cloud rendering beans. Some callers name the extra chargeType.
		businessType = getIntent().getIntExtra("businessType", getIntent().getIntExtra("chargeType", 0));
		initViews();

		// Both branches relabel the same six tiles. Model tiles read 5 to 100 and hide the bean
		// labels. Bean tiles read 50 to 1000, which is ten times the model figure, and match the
		// amounts the tile click handler assigns.
		if (businessType == 1) {// 模型
			titleView.setText("下载点");
			descView.setText("仅可用于模型网站下载模型消费");
			chargeAmount = 10d;
			chargeTitleView.setText("充值下载点");
			introNoteView.setText("(说明：充值1元=1下载点)");
			dot5View.setText("5");
			dot10View.setText("10");
			dot20View.setText("20");
			dot30View.setText("30");
			dot50View.setText("50");
			dot100View.setText("100");

			bean5View.setVisibility(View.GONE);
			bean10View.setVisibility(View.GONE);
			bean20View.setVisibility(View.GONE);
			bean30View.setVisibility(View.GONE);
			bean50View.setVisibility(View.GONE);
			bean100View.setVisibility(View.GONE);
			charge5Icon.setImageResource(R.drawable.downdot);
			charge10Icon.setImageResource(R.drawable.downdot);
			charge20Icon.setImageResource(R.drawable.downdot);
			charge30Icon.setImageResource(R.drawable.downdot);
			charge50Icon.setImageResource(R.drawable.downdot);
			charge100Icon.setImageResource(R.drawable.downdot);

		} else {// 云渲染
			titleView.setText("炫豆");
			descView.setText("可用云渲染、模型下载、会员购买和课程购买等所有业务消费");
			chargeAmount = 100d;
			chargeTitleView.setText("充值炫豆");
			introNoteView.setText("(说明：充值1元=1炫豆)");
			dot5View.setText("50");
			dot10View.setText("100");
			dot20View.setText("200");
			dot30View.setText("300");
			dot50View.setText("500");
			dot100View.setText("1000");

			bean5View.setVisibility(View.VISIBLE);
			bean10View.setVisibility(View.VISIBLE);
			bean20View.setVisibility(View.VISIBLE);
			bean30View.setVisibility(View.VISIBLE);
			bean50View.setVisibility(View.VISIBLE);
			bean100View.setVisibility(View.VISIBLE);
			charge5Icon.setImageResource(R.drawable.xuandou);
			charge10Icon.setImageResource(R.drawable.xuandou);
			charge20Icon.setImageResource(R.drawable.xuandou);
			charge30Icon.setImageResource(R.drawable.xuandou);
			charge50Icon.setImageResource(R.drawable.xuandou);
			charge100Icon.setImageResource(R.drawable.xuandou);
		}
	}

	/**
	 * Runs every time the screen becomes visible again, such as on return from a payment app. It
	 * refreshes the balance for the current business type and resets the guard and the method
	 * choice to WeChat.
	 */
	@Override
	public void onStart() {
		super.onStart();

		if (businessType == 1) {// 模型
			chargeService.getDowndotBalance(downdotBalanceHandler);

		} else {// 云渲染
			chargeService.queryAccountDou(beanBalanceHandler);
		}

		paying = false;
		payType = 0;
		wxCheckIcon.setImageResource(R.drawable.select);
		alipayCheckIcon.setImageResource(R.drawable.noselect);
	}

	/**
	 * The window is configured only after show(), so the custom layout and WRAP_CONTENT width
	 * replace the default AlertDialog content. Tapping the invoice note opens a web page in the
	 * browser and closes the dialog.
	 */
	private void showIntroDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_intro);
		WindowManager.LayoutParams p = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		p.width = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(p);
		TextView tvfapiao = (TextView) window.findViewById(R.id.tvfapiao);
		tvfapiao
				.setText(Html
						.fromHtml("3.开票金额必须均为有效充值金额，平台赠送类、补偿类返款/代金券不计入开票金额,详见<font color='#1980ff'>《开具发票细则》</font>"));
		ImageView ivClose = (ImageView) window.findViewById(R.id.ivIntroClose);
		ivClose.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		tvfapiao.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri
						.parse("https://news.renderhub.example/news/newsdetails.html?articleuuid=580d4d5d690d493b8f8c2f022f5d1d92");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				dialog.cancel();
			}
		});

	}

	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * handleMessage runs there. This lets the Alipay worker thread post its result and have the UI
	 * work done safely.
	 */
	private Handler paymentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 is posted, by the Alipay thread. Statuses 6001 and 6002 keep the user
			// on this screen; any other status opens the completion screen with the raw code as
			// PAYCODE, and only 9000 is toasted as paid.
			if (msg.what == 1) {
				PayResult result = new PayResult((Map<String, String>) msg.obj);
				String resultStatus = result.getResultStatus();
				if (Integer.parseInt(resultStatus) == 6001) {
					paying = false;
					UiMessages.showToast("取消付款");
				} else if (Integer.parseInt(resultStatus) == 6002) {
					paying = false;
					UiMessages.showToast("请下载最新版本支付宝");
				} else {
					Intent its = new Intent(DowndotChargeActivity.this, ChargeAccomplishActivity.class);
					its.putExtra("PAYCODE", resultStatus);
					its.putExtra("businessType", 1);
					its.putExtra("tradeNo", tradeNo);
					// Sends the static amount as it stands when the result arrives, not a copy
					// taken when the order was placed.
					its.putExtra("money", chargeAmount);
					startActivity(its);
					if ("9000".equals(resultStatus))
						UiMessages.showToast("付款成功");
				}
			}
		}
	};
	// 微信预支付回调
	AsyncHttpResponseHandler wxOrderHandler = new AsyncHttpResponseHandler() {
		// Expects a JSON body with an integer code. On 200, data is a JSON string carrying tradeNo
		// and the WeChat fields appid, partnerid, prepayid, _package, noncestr, timestamp and
		// sign. Those fields are copied one to one into a PayReq and handed to the WeChat app.
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String re = new String(responseBody, "utf-8");
				JSONObject object = new JSONObject(re);
				int code = object.getInt("code");
				if (code != 200) {
					cancelDialog();
				}
				if (code == 200) {
					JSONObject js = new JSONObject(object.getString("data"));
					tradeNo = js.getString("tradeNo");
					// 微信支付
					IWXAPI msgApi = WXAPIFactory.createWXAPI(DowndotChargeActivity.this, js.getString("appid"), true);
					msgApi.registerApp(js.getString("appid"));
					PayReq request = new PayReq();
					request.appId = js.getString("appid");
					request.partnerId = js.getString("partnerid");
					request.prepayId = js.getString("prepayid");
					request.packageValue = js.getString("_package");
					request.nonceStr = js.getString("noncestr");
					request.timeStamp = js.getString("timestamp");
					request.sign = js.getString("sign");
					msgApi.sendReq(request);

				} else {
					// Reached for any code other than 200, which was already passed to
					// cancelDialog above.
					UiMessages.showErrorCode(code);
				}
			} catch (JSONException e) {
				ExceptionLogger.printJsonException(e);
			} catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			} catch (Exception e) {
				ExceptionLogger.printException(e);
			} finally {
				// The guard is released as soon as the order response is handled, whether or not
				// payment starts, so it does not cover the time spent in the WeChat app.
				paying = false;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			UiMessages.showSlowNetworkToast();
			cancelDialog();
			paying = false;
		}
	};
	private void cancelDialog() {
		new AlertDialog.Builder(this, R.style.AlertDialogStyle).create().cancel();
	}
	// 支付宝预支付回调
	AsyncHttpResponseHandler alipayOrderHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String re = new String(responseBody, "utf-8");
				JSONObject object = new JSONObject(re);
				int code = object.getInt("code");
				if (code == 200) {
					JSONObject js = new JSONObject(object.getString("data"));
					// The order string is passed to the Alipay SDK unchanged. Only a copy is
					// parsed here to extract tradeNo.
					orderInfo = js.getString("orderInfo");
					// Takes the fifth '&'-separated pair, its value after '=', and keeps only the
					// digits. For example, a fifth pair e="T-0012" gives tradeNo 0012. Fewer than
					// five pairs, or no '=' in the fifth, throws an index exception; the generic
					// catch logs it and no payment starts.
					String[] spstrings = orderInfo.split("[&]");
					String[] trade = spstrings[4].split("[=]");
					Pattern p = Pattern.compile("[^0-9]");
					Matcher m = p.matcher(trade[1]);
					tradeNo = m.replaceAll("").trim();
					// payV2 blocks until the Alipay flow finishes, so it runs on a new thread. Its
					// result map is posted as what 1, the only message paymentHandler acts on.
					Runnable payRunnable = new Runnable() {
						@Override
						public void run() {
							PayTask alipay = new PayTask(DowndotChargeActivity.this);
							Map<String, String> result = alipay.payV2(orderInfo, true);
							Message msg = new Message();
							msg.what = 1;
							msg.obj = result;
							paymentHandler.sendMessage(msg);
						}
					};
					// 在子线程中调用支付
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				} else {
					// Unlike the WeChat handler, a non-200 code here gets a generic toast rather
					// than the code-specific message.
					UiMessages.showToast("系统出错");
				}
			} catch (JSONException e) {
				ExceptionLogger.printJsonException(e);
			} catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			} catch (Exception e) {
				ExceptionLogger.printException(e);
			} finally {
				paying = false;
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			UiMessages.showSlowNetworkToast();
			cancelDialog();
			paying = false;
		}
	};

	private void initListeners() {
		introView.setOnClickListener(this);
		serviceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 参数1：系统的常量，参数2：路径
				Uri uri = Uri.parse("https://static.renderhub.example/html/service.html?type=app");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);// 隐式意图
				startActivity(intent);
			}
		});
		recordLayout.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DowndotChargeActivity.this, BeanChargeRecordActivity.class);
				intent.putExtra("businessType", businessType);
				startActivity(intent);

			}
		});
		// Each setText inside this method fires the watcher again on the new text. The later
		// checks therefore see already-corrected input.
		otherAmountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// With a decimal point, anything past two decimals is cut: "12.345" has 3 digits
				// after index 2, so it becomes "12.34" with the caret at the end. Without a point,
				// more than 8 characters are cut to 8.
				if (s.toString().contains(".")) {
					if ((s.length() - 1) - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						otherAmountEdit.setText(s);
						otherAmountEdit.setSelection(s.length());
					}
				} else {
					if (s.length() > 8) {
						otherAmountEdit.setText(s.subSequence(0, 8));
						Selection.setSelection(otherAmountEdit.getText(), 8);
					}
				}

				// Fires only when the whole text is ".", which becomes "0." with the caret after
				// the point.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					otherAmountEdit.setText(s);
					otherAmountEdit.setSelection(2);
				}

				// A leading 0 followed by anything but a point collapses to "0", so "05" becomes
				// "0". The return skips the notice update here; the nested call made by setText
				// handles it instead.
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						otherAmountEdit.setText(s.subSequence(0, 1));
						otherAmountEdit.setSelection(1);
						return;
					}
				}
				// 不能等于空这端，否则会闪退
				if (!s.toString().equals("") && Double.valueOf(s.toString()) >= 3000) {
					noticeView.setVisibility(View.VISIBLE);
				} else {
					noticeView.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Each tile sets a fixed amount. The bean amount is ten times the model amount for the
		// same tile. Clearing the custom field matters because the charge button uses non-empty
		// typed text ahead of the tile amount. Clearing it also reruns the watcher, which hides
		// the notice.
		for (RelativeLayout dot : dotLayouts) {
			dot.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.rl_dot5:
						pendingIndex = 0;
						if (businessType == 1) {
							chargeAmount = 5.0;
						} else {
							chargeAmount = 50.0;
						}
						break;
					case R.id.rl_dot10:
						pendingIndex = 1;
						if (businessType == 1) {
							chargeAmount = 10.0;
						} else {
							chargeAmount = 100.0;
						}
						break;
					case R.id.rl_dot20:
						pendingIndex = 2;
						if (businessType == 1) {
							chargeAmount = 20.0;
						} else {
							chargeAmount = 200.0;
						}
						break;
					case R.id.rl_dot30:
						pendingIndex = 3;
						if (businessType == 1) {
							chargeAmount = 30.0;
						} else {
							chargeAmount = 300.0;
						}
						break;
					case R.id.rl_dot50:
						pendingIndex = 4;
						if (businessType == 1) {
							chargeAmount = 50.0;
						} else {
							chargeAmount = 500.0;
						}
						break;
					case R.id.rl_dot100:
						pendingIndex = 5;
						if (businessType == 1) {
							chargeAmount = 100.0;
						} else {
							chargeAmount = 1000.0;
						}
						break;
					}
					// Deselects the old tile before selectedIndex is overwritten; in the other
					// order the old tile would stay highlighted.
					dotLayouts[selectedIndex].setSelected(false);
					dotLayouts[pendingIndex].setSelected(true);
					otherAmountEdit.setText("");
					otherAmountEdit.setFocusable(false);
					selectedIndex = pendingIndex;
					hideKeyboard(DowndotChargeActivity.this, view);
				}
			});
		}
		backButton.setOnClickListener(this);
		otherAmountEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the field drops any tile choice and zeroes the amount. An empty field
				// then makes the charge button prompt for an amount. Returning false lets the
				// EditText still handle the touch for cursor placement and the keyboard.
				DowndotChargeActivity.chargeAmount = 0;
				dotLayouts[selectedIndex].setSelected(false);
				otherAmountEdit.setFocusable(true);
				otherAmountEdit.setFocusableInTouchMode(true);
				otherAmountEdit.setEnabled(true);
				otherAmountEdit.setCursorVisible(true);

				return false;
			}
		});
		wxPayLayout.setOnClickListener(this);
		alipayPayLayout.setOnClickListener(this);
		chargeButton.setOnClickListener(this);
	}

	private void initViews() {
		balanceView = (TextView) findViewById(R.id.tvDDBalance);
		titleView = (TextView) findViewById(R.id.tvDownDot2);
		descView = (TextView) findViewById(R.id.tvDownDot3);
		introView = (TextView) findViewById(R.id.tvChargeIntro);
		introNoteView = (TextView) findViewById(R.id.tvChargeIntro1);
		noticeView = (TextView) findViewById(R.id.tvBeanNotice);
		serviceView = (TextView) findViewById(R.id.tvBeanService);
		chargeTitleView = (TextView) findViewById(R.id.tvChargeTitle);
		chargeButton = (Button) findViewById(R.id.btnChargeBean);
		recordLayout = (RelativeLayout) findViewById(R.id.rlDDRecort);

		dotLayouts[0] = (RelativeLayout) findViewById(R.id.rl_dot5);
		dotLayouts[1] = (RelativeLayout) findViewById(R.id.rl_dot10);
		dotLayouts[2] = (RelativeLayout) findViewById(R.id.rl_dot20);
		dotLayouts[3] = (RelativeLayout) findViewById(R.id.rl_dot30);
		dotLayouts[4] = (RelativeLayout) findViewById(R.id.rl_dot50);
		dotLayouts[5] = (RelativeLayout) findViewById(R.id.rl_dot100);
		// Marks the default tile using selectedIndex's initial value, so this must run after the
		// array slots are filled.
		dotLayouts[selectedIndex].setSelected(true);

		wxCheckIcon = (ImageView) findViewById(R.id.iv_BeanWX);
		alipayCheckIcon = (ImageView) findViewById(R.id.iv_BeanAliPay);

		chargeButton = (Button) findViewById(R.id.btnChargeBean);

		otherAmountEdit = (EditText) findViewById(R.id.etBeanOther);
		// 限制最多输入7个字符
		otherAmountEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });

		// The field stays unfocusable until touched, so the keyboard does not open on entry. Tile
		// taps make it unfocusable again.
		otherAmountEdit.setFocusable(false);
		alipayPayLayout = (RelativeLayout) findViewById(R.id.rlBeanAlipayPay);

		wxPayLayout = (RelativeLayout) findViewById(R.id.rlBeanWXPay);
		backButton = (ImageButton) findViewById(R.id.ibDowndotCBack);
		dot5View = (TextView) findViewById(R.id.tvDot5);
		dot10View = (TextView) findViewById(R.id.tvDot10);
		dot20View = (TextView) findViewById(R.id.tvDot20);
		dot30View = (TextView) findViewById(R.id.tvDot30);
		dot50View = (TextView) findViewById(R.id.tvDot50);
		dot100View = (TextView) findViewById(R.id.tvDot100);
		bean5View = (TextView) findViewById(R.id.tvBean5);
		bean10View = (TextView) findViewById(R.id.tvBean10);
		bean20View = (TextView) findViewById(R.id.tvBean20);
		bean30View = (TextView) findViewById(R.id.tvBean30);
		bean50View = (TextView) findViewById(R.id.tvBean50);
		bean100View = (TextView) findViewById(R.id.tvBean100);
		charge5Icon = (ImageView) findViewById(R.id.ivCharge5);
		charge10Icon = (ImageView) findViewById(R.id.ivCharge10);
		charge20Icon = (ImageView) findViewById(R.id.ivCharge20);
		charge30Icon = (ImageView) findViewById(R.id.ivCharge30);
		charge50Icon = (ImageView) findViewById(R.id.ivCharge50);
		charge100Icon = (ImageView) findViewById(R.id.ivCharge100);
	}

	// 云渲染点
	AsyncHttpResponseHandler beanBalanceHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String re = new String(responseBody, "utf-8");
				JSONObject object = new JSONObject(re);
				int code = object.getInt("code");
				if (code == 200) {
					JSONObject json = new JSONObject(object.getString("data"));
					balanceView.setText(json.getString("ua_main"));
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

	// 下载点
	AsyncHttpResponseHandler downdotBalanceHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String re = new String(responseBody, "utf-8");
				JSONObject object = new JSONObject(re);
				int code = object.getInt("code");
				if (code == 200) {
					balanceView.setText(object.getString("data"));
				} else {
					if (code == 10001) {
						UiMessages.showUpdateDialog(DowndotChargeActivity.this, object.getString("url"));
					}else{
						UiMessages.showErrorCode(code);	
					}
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

	// 隐藏软键盘
	public void hideKeyboard(Context mcontext, View view) {
		InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// 提交充值
	public void submitCharge() {

		// Set on every call, including calls then dropped by the paying guard.
		SharedCounter.counter = 20;
		if (paying)
			return;
		paying = true;
		// Both branches follow the same rules. Under 1 is rejected. At 3000 or more, WeChat is
		// refused and only Alipay goes ahead. Below that, payType decides. Every path either
		// starts a request, whose handler clears paying, or clears paying itself.
		if (businessType != 1) {// 云渲染
			if (chargeAmount < 1) {
				paying = false;
				UiMessages.showToast("输入最小值为1");
			} else if (chargeAmount >= 3000) {// 如果金额不小于3000，不走微信
				if (payType == 0) {// 微信
					paying = false;
					Toast.makeText(DowndotChargeActivity.this, "可能会导致充值失败，请更换其他的充值方式", Toast.LENGTH_LONG).show();
				} else {// 支付宝
					chargeService.createAlipayDouOrder(chargeAmount, alipayOrderHandler);

				}
			} else {// 如果金额小于3000，走微信或者支付宝支付方式
				if (payType == 0) {// 微信
					// The bean WeChat order takes whole fen, truncated by the int cast; for
					// example, 12.5 yuan becomes 1250. The model WeChat order and both Alipay
					// orders take the yuan value as a double.
					chargeService.createWxDouOrder((int) (chargeAmount * 100), wxOrderHandler);

				} else {// 支付宝
					chargeService.createAlipayDouOrder(chargeAmount, alipayOrderHandler);

				}

			}

		} else {// 模型
			if (chargeAmount < 1) {
				paying = false;
				UiMessages.showToast("输入最小值为1");
			} else if (chargeAmount >= 3000) {// 如果金额不小于3000，不走微信
				if (payType == 0) {// 微信
					paying = false;
					Toast.makeText(DowndotChargeActivity.this, "可能会导致充值失败，请更换其他的充值方式", Toast.LENGTH_LONG).show();
				} else {// 支付宝
					chargeService.createAlipayModelOrder(chargeAmount, alipayOrderHandler);
				}

			} else {// 如果金额小于3000，走微信或者支付宝支付方式
				if (payType == 0) {// 微信
					chargeService.createWxModelOrder(chargeAmount, wxOrderHandler);
				} else {// 支付宝
					chargeService.createAlipayModelOrder(chargeAmount, alipayOrderHandler);
				}
			}

		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.ibDowndotCBack:
			finish();
			break;
		case R.id.rlBeanWXPay:
			payType = 0;
			// Only the two icons change here; the order is not placed until the charge button is
			// tapped.
			wxCheckIcon.setImageResource(R.drawable.collectionselect);
			alipayCheckIcon.setImageResource(R.drawable.colletionnoselect);
			break;
		case R.id.rlBeanAlipayPay:
			payType = 1;
			wxCheckIcon.setImageResource(R.drawable.colletionnoselect);
			alipayCheckIcon.setImageResource(R.drawable.collectionselect);
			break;
		case R.id.tvChargeIntro:
			showIntroDialog();
			break;
		case R.id.btnChargeBean:
			// Non-empty typed text always wins over a tile. "0." maps to 0, which submitCharge
			// then rejects as under 1.
			amountText = otherAmountEdit.getText().toString();
			if (amountText.equals("0.")) {
				amountText = "0";
			}
			if (!amountText.equals("")) {
				// chargeAmount is overwritten before the decimal check, so a rejected entry still
				// replaces any earlier tile amount.
				chargeAmount = Double.parseDouble(amountText);
				if (amountText.indexOf(".") != -1) {// 如果输入的数字中包含小数点
					String[] strings = amountText.split("\\.");
					// The watcher normally trims to two decimals already, but this check still
					// blocks any longer fraction that reaches the button.
					if (strings.length > 1 && strings[1].length() > 2) {
						UiMessages.showToast("请输入最多2位小数的数字");
					} else {
						submitCharge();
					}
				} else {
					submitCharge();
				}

			} else {
				// With no text, a zero amount means the field was touched, or the amount was
				// otherwise cleared, without a new choice. A nonzero amount is used only if the
				// current tile is still marked selected.
				if (chargeAmount == 0) {
					UiMessages.showToast("请输入或选择充值金额");
				} else {
					if (!dotLayouts[selectedIndex].isSelected()) {
						UiMessages.showToast("请输入或选择充值金额");
					} else {
						submitCharge();
					}
				}

			}

			break;
		}
	}
}
