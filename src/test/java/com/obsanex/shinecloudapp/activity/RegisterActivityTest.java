/*
 * Exercises registration: the test fills user name, password and phone, asks for an SMS code,
 * reads back the code the backend issued for that phone, and submits. A successful registration
 * finishes the screen, and the new account can then log in through CloudApiClient. A name already
 * taken shows the service's message and keeps the screen open. An empty form is stopped by the
 * screen's own check before any request goes out.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class RegisterActivityTest extends JobTest {

    @Test
    public void aNewUserRegistersWithTheSmsCodeAndCanThenLogIn() throws Exception {
        // Each test uses its own phone number, so the code read back belongs to this request
        // alone.
        RegisterActivity screen = register("render_fan", "abc12345", "13900002001");
        awaitToast("获取验证码成功");

        // The code is read from the backend's record for this phone, so it only exists once the
        // code toast has shown.
        type(screen, R.id.rg_vcode, BackendServer.lastSmsCode("13900002001"));
        screen.findViewById(R.id.btn_rg).performClick();
        awaitToast("注册成功");
        assertTrue(screen.isFinishing());

        // A one-element array lets the anonymous handler hand back its result: 0 means no reply
        // yet, 200 a success body, -1 any other body, -2 a failed request.
        final int[] code = {0};
        CloudApiClient.getInstance().loginAccount("render_fan", "abc12345", "ACCOUNT", "", "",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int status, Header[] headers, byte[] body) {
                        // Only the code field in the body counts, so an HTTP success carrying
                        // another code becomes -1.
                        code[0] = new String(body).contains("\"code\":200") ? 200 : -1;
                    }

                    @Override
                    public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
                        code[0] = -2;
                    }
                });
        // Waits until one of the two callbacks has run.
        await(() -> code[0] != 0);
        assertEquals(200, code[0]);
    }

    @Test
    public void aTakenUserNameIsRefusedWithTheServicesCode() throws Exception {
        // designer01 already exists, so the refusal comes only at submit, after the SMS step has
        // succeeded.
        RegisterActivity screen = register("designer01", "abc12345", "13900002002");
        awaitToast("获取验证码成功");
        type(screen, R.id.rg_vcode, BackendServer.lastSmsCode("13900002002"));
        screen.findViewById(R.id.btn_rg).performClick();
        awaitToast("用户名已注册");
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anEmptyFieldShowsTheScreensMessageAndSendsNothing() {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Nothing is typed, so the first check, the rule for the user name, produces this message.
        screen.findViewById(R.id.btn_rg).performClick();
        assertEquals("6-18位以字母开头的字符，仅支持字符数字下划线，不区分大小写",
                ((TextView) screen.findViewById(R.id.registerErrMsg)).getText().toString());
        // No toast at all shows that no request went out and came back.
        assertNull(ShadowToast.getLatestToast());
    }

    private RegisterActivity register(String user, String password, String phone) {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(screen, R.id.rg_user, user);
        type(screen, R.id.rg_pwd, password);
        type(screen, R.id.rg_phone, phone);
        screen.findViewById(R.id.rg_Cvcode).performClick();
        return screen;
    }

    private static void type(RegisterActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
