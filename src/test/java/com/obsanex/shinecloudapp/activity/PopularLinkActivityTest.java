/*
 * Checks the invite-link screen. With a logged-in user, the link loaded from the backend names
 * that user as the inviter, and the copy button puts exactly the shown text on the clipboard.
 * Without a session, the invalid-token toast shows and the copy button copies the site's base
 * address instead.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The invitation link, shown and copied. */
public class PopularLinkActivityTest extends JobTest {

    @Test
    public void theUsersInviteLinkIsShownAndCopied() throws Exception {
        // The link is built from the session's user, so the inviter expected below must match this
        // name.
        loggedIn("designer01");
        PopularLinkActivity screen = Robolectric.buildActivity(PopularLinkActivity.class).setup().get();
        TextView link = screen.findViewById(R.id.tvpopularLink);
        // The link arrives after setup, so the view stays empty until the reply is handled;
        // asserting before this wait would compare against an empty text.
        await(() -> link.getText().length() > 0);
        assertEquals("https://cloud.example/register?inviter=designer01", link.getText().toString());
        screen.findViewById(R.id.btnpopularLink).performClick();
        awaitToast("复制成功");
        assertEquals(link.getText().toString(), clipboard());
    }

    @Test
    public void withoutALoadedLinkTheSitesLinkIsCopied() throws Exception {
        PopularLinkActivity screen = Robolectric.buildActivity(PopularLinkActivity.class).setup().get();
        // Waiting for the refusal first makes sure the reply was handled, so the copy that follows
        // uses the fallback address.
        awaitToast("无效token,请重新登录一下");
        screen.findViewById(R.id.btnpopularLink).performClick();
        awaitToast("复制成功");
        assertEquals("https://cloud.example/", clipboard());
    }

    /**
     * Reads back what the screen copied, through the application's clipboard service.
     */
    private static String clipboard() {
        return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .getText().toString();
    }
}
