/*
 * Drives Browser under Robolectric to check its launch URL, deep links, notification ids, back
 * navigation, the no-internet screen and state restore. Each test calls start from BrowserTestCase
 * to build a fresh activity. It then feeds page events through the WebView's own client and reads
 * back the last URL the shadow WebView loaded. visit both loads a URL and pushes it onto the
 * shadow's history, which is what gives goBack and canGoBack something to act on. pressBack sends
 * a real down/up key pair through the view root, so back handling is reached through normal key
 * dispatch.
 */
package com.ralvalor;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewRootImpl;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class BrowserTest extends BrowserTestCase {

    @Test
    public void startLoadsTheHomeUrlWithAnInstallIdKeptAcrossLaunches() {
        start();
        // Read from the same preferences Browser writes; the empty default makes the next
        // assertion fail if no id was stored.
        String installId = PrefsStorage.getPreferences().getString("INSTALL_ID", "");
        assertFalse(installId.isEmpty());
        // The exact order matters: the utm and source parameters, appVersion=2, the stored
        // installId, then language and sharing. Any reordering of the query in Browser breaks this
        // match.
        assertEquals(appUrl + "?utm_source=Android&utm_medium=app_store&source=Android&appVersion=2&installId="
                + installId + "&language=en&sharing=true", loaded());

        client().onPageFinished(browser.webView, loaded());
        // The placeholder appears only after a delay: it is still absent right after
        // onPageFinished, and after 800 ms of main-looper time it holds the WebView as its first
        // child.
        assertNull(browser.findViewById(R.id.webViewPlaceholder));
        ShadowLooper.idleMainLooper(800, MILLISECONDS);
        FrameLayout placeholder = browser.findViewById(R.id.webViewPlaceholder);
        assertSame(browser.webView, placeholder.getChildAt(0));

        // Destroying the activity and starting a new one checks that the id is persisted rather
        // than made anew on each launch.
        controller.pause().stop().destroy();
        start();
        assertTrue(loaded().contains("&installId=" + installId + "&"));
    }

    @Test
    public void aLinkOnTheAppsHostOpensThatPage() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8080/share/calendar?id=7"));
        // The manifest must route this localhost:8080 link to Browser; resolveActivity confirms
        // that before the launch.
        assertEquals(Browser.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        start(link);
        // A deep link keeps its own path and query and gets only source and appVersion appended,
        // with no utm or installId.
        assertEquals("http://localhost:8080/share/calendar?id=7&source=Android&appVersion=2", loaded());

        // A link on a host other than the app's falls back to the home URL.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/share/calendar")));
        assertTrue(loaded().startsWith(appUrl + "?utm_source=Android"));
    }

    @Test
    public void aNotificationIdIsPassedToTheWebApp() {
        start(new Intent(RuntimeEnvironment.getApplication(), Browser.class).putExtra("notificationId", "77"));
        assertTrue(loaded().contains("&notificationId=77"));
    }

    @Test
    public void backGoesBackInHistoryAndClosesOnRootPages() {
        start();
        // With no history, back finishes the activity.
        pressBack();
        assertTrue(browser.isFinishing());

        start();
        // Visiting the home page first gives /calendars/3 an entry to go back to.
        visit(loaded());
        visit(appUrl + "/calendars/3");
        pressBack();
        assertEquals(1, shadowOf(browser.webView).getGoBackInvocations());
        assertFalse(browser.isFinishing());

        // /devices counts as a root page: back finishes the activity although history exists, and
        // the goBack count stays at 1.
        visit(appUrl + "/devices");
        pressBack();
        assertEquals(1, shadowOf(browser.webView).getGoBackInvocations());
        assertTrue(browser.isFinishing());
    }

    @Test
    public void aRefusedConnectionShowsNoInternetAndRetryLoadsAgain() {
        start();
        // An error for a URL off the app's host does not bring up the retry view.
        client().onReceivedError(browser.webView, request("http://example.org/x"), error("net::ERR_CONNECTION_REFUSED"));
        assertNull(browser.findViewById(R.id.retry));

        WebView failed = browser.webView;
        // The same error for an app URL swaps in the no-internet view with its retry button.
        client().onReceivedError(failed, request(appUrl + "/api/me"), error("net::ERR_CONNECTION_REFUSED"));
        assertNotNull(browser.findViewById(R.id.retry));
        client().onPageFinished(failed, appUrl);
        ShadowLooper.idleMainLooper(800, MILLISECONDS);
        // Even after the failed page finishes and 800 ms pass, the WebView is not put back over
        // the error view.
        assertNull(browser.findViewById(R.id.webViewPlaceholder));

        browser.findViewById(R.id.retry).performClick();
        assertNotNull(browser.findViewById(R.id.progressBar));
        // Retry shows the progress bar and builds a new WebView, which loads the home URL again.
        assertTrue(browser.webView != failed && loaded().startsWith(appUrl + "?utm_source=Android"));
    }

    @Test
    public void theWebViewStateSurvivesRecreation() {
        start();
        visit(loaded());
        visit(appUrl + "/calendars/3");
        controller.recreate();
        // recreate builds a new instance, so the field must be refreshed from the controller
        // before reading its WebView.
        browser = controller.get();
        assertEquals(appUrl + "/calendars/3", loaded());
        // The last page and its history both survive, so Browser must save and restore the
        // WebView's state.
        assertTrue(browser.webView.canGoBack());
    }

    /** The page at url loads and enters the history. */
    private void visit(String url) {
        browser.webView.loadUrl(url);
        // This push is what makes canGoBack true after the second visit in these tests.
        shadowOf(browser.webView).pushEntryToHistory(url);
    }

    private void pressBack() {
        controller.windowFocusChanged(true);
        ViewRootImpl root = browser.getWindow().getDecorView().getViewRootImpl();
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp, and both halves are sent; the looper is idled
        // afterwards so any posted back handling runs before the asserts.
        root.dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        root.dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a connect failure carrying the given net:: description, shaped as onReceivedError
     * receives it.
     */
    private static WebResourceError error(String description) {
        return new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            public CharSequence getDescription() {
                return description;
            }
        };
    }
}
