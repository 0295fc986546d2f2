/*
 * Covers the search-history screen. A keyword entered with the search action starts the result
 * screen with the keyword and the tab type, finishes the history screen, and joins a history that
 * later screens show as chips, newest first. Clearing the history empties it for later openings
 * too, and an empty keyword only shows a toast. The history outlives the activity, so each call to
 * open builds a fresh screen that reads what earlier ones stored.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The search box of the old home with its history, kept between starts. */
public class SearchHistoryActivityTest extends JobTest {

    @Test
    public void aSearchIsKeptInTheHistoryWhoseChipSearchesAgainOnTheHomesTab() {
        SearchHistoryActivity first = open();
        // With no history yet, the no-history text is shown.
        assertEquals(View.VISIBLE, first.findViewById(R.id.tvNoh).getVisibility());
        search(first, "沙发");
        Intent result = nextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("沙发", result.getStringExtra("element"));
        assertTrue(first.isFinishing());
        // Lets a second pass on the main looper, so anything the finished screen scheduled runs
        // before the next one opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        search(open(), "V-Ray");
        nextStartedActivity();

        SearchHistoryActivity later = open();
        ViewGroup chips = later.findViewById(R.id.flowViewGroup);
        assertEquals(View.GONE, later.findViewById(R.id.tvNoh).getVisibility());
        // Newest first: the later search, V-Ray, is chip 0.
        assertEquals("V-Ray", ((TextView) chips.getChildAt(0)).getText().toString());
        assertEquals("沙发", ((TextView) chips.getChildAt(1)).getText().toString());
        // Clicking a chip searches again with its keyword.
        chips.getChildAt(1).performClick();
        Intent again = nextStartedActivity();
        assertEquals("沙发", again.getStringExtra("element"));
        // The repeated search carries the type the screen was opened with, 2 here.
        assertEquals(2, again.getIntExtra("type", 0));
    }

    @Test
    public void clearingTheHistoryEmptiesItForLaterStartsAndAnEmptySearchIsRefused() {
        search(open(), "沙发");
        nextStartedActivity();
        SearchHistoryActivity screen = open();
        screen.findViewById(R.id.ivClear).performClick();
        // The chips are hidden as soon as the history is cleared.
        assertEquals(View.GONE, screen.findViewById(R.id.flowViewGroup).getVisibility());

        SearchHistoryActivity later = open();
        // A later screen has no chips at all, so the clearing was stored and not only hidden.
        assertEquals(0, ((ViewGroup) later.findViewById(R.id.flowViewGroup)).getChildCount());
        assertEquals(View.VISIBLE, later.findViewById(R.id.tvNoh).getVisibility());
        search(later, "");
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        // No intent was started for the empty keyword.
        assertNull(nextStartedActivity());
    }

    /** The screen as HomeFragment's search bar opens it from its 课程 tab. */
    private static SearchHistoryActivity open() {
        return Robolectric.buildActivity(SearchHistoryActivity.class, new Intent().putExtra("type", 2)).setup().get();
    }

    private static void search(SearchHistoryActivity screen, String keyword) {
        EditText input = screen.findViewById(R.id.etSearch);
        input.setText(keyword);
        // The search action goes to the field's editor-action listener, the same path as the
        // keyboard's search key.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
