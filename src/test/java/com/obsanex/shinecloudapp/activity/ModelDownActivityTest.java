/*
 * Drives the model download screen end to end. Rows are written straight into the ModelDown table,
 * ShineCloudService is created so it picks them up, and ModelDownActivity is set up on top of it.
 * Every button click on a row makes the screen start the service, and deliver() hands that start
 * intent to the created service after a parcel round trip. Each click must therefore be followed
 * by deliver() before waiting on progress, toasts or files. Results are read back in three places:
 * the list rows, the zip under external storage's Models folder, and the stored rows from
 * getModels().
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.Model;
import com.obsanex.shinecloudapp.service.ShineCloudService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.db.ModelDownloadDatabase;
import app.util.DownloadCache;
import backend.ModelApi;

/**
 * The model downloads the phone keeps (ModelDownloadDatabase), listed by ShineCloudService when the
 * app starts, and started, stopped, resumed and deleted from ModelDownActivity through the service.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class ModelDownActivityTest extends JobTest {
    /**
     * Created once in open(); deliver() sends every start command of a test to this same service.
     */
    private ServiceController<ShineCloudService> service;
    /**
     * Set up in open(); row() and progress() read its list's first child.
     */
    private ModelDownActivity screen;

    @Before
    public void freshPhone() {
        // the app's process-wide download list and database helper: a fresh install has no rows
        DownloadCache.models.clear();
        // A null where clause deletes every row of ModelDown, whatever user it belongs to, so
        // counts such as getCount() == 1 cannot pick up rows from an earlier test.
        ModelDownloadDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .delete("ModelDown", null, null);
    }

    @Test
    public void aModelFileIsDownloadedWithItsProgressAndAnnounced() throws Exception {
        // This row belongs to another user, and the count of 1 below shows it is not listed for
        // designer01.
        saved("studio88", 8, "studio88的模型", 0);
        open(0);
        ListView list = screen.findViewById(R.id.lvModelDown);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("北欧餐椅", text(row(), R.id.tvMdownName));
        // The row is saved with size "12" and shown with an MB suffix.
        assertEquals("12MB", text(row(), R.id.tvMdownSize));

        // With finished at 0 the chair has not started yet, so this click on btnDStop starts it.
        row().findViewById(R.id.btnDStop).performClick();
        deliver();
        // A value strictly between 0 and 100 shows that progress is reported while the file is
        // still arriving, not only at the end.
        await(() -> progress() > 0 && progress() < 100, 5);
        await(() -> "北欧餐椅下载完毕".equals(ShadowToast.getTextOfLatestToast()), 5);
        assertEquals(View.VISIBLE, row().findViewById(R.id.tvMdownDelete).getVisibility());
        // The file name is the model name followed by its id, so model 7 "北欧餐椅" lands in 北欧餐椅7.zip
        // and must match model-7.zip byte for byte.
        assertArrayEquals(ModelApi.modelFile("model-7.zip"), Files.readAllBytes(file().toPath()));
        // The finished percentage is written back to the stored row, not only shown.
        assertEquals(100, savedRows().get(0).getFinished());
    }

    @Test
    public void aStoppedDownloadGoesOnFromWhereItStopped() throws Exception {
        open(0);
        row().findViewById(R.id.btnDStop).performClick();
        deliver();
        await(() -> progress() > 0, 5);
        // A second click on the same button stops the running download.
        row().findViewById(R.id.btnDStop).performClick();
        deliver();
        // Idling the main looper and then sleeping gives the download thread time to act on the
        // stop before the partial length is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(300);
        long part = file().length();
        // The file must be partial: longer than zero and shorter than the whole model.
        assertTrue(part > 0 && part < ModelApi.modelFile("model-7.zip").length);
        assertEquals(0, savedRows().get(0).getIsStart());
        assertNotEquals("北欧餐椅下载完毕", ShadowToast.getTextOfLatestToast());

        row().findViewById(R.id.btnDStop).performClick();
        deliver();
        await(() -> "北欧餐椅下载完毕".equals(ShadowToast.getTextOfLatestToast()), 8);
        // The server recorded two file requests, the first at 0 and the second at the partial
        // length; for example, 4096 bytes on disk gives [0, 4096].
        assertEquals(List.of(0, (int) part), server.domain(ModelApi.class).fileRequests);
        assertArrayEquals(ModelApi.modelFile("model-7.zip"), Files.readAllBytes(file().toPath()));
    }

    @Test
    public void aDownloadIsDeletedWithItsFileAtOnceOrWhenFinishedAfterConfirming() throws Exception {
        // downtime is now minus id, so the chair (id 7) counts as newer than the lamp (id 9), and
        // row() at index 0 is the chair until it is deleted.
        saved("designer01", 9, "现代吊灯", 100);
        File lamp = new File(Environment.getExternalStorageDirectory(), "Models/现代吊灯9.zip");
        open(30);
        // One-byte files are enough to check that each delete removes its file; they are written
        // after open() has made the Models folder.
        Files.write(lamp.toPath(), new byte[]{1});
        Files.write(file().toPath(), new byte[]{1});
        ListView list = screen.findViewById(R.id.lvModelDown);
        assertEquals(2, list.getAdapter().getCount());

        // The unfinished chair is removed through the service, hence deliver(), and no
        // confirmation is asked.
        row().findViewById(R.id.btnDDelete).performClick();
        deliver();
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(file().exists());

        // With the chair gone, the finished lamp is the first row, and its delete asks for
        // confirmation first.
        row().findViewById(R.id.tvMdownDelete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定删除下载的模型？", text(dialog.getWindow().getDecorView(), R.id.alterTitle));
        // Pressing btnP confirms; only then do the row, the lamp's file and its stored row go.
        dialog.getWindow().findViewById(R.id.btnP).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(lamp.exists());
        // Both stored rows are gone: the chair's from the first delete and the lamp's from this
        // one.
        assertTrue(savedRows().isEmpty());
    }

    /** A row of the phone's download list as an earlier download of user left it, the lower id the newer. */
    private void saved(String user, int id, String name, int finished) {
        ContentValues row = new ContentValues();
        row.put("username", user);
        row.put("modelid", id);
        row.put("modelname", name);
        row.put("modelsize", "12");
        // Both URLs are built from the id, so id 7 downloads from models/model-7.zip on port 18080
        // of the local host.
        row.put("modelimg", "http://127.0.0.1:18080/img/model-" + id + ".png");
        row.put("modelpath", "http://127.0.0.1:18080/models/model-" + id + ".zip");
        row.put("finished", finished);
        // Every saved row starts out stopped.
        row.put("isStart", 0);
        // Subtracting the id gives the rows a fixed order with no ties, even when they are saved
        // within the same millisecond.
        row.put("downtime", System.currentTimeMillis() - id);
        ModelDownloadDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .insert("ModelDown", null, row);
    }

    /**
     * designer01's download of the chair (finished percent); the app started as on a later launch, its
     * service created (it lists the user's rows), then the download screen.
     */
    private void open(int finished) throws Exception {
        // The login must come before the service is created, because the service lists this user's
        // rows on create.
        loggedIn("designer01");
        saved("designer01", 7, "北欧餐椅", finished);
        // Only create() runs here; start commands come later, one per click, through deliver().
        service = Robolectric.buildService(ShineCloudService.class).create();
        screen = Robolectric.buildActivity(ModelDownActivity.class).setup().get();
        // Creates the Models folder so the tests can write files into it.
        file().getParentFile().mkdirs();
    }

    /** Hands the screen's request to the service as the system does, the model in its extra copied (parcelled). */
    private void deliver() {
        // Takes the next intent the screen started; clicks and deliveries must pair up in order,
        // or a request is handed over late.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Rewinding is needed before the bytes just written can be read back into a new Intent.
        parcel.setDataPosition(0);
        // The service receives a separate Intent built from the parcel, so its model extra is not
        // the screen's own object.
        service.withIntent(Intent.CREATOR.createFromParcel(parcel)).startCommand(0, 1);
        parcel.recycle();
        // Runs what the service posted to the main thread, such as list updates, before the test
        // looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row() {
        // Idling first lets pending adapter changes lay out, so child 0 reflects the latest state.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) screen.findViewById(R.id.lvModelDown)).getChildAt(0);
    }

    private int progress() {
        return ((ProgressBar) row().findViewById(R.id.pbModelDown)).getProgress();
    }

    private static File file() {
        return new File(Environment.getExternalStorageDirectory(), "Models/北欧餐椅7.zip");
    }

    private static List<Model> savedRows() {
        // Returns every stored row, whatever the user.
        return ModelDownloadDatabase.getInstance(RuntimeEnvironment.getApplication()).getModels();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
