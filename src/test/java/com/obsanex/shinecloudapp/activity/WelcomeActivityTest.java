/*
 * Starts the app from StartActivity on a fresh install: StartActivity finishes and hands over to
 * WelcomeActivity, whose privacy dialog is then walked through. Accepting must open LoginActivity
 * and store isFirstIn as false in the welVersion preferences. Refusing and then exiting must
 * finish the welcome screen, open nothing and leave those preferences empty, so the terms are
 * asked again. click asserts that every button also closes its dialog, and each step reads the
 * newest dialog because each button replaces the one before.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The first start asks for the privacy terms. */
public class WelcomeActivityTest extends JobTest {

    @Test
    public void acceptingThePrivacyTermsOpensTheLoginScreenAndIsNotAskedAgain() throws Exception {
        WelcomeActivity welcome = firstStart();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) terms.getWindow().findViewById(R.id.tvPrivacy2)).getText().toString()
                .contains("《隐私协议政策》和《用户协议》"));
        click(terms, R.id.btnPrivacyYes);
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // With true as the default, a missing key would read as a first start, so false proves the
        // value was written.
        assertFalse(welVersion().getBoolean("isFirstIn", true));
    }

    /** Refusing shows the exit dialog; its exit closes the app: the welcome screen, the only one left, finishes. */
    @Test
    public void refusingShowsTheExitDialogWhichCanGoBackToTheTermsOrCloseTheApp() throws Exception {
        WelcomeActivity welcome = firstStart();
        // No opens the exit dialog, Go returns to the terms, No opens the exit dialog again, and
        // Exit closes the app.
        click(ShadowAlertDialog.getLatestAlertDialog(), R.id.btnPrivacyNo);
        click(ShadowAlertDialog.getLatestAlertDialog(), R.id.btnPrivacyGo);
        click(ShadowAlertDialog.getLatestAlertDialog(), R.id.btnPrivacyNo);
        click(ShadowAlertDialog.getLatestAlertDialog(), R.id.btnPrivacyExit);
        assertTrue(welcome.isFinishing());
        assertNull(nextStartedActivity());
        assertTrue(welVersion().getAll().isEmpty());
    }

    private static WelcomeActivity firstStart() throws InterruptedException {
        // On a first start StartActivity finishes at once, and the activity it started is the
        // welcome screen.
        assertTrue(Robolectric.buildActivity(StartActivity.class).setup().get().isFinishing());
        return openStarted(WelcomeActivity.class);
    }

    private static void click(AlertDialog dialog, int id) {
        dialog.getWindow().findViewById(id).performClick();
        assertFalse(dialog.isShowing());
    }

    private static SharedPreferences welVersion() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("welVersion", Context.MODE_PRIVATE);
    }
}
