/*
 * Tests the login screen's two modes against the in-process backend: user name with password, and
 * phone with SMS code. termsTicked builds the screen and ticks the privacy terms, and codeMode
 * switches to the phone mode and types a number. The tests then check toasts, the started main
 * screen and the session saved in the "userInfo" preferences and read by the app's client. The
 * captcha test answers through the page's script bridge. The sign-up test ends on the main
 * screen's dialog, where a new phone user sets a name and password.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AccountApi;
import backend.BackendServer;

/**
 * Logging in with user name and password or with phone and SMS code, and a new phone user's name
 * and password. (The back key of this screen ends the process through MyApplication.finishAllActivities, which
 * calls System.exit: not pressed in the test JVM.)
 */
public class LoginActivityTest extends JobTest {
    /**
     * Built either by termsTicked or directly by the first test.
     */
    private LoginActivity login;

    @Test
    public void aUserLogsInAfterAcceptingTheTermsAndALaterStartKeepsTheSession() throws Exception {
        // The screen is built without ticking the terms, so the login tap opens the terms dialog,
        // and that dialog's accept button carries on with the login.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(R.id.userEt, "designer01");
        type(R.id.pwdEt, "render2024");
        login.findViewById(R.id.login_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.loginbtnPrivacyGo).performClick();
        awaitToast("登录成功");
        // After login the main screen gets the "comment" extra "a" and the login screen finishes.
        assertEquals("a", openStarted(MainActivity.class).getIntent().getStringExtra("comment"));
        assertTrue(login.isFinishing());

        // a later start, in a new process that reads the saved session; the seeded start-up ad taken off
        CloudApiClient.getInstance().clearInstance();
        // With no ad to fetch, laterStart(false) waits only the launcher's 2 s before the main
        // screen starts.
        server.domain(AccountApi.class).ads.remove(0);
        laterStart(false);
        openStarted(MainActivity.class);
        // The session read back from storage names the user.
        assertEquals("designer01", CloudApiClient.userName);
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServicesMessage() throws Exception {
        termsTicked();
        type(R.id.userEt, "designer01");
        type(R.id.pwdEt, "render2025");
        login.findViewById(R.id.login_btn).performClick();
        // The refusal leaves the button usable and starts no screen.
        awaitToast("用户名或密码错误");
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
        assertNull(nextStartedActivity());

        // a login that does not get through can be tried again too
        serviceDown("loginAccount");
        // The fields are unchanged, so the same tap now meets a failing request and gets the
        // network toast.
        login.findViewById(R.id.login_btn).performClick();
        awaitToast("网速不给力啊，努力加载中");
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
    }

    @Test
    public void emptyFieldsAreAskedForAndNothingIsSent() {
        termsTicked();
        login.findViewById(R.id.login_btn).performClick();
        // The check is local: the message shows in the error view, no toast appears at all and the
        // button stays usable.
        assertEquals("请输入用户名和密码", text(R.id.loginErrMsg));
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aPhoneLogsInWithTheSmsCodeWhileTheButtonCountsDown() throws Exception {
        termsTicked();
        codeMode("13800001001");
        login.findViewById(R.id.btnVcode).performClick();
        // The countdown starts at 60s and ticks each second, so 1.5 s of looper time moves it to
        // 59s; the button is not clickable while it runs.
        await(() -> text(R.id.btnVcode).equals("60s后重新获取"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("59s后重新获取", text(R.id.btnVcode));
        assertFalse(login.findViewById(R.id.btnVcode).isClickable());

        // lastSmsCode gives the code the backend sent to this phone, typed as the user would.
        type(R.id.etVcode, BackendServer.lastSmsCode("13800001001"));
        login.findViewById(R.id.login_btn).performClick();
        awaitToast("登录成功");
        openStarted(MainActivity.class);
        assertEquals("designer01", CloudApiClient.userName);
        // A known phone's login saves newUserFlag as "false".
        assertEquals("false", userInfo().getString("newUserFlag", ""));
    }

    @Test
    public void whenTheServiceAsksForItTheCaptchaComesBeforeTheSmsCode() throws Exception {
        // imageCheck makes the backend ask for the captcha, so the code button opens the captcha
        // page before any SMS is sent.
        server.domain(AccountApi.class).imageCheck = true;
        termsTicked();
        codeMode("13800001002");

        // Robolectric's WebView runs no script: the test answers through the bridge the page calls
        LoginActivity.CaptchaBridge bridge = captcha();
        // A ret of 2 closes the captcha with a toast, dismisses the dialog and leaves the button
        // on its first label with no countdown.
        bridge.onCaptchaCallback("{\"ret\":2}");
        assertEquals("您关闭了验证弹窗", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("获取验证码", text(R.id.btnVcode));

        // A result with ret 0 and a ticket lets the code request through, and the countdown
        // starts.
        captcha().onCaptchaCallback("{\"ret\":0,\"ticket\":\"8f3a0c\",\"randstr\":\"k2x9\"}");
        await(() -> text(R.id.btnVcode).equals("60s后重新获取"));
    }

    @Test
    public void anUnknownPhoneIsSignedUpAndThenSetsItsUserNameAndPasswordOnTheMainScreen() throws Exception {
        termsTicked();
        codeMode("13900003001");
        login.findViewById(R.id.btnVcode).performClick();
        // The code is sent in the background, so the test waits until the backend has one for this
        // phone before typing it.
        await(() -> BackendServer.lastSmsCode("13900003001") != null);
        type(R.id.etVcode, BackendServer.lastSmsCode("13900003001"));
        login.findViewById(R.id.login_btn).performClick();
        awaitToast("登录成功");
        // An unknown phone is signed up as "m" followed by the number, and the flag is "true"; the
        // main screen then asks for a name and password.
        assertEquals("true", userInfo().getString("newUserFlag", ""));
        assertEquals("13900003001", server.user("m13900003001").phone);

        openStarted(MainActivity.class);
        // The main screen may show several dialogs, so the name dialog is found by its field.
        Dialog dialog = shownDialogWith(R.id.etDailogUser);
        ((EditText) dialog.findViewById(R.id.etDailogUser)).setText("render_m01");
        ((EditText) dialog.findViewById(R.id.etDailogPwd)).setText("abc12345");
        ((EditText) dialog.findViewById(R.id.etDailogRePwd)).setText("abc12346");
        dialog.findViewById(R.id.btnSaveUserMsg).performClick();
        // Mismatched passwords keep the dialog open and show the error text in it.
        assertEquals("两次输入密码不一致", ((TextView) dialog.findViewById(R.id.tvDialogErrMsg)).getText().toString());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.etDailogRePwd)).setText("abc12345");
        dialog.findViewById(R.id.btnSaveUserMsg).performClick();
        // Matching passwords close the dialog. The backend renames the account, so the old name is
        // gone, the new password is stored and the flag goes back to "false".
        assertFalse(dialog.isShowing());
        await(() -> "render_m01".equals(CloudApiClient.userName));
        assertEquals("abc12345", server.user("render_m01").password);
        assertNull(server.user("m13900003001"));
        assertEquals("false", userInfo().getString("newUserFlag", ""));
    }

    private void termsTicked() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With the privacy tick tapped, a login tap goes ahead without the terms dialog.
        login.findViewById(R.id.ivPrivacy).performClick();
    }

    private void codeMode(String phone) {
        // The toggle shows the code fields and relabels itself as the account-login choice.
        login.findViewById(R.id.tvAccountOrCode).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.llCode).getVisibility());
        assertEquals("账号登录", text(R.id.tvAccountOrCode));
        type(R.id.etMobile, phone);
    }

    /** Asks for the code and returns the bridge of the captcha page that opens. */
    private LoginActivity.CaptchaBridge captcha() throws InterruptedException {
        login.findViewById(R.id.btnVcode).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The WebView sits as the first child of the first child of the dialog's content, and it
        // must have loaded the captcha asset page.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        WebView page = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals("file:///android_asset/netease_captcha.html", shadowOf(page).getLastLoadedUrl());
        // The object registered as "AndroidBridge" is the activity's bridge that the page would
        // call.
        return (LoginActivity.CaptchaBridge) shadowOf(page).getJavascriptInterface("AndroidBridge");
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    /**
     * The preferences where login keeps the session and the newUserFlag.
     */
    private static SharedPreferences userInfo() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }
}
