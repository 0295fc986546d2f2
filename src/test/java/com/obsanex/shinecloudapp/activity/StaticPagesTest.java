/*
 * Each static page is built through its full lifecycle by shows, which checks that exactly one
 * view in its window carries the expected text or content description. Where a back button id is
 * given, shows clicks that button and expects the page to be finishing. Every assertion message is
 * the page's simple class name, so a failure names the page.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.obsanex.shinecloudapp.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The static pages open with their content, and those with a back button close with it. */
@RunWith(RobolectricTestRunner.class)
public class StaticPagesTest {

    @Test
    public void eachStaticPageShowsItsContentAndClosesWithItsBackButton() {
        shows(TicketUseIntroductionActivity.class, "代金券使用说明", R.id.ib_GetTicketIntro_Back);
        shows(AnimationChitUseIntroActivity.class, "点券使用说明", R.id.ibAUIBack);
        shows(MyOrderActivity.class, "返回", R.id.ibMOBack);
        // A back id of 0 means the page is only checked for its text and no click is made.
        shows(MapActivity.class, "地图", 0);
        shows(PlusVipActivity.class, "PLUS会员", 0);
        shows(WithdrawResultActivity.class, "提现申请已提交", 0);
    }

    private static void shows(Class<? extends Activity> page, String text, int backId) {
        // setup() runs create, start and resume, so the layout is inflated before the search.
        Activity screen = Robolectric.buildActivity(page).setup().get();
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // findViewsWithText matches views whose text or description contains the string, so a page
        // that repeats it in two views fails here as surely as one that lacks it.
        assertEquals(page.getSimpleName(), 1, found.size());
        if (backId != 0) {
            screen.findViewById(backId).performClick();
            // Only the back click can have called finish, so isFinishing proves the button closes
            // the page.
            assertTrue(page.getSimpleName(), screen.isFinishing());
        }
    }
}
