/*
 * Opens ChargeAccomplishActivity with the extras it gets after Alipay's paid code 9000, then
 * checks that the trade number is shown and that the copy button puts it on the clipboard.
 */
package com.obsanex.shinecloudapp.activity;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChargeAccomplishActivityTest extends JobTest {

    @Test
    public void theTradeNumberIsShownAndCopied() throws Exception {
        // as ChargeSelect1Activity opens it after Alipay's paid code
        loggedIn("designer01");
        ChargeAccomplishActivity screen = Robolectric.buildActivity(ChargeAccomplishActivity.class, new Intent()
                .putExtra("PAYCODE", "9000").putExtra("tradeNo", "202612150001").putExtra("money", 300.0)
                .putExtra("downChit", 1)).setup().get();
        // Shows the tradeNo extra as it was given.
        assertEquals("202612150001", ((TextView) screen.findViewById(R.id.tvTradeNo)).getText().toString());
        screen.findViewById(R.id.tvCopy).performClick();
        awaitToast("复制成功");
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy wrote exactly the trade number to the system clipboard.
        assertEquals("202612150001", clipboard.getText().toString());
    }
}
