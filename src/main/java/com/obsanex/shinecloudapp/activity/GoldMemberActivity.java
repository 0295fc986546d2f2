/*
 * Shows the signed-in user's gold membership status and lets them buy or renew it. onCreate looks
 * up the views, fills the user name and round head image, then sends two requests through the
 * shared client: memberInfoHandler sets the badge, background, expiry text and button label, and
 * nicknameHandler sets the nickname. The charge button opens a confirm dialog whose button calls
 * openGoldMembership with purchaseHandler. That handler turns the server's code into a result
 * dialog type. Every handler writes into view fields, so initViews must run before any request is
 * sent.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import imagetransform.CircleCropTransform;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.UnsupportedEncodingException;

import imageloader.ImageLoader;

import imagerequest.ImageOptions;

import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GoldMemberActivity extends Activity{

	/**
	 * Obtained once in onCreate; both status requests and the purchase request go through it.
	 */
	CloudApiClient service;
	ImageButton backButton;
	RelativeLayout background;
	ImageView headImage;
	TextView nameText;
	TextView nicknameText;
	TextView timeText;
	ImageView memberBadge;
	Button chargeButton;
	
	/**
	 * Maps the purchase reply onto showResultDialog: code 200 gives type 0, 10019 gives 1, 10001
	 * gives 2, 10002 gives 3, and any other code gives 4. A reply that fails to parse is only
	 * logged, so the user then sees no result dialog at all.
	 */
	AsyncHttpResponseHandler purchaseHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			
			try {
				String response = new String(responseBody, "utf-8");
				JSONObject jsonObject = new JSONObject(response);
				int code = jsonObject.getInt("code");
				if (code == 200) {
					showResultDialog(0);
				}else if (code == 10019) {
					//炫豆不足
					showResultDialog(1);
					
				}else if (code == 10001) {
					//未到最后3个月
					showResultDialog(2);
					
				}else if (code == 10002) {
					//子账号
					showResultDialog(3);
				}else {
					// For an unlisted code the user gets both the generic failure dialog and the
					// error-code message.
					showResultDialog(4);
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
		
		// A network failure shows only the slow-network toast, with no result dialog.
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			UiMessages.showSlowNetworkToast();
		}
	};
	
	/**
	 * Sets the membership state of the screen; the views it touches are separate from those
	 * nicknameHandler touches, so the order in which the two replies arrive does not matter.
	 */
	AsyncHttpResponseHandler memberInfoHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String response = new String(responseBody, "utf-8");
				JSONObject jsonObject = new JSONObject(response);
				int code = jsonObject.getInt("code");
				if (code == 200) {
					JSONObject data = jsonObject.getJSONObject("data");
					// getBoolean throws if the flag is missing; the exception is logged and the
					// views keep their layout defaults.
					if (data.getBoolean("SHINECLOUD_GOLD")) {
						//是金牌用户
						memberBadge.setImageResource(R.drawable.gold);
						background.setBackgroundResource(R.drawable.goldback1);
						// The expiry line appears only for members. Non-members get INVISIBLE
						// rather than GONE, so the line keeps its space in the layout.
						timeText.setVisibility(View.VISIBLE);
						// Reads "data" again from the root object; this is the same object as
						// data.
						timeText.setText("到期时间:"+jsonObject.getJSONObject("data").getString("SHINECLOUD_GOLD_END"));
						chargeButton.setText("99炫豆/年 立即续费");
					}else {
						memberBadge.setImageResource(R.drawable.goldno);
						background.setBackgroundResource(R.drawable.goldnoback);
						timeText.setVisibility(View.INVISIBLE);
						chargeButton.setText("99炫豆/年 立即购买");
					}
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
	
	AsyncHttpResponseHandler nicknameHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String response = new String(responseBody, "utf-8");
				JSONObject jsonObject = new JSONObject(response);
				int code = jsonObject.getInt("code");
				if (code == 200) {
					// getString throws on a missing key rather than returning null. The comparison
					// with the literal text "null" is what catches a JSON null, which getString
					// turns into that text.
					if (jsonObject.getJSONObject("data").getString("userNikename") != null
							&& !jsonObject.getJSONObject("data").getString("userNikename").equals("null")) {
						nicknameText.setText("昵称："+jsonObject.getJSONObject("data").getString("userNikename"));
					}else {
						// Falls back to the login user name when the server has no nickname.
						nicknameText.setText("昵称："+CloudApiClient.userName);
					}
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
	
	/**
	 * Builds a full-width confirm dialog at the bottom of the screen. It reuses the course-charge
	 * layout with the course-name line hidden, and the price text is fixed at 99.
	 */
	private void showChargeDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
		// The dialog is shown before its window is customised, so that setContentView replaces the
		// layout AlertDialog installs when it is shown instead of being overwritten by it.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_course_charge);
		LayoutParams params = window.getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
		window.setGravity(Gravity.BOTTOM);
		
		TextView chargeText = (TextView) window.findViewById(R.id.tvDiaCourseCharge);
		// This local shadows the nameText field and refers to the dialog's view, not the screen's.
		TextView nameText = (TextView) window.findViewById(R.id.tvDiaCourseName);
		nameText.setVisibility(View.GONE);
		// This local also shadows a field; the screen's chargeButton is not changed here.
		Button chargeButton = (Button) window.findViewById(R.id.btnDiaCharge);
		
		chargeText.setText("99");
		chargeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the purchase and closes the dialog at once, without waiting; the outcome
				// arrives later in purchaseHandler.
				service.openGoldMembership(purchaseHandler);
				dialog.cancel();
			}
		});
	}
	
	/**
	 * type comes from purchaseHandler as 0 to 4. Type 0 is the success dialog, types 1 to 3 are
	 * specific failures, and any other value falls into the generic failure branch.
	 */
	private void showResultDialog(final int type) {
		final AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_goldmember_charge);
		LayoutParams params = window.getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
		window.setGravity(Gravity.BOTTOM);
		
		ImageView commentImage = (ImageView) window.findViewById(R.id.ivGoldChargeSorF);
		TextView commentText = (TextView) window.findViewById(R.id.tvGoldChargeSorF);
		TextView messageText = (TextView) window.findViewById(R.id.tvGoldChargeSorF1);
		Button confirmButton = (Button) window.findViewById(R.id.btnGoldChargeSorF);
		
		if (type == 0) {
			commentImage.setImageResource(R.drawable.coursechargesuccess);
			commentText.setText("购买成功");
			messageText.setText("感谢您的支持");
			confirmButton.setText("完成");
		}else if (type == 1) {
			commentImage.setImageResource(R.drawable.coursechargefail);
			commentText.setText("支付失败");
			messageText.setText("炫豆不足，请先充值再购买");
			confirmButton.setText("去充值");
		}else if (type == 2) {
			commentImage.setImageResource(R.drawable.coursechargefail);
			commentText.setText("支付失败");
			messageText.setText("未到最后3个月，不能续费");
			confirmButton.setText("完成");
		}else if (type == 3) {
			commentImage.setImageResource(R.drawable.coursechargefail);
			commentText.setText("支付失败");
			messageText.setText("子账号不能购买金牌");
			confirmButton.setText("完成");
		}else {
			commentImage.setImageResource(R.drawable.coursechargefail);
			commentText.setText("支付失败");
			messageText.setText("请稍后支付");
			confirmButton.setText("完成");
		}
		
		confirmButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only type 1 leads on to the recharge screen, with businessType 0. Every type
				// closes the dialog.
				if (type == 1) {
					//去充值
					Intent intent = new Intent(GoldMemberActivity.this, DowndotChargeActivity.class);
					intent.putExtra("businessType", 0);
					startActivity(intent);
				}
				dialog.cancel();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gold_member);
		
		service = CloudApiClient.getInstance();
		initViews();
		
		// Both requests are sent without waiting for each other.
		service.getMemberInfo(memberInfoHandler);
		service.getModelUser(nicknameHandler);
		
		// Listeners are bound right after the requests are sent, so the charge button works before
		// member info arrives and shows its layout label until then.
		bindListeners();
	};
	
	private void bindListeners() {

		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		chargeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showChargeDialog();
			}
		});
		
	}
	
	/**
	 * Looks up every view the handlers write to, then shows the user name and loads a
	 * circle-cropped head image from a URL built from CloudApiClient.userName.
	 */
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.ibGoldBack);
		background = (RelativeLayout) findViewById(R.id.rlGoldBack);
		headImage = (ImageView) findViewById(R.id.ivGoldMemberHead);
		nameText = (TextView) findViewById(R.id.tvGoldMemberName);
		nicknameText = (TextView) findViewById(R.id.tvGoldNickname);
		timeText = (TextView) findViewById(R.id.tvGoldTime);
		memberBadge = (ImageView) findViewById(R.id.ivgoldmember);
		chargeButton = (Button) findViewById(R.id.btnChargeGold);
		
		nameText.setText(CloudApiClient.userName);
		String headUrl = "https://images.example/model/getHeader?author="+CloudApiClient.userName;
		ImageLoader.with(this).load(headUrl)
		.apply(ImageOptions.circleCropOptions(new CircleCropTransform())).into(headImage);
	}
}
