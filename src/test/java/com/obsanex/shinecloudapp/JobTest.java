package com.obsanex.shinecloudapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obsanex.shinecloudapp.activity.StartActivity;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Base of the job tests: the backend stand-in runs in-process, seeded afresh for each test, on the port of the
 * app's setting; the app's session starts empty.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = new BackendServer();
        server.start(BackendServer.appPort());
        CloudApiClient.getInstance().clearInstance();
        // The app's static start-up ad list: a fresh process starts with none.
        StartActivity.ads.clear();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Logs user in as the login screen does: the session the stand-in issued, saved in "userInfo". */
    protected void loggedIn(String user) {
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("TOKEN", server.login(user)).putString("USER_NAME", user).commit();
        CloudApiClient.getInstance().reloadUserInfo();
    }

    /** Runs the main looper, where the replies of the stand-in arrive, until condition holds (10 s at most). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits for a toast with this text. */
    protected static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
