/*
 * Checks that designer01's MAX model folders reach the old favourites list in order: the default
 * folder first, then 客厅灵感.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The old favourites (through ChargeService), the user's folders of MAX models. */
public class ModelFavorActivityTest extends JobTest {

    @Test
    public void theUsersModelFoldersAreListed() throws Exception {
        loggedIn("designer01");
        ModelFavorActivity screen = Robolectric.buildActivity(ModelFavorActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lvModleFavor);
        // The rows arrive after setup, so the count is awaited before any text is read.
        await(() -> itemCount(list) == 2);
        assertEquals("默认收藏夹", rowText(list, 0, R.id.tvCFileName));
        assertEquals("客厅灵感", rowText(list, 1, R.id.tvCFileName));
    }
}
