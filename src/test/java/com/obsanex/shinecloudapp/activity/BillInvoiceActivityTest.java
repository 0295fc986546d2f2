/*
 * Drives the invoice request form from start to end: each test logs a seeded user in, ticks rows
 * in BillListActivity, taps the invoice button to reach BillInvoiceActivity, then fills fields and
 * checks both the screen and the state of the fake backend's InvoiceApi. The helpers form, vatForm
 * and pick share the form field, which pick sets only after the form's saved titles and recipients
 * have loaded, so every test goes through one of them before touching form. The proof-image tests
 * grant storage and camera permissions, pick from the chooser dialog and hand a result back to the
 * activity. They then wait until the uploaded bytes reach the server.
 */
package com.obsanex.shinecloudapp.activity;

import static com.obsanex.shinecloudapp.activity.ChitActivityTest.row;
import static com.obsanex.shinecloudapp.activity.ChitActivityTest.rows;
import static com.obsanex.shinecloudapp.activity.ChitActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.obsanex.shinecloudapp.JobTest;
import com.obsanex.shinecloudapp.R;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.InvoiceApi;

/** Requesting an invoice for recharge orders, and deleting a saved recipient. */
@Config(qualifiers = "w400dp-h2000dp")
public class BillInvoiceActivityTest extends JobTest {
    /**
     * Set by pick once BillInvoiceActivity has started, and null until a test calls form, vatForm
     * or pick.
     */
    private BillInvoiceActivity form;

    @Test
    public void aCommonInvoiceIsRequestedFromTheMyTab() throws Exception {
        // Enters through the My tab's self-billing row instead of building BillListActivity
        // directly, so this navigation is covered too.
        mainTab("designer01", R.id.ll_my).findViewById(R.id.rlSelfBilling).performClick();
        pick(openStarted(BillListActivity.class), 4);
        // RC1004 takes RC1006's open 800 with it
        assertEquals("2", text(form, R.id.tvBillOrderNum));
        // 2000.00 is RC1004's amount plus RC1006's open 800, so RC1004 adds 1200.
        assertEquals("2000.00", text(form, R.id.tvBillingMoney));
        form.findViewById(R.id.ivBillHead).performClick();
        // Picks the second of the three saved titles, a company one, which fills the tax number
        // field.
        popupList().performItemClick(null, 1, 1);
        assertEquals("91330100MA27XK8L5P", text(form, R.id.etICompanyNum));

        type(R.id.etBillCommenEmail, "ap@example.org");
        form.findViewById(R.id.btnBillCommenEmail).performClick();
        // The email code is sent asynchronously, so the test waits until the fake InvoiceApi has
        // recorded it and then reads it from there instead of from the screen.
        await(() -> InvoiceApi.lastEmailCode("ap@example.org") != null);
        type(R.id.etBillCommenVcode, InvoiceApi.lastEmailCode("ap@example.org"));
        form.findViewById(R.id.btnBillCommenVcode).performClick();
        awaitToast("验证成功");
        type(R.id.etBillCommenName, "赵会计");
        type(R.id.etBillCommenPhone, "13900003001");
        // A successful submit starts BillSuccessActivity and finishes the form, and both ticked
        // orders, the partly invoiced RC1006 included, become APPLIED on the server.
        form.findViewById(R.id.btnSubmitApply).performClick();
        openStarted(BillSuccessActivity.class);
        assertTrue(form.isFinishing());
        assertEquals("APPLIED", invoices().orderState("RC1004"));
        assertEquals("APPLIED", invoices().orderState("RC1006"));
        // The new recipient is stored after the two saved ones, so it sits at index 2.
        assertEquals("ap@example.org", invoices().recipients("designer01").get(2).getString("email"));
    }

    @Test
    public void aFormWithoutRecipientIsNotSent() throws Exception {
        form(4);
        form.findViewById(R.id.ivBillHead).performClick();
        popupList().performItemClick(null, 0, 0);
        // A title is chosen but the recipient fields are empty, so the submit is refused on the
        // phone. The order staying NOTINVOICE shows that no request reached the server.
        form.findViewById(R.id.btnSubmitApply).performClick();
        assertEquals("请填写完整并正确的信息", ShadowToast.getTextOfLatestToast());
        assertEquals("NOTINVOICE", invoices().orderState("RC1004"));
    }

    @Test
    public void aVatSpecialInvoiceNeedsAtLeast5000() throws Exception {
        form(4);
        // Position 4 gives the same 2000 as the first test, which is below the 5000 floor, so the
        // button refuses and stays unselected.
        form.findViewById(R.id.btnAddValueTax).performClick();
        assertEquals("金额低于5000，不支持开增值税专用发票", ShadowToast.getTextOfLatestToast());
        assertFalse(form.findViewById(R.id.btnAddValueTax).isSelected());
    }

    @Test
    public void aVatSpecialInvoiceTakesTheSavedDetailsAndASavedRecipient() throws Exception {
        vatForm();
        // vatForm ticks positions 1 and 2, and RC1006's open amount comes along: three orders and
        // 6300.00, above the 5000 floor.
        assertEquals("6300.00", text(form, R.id.tvBillingMoney));
        // Filled from the saved VAT details that vatForm waited for.
        assertEquals("110905123410201", text(form, R.id.etBillBankAccount));
        form.findViewById(R.id.ivBillEmail).performClick();
        // Taking saved recipient 0 fills the contact fields, and the submit then succeeds without
        // the email code exchange the common-invoice test needed.
        popupList().performItemClick(null, 0, 0);
        assertEquals("王敏", text(form, R.id.etBillCommenName));
        form.findViewById(R.id.btnSubmitApply).performClick();
        openStarted(BillSuccessActivity.class);
        for (String order : List.of("RC1001", "RC1002", "RC1006")) {
            assertEquals("APPLIED", invoices().orderState(order));
        }
    }

    @Test
    public void theProofScanIsPickedFromTheGalleryAndUploaded() throws Exception {
        vatForm();
        // the upload row shows in VAT mode
        assertTrue(form.findViewById(R.id.ivBillApply).isShown());
        // Opens the chooser through proofPicker and takes the gallery entry, getting back the
        // request the activity started for a result.
        Intent gallery = proofPicker(R.id.choose_pic);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // the picture the user picks, in the phone's gallery (its media store)
        ContentResolver resolver = form.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "scan.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // A real row in Robolectric's media store gives the activity a Uri it can open and read.
        Uri picked = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        byte[] scan = BackendServer.png("scan");
        try (OutputStream out = resolver.openOutputStream(picked)) {
            out.write(scan);
        }
        // Delivers RESULT_OK with the picked Uri as data. The upload finishes asynchronously,
        // hence the await on the server's stored proof, which is compared byte for byte.
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        await(() -> Arrays.equals(scan, invoices().proof("designer01")));
    }

    @Test
    public void theCameraNeedsItsPermissionsThenItsPhotoIsUploaded() throws Exception {
        vatForm();
        form.findViewById(R.id.ivBillApply).performClick();
        // With no permissions granted, the tap shows the permission dialog fragment, and idling
        // the main looper lets that fragment commit before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(form.getSupportFragmentManager().findFragmentByTag("PermissionStorDialog"));

        Intent camera = proofPicker(R.id.take_pic);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes its photo where it was asked to
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        byte[] taken = BackendServer.png("photo");
        Files.write(photo.toPath(), taken);
        // The camera result carries no data Intent, so the activity has to read back the file it
        // named itself.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        await(() -> Arrays.equals(taken, invoices().proof("designer01")));
    }

    @Test
    public void aSavedRecipientIsDeletedFromTheRecipientList() throws Exception {
        form(4);
        form.findViewById(R.id.ivBillEmail).performClick();
        ListView recipients = popupList();
        // Two saved recipients, as pick waited for.
        assertEquals(2, recipients.getCount());
        // The delete control is inside the row view, so the test builds row 0 through the adapter
        // and clicks its delete.
        recipients.getAdapter().getView(0, null, recipients).findViewById(R.id.tvEmailDelete).performClick();
        awaitToast("删除成功");
        // The same popup list now holds only the other recipient, and the server keeps one.
        assertEquals(1, recipients.getCount());
        assertEquals("designer01@example.net", rowText(recipients, 0, R.id.tvSortItem));
        assertEquals(1, invoices().recipients("designer01").size());
    }

    /** designer01's order list, the rows at positions ticked, then 开发票. */
    private void form(int... positions) throws InterruptedException {
        // Builds the order list directly instead of going through the My tab.
        loggedIn("designer01");
        pick(Robolectric.buildActivity(BillListActivity.class).setup().get(), positions);
    }

    /** RC1001 and RC1002 in VAT special mode, the saved VAT details filled in. */
    private void vatForm() throws InterruptedException {
        form(1, 2);
        form.findViewById(R.id.btnAddValueTax).performClick();
        // The company title appearing shows that the saved VAT details have been fetched and
        // filled in.
        await(() -> "北京光影空间科技有限公司".equals(text(form, R.id.etBillHead)));
    }

    private void pick(BillListActivity bills, int... positions) throws InterruptedException {
        ListView list = bills.findViewById(R.id.lvBill);
        // Waits for all 15 orders and a non-empty extraInvoices before any tick, so selection
        // starts on a fully loaded list.
        await(() -> rows(list) == 15 && !bills.extraInvoices.isEmpty());
        // btnBillCompile is tapped before rows are ticked; the tests always tap it first.
        bills.findViewById(R.id.btnBillCompile).performClick();
        for (int position : positions) {
            // row scrolls until the position is on screen, so positions beyond the first screenful
            // still give a real view.
            row(list, position).findViewById(R.id.ivBillSelect).performClick();
        }
        bills.findViewById(R.id.tvBAllInvoice).performClick();
        form = openStarted(BillInvoiceActivity.class);
        // the saved titles and recipients the pickers offer
        await(() -> form.headList.size() == 3 && form.contactList.size() == 2);
    }

    /** With storage and camera allowed: the proof image, then 拍照 or 从相册选择; the request it starts. */
    private Intent proofPicker(int choice) {
        // Granting at application level lets the activity's permission check pass, so the chooser
        // dialog appears instead of the permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        form.findViewById(R.id.ivBillApply).performClick();
        // choice is R.id.take_pic or R.id.choose_pic in the latest dialog.
        ShadowDialog.getLatestDialog().getWindow().findViewById(choice).performClick();
        // The returned intent is what the test later passes to receiveResult so the result matches
        // the request.
        return shadowOf(form).getNextStartedActivityForResult().intent;
    }

    private static ListView popupList() {
        // The popup from JobTest's popupContent holds lvPanofilter for the saved titles and for
        // the saved recipients.
        return popupContent().findViewById(R.id.lvPanofilter);
    }

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private InvoiceApi invoices() {
        // The fake server's invoice domain, holding order states, recipients and uploaded proofs
        // per user.
        return server.domain(InvoiceApi.class);
    }
}
