/*
 * Walks the app from its launcher through every screen it opens, against the in-process backend,
 * and records the path taken. show settles a screen, idling the main looper until its visible
 * texts and those of its dialogs stay the same for a second. It then appends the activity name and
 * its visible fragments to path, prints the texts, and prints each showing dialog once.
 * openStarted picks each next screen from the started intents, so the calls in each test follow
 * the order in which the app starts screens. The final assertions compare the whole recorded path.
 */
package com.obsanex.shinecloudapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obsanex.shinecloudapp.activity.AdActivity;
import com.obsanex.shinecloudapp.activity.LoginActivity;
import com.obsanex.shinecloudapp.activity.MainActivity;
import com.obsanex.shinecloudapp.activity.StartActivity;
import com.obsanex.shinecloudapp.activity.WelcomeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (mvn -B test -Dtest=StartAppTest): the launcher StartActivity runs against the backend
 * stand-in, once as on a first start and once as on a later start with a saved session; each screen it passes
 * through is followed, and its name and texts (and those of the dialogs it shows) are printed when it has settled.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class StartAppTest extends JobTest {
    /**
     * Filled by show in call order. JUnit makes a new instance for each test, so the list starts
     * empty.
     */
    private final List<String> path = new ArrayList<>();
    /**
     * Dialogs already printed, so a dialog that stays on show across several screens is printed
     * only once.
     */
    private final Set<Dialog> printed = new HashSet<>();

    @Test
    public void aFirstStartGoesThroughThePrivacyTermsAndTheLoginToTheMainScreen() throws Exception {
        show(Robolectric.buildActivity(StartActivity.class).setup().get());
        show(openStarted(WelcomeActivity.class));
        // The privacy button sits in the latest alert dialog's window, not in the activity's view
        // tree.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btnPrivacyYes).performClick();
        LoginActivity login = show(openStarted(LoginActivity.class));
        ((EditText) login.findViewById(R.id.userEt)).setText("designer01");
        ((EditText) login.findViewById(R.id.pwdEt)).setText("render2024");
        login.findViewById(R.id.ivPrivacy).performClick();
        login.findViewById(R.id.login_btn).performClick();
        show(openStarted(MainActivity.class));
        assertEquals(List.of("StartActivity", "WelcomeActivity", "LoginActivity", "MainActivity: RecommendFragment"),
                path);
    }

    @Test
    public void aLaterStartGoesThroughTheAdToTheMainScreenOfTheSavedSessionAndItsTabs() throws Exception {
        // The session is saved before the launcher is built, so the later start finds it.
        loggedIn("designer01");
        show(laterStart(true));
        show(openStarted(AdActivity.class));
        // the ad counts down its 3 seconds (the looper's steps may add a few ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        MainActivity main = show(openStarted(MainActivity.class));
        // Each tab is clicked and then shown, so path gains one entry per tab, naming the fragment
        // now visible.
        for (int tab : new int[] {R.id.ll_study, R.id.ll_task, R.id.ll_material, R.id.ll_my}) {
            main.findViewById(tab).performClick();
            show(main);
        }
        assertEquals(List.of("StartActivity", "AdActivity", "MainActivity: RecommendFragment",
                "MainActivity: StudyFragment", "MainActivity: TaskFragment", "MainActivity: MaterialFragment",
                "MainActivity: MyFragment"), path);
    }

    /** Prints the screen, with its tab, once it has settled, and the dialogs it shows that were not printed yet. */
    private <T extends Activity> T show(T screen) throws InterruptedException {
        settle(screen);
        String name = screen.getClass().getSimpleName();
        if (screen instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                // Only visible fragments are named. After the Task tab the entry reads
                // "MainActivity: TaskFragment", even if fragments of other tabs stay added.
                name += fragment.isVisible() ? ": " + fragment.getClass().getSimpleName() : "";
            }
        }
        path.add(name);
        System.out.println("== " + name + "\n   " + texts(screen.getWindow().getDecorView()));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // printed.add returns false for a dialog already recorded, so that dialog is skipped.
            if (dialog.isShowing() && printed.add(dialog)) {
                System.out.println("   dialog: " + texts(dialog.getWindow().getDecorView()));
            }
        }
        return screen;
    }

    /** Idles the main looper until the texts on show have not changed for a second (10 s at most). */
    private static void settle(Activity screen) throws InterruptedException {
        String last = null;
        long since = System.currentTimeMillis();
        // Sleeps 50 ms per turn. After 10 s it returns without failing, even if the texts never
        // settled.
        for (long deadline = since + 10_000; System.currentTimeMillis() < deadline; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder now = new StringBuilder(texts(screen.getWindow().getDecorView()));
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                now.append(dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "");
            }
            // Any change restarts the quiet second. For example, a list that fills in at 2.3 s
            // moves the return to after 3.3 s.
            if (!now.toString().equals(last)) {
                last = now.toString();
                since = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - since > 1000) {
                return;
            }
        }
    }

    /** The texts (and empty fields' hints) of the visible views, in layout order, each cut to 40 characters. */
    private static String texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so none of its children is
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field shows its hint in brackets. A view with no text and no hint yields an
            // empty string and is skipped.
            String text = textView.getText().length() > 0 || textView.getHint() == null
                    ? textView.getText().toString() : "[" + textView.getHint() + "]";
            if (!text.isEmpty()) {
                // A text longer than 40 characters keeps its first 40 characters followed by an
                // ellipsis.
                texts.add(text.length() > 40 ? text.substring(0, 40) + "…" : text);
            }
        }
        // The type is tested in the loop condition, so a view that is not a group gets no turns.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
