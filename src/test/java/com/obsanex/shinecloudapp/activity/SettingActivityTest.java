/*
 * Exercises the settings screen and the screens it opens: log out, password change, account
 * cancellation, the version check and the policy pages. Most tests log designer01 in and launch
 * SettingActivity directly through openSettings, which stores it in the settings field.
 * openFromSettings then taps an entry and returns the screen that tap started. Server effects are
 * checked by calling CloudApiClient directly and comparing reply codes: 200 is a successful login
 * and 20000 a refused one. The session is checked through the TOKEN key in the userInfo
 * preferences.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.AccountApi;

/** The account settings reached from the My tab (password, log out, cancel the account, version, pages). */
public class SettingActivityTest extends JobTest {
    /**
     * Set by openSettings, or by the My-tab path in the log-out test; assertions and helpers read
     * views from it.
     */
    private SettingActivity settings;

    @Test
    public void loggingOutFromTheMyTabEndsTheSessionAndOpensLogin() throws Exception {
        MainActivity main = mainTab("designer01", R.id.ll_my);
        main.findViewById(R.id.rlAccountSet).performClick();
        settings = openStarted(SettingActivity.class);
        // The token is kept so it can be put back after logout, to show that the server no longer
        // accepts it.
        String token = session().getString("TOKEN", "");

        settings.findViewById(R.id.btnlogOut).performClick();
        assertEquals("确定要退出吗？", dialogText(R.id.alterTitle));
        // btnP is the dialog's positive button. Confirming ends the session, finishes settings and
        // opens login.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnP).performClick();
        await(settings::isFinishing);
        openStarted(LoginActivity.class);
        assertFalse(session().contains("TOKEN"));
        assertFalse("a later start goes to login", CloudApiClient.getInstance().isLoggedIn());
        // the stand-in ended the session: its token is refused
        session().edit().putString("TOKEN", token).commit();
        // Reloading with the restored token makes the next request use it; 20200 is the code the
        // server returns for that ended session.
        CloudApiClient.getInstance().reloadUserInfo();
        assertEquals(20200, replyCode(CloudApiClient.getInstance()::getModelUser));
    }

    @Test
    public void aNewPasswordEndsTheSessionAndOnlyItLogsInAfterwards() throws Exception {
        ModifyPwdActivity screen = openFromSettings(R.id.rlModifyPwd, ModifyPwdActivity.class);
        assertEquals("designer01", ((TextView) screen.findViewById(R.id.tvMPName)).getText().toString());
        // Both fields match, so the change is submitted; the session then ends and the screen
        // finishes.
        type(screen, "cloud#2025", "cloud#2025");
        await(screen::isFinishing);
        openStarted(LoginActivity.class);
        assertFalse(session().contains("TOKEN"));
        assertEquals(200, login("designer01", "cloud#2025"));
        // Only the new password logs in now; the old one gets 20000.
        assertEquals(20000, login("designer01", "render2024"));
    }

    @Test
    public void anEmptyOrMismatchedNewPasswordShowsTheScreensMessage() throws Exception {
        ModifyPwdActivity screen = openFromSettings(R.id.rlModifyPwd, ModifyPwdActivity.class);
        TextView error = screen.findViewById(R.id.modifyPwdErrMsg);
        // Validation happens on the screen before any request. Empty input gives the first
        // message, a mismatch gives the second, and the screen stays open.
        type(screen, "", "");
        assertEquals("请输入新密码", error.getText().toString());
        type(screen, "cloud#2025", "cloud#2026");
        assertEquals("两次密码输入不一致", error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertFalse(screen.isFinishing());
        // The old password still logs in, showing that no change reached the server.
        assertEquals(200, login("designer01", "render2024"));
    }

    @Test
    public void cancellingTheAccountShowsTheSuccessPageAndTheStandInRefusesItsLogin() throws Exception {
        CancleActivity screen = openFromSettings(R.id.rlCancle, CancleActivity.class);
        View confirm = screen.findViewById(R.id.btnCancle);
        // Confirm stays disabled until the agreement tick is set.
        assertFalse(confirm.isEnabled());
        screen.findViewById(R.id.imgAgree).performClick();
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        // the reply resets the tick and then opens the success page
        await(() -> !confirm.isEnabled());
        openStarted(CancleSuccessActivity.class);
        assertEquals(20000, login("designer01", "render2024"));
    }

    @Test
    public void aCancellationThatDoesNotGetThroughOpensNoSuccessPage() throws Exception {
        // With the cancellation call failing, only the network toast shows, no screen is started,
        // and the account still logs in.
        serviceDown("cancelUserAccount");
        CancleActivity screen = openFromSettings(R.id.rlCancle, CancleActivity.class);
        screen.findViewById(R.id.imgAgree).performClick();
        screen.findViewById(R.id.btnCancle).performClick();
        awaitToast("网速不给力啊，努力加载中");
        assertNull(nextStartedActivity());
        assertEquals(200, login("designer01", "render2024"));
    }

    @Test
    public void theVersionCheckSaysTheAppIsUpToDate() throws Exception {
        openSettings();
        settings.findViewById(R.id.l_upVersion).performClick();
        awaitToast("当前已是最新版本");
        // INVISIBLE rather than GONE: no newer version was reported, unlike the next test, where
        // accepting the update sets the dot to GONE.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.redDotS).getVisibility());
    }

    @Test
    public void aNewerVersionShowsTheDotAndItsDialogOpensTheDownload() throws Exception {
        // Set before the screen opens, because the dot comes from the check the screen runs at
        // start.
        server.domain(AccountApi.class).newerVersion = true;
        openSettings();
        await(() -> settings.findViewById(R.id.redDotS).getVisibility() == View.VISIBLE);
        settings.findViewById(R.id.l_upVersion).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("确定要更新版本吗？", dialogText(R.id.alterTitle));
        assertEquals("1. 全景分享支持设置有效期\n2. 修复若干已知问题", dialogText(R.id.alterContent));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnP).performClick();
        // Accepting starts a VIEW intent for the download address and hides the dot.
        assertPage("https://download.cloudapp.example/app/cloudapp-latest.apk");
        assertEquals(View.GONE, settings.findViewById(R.id.redDotS).getVisibility());
    }

    @Test
    public void thePolicyNoticeAndCustomerServicePagesOpenInTheBrowser() {
        openSettings();
        settings.findViewById(R.id.tvSetPrivacy).performClick();
        assertPage("https://static.company.example/html/privacy.html");
        settings.findViewById(R.id.tvSetUser).performClick();
        assertPage("https://static.company.example/html/appagree.html");
        // CancleActivity is built directly here; its agreement link and its service entry also
        // open browser pages.
        CancleActivity cancel = Robolectric.buildActivity(CancleActivity.class).setup().get();
        cancel.findViewById(R.id.tvCancleAgree).performClick();
        assertPage("https://static.example/html/cancellationnotice.html");
        cancel.findViewById(R.id.rlService).performClick();
        assertPage("https://static.example/html/service.html?type=app");
    }

    /** Logged in as designer01, SettingActivity's entry itemId opens screen, which is returned. */
    private <T extends Activity> T openFromSettings(int itemId, Class<T> screen) throws InterruptedException {
        openSettings();
        settings.findViewById(itemId).performClick();
        return openStarted(screen);
    }

    /** SettingActivity of designer01, launched directly (the way from the My tab is the log-out test's). */
    private void openSettings() {
        loggedIn("designer01");
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static void assertPage(String url) {
        Intent page = nextStartedActivity();
        // The page must be opened as an ACTION_VIEW intent whose data is exactly url, which hands
        // it to the browser.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(url, page.getDataString());
    }

    private static void type(ModifyPwdActivity screen, String password, String again) {
        ((EditText) screen.findViewById(R.id.newPwd)).setText(password);
        ((EditText) screen.findViewById(R.id.reNewPwd)).setText(again);
        // The caller then checks either the error text or whether the screen is finishing.
        screen.findViewById(R.id.btn_modifyPwd).performClick();
    }

    private static int login(String user, String password) throws InterruptedException {
        // Calls the client's login directly with the ACCOUNT type and empty extra fields, and
        // returns the reply code that replyCode takes from the handler.
        return replyCode(h -> CloudApiClient.getInstance().loginAccount(user, password, "ACCOUNT", "", "", h));
    }

    private static String dialogText(int id) {
        // Reads from the most recently created dialog, so it must be called while the dialog under
        // test is the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static SharedPreferences session() {
        // The userInfo preferences hold the session, including the TOKEN that logout and password
        // change remove.
        return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }
}
