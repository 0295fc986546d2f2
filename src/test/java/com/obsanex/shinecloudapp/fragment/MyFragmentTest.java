/*
 * Opens the My tab of the main screen for several accounts and checks the account figures it
 * shows, the member star, the avatar and the service page. It also covers the ways of changing the
 * avatar: gallery, camera, crop and upload. Tests that need storage call storageGranted before
 * openMyTab, because the avatar is written to and read from MyFragment.appDir; the other tests
 * check the permission dialog or the route to the all-files settings. Activities started for a
 * result are answered with shadowOf(main).receiveResult, and the images are written as red JPEG
 * squares, so a pixel of the avatar shows which image is on screen.
 */
package com.obsanex.shinecloudapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.activity.ChitSonActivity;
import com.obsanex.shinecloudapp.activity.MainActivity;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account summary of the My tab, and changing the avatar. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyFragmentTest extends JobTest {
    /**
     * Both storage permissions, in the order the request is compared against, since Arrays.asList
     * compares them in order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Assigned by openMyTab; each test reads views and started intents through it.
     */
    private MainActivity main;

    @Test
    public void theSummaryShowsTheStandInsValuesAndAvatarOfTheUser() throws Exception {
        storageGranted();
        openMyTab("designer01");
        // Both texts start empty and are filled when the account data arrives, so the wait needs
        // both to be filled.
        await(() -> !text(R.id.tv_my_chitNum).isEmpty() && !text(R.id.tv_Earning).isEmpty());
        assertEquals("designer01", text(R.id.tvMyName));
        assertEquals("昵称：云端设计师", text(R.id.tvNickname));
        assertEquals("1280", text(R.id.tvBean));
        assertEquals("356.5", text(R.id.tv_my_charge));
        assertEquals("120", text(R.id.tv_DownDot));
        assertEquals("1532.3", text(R.id.tv_Earning));
        assertEquals("38", text(R.id.tv_my_chitNum));
        await(() -> imageRes(R.id.ivGoldMemberStar) == R.drawable.gold);
        // The expected colour comes from the string's hash: its low 24 bits give the RGB and the
        // alpha is forced to opaque, so 0 can never match.
        int seeded = 0xFF000000 | ("avatar-designer01".hashCode() & 0xFFFFFF);
        await(() -> avatarColour() == seeded);
        // Showing the avatar also leaves a copy named after the user plus head.jpg in appDir.
        assertTrue(new File(MyFragment.appDir + "designer01head.jpg").isFile());
    }

    @Test
    public void anAccountWithoutGoldOrAvatarShowsTheGreyStarAndTheDefaultAvatar() throws Exception {
        storageGranted();
        openMyTab("studio88");
        // studio88 has no gold membership, so the star is goldno; the zero chit count and the
        // default avatar arrive separately, hence the second wait.
        await(() -> imageRes(R.id.ivGoldMemberStar) == R.drawable.goldno);
        await(() -> "0".equals(text(R.id.tv_my_chitNum)) && imageRes(R.id.ivHeadImg) == R.drawable.avatar_default);
        assertEquals("12", text(R.id.tvBean));
        // An account without an avatar gets no cached avatar file.
        assertFalse(new File(MyFragment.appDir + "studio88head.jpg").exists());
    }

    @Test
    public void aSubAccountSeesItsOwnValuesAndItsChitsOnTheSubAccountPage() throws Exception {
        // studio88.wang is the sub-account; storage is not granted, since only its texts and its
        // chit page are checked.
        openMyTab("studio88.wang");
        await(() -> "昵称：小王".equals(text(R.id.tvNickname)) && "12".equals(text(R.id.tv_my_chitNum)));
        assertEquals("5", text(R.id.tv_DownDot));
        main.findViewById(R.id.rl_RenderChit).performClick();
        assertEquals(ChitSonActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customerServiceOpensTheServicePage() {
        openMyTab("designer01");
        main.findViewById(R.id.rlFeedBack).performClick();
        Intent page = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://static.cloudapp.example/html/service.html?type=app", page.getDataString());
    }

    @Test
    public void anAvatarPickedFromTheGalleryIsCroppedUploadedAndReturnedOnTheNextStart() throws Exception {
        storageGranted();
        openMyTab("designer01");
        main.findViewById(R.id.ivHeadImg).performClick();
        // The avatar tap opens a picker dialog, and its choose_pic button starts a pick for a
        // result.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.choose_pic).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The picked image is written as a 400-pixel red square, and the pick result points at its
        // file Uri.
        File picked = image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png"), 400);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The pick result leads straight into a crop of the same file.
        Intent crop = cropRequest();
        assertEquals(Uri.fromFile(picked), crop.getData());
        // The crop's output file is written as a 150-pixel red square before the crop result is
        // delivered, so the fragment finds an image there.
        image(new File(((Uri) crop.getParcelableExtra("output")).getPath()), 150);
        // The user's avatar value before the upload, so the wait below can see it change.
        String seeded = server.user("designer01").avatar;
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        // Right after the crop, the avatar on screen is the cropped red image.
        assertTrue(isRed(avatarColour()));

        await(() -> !server.user("designer01").avatar.equals(seeded));
        settled(); // this start's own avatar reply has come and written its cached copy
        // the next start on a phone without the cached copy shows what getJobHeadPortrait returns
        new File(MyFragment.appDir + "designer01head.jpg").delete();
        openMyTab("designer01");
        await(() -> isRed(avatarColour()));
    }

    @Test
    public void theCameraNeedsItsPermissionThenItsPictureGoesToTheCrop() throws Exception {
        storageGranted();
        // the capture intent has the system's media provider turn its file output into a content Uri
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        openMyTab("designer01");
        main.findViewById(R.id.ivHeadImg).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.getWindow().findViewById(R.id.take_pic).performClick();
        // Without the camera permission, the tap only shows this toast and starts nothing.
        assertEquals("为了更好的设置你的头像，请打开相机权限", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        picker.getWindow().findViewById(R.id.take_pic).performClick();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture's output is the content Uri that MediaScan returned, not the file path.
        assertEquals(MediaScan.SCANNED, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The photo is written to the path the provider was given, where the fragment looks for it
        // after the capture.
        File photo = image(new File(MediaScan.file), 400);
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        // The crop starts from the file Uri of the photo, not from the content Uri.
        assertEquals(Uri.fromFile(photo), cropRequest().getData());
    }

    /** The system's media provider as far as a capture intent uses it: a scanned file gets a content Uri. */
    public static class MediaScan extends ContentProvider {
        /**
         * The one content Uri that every scan is answered with.
         */
        static final Uri SCANNED = Uri.parse("content://media/external/images/media/1");
        /**
         * The last path passed to call; it is static so the test can read it after the fragment
         * has made its request.
         */
        static String file;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Keeps the argument as the scanned file's path and returns SCANNED under
            // EXTRA_STREAM; the other provider methods return null or zero.
            file = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, SCANNED);
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void withoutAllFilesAccessTheAvatarAsksForItInTheSystemSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the manage-external-storage op to MODE_ERRORED for this app's uid and package
        // turns all-files access off.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        openMyTab("designer01");
        main.findViewById(R.id.ivHeadImg).performClick();
        // The dialog's yes button leads to the system settings page for this package.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.btnPressYES).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = nextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
    }

    @Test
    public void withoutStoragePermissionTheDialogExplainsAndRequestsIt() {
        openMyTab("designer01");
        // Without granted storage permissions, opening the tab shows this explaining dialog and
        // requests both permissions.
        PermissionStorDialogFragment dialog = (PermissionStorDialogFragment) storageDialog();
        assertEquals("用于读取图片上传头像和保存用户头像图片", ((TextView) dialog.getDialog()
                .findViewById(R.id.store_permission_msg)).getText().toString());
        PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(request.requestedPermissions));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        // Both answers are denials (-1); after this denial the dialog is gone, as the assertion
        // below checks.
        main.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{-1, -1});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("closed on the answer", storageDialog());
    }

    private void openMyTab(String user) {
        main = mainTab(user, R.id.ll_my);
    }

    private Fragment storageDialog() {
        // The dialog is a child of MyFragment, so it is looked up through that fragment's child
        // manager; get throws if no MyFragment is attached.
        Fragment my = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyFragment).findFirst().get();
        return my.getChildFragmentManager().findFragmentByTag("PermissionStorDialog");
    }

    /**
     * Mounted shared storage and its permissions; all-files access (Environment.isExternalStorageManager) is on unless
     * a test denies it.
     */
    private static void storageGranted() {
        // Mounted shared storage plus both storage permissions granted on the application.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    /** The crop request MyFragment started, output into the avatar file of the user. */
    private Intent cropRequest() {
        // Takes the next intent started for a result and checks that it is the crop action writing
        // to appDir plus the current user name plus head.jpg; comparing File objects checks only
        // the path of the output Uri.
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(new File(MyFragment.appDir + CloudApiClient.userName + "head.jpg"),
                new File(((Uri) crop.getParcelableExtra("output")).getPath()));
        return crop;
    }

    /** Writes a red square JPEG of size pixels, as the gallery, camera or crop would leave it. */
    private static File image(File file, int size) throws IOException {
        // Creates any missing parent folders, so paths under the cache or appDir can be written.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Quality 100 keeps the JPEG colour drift small enough for the limits in isRed.
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    private static boolean isRed(int colour) {
        // Allows for JPEG drift: red above 240, green and blue below 16.
        return Color.red(colour) > 240 && Color.green(colour) < 16 && Color.blue(colour) < 16;
    }

    private int avatarColour() {
        ImageView avatar = main.findViewById(R.id.ivHeadImg);
        // Reads pixel (5,5) when the avatar is a bitmap drawable, and 0 otherwise, for example
        // while it is still a resource drawable, so waits on a colour keep polling.
        return avatar.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(5, 5) : 0;
    }

    private int imageRes(int id) {
        // Gives the resource id the drawable was created from, which is how the star images and
        // the default avatar are told apart.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
