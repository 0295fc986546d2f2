/*
 * Covers a later start. StartActivity starts the app's service, finishes, and opens the ad screen
 * when the backend has an ad; otherwise it goes straight to the main screen with a saved session,
 * or to login without one. The ad screen shows its image and counts down from 3 before opening
 * login. A skip opens the main screen at once, and the detail button opens the ad's link or, for a
 * coupon ad, the main screen and then the coupon list. The backend counts skips and detail clicks
 * per ad.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.AccountApi;

/** A later start, with the start-up ad when one came, else straight to the main or the login screen. */
public class StartActivityTest extends JobTest {

    @Test
    public void theAdThatCameShowsItsImageAndCountsDownToTheLoginScreen() throws Exception {
        AdActivity ad = adScreen();
        assertNotNull(((ImageView) ad.findViewById(R.id.ivAd)).getDrawable());
        TextView time = ad.findViewById(R.id.tvTime);
        // The count starts at 3, and 1.5 s later it reads 2.
        assertEquals("3", time.getText().toString());
        milliseconds(1500);
        assertEquals("2", time.getText().toString());
        // Another 2 s, 3.5 s in total, runs the count out; with no session saved, login opens.
        milliseconds(2000);
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void skippingTheAdCountsTheSkipAndOpensTheMainScreenOfTheSavedSession() throws Exception {
        loggedIn("designer01");
        AdActivity ad = adScreen();
        ad.findViewById(R.id.goNext).performClick();
        // The main screen gets the string extra comment with the value "comment".
        assertEquals("comment", openStarted(MainActivity.class).getIntent().getStringExtra("comment"));
        // The counts kept under key 1 hold skips at index 0 and detail clicks at index 1.
        await(() -> server.domain(AccountApi.class).adCounts.get(1)[0] == 1);
        // the countdown runs out without a second jump
        milliseconds(4000);
        // Had the skip not stopped the countdown, a second screen would have been started here.
        assertNull(nextStartedActivity());
    }

    @Test
    public void theAdsDetailOpensItsLinkAndCountsTheClick() throws Exception {
        AdActivity ad = adScreen();
        ad.findViewById(R.id.goDetailBtn).performClick();
        Intent browser = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The detail button opens the ad's detail image address with a view intent.
        assertEquals("http://127.0.0.1:18080/img/ad-spring-detail.png", browser.getDataString());
        await(() -> server.domain(AccountApi.class).adCounts.get(1)[1] == 1);
    }

    @Test
    public void anAdOfTheCouponsOpensTheMainScreenOnTheCouponList() throws Exception {
        // Setting the ad's comment to JumpToCouponPage before the start sends its detail button
        // down the coupon route.
        server.domain(AccountApi.class).ads.getJSONObject(0).getJSONObject("advertisementBase")
                .put("comment", "JumpToCouponPage");
        loggedIn("designer01");
        adScreen().findViewById(R.id.goDetailBtn).performClick();
        openStarted(MainActivity.class);
        // The main screen then starts the ticket list itself.
        assertEquals(TicketListActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAnAdTheLauncherOpensTheMainScreenForASavedSessionElseTheLoginScreen() throws Exception {
        // With the ad removed, the launcher opens no ad screen.
        server.domain(AccountApi.class).ads.remove(0);
        // No session is saved yet, so the launcher finishes and opens login.
        assertTrue(laterStart(false).isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        loggedIn("designer01");
        laterStart(false);
        // With a saved session, the same start opens the main screen with its comment extra.
        assertEquals("comment", openStarted(MainActivity.class).getIntent().getStringExtra("comment"));
    }

    /** The launcher starts the app's service, and opens the ad once its 2 s are over. */
    private AdActivity adScreen() throws InterruptedException {
        StartActivity start = laterStart(true);
        // The service is started with an intent whose action is the service's class name.
        assertEquals("com.obsanex.shinecloudapp.service.ShineCloudService",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        // The launcher finishes once it has handed over, so only the ad screen stays.
        assertTrue(start.isFinishing());
        return openStarted(AdActivity.class);
    }

    /** Lets time pass on the main looper (its steps may add a few ms: the counts here leave a margin). */
    private static void milliseconds(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
