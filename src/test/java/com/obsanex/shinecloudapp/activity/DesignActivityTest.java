/*
 * Opens DesignActivity for one case by uuid and checks its header texts, the HTML loaded into its
 * WebView, and favouring it. The HTML is read back from Robolectric's WebView shadow, which keeps
 * the last loadDataWithBaseURL call, and is parsed with jsoup so that image attributes and text
 * can be checked. open waits both for the loading view to hide and for that call to have happened.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Test;
import org.robolectric.Robolectric;

import backend.DesignApi;

/** A design case's detail (its HTML with images sized to the screen) and favouring it. */
public class DesignActivityTest extends JobTest {

    @Test
    public void theCaseShowsItsTextAndImagesAtFullWidth() throws Exception {
        DesignActivity screen = open("studio88", "d5c0a1e2f3b44102");
        assertEquals("新中式茶室改造", text(screen, R.id.tvDTitle));
        assertEquals("新中式 | 茶室", text(screen, R.id.tvLable));
        assertEquals("原创", text(screen, R.id.tvIsOriginal));
        assertEquals("发布：八八工作室", text(screen, R.id.tvDAuthor));
        // Every image in the loaded HTML must have full width and automatic height so that it fits
        // the screen. An empty list would pass the loop unchecked, which is why the size is
        // asserted first.
        List<Element> images = Jsoup.parse(html(screen)).getElementsByTag("img");
        assertTrue(images.size() > 0);
        for (Element image : images) {
            assertEquals("100%", image.attr("width"));
            assertEquals("auto", image.attr("height"));
            // Each image source has to be absolute and named after the case's own uuid.
            assertTrue(image.attr("src").startsWith("http://127.0.0.1:18080/img/d5c0a1e2f3b44102-"));
        }
    }

    @Test
    public void aCaseInSectionsAndARepostShowTheirParts() throws Exception {
        DesignActivity sections = open("designer01", "d5c0a1e2f3b44104");
        // A case in sections is joined into one page: the lead text first, then each section's
        // heading and body, with jsoup's text separating them by spaces.
        String page = Jsoup.parse(html(sections)).text();
        assertTrue(page, page.startsWith("保留原厂房的红砖墙与钢梁，打造开放的创意办公空间。 开放办公区 长桌工位沿窗布置，采光充足。"));
        // The first image comes from the first section, numbered 1.
        assertEquals("http://127.0.0.1:18080/img/d5c0a1e2f3b44104-1.png",
                Jsoup.parse(html(sections)).getElementsByTag("img").first().attr("src"));
        DesignActivity repost = open("designer01", "d5c0a1e2f3b44106");
        assertEquals("转载", text(repost, R.id.tvIsOriginal));
        assertEquals("林间设计事务所", text(repost, R.id.tvOriginalAuthor));
        // For a repost, the original author line is filled and made visible.
        assertEquals(View.VISIBLE, repost.findViewById(R.id.tvOriginalAuthor).getVisibility());
    }

    @Test
    public void aCaseIsFavouredAndUnfavoured() throws Exception {
        DesignActivity screen = open("studio88", "d5c0a1e2f3b44103");
        screen.findViewById(R.id.ivDCollect).performClick();
        awaitToast("收藏成功");
        // The server's favour list for the user holds just this case after the first click and is
        // empty again after the second.
        assertEquals(List.of("d5c0a1e2f3b44103"), server.domain(DesignApi.class).favors("studio88"));
        screen.findViewById(R.id.ivDCollect).performClick();
        awaitToast("取消收藏");
        assertEquals(List.of(), server.domain(DesignApi.class).favors("studio88"));
    }

    private DesignActivity open(String user, String uuid) throws Exception {
        loggedIn(user);
        // img is the cover image passed along with the uuid; it is built from the same uuid.
        DesignActivity screen = Robolectric.buildActivity(DesignActivity.class, new Intent().putExtra("uuid", uuid)
                .putExtra("img", "http://127.0.0.1:18080/img/" + uuid + ".png")).setup().get();
        // A hidden loading view alone does not prove the HTML has reached the WebView, so both
        // conditions are awaited.
        await(() -> screen.findViewById(R.id.designLoading).getVisibility() == View.GONE
                && shadowOf((WebView) screen.findViewById(R.id.webDIntro)).getLastLoadDataWithBaseURL() != null);
        return screen;
    }

    private static String html(DesignActivity screen) {
        // data is the HTML string from the last loadDataWithBaseURL call; open has already made
        // sure that call exists.
        return shadowOf((WebView) screen.findViewById(R.id.webDIntro)).getLastLoadDataWithBaseURL().data;
    }

    private static String text(DesignActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
