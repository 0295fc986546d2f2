/*
 * Inflates single layouts in a bare AppCompatActivity. It checks that each id the screens look up
 * exists and is an instance of the class the code casts it to, so a layout edit that removes or
 * retypes such a view fails here rather than when the screen runs. The share dialog test also
 * checks that selecting a tab changes its text colour.
 */
package com.obsanex.shinecloudapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The layouts hold the views the code looks up, of the classes it casts them to. */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

    private View inflate(int layout) {
        // A fresh activity is built for each layout. Inflating with a null parent is enough for id
        // lookups.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        return activity.getLayoutInflater().inflate(layout, null);
    }

    private static void assertView(View root, int id, Class<?> type) {
        View view = root.findViewById(id);
        // The failure message is the id's entry name, such as userEt, rather than its number.
        assertNotNull(root.getResources().getResourceEntryName(id), view);
        // isInstance accepts subclasses, so an AppCompatButton that the AppCompat inflater puts in
        // place of a Button still passes.
        assertTrue(view.getClass() + " is no " + type, type.isInstance(view));
    }

    @Test
    public void loginScreenHoldsBothLoginModes() {
        View root = inflate(R.layout.activity_login);
        assertView(root, R.id.llAccount, LinearLayout.class);
        assertView(root, R.id.llCode, LinearLayout.class);
        assertView(root, R.id.userEt, EditText.class);
        assertView(root, R.id.pwdEt, EditText.class);
        assertView(root, R.id.etMobile, EditText.class);
        assertView(root, R.id.etVcode, EditText.class);
        assertView(root, R.id.btnVcode, Button.class);
        assertView(root, R.id.login_btn, Button.class);
        assertView(root, R.id.ivPrivacy, ImageView.class);
        // These ids are only checked as TextView, so a Button or an EditText in their place would
        // pass as well.
        for (int id : new int[] {R.id.register, R.id.tvAccountOrCode, R.id.forgetpassword, R.id.loginErrMsg, R.id.tvLoginPrivacy}) {
            assertView(root, id, TextView.class);
        }
        // the screen opens in account mode; the code-login fields keep their place while hidden
        assertEquals(View.INVISIBLE, root.findViewById(R.id.llCode).getVisibility());
    }

    @Test
    public void taskRowHoldsItsFields() {
        View row = inflate(R.layout.adapter_task);
        assertView(row, R.id.ivTType, ImageView.class);
        for (int id : new int[] {R.id.tName, R.id.tStatus, R.id.tCost}) {
            assertView(row, id, TextView.class);
        }
    }

    @Test
    public void shareDialogTabsShowTheirSelection() {
        View dialog = inflate(R.layout.dialog_pano_share);
        for (int id : new int[] {R.id.btnShare, R.id.btnLimitShare, R.id.btnBurnAfterRead, R.id.btnDestoryLink,
                R.id.btnCancleDestory, R.id.btnDestory}) {
            assertView(dialog, id, Button.class);
        }
        assertView(dialog, R.id.etTime, EditText.class);
        assertView(dialog, R.id.iv_amend, ImageView.class);
        assertView(dialog, R.id.tvtime, TextView.class);

        Button tab = dialog.findViewById(R.id.btnLimitShare);
        // The colour is read before selection. The check holds only if the button's text colour
        // differs between the selected and unselected states.
        int normal = tab.getCurrentTextColor();
        tab.setSelected(true);
        assertNotEquals(normal, tab.getCurrentTextColor());
    }
}
