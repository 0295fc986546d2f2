/*
 * Shows the outcome of a recharge payment, using the result code, trade number, business type,
 * amount and download-chit flag passed in the launching intent. A result code of 0 or 9000 counts
 * as paid. For business type 1, a paid result also reports the lottery purchase through the shared
 * API client, and the server's reply decides which lottery dialog appears. Any other code switches
 * the status icon and text to failure.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.MyApplication;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.UnsupportedEncodingException;

import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeAccomplishActivity extends Activity {

    String tradeNo;
    TextView tradeNoView;

    ImageView statusImage;
    TextView statusText;

    Button finishButton;
    TextView copyView;
    /**
     * Defaults to 0 when the intent carries no value; only 1 triggers the server report.
     */
    int businessType;//业务类型
    double money;//充值的钱数
    /**
     * Checked for the value 1, together with money, when choosing the dialog text; defaults to 0
     * when absent.
     */
    int downChit;//下载激活码

    SharedPreferences userPrefs;
    CloudApiClient payService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_accomplish);

        userPrefs = getSharedPreferences("userInfo", MODE_PRIVATE);
        payService = CloudApiClient.getInstance();

        // Registering here lets the finish button's finishPendingActivities call close this screen
        // together with the other registered ones.
        MyApplication.getInstance().addPendingActivity(this);
        payService.setTransparentStatusBar(this);

        bindViews();
        bindClickListeners();

        Intent intent = getIntent();
        String PAYCODE = intent.getStringExtra("PAYCODE");
        businessType = intent.getIntExtra("businessType", 0);
        tradeNo = intent.getStringExtra("tradeNo");
        money=intent.getDoubleExtra("money",0);
        downChit=intent.getIntExtra("downChit",0);
        // PAYCODE must be a decimal integer string; a missing or non-numeric extra makes parseInt
        // throw before the trade number or status views are set.
        int statuCode = Integer.parseInt(PAYCODE);
        // The server report goes out only for a success code with business type 1, so the response
        // handler and its dialogs are reached only on this path.
        if ((statuCode == 0) || (statuCode == 9000)) {
            if(businessType==1){//购买抽奖
              payService.saveLotteryRecharge(businessType, responseHandler);
            }
        }

        tradeNoView.setText(tradeNo);

        // Zero and 9000 pass through both branches and keep the layout's default icon and text;
        // any other value, such as 6001 or -1, shows failure.
        if (statuCode > 0) {
            if (statuCode != 9000) {
                statusImage.setImageResource(R.drawable.fail);
                statusText.setText("充值失败");
            }
        } else if (statuCode < 0) {
            statusImage.setImageResource(R.drawable.fail);
            statusText.setText("充值失败");
        }

    }

    /**
     * Created as a field initializer, so it already exists when onCreate passes it to
     * saveLotteryRecharge.
     */
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String content = new String(responseBody, "utf-8");
                JSONObject jsonObject = new JSONObject(content);
                final int code = jsonObject.getInt("code");
                // A code of 200 always opens the full dialog. A code of 10000 opens the reduced
                // dialog only when money is at least 50 and downChit is 1, and otherwise shows
                // nothing. A code of 10001 carries a download URL for the update dialog.
                if (code == 200) {
                    /**金额大于等于50，下载激活码激活，则为多激活一次*/
                    showResultDialog(0);
                } else if (code == 10000) {
                  if(money>=50&&downChit==1){
                      /**金额大于等于50,下载激活码激活*/
                      showResultDialog(1);
                  }
                } else if (code == 10001) {
                    String downloadUrl = jsonObject.getString("url");
                    UiMessages.showUpdateDialog(ChargeAccomplishActivity.this, downloadUrl);
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                // JSON, encoding and other errors are only logged, so the user sees no message on
                // these paths.
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Any failed request shows the same slow-network toast, whatever its status code.
            UiMessages.showSlowNetworkToast();
        }
    };

    private void bindViews() {
        statusImage = (ImageView) findViewById(R.id.ivChargeFinish);
        statusText = (TextView) findViewById(R.id.tvChargeFinish);
        tradeNoView = (TextView) findViewById(R.id.tvTradeNo);
        finishButton = (Button) findViewById(R.id.chargeFinish);
        copyView = (TextView) findViewById(R.id.tvCopy);
    }

    private void bindClickListeners() {

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes every activity registered with the application, including this one.
                MyApplication.getInstance().finishPendingActivities();
            }
        });

        copyView.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Uses the older text-only clipboard API and copies the current trade number on
                // every tap.
                clipboard.setText(tradeNo);
                UiMessages.showToast("复制成功");
            }
        });
    }

    /**
     * Index 0 shows the lottery prompt with its go button; any other value hides the main text and
     * the button, leaving only the secondary text and the close area.
     */
    private void showResultDialog(int index) {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .create();
        dialog.show();

        Window win = dialog.getWindow();
        win.setContentView(R.layout.golotteryluckky);
        WindowManager.LayoutParams layoutParams = win.getAttributes();
        win.setAttributes(layoutParams);
        win.setGravity(Gravity.CENTER);

        RelativeLayout rlCloseLucky = (RelativeLayout) win
                .findViewById(R.id.rlCloseLucky);
        TextView tvAlterContent = (TextView) win
                .findViewById(R.id.alterContent);
        TextView tvAlterContent1=(TextView)win.findViewById(R.id.alterContent1);
        Button btnGoLucky = (Button) win.findViewById(R.id.btnGoLucky);
     // For index 0, the secondary text appears only when money is at least 50 and downChit is 1;
     // for example, 49.9 with downChit 1 keeps it invisible. INVISIBLE still reserves the view's
     // space in the layout.
     if(index==0){
         if(money>=50){
             //下载激活码激活
             if(downChit==1){
                 tvAlterContent1.setVisibility(View.VISIBLE);
             }else{
                 tvAlterContent1.setVisibility(View.INVISIBLE);
             }
         }else{
             tvAlterContent1.setVisibility(View.INVISIBLE);
         }
     }else{
       tvAlterContent1.setVisibility(View.VISIBLE);
         btnGoLucky.setVisibility(View.INVISIBLE);
           tvAlterContent.setVisibility(View.INVISIBLE);

     }
        rlCloseLucky.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        btnGoLucky.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the lottery screen and then dismisses the dialog, leaving this activity
                // open underneath.
                Intent intent = new Intent(ChargeAccomplishActivity.this,
                        LotteryluckyActivity.class);
                startActivity(intent);
                dialog.cancel();
            }
        });
    }
}
