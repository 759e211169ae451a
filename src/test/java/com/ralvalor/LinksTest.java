/*
 * Checks how Browser's WebView client routes links. Mail, phone, external and skype: links leave
 * the WebView through started intents, while app pages stay in it. leaves asserts that the client
 * took the URL and returns the intent the app then started. install registers a viewer activity
 * for a scheme, so an intent resolves only where a test wants it to.
 */
package com.ralvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class LinksTest extends BrowserTestCase {

    private Intent leaves(String url) {
        assertTrue(open(url));
        // This also removes the intent from Robolectric's record, so later checks see only newer
        // starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertView(String action, String uri, Intent intent) {
        assertEquals(action, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    /** An app whose activity views links of that scheme. */
    private static void install(String packageName, String scheme) throws Exception {
        // The viewer activity is named after its package, plus .Viewer.
        ComponentName viewer = new ComponentName(packageName, packageName + ".Viewer");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void linksToOtherAppsLeaveTheWebView() {
        start();
        // mailto becomes SENDTO, tel becomes DIAL, an app URL with external=true is viewed
        // outside, and the external: prefix is stripped before viewing.
        assertView(Intent.ACTION_SENDTO, "mailto:ann@example.org", leaves("mailto:ann@example.org"));
        assertView(Intent.ACTION_DIAL, "tel:+15550100", leaves("tel:+15550100"));
        assertView(Intent.ACTION_VIEW, appUrl + "/help?external=true", leaves(appUrl + "/help?external=true"));
        assertView(Intent.ACTION_VIEW, "https://example.org/terms", leaves("external:https://example.org/terms"));

        // A plain app page is left to the WebView and starts nothing.
        assertFalse(open(appUrl + "/calendars"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // No mail app or dialer: the link does nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Now startActivity throws when nothing resolves, yet the client still claims these links
        // and loads nothing in their place.
        assertTrue(open("mailto:ann@example.org"));
        assertTrue(open("tel:+15550100"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void skypeLinksOpenSkypeOrItsStorePage() throws Exception {
        start();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        install("com.android.vending", "market");
        // Only the store app is installed, so the skype: view fails and SkypeHandler falls back to
        // the store page.
        assertView(Intent.ACTION_VIEW, "market://details?id=com.skype.raider", leaves("skype:ann?call"));

        install("com.skype.raider", "skype");
        Intent call = leaves("skype:ann?call");
        assertView(Intent.ACTION_VIEW, "skype:ann?call", call);
        // With a skype viewer present the link itself starts, carrying the new-task flag
        // SkypeHandler adds.
        assertTrue((call.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
