/*
 * Hosts the panorama fragment for a logged-in user on a very tall screen, checks paging from ten
 * to fifteen panoramas, then taps one and checks the full bitmap and the 120-pixel thumbnail made
 * from it. Native graphics give real pixels for the colour check.
 */
package com.obsanex.shinecloudapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.PanoEntity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The old panorama grid, page by page; a tapped panorama's image is downloaded and made a thumbnail. */
@Config(qualifiers = "w400dp-h8000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanoFragmentTest extends JobTest {

    @Test
    public void theGridShowsTheUsersPanoramasAndATappedOnesImageIsFetched() throws Exception {
        loggedIn("designer01");
        // Both bitmaps are static and outlive a single test, so they are cleared before the
        // fragment is hosted.
        PanoFragment.fullBitmap = null;
        PanoFragment.thumbnail = null;
        PanoFragment fragment = hosted(new PanoFragment());
        GridView grid = fragment.getView().findViewById(R.id.gvPano);
        await(() -> itemCount(grid) == 10);
        assertEquals("现代简约客厅全景", rowText(grid, 0, R.id.tvPname));
        scrolledToEnd(grid);
        await(() -> itemCount(grid) == 15);

        grid.performItemClick(null, 1, 1);
        await(() -> PanoFragment.fullBitmap != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(120, PanoFragment.thumbnail.getWidth());
        String path = ((PanoEntity) grid.getAdapter().getItem(1)).getvImg().replace("http://127.0.0.1:18080", "");
        // The centre pixel of the thumbnail equals the low 24 bits of the hash of the image path
        // with the local host part removed, tying the image to the tapped panorama.
        assertEquals(path.hashCode() & 0xFFFFFF, PanoFragment.thumbnail.getPixel(60, 60) & 0xFFFFFF);
    }
}
