/*
 * Plays course c102 in CourseBroatcastActivity and checks the time counters, switching lessons
 * from the selections dialog, saving the playback position, and the purchase prompt for a locked
 * lesson. play builds the activity through a controller kept in a field, calls the surface
 * callbacks by hand so playback can start, and returns the total-time view. Each test ends by
 * pausing, stopping and destroying the activity through that controller. The second test relies on
 * that teardown to find a saved position on the server.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import backend.CourseApi;

public class CourseBroatcastActivityTest extends JobTest {
    /**
     * Kept so each test can drive the lifecycle to its end; screen is the activity this controller
     * holds.
     */
    private ActivityController<CourseBroatcastActivity> controller;
    private CourseBroatcastActivity screen;

    @Test
    public void aLessonPlaysWithItsTimeCounterAndItsPositionIsKept() throws Exception {
        // An empty videoId is what the detail screen's watch button sends; the first lesson then
        // plays, and its total time is 07:00.
        TextView total = play("designer01", "");
        await(() -> total.getText().toString().equals("07:00"));
        // Moves the main looper's clock forward 65 seconds, so the current-time view should read
        // 01:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        TextView current = screen.findViewById(R.id.tvCurTime);
        await(() -> current.getText().toString().equals("01:05"));

        screen.findViewById(R.id.ibCBrBack).performClick();
        // Back has to save the position, which the server holds in milliseconds. Dividing by 1000
        // compares whole seconds, so 65000 ms becomes 65.
        await(() -> server.domain(CourseApi.class).positionMs("designer01", "v10201") / 1000 == 65);
        controller.pause().stop().destroy();
    }

    @Test
    public void anotherLessonIsChosenFromTheSelections() throws Exception {
        TextView total = play("designer01", "");
        await(() -> total.getText().toString().equals("07:00"));
        chooseLesson(1);
        await(() -> total.getText().toString().equals("23:00"));
        controller.pause().stop().destroy();
        // Destroying the screen saves the position of the lesson now playing, v10202, not the
        // first lesson; any value of zero or more passes.
        await(() -> server.domain(CourseApi.class).positionMs("designer01", "v10202") >= 0);
    }

    @Test
    public void aPaidLessonOfACourseNotBoughtOffersToBuyIt() throws Exception {
        // studio88 can still play the first lesson of c102, but choosing the next lesson raises
        // the purchase dialog.
        TextView total = play("studio88", "v10201");
        await(() -> total.getText().toString().equals("07:00"));
        chooseLesson(1);

        // The dialog appears only after the lesson's access has been checked, so the test polls
        // the latest dialog until it shows and carries the not-bought message.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text(R.id.tvCourseDialog).equals("该课程还没有购买"));
        assertEquals("立即购买", text(R.id.btnCourseDialog));
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.btnCourseDialog).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(BuyCourseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("c102", intent.getStringExtra("cid"));
        assertEquals(1, intent.getIntExtra("online", 0));
        controller.pause().stop().destroy();
    }

    /**
     * Opens the player on course c102 as its detail screen does and creates its surface, as the platform does once
     * the window is shown (Robolectric creates no surface); returns the total time view.
     */
    private TextView play(String user, String videoId) {
        loggedIn(user);
        controller = Robolectric.buildActivity(CourseBroatcastActivity.class, new Intent()
                .putExtra("cid", "c102").putExtra("videoId", videoId).putExtra("selectPosition", 0)).setup();
        screen = controller.get();
        // Robolectric's SurfaceView supplies a fake holder; the test calls that holder's
        // registered callbacks itself.
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) screen.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return screen.findViewById(R.id.tvAllTime);
    }

    private void chooseLesson(int position) throws InterruptedException {
        // The selection dialog lists screen.courses, so all three lessons have to be loaded before
        // it opens.
        await(() -> screen.courses.size() == 3); // the lessons the selection dialog lists
        screen.findViewById(R.id.btnSelections).performClick();
        // The dialog that just opened is the latest one, and its list is reached through its
        // window.
        Dialog selections = ShadowDialog.getLatestDialog();
        ((ListView) selections.getWindow().findViewById(R.id.lvCBSelections)).performItemClick(null, position, position);
    }

    private static String text(int id) {
        // This reads from whichever dialog is latest, so a caller first has to make sure the
        // intended dialog is the one showing.
        return ((TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(id)).getText().toString();
    }
}
