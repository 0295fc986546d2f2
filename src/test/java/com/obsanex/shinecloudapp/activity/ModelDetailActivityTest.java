/*
 * Drives ModelDetailActivity for designer01: the detail and its images, the author link, the
 * panorama and similar-model taps, and favouring through the folder picker. Favouring is checked
 * both on the server's folder contents and in MyFavorActivity. A new folder must have a non-blank,
 * unused name. openFolderPicker waits for the screen's folder list before tapping ♥, and
 * createFolder chains the picker, the new-folder row and the name dialog. awaitDialog waits for
 * the newest dialog to hold a given view and settles the main looper before returning it.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.ModelFile;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.ModelApi;

/** A model's detail (images, author, similar models, VR views) and favouring it into folders. */
@Config(qualifiers = "w400dp-h2000dp")
public class ModelDetailActivityTest extends JobTest {

    @Test
    public void theDetailShowsTheModelItsImagesAuthorAndSimilarModels() throws Exception {
        ModelDetailActivity screen = open(1002L, "6a1f0c3e5b7d4e22");
        TextView name = screen.findViewById(R.id.tvModelName);
        await(() -> name.getText().length() > 0);
        // The title joins the model name and its ID.
        assertEquals("北欧单人休闲沙发模型 ID:1002", name.getText().toString());
        assertEquals("云端设计师", ((TextView) screen.findViewById(R.id.modelAuthor)).getText().toString());
        assertEquals("Corona", ((TextView) screen.findViewById(R.id.tvMDRender)).getText().toString());
        ListView images = screen.findViewById(R.id.lvMDimgs);
        // Three images, not counting the list's header and footer.
        assertEquals(3, images.getAdapter().getCount() - images.getHeaderViewsCount() - images.getFooterViewsCount());
        GridView similar = screen.findViewById(R.id.gvSimiModels);
        await(() -> similar.getAdapter() != null);
        assertEquals("现代布艺三人沙发", rowText(similar, 0, R.id.tvSMname));
        assertEquals("北欧藤编休闲椅", rowText(similar, 1, R.id.tvSMname));

        // the first image carries the model's panorama, the second none
        images.performItemClick(null, 2, 2);
        // An image without a panorama starts nothing.
        assertNull(nextStartedActivity());
        images.performItemClick(null, 1, 1);
        Intent vr = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, vr.getAction());
        assertEquals("https://vr.example/pano/1002", vr.getDataString());

        screen.findViewById(R.id.tvGoHome).performClick();
        Intent home = nextStartedActivity();
        assertEquals(MyHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("designer01", home.getStringExtra("modelUserName"));

        // Position 1 is 北欧藤编休闲椅. Its detail opens with its own uuid and model id, and this screen
        // finishes.
        similar.performItemClick(null, 1, 1);
        Intent next = nextStartedActivity();
        assertEquals(ModelDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("6a1f0c3e5b7d4e24", next.getStringExtra("uuid"));
        assertEquals(1004L, next.getLongExtra("modelId", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aModelIsFavouredIntoAFolderAndUnfavoured() throws Exception {
        ModelDetailActivity screen = open(1006L, "6a1f0c3e5b7d4e26");
        ListView picker = openFolderPicker(screen);
        assertEquals("默认收藏夹", ((TextView) picker.getAdapter().getView(0, null, picker)
                .findViewById(R.id.tvCFileName)).getText().toString());
        // Picking the default folder closes the picker and then shows a confirmation with a link
        // to the collections.
        picker.performItemClick(null, 0, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Dialog done = awaitDialog(R.id.goCollections);
        // The newly favoured 1006 comes before the 1004 already in the folder.
        assertEquals(List.of(1006L, 1004L), server.domain(ModelApi.class).folderModels("designer01", "默认收藏夹", 2));
        done.getWindow().findViewById(R.id.goCollections).performClick();
        Intent toFolders = nextStartedActivity();
        assertEquals(MyFavorActivity.class.getName(), toFolders.getComponent().getClassName());
        MyFavorActivity favor = Robolectric.buildActivity(MyFavorActivity.class, toFolders).setup().get();
        favor.findViewById(R.id.btnSUFile).performClick();
        GridView folders = favor.findViewById(R.id.gvCollections);
        // Waits until the single default folder shows both models, labelled "2-作品".
        await(() -> itemCount(folders) == 1 && ((ModelFile) folders.getAdapter().getItem(0)).getModelNum() == 2);
        assertEquals("2-作品", rowText(folders, 0, R.id.tvCollectionNum));

        // On a favoured model, ♥ removes it at once without the picker.
        screen.findViewById(R.id.ivMCollect).performClick();
        awaitToast("取消收藏");
        assertEquals(List.of(1004L), server.domain(ModelApi.class).folderModels("designer01", "默认收藏夹", 2));
    }

    @Test
    public void aNewFolderIsCreatedOnceUnderItsName() throws Exception {
        ModelDetailActivity screen = open(1006L, "6a1f0c3e5b7d4e26");
        // A name of blanks counts as empty and is refused.
        createFolder(screen, "  ");
        awaitToast("请输入文件夹名称");
        createFolder(screen, "卧室灵感");
        awaitToast("新建成功");
        // The new folder exists on the server with no models.
        assertEquals(List.of(), server.domain(ModelApi.class).folderModels("designer01", "卧室灵感", 2));
        // The screen's folder list grows to two, the default and the new one; the new one is
        // listed second.
        await(() -> screen.modelFiles.size() == 2);
        ListView folders = openFolderPicker(screen);
        assertEquals("卧室灵感", ((TextView) folders.getAdapter().getView(1, null, folders)
                .findViewById(R.id.tvCFileName)).getText().toString());
        // The picker is closed before the same name is tried again.
        ShadowDialog.getLatestDialog().dismiss();
        createFolder(screen, "卧室灵感");
        awaitToast("收藏夹名称已存在");
    }

    private ModelDetailActivity open(long modelId, String uuid) {
        loggedIn("designer01");
        return Robolectric.buildActivity(ModelDetailActivity.class, new Intent().putExtra("uuid", uuid)
                .putExtra("modelId", modelId).putExtra("modelImg", "http://127.0.0.1:18080/img/" + uuid + ".png"))
                .setup().get();
    }

    /** Taps ♥ on a model that is not favoured yet, once its folders are known; returns the picker's list. */
    private ListView openFolderPicker(ModelDetailActivity screen) throws Exception {
        // ♥ needs the folder list, so the tap waits for it to load.
        await(() -> !screen.modelFiles.isEmpty());
        screen.findViewById(R.id.ivMCollect).performClick();
        return awaitDialog(R.id.lvFile).getWindow().findViewById(R.id.lvFile);
    }

    private void createFolder(ModelDetailActivity screen, String name) throws Exception {
        openFolderPicker(screen);
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.rlNewFile).performClick();
        Dialog dialog = awaitDialog(R.id.etMFile);
        ((EditText) dialog.getWindow().findViewById(R.id.etMFile)).setText(name);
        dialog.getWindow().findViewById(R.id.tvMFComplete).performClick();
    }

    /** The latest dialog once it shows the view id. */
    private static Dialog awaitDialog(int id) throws Exception {
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().getWindow().findViewById(id) != null);
        // Running the main looper lets the dialog finish its pending work before callers tap
        // inside it.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }
}
