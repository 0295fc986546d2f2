/*
 * Drives the sign-in screen, which switches in place between two modes: account plus password, or
 * phone plus SMS code. Every button tap goes through one onClick dispatcher. Login proceeds only
 * after the privacy box is ticked; otherwise a consent dialog appears, and that dialog can start
 * the login itself. Getting an SMS code first asks the server whether a human check is needed; if
 * so, a local page in a WebView runs the check and returns its result through a JavaScript bridge,
 * which then requests the code. Both login paths end in loginHandler, which stores the token in
 * shared preferences and opens MainActivity.
 */
package com.obsanex.shinecloudapp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.MyApplication;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import permission.PermissionRequestCode;

import java.io.UnsupportedEncodingException;

import app.util.ExceptionLogger;
import app.util.UiMessages;
import app.util.AppDataUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The activity is the click listener for its own views; bindClickListeners registers it on each
 * button, and onClick tells them apart by view id.
 */
public class LoginActivity extends Activity implements  View.OnClickListener {
    EditText accountInput;
    EditText passwordInput;
    EditText phoneInput;
    EditText codeInput;
    TextView registerText;
    TextView forgetPasswordText;
    Button loginButton;
    Button sendCodeButton;
    TextView errorText;
    TextView switchModeText;           // 切换验证码登录、账号密码登录的按钮
    /**
     * Holds "ACCOUNT" or "CODE". onCreate sets it to "ACCOUNT", only switchLoginMode flips it, and
     * both login calls also send it to the server.
     */
    String loginMode;
    LinearLayout accountLayout;
    LinearLayout codeLayout;

    /**
     * Created once in onCreate; codeHandler starts it again after each accepted send request.
     */
    SmsCountdownTimer countdownTimer;  //倒计时

    TextView privacyText;              //登录即代表
    ImageView privacyIcon;             //隐私同意按钮
    /**
     * Starts false, so the first login tap opens the privacy dialog. The icon toggles it, and the
     * two dialog buttons set it.
     */
    boolean privacyAgreed;

    CloudApiClient userService;        //封装好的API类
    String account;
    /**
     * Last phone number read from the input. checkPhoneAndSendCode, showCaptcha and loginByCode
     * refresh it, and the captcha bridge reuses it when it requests the SMS code.
     */
    String phone;
    String verifyCode;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Captcha dialog and its WebView. showCaptcha builds new ones on each call, and the bridge
     * dismisses and destroys them once a result arrives.
     */
    private Dialog dialog;
    private WebView webView;
    /**
     * Handed to the captcha page's setAndroidAppId function after the page finishes loading.
     */
    private final String appId = "YOUR_CAPTCHA_APP_ID"; //验证码id
    /**
     * Used only in onActivityResult, where all entries are checked together.
     */
    String[] permissions;              //动态权限


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginMode = "ACCOUNT";
        //声明动态权限
        permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE
        };
        // 设置键盘弹出时挤压登录窗口
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Fetched before bindViews, so the client is ready when setTransparentStatusBar runs
        // below.
        userService=CloudApiClient.getInstance();
        bindViews();                 // 绑定窗口控件
        // Must run after bindViews, because it calls setOnClickListener on the fields that
        // bindViews fills; swapping the order would hit null views.
        bindClickListeners();        // 绑定按钮控件
        MyApplication.getInstance().addActivity(this);    // 加入Activity管理
        userService.setTransparentStatusBar(this);
        // 60000 ms in total with 1000 ms ticks, so after a send the code button counts down for
        // about a minute.
        countdownTimer =new SmsCountdownTimer(60000, 1000); //初始化倒计时  总时间60s  间隔时间1s
    }

    private void bindClickListeners() {
        registerText.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        privacyIcon.setOnClickListener(this);
        switchModeText.setOnClickListener(this);
    }

    private void bindViews() {
        accountLayout= findViewById(R.id.llAccount);
        codeLayout= findViewById(R.id.llCode);
        registerText = findViewById(R.id.register);
        switchModeText = findViewById(R.id.tvAccountOrCode);
        forgetPasswordText = findViewById(R.id.forgetpassword);
        accountInput = findViewById(R.id.userEt);
        passwordInput = findViewById(R.id.pwdEt);
        phoneInput=findViewById(R.id.etMobile);
        codeInput=findViewById(R.id.etVcode);
        sendCodeButton=findViewById(R.id.btnVcode);
        loginButton = findViewById(R.id.login_btn);
        errorText = findViewById(R.id.loginErrMsg);
        privacyIcon=findViewById(R.id.ivPrivacy);
        privacyText = findViewById(R.id.tvLoginPrivacy);
        // 隐私协议文本设置
        SpannableString infoPrivacy = new SpannableString("登录即代表您已同意《隐私政策》和《用户协议》");
        // Span offsets index the string's characters: 9 to 15 covers 《隐私政策》 (indices 9 through
        // 14), and 16 to 22 covers 《用户协议》 (16 through 21). Editing the text means recomputing both
        // ranges.
        infoPrivacy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse("https://static.cloudapp.example/html/privacy.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#ff4b00"));
                ds.setUnderlineText(false); //去除下划线
            }
        }, 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoPrivacy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse("https://static.cloudapp.example/html/appagree.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#ff4b00"));
                ds.setUnderlineText(false); //去除下划线
            }
        }, 16, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpans, and
        // the links would do nothing.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setText(infoPrivacy);
        privacyText.setHighlightColor(Color.parseColor("#00000000")); //设置点击后的颜色为透明，否则会一直出现高亮
    }

    /**
     * 弹出隐私政策窗口，同意用户协议才能登录
     */
    private void showPrivacyDialog() {
        // The dialog is shown before setContentView is called, because AlertDialog installs its
        // own content when it is shown; content set earlier would be replaced.
        final AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this, R.style.AlertDialogStyle).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.login_dialog_privicy);
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        TextView privacyInfo = window.findViewById(R.id.logintvPrivacy2);
        // 隐私协议文本设置
        SpannableString infoPrivacy = new SpannableString("为了更好地保障您的合法权益，请您阅读并同意《隐私政策》和《用户协议》");
        // In this 34-character string, 21 to 26 covers indices 21 to 25 and 28 to 33 covers 28 to
        // 32. Each link runs from its opening bracket through the last character of the name,
        // leaving the closing bracket plain.
        infoPrivacy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse("https://static.cloudapp.example/html/privacy.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#ff4b00"));
                ds.setUnderlineText(false); //去除下划线
            }
        }, 21, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoPrivacy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse("https://static.cloudapp.example/html/appagree.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#ff4b00"));
                ds.setUnderlineText(false); //去除下划线
            }
        }, 28, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyInfo.setMovementMethod(LinkMovementMethod.getInstance());
        privacyInfo.setText(infoPrivacy);
        privacyInfo.setHighlightColor(Color.parseColor("#00000000")); //设置点击后的颜色为透明，否则会一直出现高亮

        Button goPrivacy = window.findViewById(R.id.loginbtnPrivacyGo);
        Button exitPrivacy = window.findViewById(R.id.loginbtnPrivacyExit);
        goPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the login for the current mode directly. Unlike the login_btn branch of
                // onClick, it does not disable the login button first.
                if(loginMode.equals("ACCOUNT"))
                    LoginActivity.this.login();
                else
                    LoginActivity.this.loginByCode();
                StatService.onEvent(LoginActivity.this, "login", "登录",0);
                privacyIcon.setImageDrawable(getResources().getDrawable(R.drawable.collectionselect));
                // Recording consent here means later login taps skip this dialog, until the icon
                // or the exit button clears it.
                privacyAgreed=true;
                dialog.dismiss();
            }
        });
        exitPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing only resets the tick and closes the dialog; no login starts.
                privacyIcon.setImageDrawable(getResources().getDrawable(R.drawable.colletionnoselect));
                privacyAgreed=false;
                dialog.dismiss();
            }
        });
    }


    /**
     * 点击获取验证码，先检测手机号合法性，再调用接口。
     * 通过返回的参数判断是否需要验证码。
     * 需要，则显示验证码窗口
     * 不需要直接获取验证码
     */
    private void checkPhoneAndSendCode(){
        // The number is stored in the phone field, so the captcha page and the bridge later
        // request the code for this same number.
        phone = phoneInput.getText().toString();
        if(phone.isEmpty()){
            showError("请输入手机号");
        }
        else if(!phone.matches(AppDataUtils.mobilePhonePattern)){
            showError("请输入正确格式的手机号");
        }
        else{
            showError("");
            // On code 200, a data value of true opens the captcha, and false sends the code
            // request straight away with fixed check values. Any other code does nothing visible.
            userService.getImageCheckSwitch( "android", "2.4.10", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] binaryData) {
                    try{
                        String result=new String(binaryData,"utf-8");
                        JSONObject jo = new JSONObject(result);
                        if(jo.getInt("code")==200){
                            Boolean hidden=Boolean.valueOf(jo.getBoolean("data"));
                            if(hidden) {
                                showCaptcha();
                            }
                            else{
                                userService.checkSmsCode(phone,"YOUR_SMS_CHECK_TICKET","YOUR_SMS_CHECK_TICKET",codeHandler);
                            }
                        }

                    }catch (Exception e) {
                        e.printStackTrace();
                        // A parse or encoding error falls back to the captcha, as does a network
                        // failure below, so the user can still ask for a code.
                        showCaptcha();
                    }

                }
                @Override
                public void onFailure(int i, Header[] headers, byte[] binaryData, Throwable throwable) {

                    showCaptcha();
                }
            });
        }
    }


    /**
     * 快速登录
     */
    private void loginByCode(){
        phone=phoneInput.getText().toString();
        verifyCode=codeInput.getText().toString();
        // Checks run in order: both empty, then phone, then code. For example, an empty phone with
        // code "1234" shows "手机号不能为空". Each failure re-enables the button, because the login_btn
        // branch of onClick disabled it.
        if(phone.equals("")&&verifyCode.equals(""))
        {
            loginButton.setEnabled(true);
            showError("请输入手机号和验证码");
        }
        else if(phone.equals("")){
            loginButton.setEnabled(true);
            showError("手机号不能为空");
        }
        else if(verifyCode.equals("")){
            loginButton.setEnabled(true);
            showError("请输入验证码");
        }
        else{
            errorText.setVisibility(View.INVISIBLE);
            // Sends empty account and password with the phone and code, which mirrors login(). The
            // reply goes to the shared loginHandler.
            userService.loginAccount("","",loginMode,phone,verifyCode,loginHandler);
        }
    }

    /**
     * 时间计数器内部类
     */
    class SmsCountdownTimer extends CountDownTimer {

        public SmsCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Makes the button usable again and restores its normal look once the minute ends.
         */
        @Override
        public void onFinish() {
            sendCodeButton.setText("重新获取验证码");
            sendCodeButton.setClickable(true);
            sendCodeButton.setBackgroundResource(R.drawable.shape_frame);
            sendCodeButton.setTextColor(Color.rgb(102,102,102));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Keeps the button unclickable during the count, so no second request can start. With
            // 45000 ms left it reads "45s后重新获取".
            sendCodeButton.setClickable(false);
            sendCodeButton.setBackgroundResource(R.drawable.shape_frame1);
            sendCodeButton.setTextColor(Color.rgb(255,180,0));
            sendCodeButton.setText(millisUntilFinished / 1000 + "s后重新获取");
        }
    }

    /**
     * 显示验证码窗口
     */
    private void showCaptcha(){
        phone = phoneInput.getText().toString();
        // The phone number is checked again here, because this method is also reached from the
        // server-switch callbacks, not only from a direct tap.
        if (phone.equals("") || !phone.matches(AppDataUtils.mobilePhonePattern)) {
            showError("请输入正确格式的手机号");
        }
        else{
            showError("");
            // A translucent, title-less theme with a transparent window background means only the
            // page's own content appears over the login screen.
            dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            FrameLayout frameLayout = new FrameLayout(this);

            // 初始化 WebView
            webView = new WebView(this);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            webView.setLayoutParams(params);
            frameLayout.addView(webView);
            dialog.setContentView(frameLayout);
            dialog.setCancelable(true);

            WebSettings settings = webView.getSettings();
            // The page needs JavaScript both to run the check and to call back through the bridge
            // registered below.
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            // The name "AndroidBridge" is the object the page calls; a different name here would
            // mean the page's callback never arrives.
            webView.addJavascriptInterface(new CaptchaBridge(), "AndroidBridge");

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Runs after each page load, and appId is placed inside a single-quoted
                    // JavaScript string literal.
                    webView.evaluateJavascript("javascript:setAndroidAppId('" + appId + "')", null);
                }
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    Toast.makeText(LoginActivity.this, "本地验证码页面加载异常", Toast.LENGTH_SHORT).show();
                }
            });

            webView.setWebChromeClient(new WebChromeClient());
            // Loads the check page from the app's bundled assets, not from the network.
            webView.loadUrl("file:///android_asset/netease_captcha.html");

            dialog.show();
        }
    }


    public class CaptchaBridge {
        @JavascriptInterface
        public void onCaptchaCallback(String jsonResult) {
            // WebView calls interface methods on its own background thread. Hopping to the UI
            // thread is needed before touching the dialog, the toasts or the WebView.
            runOnUiThread(() -> handleCaptchaResult(jsonResult));
        }

        private void handleCaptchaResult(String json) {
            try {
                JSONObject result = new JSONObject(json);
                int ret = result.getInt("ret");

                // The dialog is dismissed and the WebView destroyed before branching, so every ret
                // value closes them. If "ret" is missing or the JSON is malformed, the parse
                // throws first and the dialog stays open.
                dialog.dismiss();
                webView.destroy();

                // Result 0 carries ticket and randstr, which go to checkSmsCode in place of the
                // fixed values used when no check is required.
                if (ret == 0) {
                    String ticketString = result.getString("ticket");
                    String randstr = result.getString("randstr");
                    userService.checkSmsCode(phone,ticketString,randstr,codeHandler);
                }
                else if (ret == 2) {
                    Toast.makeText(LoginActivity.this, "您关闭了验证弹窗", Toast.LENGTH_SHORT).show();
                }
                else{
                    // When "msg" is absent, the toast falls back to "验证失败".
                    String errcode = result.optString("msg", "验证失败");
                    Toast.makeText(LoginActivity.this, "验证异常：" + errcode, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 切换登录模式
     */
    private void switchLoginMode(){
        // INVISIBLE, not GONE, keeps both layouts' space reserved, so the screen does not shift
        // when the mode changes.
        if(loginMode.equals("ACCOUNT")){   //  账号登录换为快速登录
            loginMode="CODE";
            accountLayout.setVisibility(View.INVISIBLE);
            codeLayout.setVisibility(View.VISIBLE);
            // In code mode, the register text becomes a note, and onClick ignores taps on it.
            registerText.setText("未注册手机号验证码通过后将自动注册");
            switchModeText.setText("账号登录");
        }
        else{                              //  快速登录换为账号登录
            loginMode="ACCOUNT";
            accountLayout.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.INVISIBLE);
            registerText.setText("还没有账号？新用户注册");
            switchModeText.setText("验证码登录");
        }
    }

    @PermissionRequestCode(7)
    public void goForgetPwd() {
        Intent intent=new Intent(LoginActivity.this, ForgetPasswordActivity.class);
        startActivity(intent);
    }

    @PermissionRequestCode(6)
    public void goRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    /**
     * Always makes the label visible. Passing "" clears the text but leaves the label visible; the
     * login methods hide it with INVISIBLE before sending a request.
     */
    public void showError(String errorInfo) {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(errorInfo);
    }

    /**
     * 登录处理器
     */
    AsyncHttpResponseHandler loginHandler=new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] binaryData) {
            // Decodes the body as UTF-8 JSON. A code of 200 means success; any other code shows
            // the server's msg.
            try {
                String result=new String(binaryData,"utf-8");
                JSONObject jo = new JSONObject(result);
                if(jo.getInt("code")==200){ //登录成功
                    // The button stays disabled through the move to MainActivity, so a second tap
                    // cannot send another login.
                    loginButton.setEnabled(false); //禁用登录按钮
                    // getString returns JSON text whether "data" is a nested object or an encoded
                    // string, so both forms parse here.
                    JSONObject data = new JSONObject(jo.getString("data")); //得到个人信息
                    String token = data.getString("token");
                    account = data.getString("account");
                    String newUserFlag = data.getString("newUserFlag");
                    prefs = getSharedPreferences("userInfo", MODE_PRIVATE);
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("TOKEN", token); //保存TOKEN
                    prefsEditor.putString("USER_NAME", account);  //保存用户名
                    prefsEditor.putString("newUserFlag", newUserFlag); //保存新用户标识
                    // commit writes synchronously, so token, name and flag are stored before
                    // reloadUserInfo runs and MainActivity opens.
                    prefsEditor.commit();
                    userService.reloadUserInfo();
                    UiMessages.showToast("登录成功");
                    //跳转到主页面
                    Intent intent =new Intent(LoginActivity.this, MainActivity.class);
                    // 清理返回的栈
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("comment", "a");
                    startActivity(intent);
                    // Finishing removes the login screen, so Back from the main screen does not
                    // return here.
                    finish();
                }
                else{
                    // Rejected credentials re-enable the button so the user can retry after
                    // reading the message.
                    loginButton.setEnabled(true);//启用登录按钮
                    Toast.makeText(LoginActivity.this,jo.getString("msg"),Toast.LENGTH_LONG).show();
                }
            }catch (JSONException e){
                // A parse error leaves the button disabled until onStart runs again.
                ExceptionLogger.printJsonException(e);
            }catch (UnsupportedEncodingException e){
                ExceptionLogger.printEncodingException(e);
            }catch(SecurityException e){
                // 忽略权限异常
            }catch (Exception e){
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] binaryData, Throwable throwable) {
            // On a network failure, the button is re-enabled and a slow-network toast appears.
            loginButton.setEnabled(true);//启用登录按钮
            UiMessages.showSlowNetworkToast();
        }
    };


    /**
     * 验证码发送处理器
     */
    AsyncHttpResponseHandler codeHandler=new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] binaryData) {
            try {
                String result=new String(binaryData,"utf-8");
                JSONObject jo = new JSONObject(result);
                // Code 200 starts the countdown; 20027 is ignored without a message; every other
                // code shows the server's msg.
                int rc=jo.getInt("code");
                if(rc==200)
                    countdownTimer.start();
                else if (rc!=20027)
                    Toast.makeText(LoginActivity.this,jo.getString("msg"),Toast.LENGTH_LONG).show();
            }catch (JSONException e){
                ExceptionLogger.printJsonException(e);
            }catch (UnsupportedEncodingException e){
                ExceptionLogger.printEncodingException(e);
            }catch (Exception e){
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] binaryData, Throwable throwable) {
            // No countdown starts on failure, so the button stays clickable for another attempt.
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * 回调动态权限申请结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 16061 is handled; all other results are ignored after the super call.
        if (requestCode == 16061) {
            // True only when every entry in permissions is granted; one missing permission shows
            // the failure toast.
            boolean allPermissionsGranted = EasyPermissions.hasPermissions(LoginActivity.this, permissions);
            if (allPermissionsGranted) {
                Toast.makeText(LoginActivity.this, "权限申请成功!", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(LoginActivity.this, "权限申请失败!", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 应用所有按钮使用这个回调函数，根据按钮的id调用相应的功能
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id. An id without a case does nothing.
        switch (v.getId()){
            case R.id.tvAccountOrCode:
                switchLoginMode();
                break;
             case R.id.btnVcode:
                checkPhoneAndSendCode();
                break;
            // A register tap only opens registration in account mode; in code mode it has no
            // effect.
            case R.id.register:
                // 准备进行注册
                if(loginMode.equals("ACCOUNT"))
                    goRegister();
                break;
            case R.id.forgetpassword:
                goForgetPwd();
                break;
            // Toggles consent, swapping the icon between its selected and unselected drawables.
            case R.id.ivPrivacy:
                // 隐私政策同意或拒绝
                if(!privacyAgreed){
                    privacyIcon.setImageDrawable(getResources().getDrawable(R.drawable.collectionselect));
                    privacyAgreed=true;
                }else{
                    privacyIcon.setImageDrawable(getResources().getDrawable(R.drawable.colletionnoselect));
                    privacyAgreed=false;
                }
                break;
            case R.id.login_btn:
                //  登录，未同意隐私协议弹窗阻挡。同意则登录
                if(privacyAgreed){
                    // The button is disabled before the request to block double taps. Each path
                    // re-enables it on empty input, server rejection or network failure. The
                    // statistics event is recorded whether or not validation passes.
                    loginButton.setEnabled(false); //禁用登录按钮
                    if(loginMode.equals("ACCOUNT"))
                        login();
                    else
                        loginByCode();
                    // 统计登录事件
                    StatService.onEvent(this, "login", "登录",0);
                }
                else{
                    // 展示弹窗
                    showPrivacyDialog();
                }
                break;
        }
    }

    @PermissionRequestCode(5)
    public void login() {
        // Trims the account and replaces the full-width underscore with an ASCII one; for example,
        // "ab＿c " becomes "ab_c". The password is used exactly as typed.
        account = accountInput.getText().toString().trim();;
        //非法字符
        account = account.replace('＿', '_');
        String password = passwordInput.getText().toString();

        // Same check order as loginByCode: both empty, then account, then password. Each failure
        // re-enables the button.
        if(account.equals("")&&password.equals("")){
            loginButton.setEnabled(true);
            showError("请输入用户名和密码");
        }
        else if(account.equals("")){
            loginButton.setEnabled(true);
            showError("用户名不能为空");
        }
        else if(password.equals("")){
            loginButton.setEnabled(true);
            showError("密码不能为空");
        }
        else {
            errorText.setVisibility(View.INVISIBLE);
            // Sends the account and password with empty phone and code. loginHandler handles the
            // reply.
            userService.loginAccount(account,password,loginMode,"","",loginHandler);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes every activity registered through addActivity in onCreate, and then default
        // handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyApplication.getInstance().finishAllActivities();
        }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to this screen, for example from registration or password reset. It
        // re-enables the button and blanks the error text.
        loginButton.setEnabled(true); //重新启用登录按钮
        showError("");
    }
}
