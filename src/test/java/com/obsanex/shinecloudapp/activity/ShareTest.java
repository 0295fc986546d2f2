/*
 * Checks that five detail screens share through the same dialog: a model, a design case, a course,
 * an offline course and a homepage. Each screen's share button opens a dialog; picking a target
 * shows a toast naming it and closes the dialog. shareEverywhere opens the dialog four times on
 * one screen, with the first target picked twice, so a second share from the same screen must work
 * like the first. The last target reports that its app is not installed.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing a model, a design case, a course or a homepage through dialog_model_share. WeChat is not installed
 * here (the served SDK's registerApp / sendReq answer false) and the screens say what they say then; QQ (the stand-in)
 * reports that it is not installed. Each screen shares twice, as a user may, with the same thumbnail.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest extends JobTest {

    @Test
    public void aModelIsSharedToWeChatFriendsMomentsAndQq() throws Exception {
        // The model screen takes a uuid, a long modelId and an image address served by the local
        // test backend.
        shareEverywhere(open(ModelDetailActivity.class, new Intent().putExtra("uuid", "6a1f0c3e5b7d4e22")
                .putExtra("modelId", 1002L).putExtra("modelImg", "http://127.0.0.1:18080/img/6a1f0c3e5b7d4e22.png")),
                R.id.ivMShare);
    }

    @Test
    public void aDesignCaseIsSharedToWeChatFriendsMomentsAndQq() throws Exception {
        // The design case takes its uuid and image address.
        shareEverywhere(open(DesignActivity.class, new Intent().putExtra("uuid", "d5c0a1e2f3b44101")
                .putExtra("img", "http://127.0.0.1:18080/img/d5c0a1e2f3b44101.png")), R.id.ivDShare);
    }

    @Test
    public void aCourseIsSharedToWeChatFriendsMomentsAndQq() throws Exception {
        // A course screen needs only its course id as cid.
        shareEverywhere(open(CourseDetailActivity.class, new Intent().putExtra("cid", "c101")), R.id.ibCDShare);
    }

    @Test
    public void anOfflineCourseIsSharedToWeChatFriendsMomentsAndQq() throws Exception {
        shareEverywhere(open(OfflineCourseDetailActivity.class, new Intent().putExtra("cid", "o201")), R.id.ibOCDShare);
    }

    @Test
    public void aHomepageIsSharedToWeChatFriendsMomentsAndQq() throws Exception {
        // A homepage is opened by the user name it belongs to.
        shareEverywhere(open(MyHomeActivity.class, new Intent().putExtra("modelUserName", "designer01")),
                R.id.ivMHShare);
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // The session is set before building, because the screens load their data during setup.
        loggedIn("designer01");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void shareEverywhere(Activity screen, int shareId) {
        share(screen, shareId, R.id.ivWX);
        // Each toast is checked right after its pick, and each expected text differs from the one
        // before, so a pick that shows no toast fails.
        assertEquals("分享到微信好友", ShadowToast.getTextOfLatestToast());
        share(screen, shareId, R.id.ivF);
        assertEquals("分享到朋友圈", ShadowToast.getTextOfLatestToast());
        // Picking the first target again checks that a repeated share from the same screen still
        // works.
        share(screen, shareId, R.id.ivWX);
        assertEquals("分享到微信好友", ShadowToast.getTextOfLatestToast());
        share(screen, shareId, R.id.ivWB);
        assertEquals("没有安装QQ", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the screen's share dialog and picks a target; the dialog closes. */
    private static void share(Activity screen, int shareId, int targetId) {
        screen.findViewById(shareId).performClick();
        // Each pick closed the earlier dialog, so the latest dialog is the one this click just
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The targets are looked up through the dialog's window.
        dialog.getWindow().findViewById(targetId).performClick();
        // Runs the work the pick posted on the main looper, the dismiss included, before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, dialog.isShowing());
    }
}
