/*
 * Drives the homepage screen in Robolectric against the JobTest backend and checks its works tabs,
 * follow button and contact panel. The screen is either started from another screen and rebuilt
 * from the intent that start produced, or built directly with a "modelUserName" extra. Each test
 * logs a user in first, then uses await before asserting, because the grid, the tab lists and the
 * profile only fill after asynchronous replies. The helpers read state back from the views: open
 * blocks until the profile name is non-empty, so later assertions always see a loaded page.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A user's homepage (works in tabs, contact), following its author, copying QQ, saving the WeChat QR. */
@Config(qualifiers = "w400dp-h2000dp")
public class MyHomeActivityTest extends JobTest {

    @Test
    public void myHomepageFromTheMyTabShowsMyWorksInItsTabs() throws Exception {
        // Robolectric does not launch started activities, so nextStartedActivity returns the
        // intent and the test builds the homepage from it.
        mainTab("designer01", R.id.ll_my).findViewById(R.id.tv_gohome).performClick();
        MyHomeActivity home = Robolectric.buildActivity(MyHomeActivity.class, nextStartedActivity()).setup().get();
        // On one's own homepage the follow button is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.btn_attention).getVisibility());
        GridView grid = home.findViewById(R.id.gvList);
        // The first page holds six works. Scrolling to the end asks for the next page, which adds
        // one more for seven in total.
        await(() -> itemCount(grid) == 6);
        assertEquals("现代布艺三人沙发", names(grid, R.id.tvSMname).get(0));
        scrolledToEnd(grid);
        await(() -> itemCount(grid) == 7);
        assertEquals("现代客厅沙发组合", names(grid, R.id.tvSMname).get(6));

        // Switching tabs shows lists that are already fetched. Waiting until all three are full
        // keeps the counts checked right after each click from coming up short.
        await(() -> home.panos.size() == 10 && home.courses.size() == 2 && home.designs.size() == 5);
        home.findViewById(R.id.rlMHPano).performClick();
        // names walks the grid's adapter rather than its child views, so all ten rows count even
        // if fewer are laid out.
        assertEquals(10, names(grid, R.id.tvMYPname).size());
        scrolledToEnd(grid);
        // The panorama tab pages on scroll as well, so ten rows become eleven.
        await(() -> itemCount(grid) == 11);
        home.findViewById(R.id.rlMHCourse).performClick();
        assertEquals(2, names(grid, R.id.tvCname).size());
        home.findViewById(R.id.rlMHDesign).performClick();
        assertEquals(5, ((RecyclerView) home.findViewById(R.id.myHomeDesign)).getAdapter().getItemCount());
        home.findViewById(R.id.rlMHData).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_contact_way).getVisibility());
        assertEquals("20240101", text(home, R.id.qq_num));
        assertEquals("十年室内设计经验，擅长现代简约与新中式风格。", text(home, R.id.brief_intro));
    }

    @Test
    public void aModelsAuthorIsFollowedAndUnfollowed() throws Exception {
        loggedIn("designer01");
        ModelDetailActivity model = Robolectric.buildActivity(ModelDetailActivity.class, new Intent()
                .putExtra("uuid", "6a1f0c3e5b7d4e23").putExtra("modelId", 1003L).putExtra("modelImg", "")).setup().get();
        await(() -> text(model, R.id.modelAuthor).equals("八八工作室"));
        model.findViewById(R.id.tvGoHome).performClick();
        Intent toAuthor = nextStartedActivity();
        // Reopening the same intent gives a fresh screen that reads the follow state from the
        // server. This proves the change was kept, not just relabelled on the button.
        MyHomeActivity home = open(toAuthor);
        assertEquals("八八工作室", text(home, R.id.workhome_name));
        Button follow = home.findViewById(R.id.btn_attention);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        awaitToast("关注成功");
        assertEquals("已关注", open(toAuthor).<Button>findViewById(R.id.btn_attention).getText().toString());

        // A second click on the same button toggles the follow state back.
        follow.performClick();
        awaitToast("取消关注");
        assertEquals("关注", follow.getText().toString());
        assertEquals("关注", open(toAuthor).<Button>findViewById(R.id.btn_attention).getText().toString());
    }

    @Test
    public void theAuthorsQqIsCopiedAndTheWeChatQrSavedToTheAlbum() throws Exception {
        loggedIn("studio88");
        // Here one user visits another's page, so the contact details shown are the visited
        // user's.
        MyHomeActivity home = open(new Intent().putExtra("modelUserName", "designer01"));
        home.findViewById(R.id.rlMHData).performClick();
        await(() -> text(home, R.id.qq_num).equals("20240101"));
        home.findViewById(R.id.qq_num).performClick();
        assertEquals("已复制到剪切板，去粘贴", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("20240101", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // without storage permission the app explains why it needs it
        home.findViewById(R.id.wx_num).performClick();
        // The permission explanation is a fragment, so pending transactions must run before
        // findFragmentByTag can see it.
        home.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("PermissionStorDialog"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the QR shows once its download is done; a user opens it again if it was not there yet
        await(() -> {
            // Each try clicks again. If the image is still empty, the dialog is dismissed so the
            // next try's getLatestDialog is a newly opened one.
            home.findViewById(R.id.wx_num).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean shown = ((ImageView) dialog.getWindow().findViewById(R.id.wxQRCode)).getDrawable() != null;
            if (!shown) {
                dialog.dismiss();
            }
            return shown;
        });
        // the album: Robolectric's media store, where the first image inserted gets the id 1
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        Uri firstImage = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        // Registering an output stream for this URI captures the bytes the app writes when it
        // saves the image.
        shadowOf(home.getContentResolver()).registerOutputStream(firstImage, album);
        // Clicking the QR image inside the dialog saves it.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.wxQRCode).performClick();
        assertEquals("保存到相册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("weixin", shadowOf(home.getContentResolver()).getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals((byte) 0xFF, album.toByteArray()[0]); // a JPEG
        assertEquals((byte) 0xD8, album.toByteArray()[1]);
        // After saving, the app broadcasts a media-scan request for the inserted image's URI.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(firstImage, scan.getData());
    }

    @Test
    public void anAuthorWithoutContactDetailsSaysSo() throws Exception {
        loggedIn("designer01");
        MyHomeActivity home = open(new Intent().putExtra("modelUserName", "studio88"));
        home.findViewById(R.id.rlMHData).performClick();
        // An author with neither QQ nor a WeChat QR gets placeholder texts in both fields, and the
        // intro is hidden.
        await(() -> text(home, R.id.qq_num).equals("作者还未设置QQ"));
        assertEquals("作者还未上传微信二维码", text(home, R.id.wx_num));
        assertEquals(View.GONE, home.findViewById(R.id.brief_intro).getVisibility());
        home.findViewById(R.id.qq_num).performClick();
        // Clicking the placeholder QQ text copies nothing, so no toast is raised at all.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /** A homepage once its profile has arrived. */
    private static MyHomeActivity open(Intent intent) throws Exception {
        // setup runs create, start and resume, and the profile then arrives asynchronously.
        MyHomeActivity home = Robolectric.buildActivity(MyHomeActivity.class, intent).setup().get();
        await(() -> text(home, R.id.workhome_name).length() > 0);
        return home;
    }

    private static List<String> names(GridView grid, int textId) {
        List<String> names = new ArrayList<>();
        // The adapter null check yields an empty list before the grid has an adapter.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            names.add(rowText(grid, i, textId));
        }
        return names;
    }

    /**
     * Assumes the id belongs to a TextView; any other view fails with a ClassCastException.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
