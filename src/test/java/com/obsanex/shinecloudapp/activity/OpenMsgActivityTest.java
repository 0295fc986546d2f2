/*
 * Builds the message screen from a list of messages plus a position. It then checks three things:
 * the URL of the message at that position loads with JavaScript on, a followed link loads in the
 * same WebView, and back closes the screen. Only the url is set on each Msg.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.Msg;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A message opened from the list it is handed ("messages", "position"), its links followed in place. */
public class OpenMsgActivityTest extends JobTest {

    @Test
    public void theMessageAtThePositionOpensAndItsLinksStayInTheScreen() {
        ArrayList<Msg> messages = new ArrayList<>();
        for (String url : new String[]{"https://news.example/weekly/models", "https://news.example/weekly/light"}) {
            Msg msg = new Msg();
            msg.setUrl(url);
            messages.add(msg);
        }
        // Position 1 picks the second message, so the second URL is the one expected.
        OpenMsgActivity screen = Robolectric.buildActivity(OpenMsgActivity.class,
                new Intent().putExtra("messages", messages).putExtra("position", 1)).setup().get();
        WebView page = screen.findViewById(R.id.wvMsg);
        assertEquals("https://news.example/weekly/light", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());

        // True from shouldOverrideUrlLoading means the app took the URL itself, and the last
        // loaded URL shows it loaded it into this WebView.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://news.example/more"));
        assertEquals("https://news.example/more", shadowOf(page).getLastLoadedUrl());
        screen.findViewById(R.id.back_msg).performClick();
        assertTrue(screen.isFinishing());
    }
}
