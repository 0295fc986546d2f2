/*
 * Drives the course detail screen against the in-process backend for a logged-in user. Each test
 * opens a course by id through open, which waits until the buy button shows the text that the
 * bought state and the price lead to. The test then works the catalog list, the favour button or
 * the purchase dialogs. Results are checked on screen, through toasts, dialog texts and the intent
 * of the next started activity, and also in the backend's own records of users, purchases and
 * favourites. Each step must therefore be awaited before its backend assertion.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.CourseApi;

public class CourseDetailActivityTest extends JobTest {
    /**
     * Set by open, so that the tests and the helpers read the same instance.
     */
    private CourseDetailActivity screen;

    @Test
    public void aBoughtCourseOffersEveryLessonToWatch() throws Exception {
        // For a bought course the button reads the watch label rather than a price, so open
        // returning already confirms the bought state has arrived.
        Button buy = open("designer01", "c102", "去观看");
        assertEquals("V-Ray室内渲染全流程", ((TextView) screen.findViewById(R.id.tvOnlineCourseName)).getText().toString());
        ListView catalog = screen.findViewById(R.id.lvCourseCatalog);
        await(() -> catalog.getAdapter() != null);
        assertEquals(3, catalog.getAdapter().getCount());
        assertEquals("课时2：室内灯光布置", rowText(catalog, 1, R.id.tvCatalogTitle));

        // A tap on catalog row 1 starts the player on that lesson's video id, while the buy button
        // starts it with an empty video id.
        catalog.performItemClick(null, 1, 1);
        assertPlayer(nextStartedActivity(), "c102", "v10202");
        buy.performClick();
        assertPlayer(nextStartedActivity(), "c102", "");
    }

    @Test
    public void aCourseNotBoughtShowsItsPriceOffersItsTrialLessonAndIsFavoured() throws Exception {
        // When the course is not bought, the button shows the price, 119.0 here.
        open("designer01", "c112", "购买该课程：119.0 炫豆");
        // the loading cover goes once the detail, the bought state and the discount are in
        await(() -> screen.findViewById(R.id.rlCDLoading).getVisibility() == View.GONE);
        ListView catalog = screen.findViewById(R.id.lvCourseCatalog);
        await(() -> catalog.getAdapter() != null);
        // Row 1 is refused with a toast while row 0 starts the player, so row 0 plays without a
        // purchase.
        catalog.performItemClick(null, 1, 1);
        awaitToast("您还没有购买此课程，请先去购买才能观看");
        catalog.performItemClick(null, 0, 0);
        assertPlayer(nextStartedActivity(), "c112", "v11201");

        // The favour button toggles. The first tap makes c112 the user's first favourite in the
        // backend, the second tap removes it, and each tap has its own toast.
        screen.findViewById(R.id.ibCDFavor).performClick();
        awaitToast("收藏成功，可以去我的—我的收藏中查看");
        assertEquals("c112", server.domain(CourseApi.class).favorites("designer01").get(0));
        screen.findViewById(R.id.ibCDFavor).performClick();
        awaitToast("取消收藏");
        assertFalse(server.domain(CourseApi.class).favorites("designer01").contains("c112"));
    }

    @Test
    public void buyingWithDouPaysTheSalePriceAndLeadsToTheLessons() throws Exception {
        Button buy = open("designer01", "c103", "购买该课程：89.0 炫豆");
        buy.performClick();
        // The charge dialog repeats the button's price, 89.0, and its charge button sends the
        // purchase.
        Dialog charge = ShadowDialog.getLatestDialog();
        assertEquals("89.0", text(charge, R.id.tvDiaCourseCharge));
        charge.getWindow().findViewById(R.id.btnDiaCharge).performClick();

        // The result dialog replaces the charge dialog once the reply arrives, and comparing
        // instances tells the two apart.
        await(() -> ShadowDialog.getLatestDialog() != charge);
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("购买成功", text(result, R.id.tvDiaChargeSorF));
        assertEquals("感谢您的支持", text(result, R.id.tvDiaChargeSorF1));
        // Exactly the price is debited: the seeded 1280 less 89 leaves 1191.
        assertEquals(1280 - 89, server.user("designer01").dou, 0);
        assertTrue(server.domain(CourseApi.class).bought("designer01", "c103"));
        await(() -> buy.getText().toString().equals("去观看"));

        // After the purchase, the result dialog's button starts the player for the whole course,
        // with an empty video id.
        result.getWindow().findViewById(R.id.btnDiaChargeSorF).performClick();
        assertPlayer(nextStartedActivity(), "c103", "");
    }

    @Test
    public void tooFewDouRefuseThePurchaseAndOfferToCharge() throws Exception {
        // studio88 holds 12, below the 99.0 price, so the purchase fails and its balance and
        // purchases stay as they were.
        open("studio88", "c102", "购买该课程：99.0 炫豆").performClick();
        Dialog charge = ShadowDialog.getLatestDialog();
        charge.getWindow().findViewById(R.id.btnDiaCharge).performClick();

        await(() -> ShadowDialog.getLatestDialog() != charge);
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("支付失败", text(result, R.id.tvDiaChargeSorF));
        assertEquals("炫豆不足，请先充值再购买", text(result, R.id.tvDiaChargeSorF1));
        assertEquals(12, server.user("studio88").dou, 0);
        assertFalse(server.domain(CourseApi.class).bought("studio88", "c102"));

        // From the failure dialog, the button leads to the recharge screen.
        result.getWindow().findViewById(R.id.btnDiaChargeSorF).performClick();
        assertEquals(DowndotChargeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    /** Opens the course's detail as the lists do and waits until its button reads buttonText. */
    private Button open(String user, String cid, String buttonText) throws InterruptedException {
        loggedIn(user);
        // The course id travels in the "cid" extra.
        screen = Robolectric.buildActivity(CourseDetailActivity.class, new Intent().putExtra("cid", cid)).setup().get();
        Button buy = screen.findViewById(R.id.btnOnlineCourseBuy);
        await(() -> buy.getText().toString().equals(buttonText));
        return buy;
    }

    /**
     * An expected videoId of "" needs the extra to be present and empty, since a missing extra
     * reads as null and would fail.
     */
    private static void assertPlayer(Intent intent, String cid, String videoId) {
        assertEquals(CourseBroatcastActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(cid, intent.getStringExtra("cid"));
        assertEquals(videoId, intent.getStringExtra("videoId"));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.getWindow().findViewById(id)).getText().toString();
    }
}
