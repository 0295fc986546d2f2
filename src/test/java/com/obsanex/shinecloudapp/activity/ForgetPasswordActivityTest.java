/*
 * Tests resetting a forgotten password. codeSent goes from the login screen's link to the
 * forgot-password form, fills in user and phone, and asks for an SMS code. One test enters the
 * code the test server last sent to that phone, sets a new password on ResetPwdActivity, and then
 * checks real logins with the old and new passwords. The other enters a code that is sure to be
 * wrong and checks that nothing moves on.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendServer;

/** A forgotten password is reset with an SMS code. */
public class ForgetPasswordActivityTest extends JobTest {

    @Test
    public void theNewPasswordReplacesTheOldOne() throws Exception {
        ForgetPasswordActivity forget = codeSent();
        type(forget, R.id.fpd_vcode, BackendServer.lastSmsCode("13800001001"));
        retrieve(forget);
        // A correct code finishes this screen and starts the reset screen.
        await(forget::isFinishing);

        ResetPwdActivity reset = openStarted(ResetPwdActivity.class);
        type(reset, R.id.setNewPwd, "frame#2025");
        type(reset, R.id.reSetNewPwd, "frame#2025");
        reset.findViewById(R.id.btnResetPwd).performClick();
        awaitToast("重置成功");
        // After the reset, the app returns to the login screen.
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(reset.isFinishing());

        // The old password now gets reply code 20000; the new one gets 200.
        assertEquals(20000, login("render2024"));
        assertEquals(200, login("frame#2025"));
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        ForgetPasswordActivity forget = codeSent();
        String code = BackendServer.lastSmsCode("13800001001");
        // Picks a code that differs from the one sent: 000000 unless that was the one sent.
        type(forget, R.id.fpd_vcode, code.equals("000000") ? "111111" : "000000");
        retrieve(forget);
        awaitToast("验证码不正确");
        assertFalse(forget.isFinishing());
        // No reset screen was started.
        assertNull(nextStartedActivity());
    }

    /** From the login screen's link: user name and phone typed, the code asked for. */
    private ForgetPasswordActivity codeSent() throws InterruptedException {
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.forgetpassword).performClick();
        ForgetPasswordActivity forget = openStarted(ForgetPasswordActivity.class);
        type(forget, R.id.fpd_user, "designer01");
        type(forget, R.id.fpd_phone, "13800001001");
        forget.findViewById(R.id.fpd_Cvcode).performClick();
        awaitToast("获取验证码成功");
        return forget;
    }

    /** Presses 找回密码 (a button of the layout without an id). */
    private static void retrieve(ForgetPasswordActivity forget) {
        // The button has no id, so it is found by its text among the children of the user field's
        // parent.
        ViewGroup form = (ViewGroup) forget.findViewById(R.id.fpd_user).getParent();
        for (int i = 0; i < form.getChildCount(); i++) {
            View child = form.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals("找回密码")) {
                child.performClick();
            }
        }
    }

    private static int login(String password) throws InterruptedException {
        // Calls the login API directly with the handler that replyCode supplies, and returns the
        // reply code.
        return replyCode(h -> CloudApiClient.getInstance().loginAccount("designer01", password, "ACCOUNT", "", "", h));
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
