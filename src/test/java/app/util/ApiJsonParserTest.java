/*
 * Runs ApiJsonParser on hand-built JSON under Robolectric, which provides org.json off the device.
 * One test checks that ads are filtered by their visibility window and that defaults are filled
 * in. The other checks the download listing's file states and the static allDirectories flag.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obsanex.shinecloudapp.entity.AdEntity;
import com.obsanex.shinecloudapp.entity.TaskDown;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiJsonParserTest {

    @Test
    public void adsOutsideTheirDisplayWindowAreDroppedAndAnEmptyCommentBecomesComment() throws Exception {
        // Times are relative to now: the first ad is visible now, and the second starts a minute
        // later, so it is dropped.
        long now = System.currentTimeMillis();
        JSONArray json = new JSONArray("["
                + ad(1, "", now - 1000, now + 60000) + ","
                + ad(2, "JumpToCouponPage", now + 60000, now + 120000) + "]");
        List<AdEntity> ads = ApiJsonParser.parseAds(json);
        assertEquals(1, ads.size());
        assertEquals(1, ads.get(0).getId());
        // Ad 1's empty comment comes back as "comment", and its adShowDuration of 5 comes back as
        // getDispSec.
        assertEquals("comment", ads.get(0).getComment());
        assertEquals(5, ads.get(0).getDispSec());
    }

    @Test
    public void resultFolderListingMarksFilesForDownloadAndTellsWhetherAllAreFolders() throws Exception {
        List<TaskDown> onlyFolders = ApiJsonParser.parseDownloadFiles(new JSONArray(
                "[{\"key\":\"frames/\",\"dir\":true}]"));
        // allDirectories is static state that each parse sets, so each check must follow its own
        // parse call.
        assertTrue(ApiJsonParser.allDirectories);
        // Folders get no state; files get "下载" and keep their sizeValue as the size.
        assertNull(onlyFolders.get(0).getfState());

        List<TaskDown> mixed = ApiJsonParser.parseDownloadFiles(new JSONArray(
                "[{\"key\":\"frames/\",\"dir\":true},{\"key\":\"a.png\",\"dir\":false,\"sizeValue\":\"12KB\"}]"));
        assertFalse(ApiJsonParser.allDirectories);
        assertEquals("下载", mixed.get(1).getfState());
        assertEquals("12KB", mixed.get(1).getfSize());
    }

    /**
     * Builds one ad in the nested otherInfo/advertisementBase shape that parseAds reads, with a
     * local image URL and a fixed duration of 5.
     */
    private static String ad(int id, String comment, long start, long end) {
        return "{\"otherInfo\":{\"imageUrl\":\"http://127.0.0.1/ad.png\",\"imageMd5\":\"abc\"},"
                + "\"advertisementBase\":{\"id\":" + id + ",\"adName\":\"ad" + id + "\",\"adTargetUrl\":\"https://ad.example\","
                + "\"adShowDuration\":5,\"adVisibleStartTime\":" + start + ",\"adVisibleEndTime\":" + end
                + ",\"comment\":\"" + comment + "\"}}";
    }
}
