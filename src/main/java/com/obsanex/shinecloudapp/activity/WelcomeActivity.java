/*
 * Shows a privacy consent dialog every time the activity is created. Accepting writes isFirstIn as
 * false to the welVersion preferences, opens LoginActivity and finishes this screen. Declining
 * opens an exit dialog, whose buttons either reopen the consent dialog or clear those preferences
 * and finish this activity. Both dialogs use custom layouts set on the dialog window, and the
 * consent text holds two links that open web pages through a VIEW intent.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.w_2;
import com.obsanex.shinecloudapp.R;

public class WelcomeActivity extends Activity {

    private void showPrivacyDialog() {
        // The dialog is shown before its window gets the custom layout, because an AlertDialog
        // builds its own content when first shown and would replace a layout set earlier.
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this,R.style.AlertDialogStyle).create();
        dialog.show();
        Window window = dialog.getWindow();

        window.setContentView(R.layout.dialog_privicy1);
        WindowManager.LayoutParams windowManager = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Wrap-content width lets the custom layout decide the dialog's width instead of the
        // style's default.
        windowManager.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowManager);
        TextView tvPrivacyAll = (TextView) window.findViewById(R.id.tvPrivacy2);
        SpannableString spannableStringBuilder = new SpannableString("我们依据最新的监管要求更新了示例的《隐私协议政策》和《用户协议》，特像您说明如下:");
        ClickableSpan clickableSpan = new ClickableSpan(){ //设置点击跳转
            @Override
            public void onClick(View widget) {
                // The page opens in whatever app handles a VIEW intent for the address.
                Uri uri = Uri.parse("https://static.provider.example/html/appagree.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#ff4b00")); //设置字体颜色
                ds.setUnderlineText(false); //去掉下划线
            }
        };
        // The offsets are character positions in the fixed text above. 26 to 32 covers the second
        // bracketed title and 17 to 25 the first, so both ranges must change if the wording does.
        spannableStringBuilder.setSpan(clickableSpan, 26, 32, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan2 = new ClickableSpan(){ //设置点击跳转
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse("https://static.provider.example/html/privacy.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#ff4b00")); //设置字体颜色
                ds.setUnderlineText(false); //去掉下划线
            }
        };
        spannableStringBuilder.setSpan(clickableSpan2,17,25,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, the text view would not pass taps on to the clickable spans.
        tvPrivacyAll.setMovementMethod(LinkMovementMethod.getInstance());   //开始响应点击事件
        tvPrivacyAll.setText(spannableStringBuilder);    //设置显示的文字
        // A fully transparent highlight stops a tapped link from getting a colored background.
        tvPrivacyAll.setHighlightColor(Color.parseColor("#00000000")); //设置点击后文字的背景颜色
        Button yesbutton = (Button) window.findViewById(R.id.btnPrivacyYes);
        Button nobutton = (Button) window.findViewById(R.id.btnPrivacyNo);
        yesbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getSharedPreferences("welVersion",MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isFirstIn",false);
                // commit writes synchronously, so the flag is stored before the login screen
                // starts.
                editor.commit();
                w_2.i(WelcomeActivity.this,true);
                w_2.f(WelcomeActivity.this,true,false);
                // goToLogin starts the login screen and finishes this activity, and then the
                // consent dialog is dismissed.
                goToLogin();
                dialog.dismiss();
            }
        });
        nobutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                w_2.i(WelcomeActivity.this,false);
                // The exit dialog is shown before this one is dismissed, so one of the two dialogs
                // stays on screen.
                showExitDialog();
                dialog.dismiss();
            }
        });
    }

    private void showExitDialog() {
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this,R.style.AlertDialogStyle).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_privicy2);
        WindowManager.LayoutParams windowManager = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        windowManager.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowManager);
        Button exitbutton = (Button) window.findViewById(R.id.btnPrivacyExit);
        Button goBackbutton = (Button) window.findViewById(R.id.btnPrivacyGo);
        goBackbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back builds a fresh consent dialog instead of reusing the dismissed one.
                showPrivacyDialog();
                dialog.dismiss();
            }
        });
        exitbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getSharedPreferences("welVersion",MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // clear removes every key in welVersion, not only isFirstIn.
                editor.clear();
                editor.commit();
               finish();
               dialog.dismiss();
            }
        });
    }

    private void goToLogin() {
        Intent intent = new Intent(WelcomeActivity.this,LoginActivity.class);
        startActivity(intent);
        // Finishing keeps the back button from returning to the welcome screen.
        WelcomeActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // isFirstIn is not read here, so the consent dialog appears every time this activity is
        // created.
        showPrivacyDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        w_2.i(this,false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        w_2.i(this,false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        w_2.i(this,true);
    }

}
