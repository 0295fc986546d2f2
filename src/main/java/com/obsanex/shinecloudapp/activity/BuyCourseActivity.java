/*
 * Shows one course's cover, name, teacher and price, and lets the user buy it with a single tap.
 * onCreate reads the course id and the online flag from the launching Intent and asks
 * CloudApiClient for online or offline details. The matching info handler then fills the views.
 * The buy button sends an online or offline purchase request. Its handler either marks the button
 * as bought and shows a success dialog, or shows the insufficient-balance dialog that leads to the
 * recharge screen. The purchasing flag, shared by the click listener and the buy handlers, keeps
 * repeated taps from sending more requests.
 */
package com.obsanex.shinecloudapp.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.UnsupportedEncodingException;

import app.util.ExceptionLogger;
import app.util.UiMessages;

import imageloader.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

//单个课程购买页面
public class BuyCourseActivity extends Activity {

    ImageButton backButton;
    ImageView coverView; //课程封面
    TextView nameView; //课程名称
    TextView teacherView; //老师名称
    TextView chargeView; //课程价格
    TextView secondChargeView; //课程价格2
    Button buyButton; //购买课程

    String courseId; //课程id
    /**
     * Read from the online extra with default 0. onCreate fetches online details only for 1, while
     * the buy button treats only 0 as offline, so a value such as 2 loads offline details but buys
     * online.
     */
    int online; //课程类型

    CloudApiClient service;

    /**
     * Set by a tap on the buy button and cleared only when the server answers code 10019. After a
     * success, any other code or a network failure, further taps send nothing.
     */
    boolean purchasing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_course);

        service = CloudApiClient.getInstance();
        service.setTransparentStatusBar(this);

        //得到课程id和类型
        Intent intent = getIntent();
        // Both the detail request and the purchase request use this id; a missing cid extra leaves
        // it null.
        courseId = intent.getStringExtra("cid");
        online = intent.getIntExtra("online",0);
        if (online == 1) {
            service.getOnlineCourseByCid(courseId,onlineInfoHandler);
        } else {
            service.getOfflineCourseByCid(courseId,offlineInfoHandler);
        }

        // The detail handlers write to the views found here; their replies are handled after
        // onCreate returns, by which time these fields are set.
        bindViews();

        backButton.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        buyButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防止重复购买
                if (!purchasing) {
                    if (online == 0) {
                        //线下课程
                        service.buyOfflineCourse(courseId,offlineBuyHandler);
                    } else {
                        //线上课程
                        service.buyOnlineCourse(courseId,onlineBuyHandler);
                    }
                }
                // Set after the check whichever branch ran, so only the first tap since the last
                // 10019 reply reaches the service.
                purchasing = true;
            }
        });
    }

    //线下课程购买的回调
    AsyncHttpResponseHandler offlineBuyHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String json = new String(responseBody, "utf-8");
                JSONObject obj = new JSONObject(json);
                int code = obj.getInt("code");
                if (code == 200) {
                    //购买成功
                    showOfflineSuccessDialog();
                    //按钮改为已购买
                    buyButton.setText("已购买");
                    // Disabling the button also blocks taps after a successful purchase, apart
                    // from the purchasing flag.
                    buyButton.setEnabled(false);
                } else if (code == 10019) {
                    //余额不足
                    purchasing = false;
                    // purchasing was cleared just above so that, after recharging from this dialog
                    // and coming back, the user can tap buy again.
                    showInsufficientBeansDialog();
                } else if (code == 10000) {
                    // Code 10000 leaves purchasing true, so the button stays enabled but sends
                    // nothing on later taps.
                    UiMessages.showToast("该课程已购买");
                } else {
                    //错误码提示
                    UiMessages.showErrorCode(code);
                }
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

    //线上课程购买的回调
    AsyncHttpResponseHandler onlineBuyHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String json = new String(responseBody, "utf-8");
                JSONObject obj = new JSONObject(json);
                int code = obj.getInt("code");
                if (code == 200) {
                    //购买成功
                    showOnlineSuccessDialog();
                    //按钮改为已购买
                    buyButton.setText("已购买");
                    buyButton.setEnabled(false);
                } else if (code == 10019) {
                    //余额不足
                    purchasing = false;
                    // Same recovery path as the offline handler: the flag is reset before the
                    // recharge dialog appears.
                    showInsufficientBeansDialog();
                } else if (code == 10000) {
                    // The online handler shows its own message for code 10000; as in the offline
                    // case the purchasing flag stays set.
                    UiMessages.showToast("炫豆不足，或者其他原因购买失败");
                } else {
                    //错误码提示
                    UiMessages.showErrorCode(code);
                }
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

    //线下课程获得课程详情的回调
    AsyncHttpResponseHandler offlineInfoHandler = new AsyncHttpResponseHandler() {
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String json = new String(responseBody, "utf-8");
                JSONObject obj = new JSONObject(json);
                int code = obj.getInt("code");
                if (code == 200) {
                    // getString turns a nested object into its JSON text, so reparsing works
                    // whether data arrives as an object or as a JSON string.
                    obj = new JSONObject(obj.getString("data"));
                    //线下课程名称
                    nameView.setText(obj.getString("name"));

                    //老师名称
                    if (obj.getString("teacherSw") != null && !obj.getString("teacherSw").equals("null")) {
                        teacherView.setText("讲师:"+obj.getString("teacherSw"));
                    } else {
                        teacherView.setText("");
                    }
                    //课程价格
                    chargeView.setText(obj.getString("price"));
                    secondChargeView.setText(obj.getString("price"));
                    //课程封面
                    String cover = "https://ke.example" + obj.getString("cover");
                    ImageLoader.with(BuyCourseActivity.this).load(cover).into(coverView);
                } else {
                    //错误码提示
                    UiMessages.showErrorCode(code);
                }
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        }
    };

    //线上课程获得课程详情的回调
    AsyncHttpResponseHandler onlineInfoHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String json = new String(responseBody, "utf-8");
                JSONObject obj = new JSONObject(json);
                int code = obj.getInt("code");
                if (code == 200) {
                    // Parsed the same way as the offline details; unlike that handler, a code
                    // other than 200 is passed over without any message.
                    obj = new JSONObject(obj.getString("data"));
                    //线上课程名称
                    nameView.setText(obj.getString("name"));
                    //线上课程价格
                    chargeView.setText(obj.getString("price"));
                    secondChargeView.setText(obj.getString("price"));
                    //老师名称
                    if (obj.getString("teacherSw") != null && !obj.getString("teacherSw").equals("null")) {
                        teacherView.setText("讲师:"+obj.getString("teacherSw"));
                    } else {
                        teacherView.setText("");
                    }
                    //线上课程封面
                    String cover = "https://ke.example" + obj.getString("cover");
                    ImageLoader.with(BuyCourseActivity.this).load(cover).into(coverView);
                }
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        }
    };

    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.ibBCBack);
        coverView = (ImageView) findViewById(R.id.ivBCourseImg);
        nameView = (TextView) findViewById(R.id.tvBCourseName);
        teacherView = (TextView) findViewById(R.id.tvBCourseTeacher);
        chargeView = (TextView) findViewById(R.id.tvBCourseCharge);
        secondChargeView = (TextView) findViewById(R.id.tvBCourseCharge1);
        buyButton = (Button) findViewById(R.id.btnBCourseCharge);
    }

    //显示余额不足的通知框
    private void showInsufficientBeansDialog() {
        // show() runs before setContentView because AlertDialog installs its own layout when first
        // shown; setting the window's content afterwards replaces it with dialog_buycourse.
        final AlertDialog dialog = new AlertDialog.Builder(BuyCourseActivity.this,R.style.AlertDialogStyle).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_buycourse);
        window.setGravity(Gravity.CENTER); //居中显示

        ImageView imageView = (ImageView) window.findViewById(R.id.ivCourseDialog);
        imageView.setImageResource(R.drawable.beannotenough);

        TextView textView = (TextView) window.findViewById(R.id.tvCourseDialog);
        textView.setText("余额不足");

        TextView textView1 = (TextView) window.findViewById(R.id.tvBeanNotE);
        // The three dialogs share one layout, so each sets this extra line's visibility
        // explicitly; only the balance warning shows it.
        textView1.setVisibility(View.VISIBLE);

        Button button = (Button) window.findViewById(R.id.btnCourseDialog);
        button.setText("立即充值");
        button.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击充值，跳转到DowndotChargeActivity
                Intent intent = new Intent(BuyCourseActivity.this,DowndotChargeActivity.class);
                // Opens the recharge screen and closes the dialog; this activity stays open
                // underneath, so the user comes back here to buy again.
                intent.putExtra("businessType",0);
                startActivity(intent);
                dialog.cancel();
            }
        });
    }

    //显示线下购买单个课程成功的dialog
    private void showOfflineSuccessDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(BuyCourseActivity.this,R.style.AlertDialogStyle).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_buycourse);
        window.setGravity(Gravity.CENTER); //居中显示

        ImageView imageView = (ImageView) window.findViewById(R.id.ivCourseDialog);
        imageView.setImageResource(R.drawable.offlinecharges);

        TextView textView = (TextView) window.findViewById(R.id.tvCourseDialog);
        textView.setText("线下课程购买成功");

        TextView textView1 = (TextView) window.findViewById(R.id.tvBeanNotE);
        textView1.setVisibility(View.GONE);

        Button button = (Button) window.findViewById(R.id.btnCourseDialog);
        button.setText("联系客服");
        button.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击联系客服,跳转到service页面
                Uri uri = Uri.parse("https://static.example/html/service.html?type=app");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                dialog.cancel();
            }
        });
    }

    //显示线上购买单个课程成功的Dialog
    private void showOnlineSuccessDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(BuyCourseActivity.this,R.style.AlertDialogStyle).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_buycourse);
        window.setGravity(Gravity.CENTER); //居中显示

        ImageView imageView = (ImageView) window.findViewById(R.id.ivCourseDialog);
        // Reuses the offline success image; only the title and the button's text and action differ
        // from that dialog.
        imageView.setImageResource(R.drawable.offlinecharges);

        TextView textView = (TextView) window.findViewById(R.id.tvCourseDialog);
        textView.setText("线上课程购买成功");

        TextView textView1 = (TextView) window.findViewById(R.id.tvBeanNotE);
        textView1.setVisibility(View.GONE);

        Button button = (Button) window.findViewById(R.id.btnCourseDialog);
        button.setText("去学习");
        button.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog and then this page, so the user leaves the purchase screen.
                dialog.cancel();
                finish();
            }
        });
    }
}
