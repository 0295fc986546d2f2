/*
 * Exercises the web-related classes against Robolectric's WebView shadow, which records loaded
 * URLs but fetches nothing. The payment-page tests hand addresses straight to the screen's
 * WebViewClient. They then check the loading dialog, the handling of links, and that the screen
 * finishes on its result page. The image-thread test runs ImageLoadThread to completion with start
 * and join against a ScreenShotActivity whose Intent is replaced between runs, then waits on the
 * main looper for the picture or the error text. NATIVE graphics mode gives real bitmap pixels,
 * which colour samples.
 */
package com.obsanex.shinecloudapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obsanex.shinecloudapp.activity.ScreenShotActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import uk.co.senab.photoview.PhotoView;

/**
 * The WebView version's classes that are built: W8, the payment page AlipayWebActivity with MyWebViewClient; W9's
 * ImageLoadThread, which loads a screenshot for activity.ScreenShotActivity; CrossDomainWebView.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebViewVersionTest extends JobTest {
    /**
     * An address the screen's client treats as the payment result page. Finishing the screen on it
     * is what the first test checks.
     */
    private static final String RESULT = "https://pay.vendor.example/pay/m/web/alipay/result?out_trade_no=1";

    @Test
    public void thePaymentPageLoadsItsUrlFollowsLinksAndClosesAtTheResultPage() {
        // the page's addresses are only handed to the WebView's client, as the WebView would; nothing is fetched
        AlipayWebActivity screen = Robolectric.buildActivity(AlipayWebActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1:18080/img/pay.png")).setup().get();
        WebView page = screen.mWebView;
        assertEquals("http://127.0.0.1:18080/img/pay.png", shadowOf(page).getLastLoadedUrl());
        // Assumes the latest dialog is the loading dialog the screen opened while being set up;
        // the cast fails otherwise.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertTrue(page.getSettings().getJavaScriptEnabled());

        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageFinished(page, "http://127.0.0.1:18080/img/pay.png");
        assertFalse(loading.isShowing());
        // true means the client handled the tel: link itself, by starting an activity with that
        // URI, rather than loading it into the page.
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:95188"));
        assertEquals("tel:95188", nextStartedActivity().getDataString());
        // An ordinary http link is loaded into the same WebView, and the shadow records it as the
        // last loaded URL.
        client.shouldOverrideUrlLoading(page, "http://127.0.0.1:18080/img/pay-2.png");
        assertEquals("http://127.0.0.1:18080/img/pay-2.png", shadowOf(page).getLastLoadedUrl());
        client.onPageStarted(page, RESULT, null);
        assertTrue(loading.isShowing());
        assertFalse(screen.isFinishing());
        // The screen finishes only once the result page has finished loading, not when it starts.
        client.onPageFinished(page, RESULT);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutAUrlThePaymentPageClosesAndItsMenuClosesIt() {
        // Built without the url extra, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(AlipayWebActivity.class).setup().get().isFinishing());
        AlipayWebActivity screen = Robolectric.buildActivity(AlipayWebActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1:18080/img/pay.png")).setup().get();
        // clickMenuItem goes through onOptionsItemSelected, so the finish item is exercised as a
        // tap on the menu would exercise it.
        shadowOf(screen).clickMenuItem(R.id.action_finish_alipay);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theImageLoadThreadPutsTheImageOfTheUrlIntoTheScreen() throws Exception {
        ScreenShotActivity screen = Robolectric.buildActivity(ScreenShotActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1:18080/img/shot-1.png")).setup().get();
        PhotoView photo = screen.findViewById(R.id.imageView1);
        // The first load is run by the screen itself, and the photo becoming visible marks its
        // end.
        await(() -> photo.getVisibility() == View.VISIBLE);

        screen.setIntent(new Intent().putExtra("url", "http://127.0.0.1:18080/img/shot-2.png"));
        // join waits for the worker thread, but anything it posts to the main thread arrives only
        // when await idles the looper.
        runThread(screen);
        // The expected colour is the low 24 bits of the path's hashCode, masked the same way as in
        // colour(). This ties the picture on show to the second URL rather than the first.
        await(() -> colour(photo) == ("/img/shot-2.png".hashCode() & 0xFFFFFF));

        screen.setIntent(new Intent().putExtra("url", "http://127.0.0.1:18080/api/noSuchRequest"));
        runThread(screen);
        TextView error = screen.findViewById(R.id.tvErro);
        // A request path the backend does not serve should make the thread put the error text into
        // tvErro.
        await(() -> "网络异常，请稍后重试".equals(error.getText().toString()));
    }

    @Test
    public void crossDomainIsLeftAsItIsWhereTheWebViewHasNoOldCore() {
        // Android's WebView lost its WebViewCore in 4.4: both calls only log, and the view goes on working
        CrossDomainWebView view = new CrossDomainWebView(RuntimeEnvironment.getApplication());
        view.enablecrossdomain();
        view.enablecrossdomain41();
        view.loadUrl("http://127.0.0.1:18080/img/page.png");
        assertEquals("http://127.0.0.1:18080/img/page.png", shadowOf(view).getLastLoadedUrl());
    }

    private static void runThread(ScreenShotActivity screen) throws InterruptedException {
        ImageLoadThread thread = new ImageLoadThread(screen);
        thread.start();
        thread.join();
    }

    private static int colour(PhotoView photo) {
        return photo.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(60, 60) & 0xFFFFFF : -1;
    }
}
