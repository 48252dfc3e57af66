package com.alronor.android.fragment;

import static com.alronor.android.testing.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendServer;

import com.alronor.android.activity.PageActivity;
import com.alronor.android.storage.ContentCache;
import com.alronor.android.testing.Backend;
import com.alronor.android.testing.Clicks;
import com.alronor.android.testing.Screens;
import com.lanvarix.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The in-app web page, lanvarix://web?url= as Navigator.openWebUrl builds it, hosted by
 * PageActivity. Robolectric's WebView renders nothing: the page's title is read from the
 * stand-in and handed over the way a WebView reports it, through the page's chrome client.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private BackendServer server;
    /**
     * Set only by openWeb; every test must call it first, since tearDown uses it without a null
     * check.
     */
    private ActivityController<PageActivity> controller;

    @Before
    public void setUp() {
        Clicks.enable();
        server = Backend.start();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        Backend.stop(server);
    }

    private PageActivity openWeb(String url) throws Exception {
        // The target URL is encoded so its ':', '/' and any query of its own stay inside the outer
        // link's url parameter.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("lanvarix://web?url=" + URLEncoder.encode(url, "UTF-8")));
        assertEquals(PageActivity.class.getName(), Screens.host(intent));
        controller = Robolectric.buildActivity(PageActivity.class, intent).setup();
        // Idling runs what the page posted while being set up, before the tests start checking it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static String pageTitle(String url) throws Exception {
        // The title is taken from the page the server actually serves, not written into the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The "\A" delimiter makes the whole body one token, and the non-greedy group takes
            // the first title; '.' does not cross line breaks, so the title has to sit on one
            // line. The assertion fails if the page has no title.
            Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(scanner.useDelimiter("\\A").next());
            assertTrue(m.find());
            return m.group(1);
        }
    }

    @Test
    public void webPageLoadsItsUrlWithItsTitleGoesBackAndShares() throws Exception {
        final String url = server.baseUrl() + "/h5/user_agreement.html";
        final PageActivity page = openWeb(url);
        final WebView webView = (WebView) page.findViewById(R.id.webview);
        final ShadowWebView shadow = shadowOf(webView);
        // The load is awaited before the client callbacks are fired, so they refer to the page
        // that was actually loaded.
        await("the page load", () -> url.equals(shadow.getLastLoadedUrl()));

        // Fires the web view client's started and finished callbacks as if the page had loaded.
        shadow.performSuccessfulPageLoadClientCallbacks();
        String title = pageTitle(url);
        shadow.getWebChromeClient().onReceivedTitle(webView, title);
        assertEquals(title, ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());

        // A link inside the page stays in the web view; back returns through its history first.
        String link = server.baseUrl() + "/h5/privacy_statement.html";
        // false means the link is not intercepted and the web view loads it itself.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, link));
        // With two entries in history the web view can go back, so the first back press goes back
        // in the page instead of closing it.
        shadow.pushEntryToHistory(url);
        shadow.pushEntryToHistory(link);
        page.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());

        // Reset to 0 first, so the value checked after the tap can only have been set by the share
        // action.
        ContentCache.setShareSource(0);
        shadowOf(page).clickMenuItem(R.id.share);
        Dialog share = ShadowDialog.getLatestDialog();
        assertNotNull(share);
        assertTrue(share.isShowing());
        assertEquals(1111, ContentCache.getShareSource());

        // This second back press finishes the page instead of going back through its history
        // again.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void rechargeSuccessClosesThePageWithAResult() throws Exception {
        PageActivity page = openWeb(server.baseUrl() + "/h5/recharge.html");
        WebView webView = (WebView) page.findViewById(R.id.webview);

        // true means the client intercepts the link instead of loading it, and handling it
        // finishes the page with RESULT_OK.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "lanvarix://recharge/success"));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
