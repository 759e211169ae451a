/*
 * Finds the launcher activity through the package manager rather than naming it, so the test
 * follows the manifest. It builds that activity through setup and prints the URL its WebView
 * loaded; the cast to Browser fails if the launcher is another type.
 */
package com.ralvalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The start: opens the app as a phone's launcher would and prints the URL that its WebView loads. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Set before building, as BrowserTestCase does.
        ShadowApplication.setEnableOnBackInvokedCallback(true);
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        System.out.println("Started " + activity.getLocalClassName() + ", loading " + shadowOf(((Browser) activity).webView).getLastLoadedUrl());
    }
}
