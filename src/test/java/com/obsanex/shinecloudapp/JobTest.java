package com.obsanex.shinecloudapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.activity.AdActivity;
import com.obsanex.shinecloudapp.activity.MainActivity;
import com.obsanex.shinecloudapp.activity.StartActivity;
import com.obsanex.shinecloudapp.entity.AdEntity;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.util.ImageDownloader;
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
        // A phone's shared storage volume; without one Environment.isExternalStorageManager() fails (My tab).
        ShadowEnvironment.addExternalDir("emulated");
    }

    @After
    public void stopBackend() throws InterruptedException {
        settled(); // the replies still on their way arrive in this test, not in the next one
        server.stop();
    }

    /** Runs the main looper until the stand-in has answered every request the screens sent (5 s at most). */
    protected void settled() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!server.quietFor(300) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs user in as the login screen does: the session the stand-in issued, saved in "userInfo". */
    protected void loggedIn(String user) {
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("TOKEN", server.login(user)).putString("USER_NAME", user).commit();
        CloudApiClient.getInstance().reloadUserInfo();
    }

    /** Runs the main looper, where the replies of the stand-in arrive, until condition holds (10 s at most). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, 10);
    }

    /** As await(condition), for screens that take longer: seconds at most. */
    protected static void await(BooleanSupplier condition, int seconds) throws InterruptedException {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The stand-in answers these requests with a server error, as a service that is down. */
    protected void serviceDown(String... apiNames) {
        for (String apiName : apiNames) {
            server.on(apiName, request -> {
                throw new IllegalStateException("the service is down");
            });
        }
    }

    /** Waits for a toast with this text. */
    protected static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The main screen of user as the launcher opens it, switched to the tab tabId (R.id.ll_study, ...). */
    protected MainActivity mainTab(String user, int tabId) {
        loggedIn(user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("comment", ""))
                .setup().get();
        main.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** A fragment that no screen of the app hosts, shown in a plain FragmentActivity as a host shows it. */
    protected static <T extends Fragment> T hosted(T fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** The content of the popup window shown last. */
    protected static View popupContent() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * How many rows a list or grid has (0 before it has an adapter). Waiting on this rather than on row texts keeps the
     * rows' images from being requested again at each turn.
     */
    protected static int itemCount(AdapterView<?> list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** A list or grid comes to rest with its last row in view, as after the user's scroll to its end. */
    protected static void scrolledToEnd(AbsListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The user pulls a list at its top down by 590 px and lets go (pull to refresh). */
    protected static void pulledDown(View list) {
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** The text of the view textId in the row at position of a list or grid. */
    protected static String rowText(AdapterView<?> list, int position, int textId) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    /** Sends one request of the app's client and returns the code of the stand-in's reply (-1: no reply). */
    protected static int replyCode(Consumer<AsyncHttpResponseHandler> request) throws InterruptedException {
        int[] code = {0};
        request.accept(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, byte[] body) {
                try {
                    code[0] = new JSONObject(new String(body)).getInt("code");
                } catch (JSONException e) {
                    code[0] = -1;
                }
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
                code[0] = -1;
            }
        });
        await(() -> code[0] != 0);
        return code[0];
    }

    protected static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * A later start, the privacy terms accepted before: the launcher once its 2 s are over; when adComes, after the
     * reply to its ad request and the download of the ad's image, as on a phone where both take less.
     */
    protected static StartActivity laterStart(boolean adComes) throws InterruptedException {
        RuntimeEnvironment.getApplication().getSharedPreferences("welVersion", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstIn", false).commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        if (adComes) {
            await(() -> !StartActivity.ads.isEmpty() && imageCached(StartActivity.ads.get(0)));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return start;
    }

    private static boolean imageCached(AdEntity ad) {
        String path = ImageDownloader.cacheDir + ad.getName() + ad.getId() + ".jpg";
        try {
            return new File(path).exists() && AdActivity.fileMd5(path).equalsIgnoreCase(ad.getMd5Str());
        } catch (Exception e) {
            return false;
        }
    }

    /** The dialog on show whose window holds the view id, or null (for screens that show several at once). */
    protected static Dialog shownDialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow().findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Opens, as the system would, the next screen of type that the app starts (or started), passing over others. */
    protected static <T extends Activity> T openStarted(Class<T> type) throws InterruptedException {
        Intent[] started = {null};
        await(() -> {
            for (Intent i; started[0] == null && (i = nextStartedActivity()) != null; ) {
                started[0] = i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()) ? i : null;
            }
            return started[0] != null;
        });
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }
}
