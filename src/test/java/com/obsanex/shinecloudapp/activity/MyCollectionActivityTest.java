/*
 * Checks the collections overview. For a user with favourites, each tile's image shows the cover
 * of the newest item in that collection, and each tile opens MyFavorActivity or
 * StudyCollectionActivity with collectType 0 or 1. Native graphics mode gives real bitmaps, so a
 * cover is recognised by its centre pixel, whose colour comes from the low 24 bits of the image
 * path's hashCode. For a user without collections, the tiles show the collectdefault drawable.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The collections overview, its tiles with the cover of each collection's newest item, and where they lead. */
@Config(qualifiers = "w400dp-h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCollectionActivityTest extends JobTest {

    @Test
    public void theTilesShowTheNewestCoversAndOpenTheirCollections() throws Exception {
        // The favourites row of the 我的 tab starts the overview, which is then built from that same
        // intent.
        mainTab("designer01", R.id.ll_my).findViewById(R.id.rlModelFavor).performClick();
        MyCollectionActivity screen = Robolectric.buildActivity(MyCollectionActivity.class, nextStartedActivity())
                .setup().get();
        // each tile shows the stand-in's image of that collection's first item (its colour is made from its path)
        awaitCover(screen, R.id.ivMyCModel, "/img/6a1f0c3e5b7d4e23.png"); // model 1003, first in the MAX default folder
        // The design and tech-article tiles are checked the same way, each against the image path
        // of its own newest item.
        awaitCover(screen, R.id.ivMyCDesign, "/img/d5c0a1e2f3b44102.png");
        awaitCover(screen, R.id.ivMyCTechArticle, "/img/a13.png");

        assertOpens(screen, R.id.rlMyCModel, MyFavorActivity.class, 0);
        assertOpens(screen, R.id.rlMyCDesign, MyFavorActivity.class, 1);
        assertOpens(screen, R.id.rlMyCCourse, StudyCollectionActivity.class, 0);
        assertOpens(screen, R.id.rlMyCTechArticle, StudyCollectionActivity.class, 1);
    }

    @Test
    public void withoutCollectionsTheTilesKeepTheDefaultPicture() throws Exception {
        loggedIn("studio88");
        ActivityController<MyCollectionActivity> controller = Robolectric.buildActivity(MyCollectionActivity.class)
                .create();
        // The course, tech article and design tiles.
        int[] tiles = {R.id.ivMyCCourse, R.id.ivMyCTechArticle, R.id.ivMyCDesign};
        for (int id : tiles) {
            ((ImageView) controller.get().findViewById(id)).setImageDrawable(null); // the layout's picture
        }
        controller.start().resume(); // onStart asks for the collections
        for (int id : tiles) {
            // The images were cleared above, so collectdefault appearing again shows the screen
            // set it itself after finding no collections.
            await(() -> isDefault(((ImageView) controller.get().findViewById(id)).getDrawable()));
        }
    }

    private static void awaitCover(MyCollectionActivity screen, int id, String path) throws Exception {
        ImageView cover = screen.findViewById(id);
        // Waits past the default picture until a loaded bitmap replaces it.
        await(() -> cover.getDrawable() instanceof BitmapDrawable && !isDefault(cover.getDrawable()));
        Bitmap shown = ((BitmapDrawable) cover.getDrawable()).getBitmap();
        // Masking with 0xFFFFFF drops the alpha byte, so only the centre pixel's RGB has to equal
        // the low 24 bits of the path's hashCode.
        assertEquals(path.hashCode() & 0xFFFFFF, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) & 0xFFFFFF);
    }

    private static boolean isDefault(Drawable drawable) {
        // Only a drawable created from collectdefault counts as the default; null does not.
        return drawable != null && shadowOf(drawable).getCreatedFromResId() == R.drawable.collectdefault;
    }

    private static void assertOpens(MyCollectionActivity screen, int tileId, Class<?> list, int collectType) {
        screen.findViewById(tileId).performClick();
        Intent opened = nextStartedActivity();
        assertEquals(list.getName(), opened.getComponent().getClassName());
        // The default of -1 makes a missing extra fail instead of passing as 0.
        assertEquals(collectType, opened.getIntExtra("collectType", -1));
    }
}
