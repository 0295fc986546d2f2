/*
 * Opens TechArticleDetailActivity for one article id and waits for the server's article to fill
 * the title, collect count, labels and web view. It then clicks the favourite icon twice. After
 * each click the screen count and the server's ArticleApi collection are checked, so the clicks
 * must run in this order: collecting raises 4 to 5 and uncollecting returns it to 4.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.view.FlowViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.ArticleApi;

public class TechArticleDetailActivityTest extends JobTest {

    @Test
    public void anArticleIsReadAndCollectedAndUncollected() throws Exception {
        loggedIn("designer01");
        TechArticleDetailActivity screen = Robolectric.buildActivity(TechArticleDetailActivity.class,
                new Intent().putExtra("uuid", "a02")).setup().get();
        TextView title = screen.findViewById(R.id.tvArticleDTitle);
        TextView count = screen.findViewById(R.id.tvADCollectNum);
        // The title appears only once the article reply is applied, so the fields below are read
        // after that.
        await(() -> title.getText().toString().equals("Corona 渲染器材质库整理技巧"));
        assertEquals("4", count.getText().toString());
        FlowViewGroup labels = screen.findViewById(R.id.flowArticleDLable);
        assertEquals("材质", ((TextView) labels.getChildAt(1)).getText().toString());
        // The HTML is taken from the shadow's last loadDataWithBaseURL call. Its images are
        // expected rewritten to full width with automatic height.
        String html = shadowOf((WebView) screen.findViewById(R.id.wvArticleD)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<img src=\"http://127.0.0.1:18080/img/a02-1.png\" width=\"100%\" height=\"auto\">"));

        screen.findViewById(R.id.ivArticleDFavor).performClick();
        awaitToast("收藏成功");
        assertEquals("5", count.getText().toString());
        // A fresh collection sits at index 0 of the server's list.
        assertEquals("a02", server.domain(ArticleApi.class).collected("designer01").get(0));

        screen.findViewById(R.id.ivArticleDFavor).performClick();
        awaitToast("取消收藏");
        assertEquals("4", count.getText().toString());
        // After the second click the id must be gone from the server's list, not just moved down.
        assertFalse(server.domain(ArticleApi.class).collected("designer01").contains("a02"));
    }
}
