/*
 * Exercises the panorama list screen against the backend. Each test logs a user in, builds the
 * screen, and waits in panos until the first page, the category list and the user's rights have
 * all arrived, since rows, filters and share checks depend on them. Actions go through row views
 * by position, the category popup, dialogs found with ShadowDialog, and the clipboard. Results are
 * checked on the server through PanoApi.state and openLink, or by reading adapter fields with
 * reflection. open sets the user field that share reads, so share and copiedLink need open to have
 * run first.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.adapter.PanoAdapter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.PanoApi;

/**
 * My panoramas (Home → 全景 / My → 我的全景): browse, search, filter, preview, visibility, share,
 * settings and category, as designer01 (gold, panoramas 1001-1015), studio88 (no gold) and its sub-account
 * studio88.wang (every right off).
 */
@Config(qualifiers = "w400dp-h4000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanosActivityTest extends JobTest {
    /**
     * Login name of the running test. share uses it to look up that user's balance on the server.
     */
    private String user;

    @Before
    public void rightsNotYetKnown() {
        // static: a fresh process has none; -1 until getVtUserPermissions answers
        PanosActivity.shareCount = PanosActivity.visitCount = PanosActivity.videoCount = PanosActivity.copyCount = -1;
        // Cleared so the QR bitmap check in the works-info test compares against a bitmap set
        // during that test.
        PanosActivity.avatarBitmap = PanosActivity.logoBitmap = null;
    }


    @Test
    public void myPanoramasArePagedSearchedAndFiltered() throws Exception {
        mainTab("designer01", R.id.ll_my).findViewById(R.id.rlMyPano).performClick();
        PanosActivity screen = panos(openStarted(PanosActivity.class));
        ListView list = screen.findViewById(R.id.gvPano);
        // The first page holds ten rows. Scrolling to the end loads the rest: fifteen rows, the
        // last with id 1015.
        assertEquals(10, rows(list));
        scrolledToEnd(list);
        await(() -> rows(list) == 15 && vid(screen, 14) == 1015);

        search(screen, "客厅");
        // A search replaces the list with only the matches, in the server's order.
        await(() -> rows(list) == 2 && vid(screen, 0) == 1001 && vid(screen, 1) == 1011);
        filter(screen, "商业空间");
        // An empty result hides the list and shows the empty-state text instead.
        await(() -> screen.findViewById(R.id.tvNoPano).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        filter(screen, "室内家装");
        await(() -> rows(list) == 2 && list.getVisibility() == View.VISIBLE);
        // An empty keyword raises a toast, yet the list still reloads, here to seven rows.
        search(screen, "");
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        await(() -> rows(list) == 7);
    }


    @Test
    public void aViewablePanoramaOpensItsPageAndOthersAreRefused() throws Exception {
        mainTab("designer01", R.id.ll_home).findViewById(R.id.rl_h_pano).performClick();
        PanosActivity screen = panos(openStarted(PanosActivity.class));
        ListView list = screen.findViewById(R.id.gvPano);
        // The item position counts the list header, so position 1 is the first panorama, 1001.
        list.performItemClick(null, 1, 0);
        assertTrue(page(openStarted(PanoDetailActivity.class)).endsWith("mobilecheckpage?vivi=1001&viewType=402"));
        // row adds the header count, so row 2 is the third panorama, 1003.
        row(screen, 2, R.id.rlPanoScreen).performClick();
        assertTrue(page(openStarted(PanoDetailActivity.class)).contains("vivi=1003&sssaaa="));

        list.performItemClick(null, 5, 0);
        assertEquals("全景图审核失败或者已删除，不能查看", ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion can only see a toast raised by the preview button, not the
        // one left from the item click.
        ShadowToast.reset();
        row(screen, 5, R.id.rlPanoScreen).performClick();
        assertEquals("全景图审核失败或者已删除，不能查看", ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedActivity());
    }

    @Test
    public void aSubAccountWithoutRightsCannotPreviewShareOrSetVisibility() throws Exception {
        loggedIn("studio88.wang");
        // The sub-account opens the screen directly; its first panorama is 2001.
        PanosActivity screen = panos(Robolectric.buildActivity(PanosActivity.class).setup().get());
        assertEquals(2001, vid(screen, 0));
        for (int button : new int[] {R.id.rlPanoScreen, R.id.rlPanoShare, R.id.rlPanoSetting}) {
            // Reset before each button, so every assertion proves that button raised its own
            // refusal.
            ShadowToast.reset();
            row(screen, 0, button).performClick();
            assertEquals("操作权限已经关闭，请联系主账户开启", ShadowToast.getTextOfLatestToast());
        }
        assertNull(nextStartedActivity());
        // No button started an activity or opened a dialog either.
        assertNull(ShadowDialog.getLatestDialog());
    }


    @Test
    public void aPanoramaIsMadePrivateThenGivenAPasswordThenMadePublic() throws Exception {
        PanosActivity screen = open("designer01");
        visibility(screen, R.id.tv_secret);
        awaitToast("设置成功");
        assertEquals(1, pano(1001).getInt("publik"));

        visibility(screen, R.id.tv_encrypt);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.etPanoPwd)).setText("abc12");
        password.findViewById(R.id.btn_setpwd_sure).performClick();
        assertEquals("请输入正确格式的密码", ShadowToast.getTextOfLatestToast());
        assertTrue(password.isShowing());
        ((EditText) password.findViewById(R.id.etPanoPwd)).setText("vr_2025");
        ShadowToast.reset();
        password.findViewById(R.id.btn_setpwd_sure).performClick();
        awaitToast("设置成功");
        assertEquals("vr_2025", pano(1001).getString("password"));
        // The row icon is read back as the resource id its drawable came from, so it compares
        // directly with R.drawable ids.
        assertEquals(R.drawable.panoentrypt, image(row(screen, 0, R.id.ivIsOpen)));

        ShadowToast.reset();
        visibility(screen, R.id.tv_open);
        awaitToast("设置成功");
        // Making the panorama public clears the password and sets publik from 1 to 2.
        assertEquals("", pano(1001).getString("password"));
        assertEquals(2, pano(1001).getInt("publik"));
        assertEquals(R.drawable.panoopen, image(row(screen, 0, R.id.ivIsOpen)));
    }


    @Test
    public void aGoldMemberCopiesPermanentTimeLimitedAndBurnAfterReadingLinksAndDestroysThem() throws Exception {
        PanosActivity screen = open("designer01");
        // openLink resolves a share code on the server. It returns the panorama URL, or the notice
        // text once the link is spent or destroyed.
        PanoApi panos = server.domain(PanoApi.class);
        String always = copiedLink(screen, R.id.btnShare, null, 0, R.id.rl_CSlink);
        assertEquals("已复制到剪切板，去粘贴", ShadowToast.getTextOfLatestToast());
        assertTrue(panos.openLink(always).endsWith("vivi=1001"));
        String limited = copiedLink(screen, R.id.btnLimitShare, "30", R.id.etTime, R.id.rl_LSlink);
        assertTrue(panos.openLink(limited).endsWith("vivi=1001"));
        // A burn-after-reading link opens once; opening it a second time returns the notice typed
        // when it was made.
        String burn = copiedLink(screen, R.id.btnBurnAfterRead, "已焚毁", R.id.etReadNotice, R.id.rl_DSlink);
        assertTrue(panos.openLink(burn).endsWith("vivi=1001"));
        assertEquals("已焚毁", panos.openLink(burn));

        // Destroying with a message makes every earlier link of this panorama answer with that
        // message.
        Dialog share = share(screen, R.id.btnDestoryLink);
        ((EditText) share.findViewById(R.id.etDestroyLink)).setText("作品已下线");
        share.findViewById(R.id.btnDestory).performClick();
        awaitToast("已销毁");
        assertEquals("作品已下线", panos.openLink(always));
        assertEquals("作品已下线", panos.openLink(limited));
    }

    @Test
    public void aGoldMemberSharesToWeChatAndQqButATimeLimitNeedsAMinuteCount() throws Exception {
        PanosActivity screen = open("designer01");
        Dialog share = share(screen, R.id.btnShare);
        // settled runs pending work so the cover's thumbnail exists before the WeChat share needs
        // it.
        settled(); // the cover has arrived: its thumbnail is made a second later
        share.findViewById(R.id.rl_CSwx).performClick();
        assertEquals("分享给微信好友", ShadowToast.getTextOfLatestToast());
        // Two seconds on, the screen is still open, so sharing did not finish it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(screen.isFinishing());
        share(screen, R.id.btnShare).findViewById(R.id.rl_CSwb).performClick();
        // Robolectric's device has no QQ installed, so that share ends in a toast.
        awaitToast("没有安装QQ");
        share(screen, R.id.btnLimitShare).findViewById(R.id.rl_LSwx).performClick();
        // A time-limited share with no minute count typed is refused.
        assertEquals("请输入有效时间", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutGoldOrBeansASharerIsOfferedTheChargeAndGoldMembershipOrSharesAnyway() throws Exception {
        // A zero balance and no gold membership make a share offer the charge dialog instead.
        server.user("studio88").dou = 0;
        PanosActivity screen = open("studio88");
        // "充值炫豆或开通金牌会员即可正常访问": its two links
        Class<?>[] offers = {DowndotChargeActivity.class, GoldMemberActivity.class};
        // Each pass reopens the share dialog. The clickable span at index 0 leads to charging and
        // the one at index 1 to gold membership.
        for (int link = 0; link < offers.length; link++) {
            share(screen, R.id.btnShare).findViewById(R.id.rl_CSwx).performClick();
            TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.tvChargeBean);
            ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[link].onClick(text);
            assertEquals(offers[link].getName(), nextStartedActivity().getComponent().getClassName());
        }
        share(screen, R.id.btnShare).findViewById(R.id.rl_CSlink).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnContinueShare).performClick();
        // Waiting for "inf=" rather than any text means the new link has been copied.
        await(() -> clipboard().contains("inf="));
        assertTrue(server.domain(PanoApi.class).openLink(code(clipboard())).endsWith("vivi=2001"));
    }


    @Test
    public void theViewerSettingsAreKeptAndShownWhenTheDialogOpensAgain() throws Exception {
        PanosActivity screen = open("designer01");
        // The dialog opens with planet intro on, middle speed and a 3 s cruise time.
        Dialog edit = edit(screen, 0);
        assertEquals(R.drawable.shareopen, image(edit.findViewById(R.id.ivPlanetOpen)));
        assertEquals(R.drawable.panoradio, image(edit.findViewById(R.id.ivSpeedMiddle)));
        assertEquals("3s", ((TextView) edit.findViewById(R.id.tvCruiseTime)).getText().toString());
        edit.findViewById(R.id.ivPlanetOpen).performClick();
        edit.findViewById(R.id.ivScenePreview).performClick();
        edit.findViewById(R.id.ivSpeedSlow).performClick();
        edit.findViewById(R.id.ivClockwise).performClick();
        ((SeekBar) edit.findViewById(R.id.sbTime)).setProgress(7);
        edit.findViewById(R.id.btnOpenSettingSure).performClick();
        await(() -> pano(1001).optInt("littleplanetintro") == 2 && pano(1001).optInt("vtourpano") == 1
                && pano(1001).optString("autoRotate").equals("{\"autoRotate\":2,\"waitTime\":7000,\"next\":1,\"speed\":-2}"));

        // Reopening fetches the settings again, so the icons show what was saved, not what was
        // left in the old dialog.
        edit = edit(screen, 0);
        assertEquals(R.drawable.shareclose, image(edit.findViewById(R.id.ivPlanetOpen)));
        assertEquals(R.drawable.shareclose, image(edit.findViewById(R.id.ivScenePreview)));
        assertEquals(R.drawable.panoradio, image(edit.findViewById(R.id.ivSpeedSlow)));
        assertEquals(R.drawable.panoradio, image(edit.findViewById(R.id.ivClockwise)));
        assertEquals("7s", ((TextView) edit.findViewById(R.id.tvCruiseTime)).getText().toString());
    }

    @Test
    public void theViewerButtonsAreKeptButTheMapButtonNeedsALocation() throws Exception {
        PanosActivity screen = open("designer01");
        Dialog edit = edit(screen, 0);
        // For these show states, 1 is drawn with the closed icon and 2 with the open one. A click
        // toggles between them, which is why qq is saved as 2 and phone as 1.
        await(() -> (int) kept(screen, "qqShowState") == 1 && (int) kept(screen, "hasPanoData") == 1);
        edit.findViewById(R.id.btnShowSetting).performClick();
        assertEquals(R.drawable.shareclose, image(edit.findViewById(R.id.ivShowQQ)));
        edit.findViewById(R.id.ivShowQQ).performClick();
        edit.findViewById(R.id.ivShowPhone).performClick();
        edit.findViewById(R.id.btnShowSettingSure).performClick();
        await(() -> pano(1001).optJSONObject("buttons").optInt("qqShowState") == 2
                && pano(1001).optJSONObject("buttons").optInt("phoneShowState") == 1);

        Dialog other = edit(screen, 1);
        // Panorama 1002 has no map location (hasPanoData 0), so turning its map button on is
        // refused and its icon stays closed.
        await(() -> (int) kept(screen, "hasPanoData") == 0 && (int) kept(screen, "phoneShowState") == 2);
        other.findViewById(R.id.btnShowSetting).performClick();
        other.findViewById(R.id.ivShowLocation).performClick();
        assertEquals("内容不能为空，请去PC端地图定位中设置", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.shareclose, image(other.findViewById(R.id.ivShowLocation)));
        // Cancelling keeps 1002's changes off the server.
        other.findViewById(R.id.btnShowSettingCancle).performClick();

        edit = edit(screen, 0);
        // Waiting for phoneShowState 1 confirms the adapter holds 1001's values again rather than
        // 1002's.
        await(() -> (int) kept(screen, "phoneShowState") == 1);
        edit.findViewById(R.id.btnShowSetting).performClick();
        assertEquals(R.drawable.shareopen, image(edit.findViewById(R.id.ivShowQQ)));
        assertEquals(R.drawable.shareclose, image(edit.findViewById(R.id.ivShowPhone)));
    }

    @Test
    public void worksInfoWithAnUploadedWeChatQrCodeAndLogoIsKept() throws Exception {
        // Granted up front so the gallery picks below are not held up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PanosActivity screen = open("designer01");
        Dialog edit = edit(screen, 1);
        await(() -> "北欧风卧室".equals(kept(screen, "tourTitle")));
        edit.findViewById(R.id.btnMessageSetting).performClick();
        assertEquals("北欧风卧室", ((EditText) edit.findViewById(R.id.etMessageTitle)).getText().toString());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rlMessageWX).getVisibility());

        edit.findViewById(R.id.rlMessageWX).performClick();
        pick(screen, "wx-qr");
        ImageView qr = edit.findViewById(R.id.ivMessageWX);
        await(() -> qr.getVisibility() == View.VISIBLE && edit.findViewById(R.id.rlMessageWX).getVisibility() == View.GONE);
        // The picked QR is displayed from the static avatarBitmap, the same bitmap object.
        assertEquals(PanosActivity.avatarBitmap, ((BitmapDrawable) qr.getDrawable()).getBitmap());
        edit.findViewById(R.id.rlMessageLogo).performClick();
        pick(screen, "logo");
        await(() -> edit.findViewById(R.id.ivMessageLogo).getVisibility() == View.VISIBLE);
        ((EditText) edit.findViewById(R.id.etMessageTitle)).setText("北欧风主卧");
        ((EditText) edit.findViewById(R.id.etMessageAuthor)).setText("李设计");
        edit.findViewById(R.id.btnMessageSettingSure).performClick();
        await(() -> pano(1002).optString("vtitle").equals("北欧风主卧"));
        JSONObject author = pano(1002).getJSONObject("author");
        assertEquals("李设计", author.getString("name"));
        // The uploaded WeChat QR is stored 150 pixels wide, as read back with ImageIO.
        assertEquals(150, ImageIO.read(new ByteArrayInputStream(
                server.domain(PanoApi.class).uploadedImage(author.getInt("weChatQRCodeID")))).getWidth());
        assertNotNull(server.domain(PanoApi.class).uploadedImage(author.getInt("logoID")));

        Dialog again = edit(screen, 1);
        // The wait ends when the logo URL ends with the new logo's id, showing the updated info
        // was fetched.
        await(() -> String.valueOf(kept(screen, "logoUrl")).endsWith(author.optInt("logoID") + ".png"));
        again.findViewById(R.id.btnMessageSetting).performClick();
        // With both images set, their upload areas are hidden.
        assertEquals(View.GONE, again.findViewById(R.id.rlMessageWX).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.rlMessageLogo).getVisibility());
        assertEquals("北欧风主卧", ((EditText) again.findViewById(R.id.etMessageTitle)).getText().toString());
    }

    @Test
    public void aPanoramaIsMovedIntoAnotherCategory() throws Exception {
        PanosActivity screen = open("designer01");
        row(screen, 0, R.id.rlPanoSort).performClick();
        ((ListView) popupContent().findViewById(R.id.lvPanofilter))
                .performItemClick(null, screen.classifyNameList.indexOf("样板间"), 0);
        await(() -> pano(1001).optInt("classify") == 13);
        filter(screen, "样板间");
        ListView list = screen.findViewById(R.id.gvPano);
        // After the move, the chosen category lists four panoramas with 1001 first.
        await(() -> rows(list) == 4 && vid(screen, 0) == 1001);
    }

    private PanosActivity open(String user) throws InterruptedException {
        this.user = user;
        loggedIn(user);
        return panos(Robolectric.buildActivity(PanosActivity.class).setup().get());
    }

    /** The screen once its first page, categories and rights have come. */
    private static PanosActivity panos(PanosActivity screen) throws InterruptedException {
        ListView list = screen.findViewById(R.id.gvPano);
        // More than two children means the row views are laid out, so row can find them. Non-empty
        // classifyIds and a non-negative shareCount mean the categories and rights have arrived.
        await(() -> rows(list) > 0 && list.getChildCount() > 2 && !screen.classifyIds.isEmpty()
                && PanosActivity.shareCount >= 0);
        return screen;
    }

    private static int rows(ListView list) {
        // The adapter count includes headers and footers, so they are subtracted; the result is 0
        // while there is no adapter.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static long vid(PanosActivity screen, int row) {
        // Reads the activity's data list, not the row views.
        return screen.panos.get(row).getvId();
    }

    private static View row(PanosActivity screen, int row, int viewId) {
        ListView list = screen.findViewById(R.id.gvPano);
        // getChildAt only reaches rows that are laid out; the tall screen qualifier keeps all
        // tested rows on screen.
        return list.getChildAt(row + list.getHeaderViewsCount()).findViewById(viewId);
    }

    private static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static String page(PanoDetailActivity detail) {
        return shadowOf(detail.webView).getLastLoadedUrl();
    }

    private static void search(PanosActivity screen, String keyword) {
        EditText box = screen.findViewById(R.id.etSearchPano);
        box.setText(keyword);
        // Fires the search action as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private void filter(PanosActivity screen, String category) {
        screen.findViewById(R.id.ivPfilter).performClick();
        ListView categories = popupContent().findViewById(R.id.lvPanofilter);
        categories.performItemClick(null, screen.classifyNames.indexOf(category), 0);
    }

    /** 设置 on the first row, then one of the visibility choices. */
    private static void visibility(PanosActivity screen, int choice) {
        row(screen, 0, R.id.rlPanoSetting).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
    }

    /** 分享 on the first row, once the screen knows the user's 炫豆 (the stand-in's answer); then a tab of the dialog. */
    private Dialog share(PanosActivity screen, int tab) throws InterruptedException {
        row(screen, 0, R.id.rlPanoShare).performClick();
        // The wait ends once the adapter's uaMain equals the server balance, so the dialog decides
        // using the real balance.
        double dou = server.user(user).dou;
        await(() -> (double) kept(screen, "uaMain") == dou);
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(tab).performClick();
        return share;
    }

    /** Shares the first row's panorama by copying its link from tab (with text typed into field); the link's code. */
    private String copiedLink(PanosActivity screen, int tab, String text, int field, int copy)
            throws InterruptedException {
        // Remembering the clipboard lets the wait below end only once a new link has been copied.
        String before = clipboard();
        Dialog share = share(screen, tab);
        if (text != null) {
            ((EditText) share.findViewById(field)).setText(text);
        }
        share.findViewById(copy).performClick();
        await(() -> !clipboard().equals(before));
        return code(clipboard());
    }

    private static String clipboard() {
        ClipData clip = ((ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // An empty string when nothing has been copied, so comparisons never meet null.
        return clip == null ? "" : clip.getItemAt(0).getText().toString();
    }

    /** The share code of a link "…/pklimit?inf=<code>[&type=w]". */
    private static String code(String link) {
        // Deletes everything up to "inf=" and everything from the first "&"; for example
        // "…/pklimit?inf=ab12&type=w" becomes "ab12".
        return link.replaceAll(".*inf=|&.*", "");
    }

    /** 编辑 on a row: the settings dialog opens once the panorama's settings have come. */
    private static Dialog edit(PanosActivity screen, int row) throws InterruptedException {
        // Remembering the previous dialog lets the wait end only on a newly opened one that is
        // showing.
        Dialog before = ShadowDialog.getLatestDialog();
        row(screen, row, R.id.rlPanoEdit).performClick();
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The gallery the app started answers with a small image of the user's. */
    private static void pick(PanosActivity screen, String name) throws IOException {
        // Takes the pending ACTION_PICK request and answers it with a file URI, as a gallery
        // would.
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File image = new File(screen.getCacheDir(), name + ".png");
        // BackendServer.png supplies the image bytes, written into the cache directory.
        Files.write(image.toPath(), BackendServer.png(name));
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    private JSONObject pano(int vid) {
        return server.domain(PanoApi.class).state(vid);
    }

    /** A value the list's adapter keeps from a reply of the stand-in; no view shows it before the user acts. */
    private static Object kept(PanosActivity screen, String field) {
        try {
            // getDeclaredField only finds fields declared on PanoAdapter itself, not inherited
            // ones.
            Field f = PanoAdapter.class.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(screen.adapter);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test through an AssertionError.
            throw new AssertionError(e);
        }
    }
}
