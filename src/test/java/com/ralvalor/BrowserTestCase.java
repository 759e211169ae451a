/*
 * Shared base for the Browser tests. start builds and sets up the activity and stores controller,
 * browser and appUrl, and every helper here reads them, so start must run first. request gives a
 * main-frame GET with a gesture and no headers, which is enough to pass a URL through
 * shouldOverrideUrlLoading or onReceivedError.
 */
package com.ralvalor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.Map;

/** Starts Browser as the launcher does, and plays the page's events through its WebView's own client. */
@RunWith(RobolectricTestRunner.class)
public abstract class BrowserTestCase {
    protected ActivityController<Browser> controller;
    protected Browser browser;
    protected String appUrl;

    protected Browser start(Intent intent) {
        // Set before the activity is built, so back presses reach OnBackInvokedCallback handlers.
        ShadowApplication.setEnableOnBackInvokedCallback(true);
        // setup runs create, start, postCreate, resume and visible, so the first page load has
        // already been requested when start returns.
        controller = Robolectric.buildActivity(Browser.class, intent).setup();
        browser = controller.get();
        // Read from the app's string resource, so tests follow whatever host it names.
        appUrl = browser.getString(R.string.app_url);
        return browser;
    }

    protected Browser start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    protected WebViewClient client() {
        // The client Browser itself installed, so tests exercise its real callbacks.
        return shadowOf(browser.webView).getWebViewClient();
    }

    protected String loaded() {
        return shadowOf(browser.webView).getLastLoadedUrl();
    }

    /** The WebView asks whether the app takes over this link: true when it does. */
    protected boolean open(String url) {
        return client().shouldOverrideUrlLoading(browser.webView, request(url));
    }

    protected static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }
}
