/*
 * Drives MainActivity as the launcher opens it for a saved session: the Home feeds, each tab's
 * fragment and data, and the dialogs shown at launch. These are the unread-notices dialog, the
 * marketing and VIP pop-ups, and the pushed-coupon dialog. Taps and pop-up choices are checked
 * against server records (registrations, operations, pushed coupons) and against started intents.
 * mainScreen logs in and builds the screen; tab switches and waits for exactly one visible
 * fragment; rows reads one text view from every adapter row.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.fragment.MaterialFragment;
import com.obsanex.shinecloudapp.fragment.MyFragment;
import com.obsanex.shinecloudapp.fragment.RecommendFragment;
import com.obsanex.shinecloudapp.fragment.StudyFragment;
import com.obsanex.shinecloudapp.fragment.TaskFragment;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.AccountApi;
import backend.CouponApi;
import backend.MessageApi;

/** The main screen as the launcher opens it, its launch dialogs, Home and the tabs. */
public class MainActivityTest extends JobTest {
    /** The marketing pop-ups by title: their uuid and the page their button opens. */
    private static final Map<String, List<String>> POPUPS = Map.of(
            "金牌会员限时特惠", List.of("m-2024-gold", "https://portal.example/activity/gold"),
            "渲染节充值返利", List.of("m-2024-render", "https://www.example"));

    @Test
    public void homeShowsTheNewestOfEachKindAndEachTabShowsItsOwnData() throws Exception {
        MainActivity main = mainScreen("designer01");
        GridView models = main.findViewById(R.id.gvNewestModels);
        GridView courses = main.findViewById(R.id.gvNewestCourses);
        ListView tasks = main.findViewById(R.id.gvRenders);
        RecyclerView articles = main.findViewById(R.id.rvTechArticle);
        Banner banner = main.findViewById(R.id.banner);
        // Home's feeds load asynchronously, so every list and the banner must be filled before any
        // row is read.
        await(() -> models.getAdapter() != null && courses.getAdapter() != null && tasks.getAdapter() != null
                && articles.getAdapter().getItemCount() > 0 && banner.getChildCount() > 0);
        // The banner's last child carries the seeded ad's title.
        assertEquals("新用户渲染礼包", ((TextView) banner.getChildAt(banner.getChildCount() - 1)).getText().toString());
        assertEquals(List.of("新中式实木餐椅", "现代布艺三人沙发", "现代简约双人床", "水晶吊灯"), rows(models, R.id.tvSMname));
        assertEquals(List.of("3ds Max零基础建模入门", "V-Ray室内渲染全流程", "Corona写实灯光技巧", "SketchUp快速方案建模"),
                rows(courses, R.id.tvCname));
        assertEquals(List.of("客厅日景效果图", "主卧夜景", "厨房漫游动画"), rows(tasks, R.id.thName));
        assertEquals(4, articles.getAdapter().getItemCount());
        // the launch bookkeeping
        await(() -> server.domain(AccountApi.class).registrations("designer01") == 1);

        assertTrue(tab(main, R.id.ll_study) instanceof StudyFragment);
        await(() -> ((GridView) main.findViewById(R.id.gvStudy)).getAdapter() != null);
        assertTrue(tab(main, R.id.ll_task) instanceof TaskFragment);
        ListView taskList = main.findViewById(R.id.lvTask);
        // Seven tasks, not counting the list's header and footer views.
        await(() -> taskList.getCount() - taskList.getHeaderViewsCount() - taskList.getFooterViewsCount() == 7);
        assertTrue(tab(main, R.id.ll_material) instanceof MaterialFragment);
        GridView materials = main.findViewById(R.id.gvMetarial);
        await(() -> materials.getAdapter() != null && materials.getAdapter().getCount() > 0);
        assertTrue(tab(main, R.id.ll_my) instanceof MyFragment);
        // The My tab must show the nickname, beans, balance and a non-empty chit count together.
        await(() -> text(main, R.id.tvNickname).equals("昵称：云端设计师") && text(main, R.id.tvBean).equals("1280")
                && text(main, R.id.tv_my_charge).equals("356.5") && !text(main, R.id.tv_my_chitNum).isEmpty());
        assertTrue(tab(main, R.id.ll_home) instanceof RecommendFragment);
    }

    @Test
    public void unreadNoticesShowAtLaunchAndLeadToTheMessagesOrTheTopUp() throws Exception {
        mainScreen("designer01");
        await(() -> shownDialogWith(R.id.lvNoReadMsg) != null);
        Dialog notices = shownDialogWith(R.id.lvNoReadMsg);
        ListView list = notices.findViewById(R.id.lvNoReadMsg);
        assertEquals(List.of("余额不足提醒", "模型免费下载券到账通知", "渲染任务状态变更通知", "用户反馈回复"),
                rows(list, R.id.tv_nomsg_status));

        // The balance notice's action opens the top-up selection.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_nomsg_progress).performClick();
        assertEquals(ChargeSelect1Activity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // The more-messages button opens the messages screen and closes the dialog.
        notices.findViewById(R.id.btnGetMoreMsg).performClick();
        assertEquals(MsgActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertFalse(notices.isShowing());
    }

    @Test
    public void theMarketingPopupIsShownUntilFollowedOrClosedAndTheVipPopupShowsToo() throws Exception {
        mainScreen("designer01");
        await(() -> shownDialogWith(R.id.tvAdTitle) != null && shownDialogWith(R.id.btnPopUp) != null);
        // The VIP pop-up is closed first so that the marketing pop-up can be handled on its own.
        Dialog vip = shownDialogWith(R.id.btnPopUp);
        vip.findViewById(R.id.btnPopUp).performClick();
        assertFalse(vip.isShowing());

        Dialog popup = shownDialogWith(R.id.tvAdTitle);
        // Which pop-up is shown is read from its title, and POPUPS gives its uuid and expected
        // page.
        String title = ((TextView) popup.findViewById(R.id.tvAdTitle)).getText().toString();
        popup.findViewById(R.id.btnAd).performClick();
        Intent browser = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(POPUPS.get(title).get(1), browser.getDataString());
        // Following the pop-up is recorded on the server as operation 1 for its uuid.
        await(() -> Integer.valueOf(1).equals(server.domain(MessageApi.class).operation("designer01",
                POPUPS.get(title).get(0))));

        // the next start offers the other one; closing it is recorded too
        mainScreen("designer01");
        await(() -> shownDialogWith(R.id.tvAdTitle) != null);
        Dialog other = shownDialogWith(R.id.tvAdTitle);
        String otherTitle = ((TextView) other.findViewById(R.id.tvAdTitle)).getText().toString();
        assertNotEquals(title, otherTitle);
        other.findViewById(R.id.ivAdClose).performClick();
        // Closing is recorded as operation 2.
        await(() -> Integer.valueOf(2).equals(server.domain(MessageApi.class).operation("designer01",
                POPUPS.get(otherTitle).get(0))));
    }

    @Test
    public void aUserWithNothingUnreadGetsNoNoticeDialog() throws Exception {
        mainScreen("studio88");
        // the marketing pop-up is asked for after the notices have been handled
        await(() -> shownDialogWith(R.id.tvAdTitle) != null);
        // studio88 has nothing unread, so no notice dialog is shown.
        assertNull(shownDialogWith(R.id.lvNoReadMsg));
    }

    @Test
    public void homeReceivesThePushedCouponsAndItsDialogLeadsToTheCoupons() throws Exception {
        MainActivity main = mainScreen("designer01");
        await(() -> shownDialogWith(R.id.lvCoupon) != null);
        Dialog dialog = shownDialogWith(R.id.lvCoupon);
        assertEquals(List.of("新人渲染费满500减80", "新人免费渲染券"),
                rows(dialog.findViewById(R.id.lvCoupon), R.id.tvDiaCouponName));
        // Receiving coupons also shows Home's red dot.
        assertEquals(View.VISIBLE, main.findViewById(R.id.redDotS).getVisibility());
        // Once delivered, the pushed coupons are cleared on the server.
        await(() -> server.domain(CouponApi.class).pushedCoupons("designer01") == 0);

        // Getting the coupons opens ChitActivity, hides the red dot and closes the dialog.
        dialog.findViewById(R.id.btnDGetC).performClick();
        assertEquals(ChitActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, main.findViewById(R.id.redDotS).getVisibility());
        assertFalse(dialog.isShowing());
    }

    /** The main screen as the launcher opens it for the saved session of user. */
    private MainActivity mainScreen(String user) {
        loggedIn(user);
        // The launch intent carries the comment extra "comment".
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("comment", "comment")).setup().get();
    }

    /** Taps a tab and returns the one fragment on show. */
    private static Fragment tab(MainActivity main, int tabId) {
        main.findViewById(tabId).performClick();
        // Running the main looper lets the fragment change commit before visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = main.getSupportFragmentManager().getFragments().stream()
                .filter(Fragment::isVisible).collect(Collectors.toList());
        // Exactly one fragment may be visible, or the tab switch left another one showing.
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    private static List<String> rows(AdapterView<?> list, int textId) {
        List<String> rows = new ArrayList<>();
        // Reads every adapter position, so any header or footer rows would be included too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(rowText(list, i, textId));
        }
        return rows;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
