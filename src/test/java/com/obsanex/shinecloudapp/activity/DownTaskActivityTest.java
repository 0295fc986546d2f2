/*
 * Tests the screen that lists a task's result files and downloads the checked ones. Each test logs
 * in, reaches the screen through the task screen's download entry with or without storage
 * permission, and waits for the first page of names. It then checks boxes and presses download,
 * waiting on the state the activity keeps in its static taskList. assertServed compares each saved
 * file byte for byte with what the test server holds for that job and path. OSS and TOS tests run
 * inside throughLocalProxy so their storage requests reach the test server.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.TaskDown;
import com.obsanex.shinecloudapp.service.ShineCloudService;
import com.obsanex.shinecloudapp.service.TosDownloadTask;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.TaskApi;

/**
 * The result files of a task, browsed folder by folder and downloaded from the task's storage (COS,
 * OSS, TOS) into ShineCloudService.savePath.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class DownTaskActivityTest extends JobTest {
    /**
     * The two storage permissions the screen asks for, in the order it asks for them; the second
     * test compares the request against this exact array.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The download screen opened by the latest open call; the helpers act on it and replace it on
     * every open.
     */
    private DownTaskActivity screen;
    /**
     * The screen's file list: row 0 is the refresh header and the last row is the footer.
     */
    private ListView list;

    @Test
    public void withoutAllFilesAccessTheScreenExplainsAndOpensItsSettings() throws Exception {
        // Robolectric allows every app operation unless told otherwise
        Application app = RuntimeEnvironment.getApplication();
        // MODE_IGNORED for the all-files-access operation makes the screen treat that access as
        // missing, so it shows its explanation instead of asking for permissions.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        open("J3010", false);
        screen.findViewById(R.id.btnEdit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("用于存储渲染结果任务", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.store_permission_msg)).getText().toString());
        // Leaving the dialog opens the system page for granting all-files access, and the
        // selection bar stays hidden.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, nextStartedActivity().getAction());
        assertEquals(View.GONE, screen.findViewById(R.id.llChoose).getVisibility());
    }

    @Test
    public void withAllFilesAccessADeniedStoragePermissionIsExplained() throws Exception {
        open("J3010", false); // all-files access: Robolectric's default
        screen.findViewById(R.id.btnEdit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With all-files access, pressing download triggers a runtime request for both storage
        // permissions.
        PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(List.of(STORAGE), List.of(request.requestedPermissions));

        // Passes -1 (PackageManager.PERMISSION_DENIED) for both permissions, as if the user
        // refused them.
        screen.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{-1, -1});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("权限申请失败，应用需要存储权限，否则无法下载任务",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refusal uses an alert dialog, not the explanation fragment, and the selection bar
        // stays hidden.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("PermissionStorDialog"));
        assertEquals(View.GONE, screen.findViewById(R.id.llChoose).getVisibility());
    }

    @Test
    public void aFileAndAWholeFolderOfACosTaskAreDownloaded() throws Exception {
        open("J3010", true);
        // The folder is listed before the file, so index 1 is render_log.txt, which is adapter row
        // 2 once the header is counted.
        assertEquals(List.of("frames/", "render_log.txt"), names());
        downloadChecked(1);
        assertServed(ShineCloudService.savePath, "J3010", "render_log.txt", "商场中庭动画J3010/");

        // Position 1 is the first row after the header, the frames/ folder, so this opens it.
        list.performItemClick(null, 1, 1);
        // The first page of the folder holds 10 entries; scrolling to the end loads the remaining
        // 2.
        await(() -> names().size() == 10 && names().get(0).equals("mall_0001.png"));
        scrolledToEnd(list);
        await(() -> names().size() == 12);
        screen.findViewById(R.id.btnEdit).performClick();
        screen.findViewById(R.id.chooseAll).performClick();
        screen.findViewById(R.id.downAll).performClick();
        // Select-all checks every loaded file, so all 12 rows must reach 下载完成 before the files are
        // compared.
        await(() -> DownTaskActivity.taskList.stream().allMatch(file -> "下载完成".equals(file.getfState())));
        for (TaskDown file : DownTaskActivity.taskList) {
            // Files from inside the folder are saved under a folder named after the task followed
            // by frames/.
            String folder = "商场中庭动画J3010frames/";
            assertServed(ShineCloudService.savePath, "J3010", "frames/" + file.getfName(), folder);
        }
    }

    @Test
    public void aFileOfAnOssTaskIsDownloadedWithTheIssuedCredentials() throws Exception {
        throughLocalProxy(() -> {
            open("J3013", true);
            // The file is looked up by name because its position in the OSS listing is not fixed
            // by the test.
            downloadChecked(names().indexOf("dining_cam02.png"));
            assertServed(ShineCloudService.savePath, "J3013", "dining_cam02.png", "餐厅效果图J3013/");
        });
    }

    @Test
    public void aFileOfATosTaskIsDownloadedWithTheIssuedCredentials() throws Exception {
        throughLocalProxy(() -> {
            open("J3011", true);
            downloadChecked(names().indexOf("villa_exterior.png"));
            assertServed(TosDownloadTask.taskListDir, "J3011", "villa_exterior.png", "别墅外观J3011/");
        });
    }

    private interface Steps {
        void run() throws Exception;
    }

    /**
     * The OSS and TOS clients build the storage's own host names; the JVM's HTTP proxy setting sends their requests
     * to the stand-in (127.* stays direct), for this test only.
     */
    private static void throughLocalProxy(Steps steps) throws Exception {
        // These are the standard JVM proxy properties. Loopback hosts bypass them, so calls to the
        // test server's own address still go direct.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.BackendServer.appPort()));
        try {
            steps.run();
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** TaskActivity's download entry of the task, with or without storage permission; waits for its files. */
    private void open(String jobId, boolean storagePermission) throws Exception {
        loggedIn("designer01");
        if (storagePermission) {
            // Granted before the screen is built, so its permission check passes and pressing
            // download goes straight to selection.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        // Opens the task screen and clicks its download row, which starts DownTaskActivity.
        TaskActivityTest.openTask(jobId).findViewById(R.id.rlTDown).performClick();
        screen = openStarted(DownTaskActivity.class);
        list = screen.findViewById(R.id.lv);
        // Returns only after the first listing has arrived; until then names() is empty.
        await(() -> !names().isEmpty());
    }

    /** "下载" → the file's check box → "下载"; waits until its row says "下载完成". */
    private void downloadChecked(int index) throws Exception {
        screen.findViewById(R.id.btnEdit).performClick();
        // The adapter includes the header, so the file at index sits at row index + 1. taskList
        // has no header, so it is indexed directly below.
        list.getAdapter().getView(index + 1, null, list).findViewById(R.id.checkbox_operate_data).performClick();
        screen.findViewById(R.id.downAll).performClick();
        await(() -> "下载完成".equals(DownTaskActivity.taskList.get(index).getfState()));
        // A completed row shows its delete icon.
        assertEquals(View.VISIBLE, list.getAdapter().getView(index + 1, null, list)
                .findViewById(R.id.ivdeleteTask).getVisibility());
    }

    /**
     * The downloaded file in dir + folder holds the bytes the stand-in served for path. dir is savePath, the download
     * tasks' taskListDir; each task class fixes its own once per JVM, under the external storage of the test that
     * loaded it, so for TOS files it is TosDownloadTask's.
     */
    private void assertServed(String dir, String jobId, String path, String folder) throws Exception {
        // Only the file name of path is kept: "frames/mall_0001.png" is expected as
        // dir/folder/mall_0001.png.
        assertArrayEquals(server.domain(TaskApi.class).job(jobId).results.get(path),
                Files.readAllBytes(Path.of(dir, folder, Path.of(path).getFileName().toString())));
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // after the refresh header, before the footer
        for (int i = 1; list.getAdapter() != null && i < list.getAdapter().getCount() - 1; i++) {
            names.add(rowText(list, i, R.id.tvFName));
        }
        return names;
    }
}
