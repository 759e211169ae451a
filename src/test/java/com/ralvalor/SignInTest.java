/*
 * Checks that Browser intercepts the Google and Facebook OAuth pages, signs in natively, then
 * loads the web app's endpoint with the result. For Google, the auth URL's scope, state and
 * access_type become a consent request started through an IntentSender. Its activity result loads
 * redirect_uri with the code and state, and cancels leave the page alone. For Facebook, a login is
 * started for result, and its access token and the dialog's state are loaded at
 * /api/facebook-signin on the app's host.
 */
package com.ralvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.identity.AuthorizationClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

public class SignInTest extends BrowserTestCase {

    @Test
    public void googleSignInRunsTheConsentAndLoadsTheRedirectWithItsCode() {
        start();
        String home = loaded();
        // The scope is split on '+' into three scopes, and access_type=offline sets the offline
        // flag on the consent.
        assertTrue(open("https://accounts.google.com/o/oauth2/v2/auth?scope=openid+email+https://www.googleapis.com/auth/calendar"
                + "&redirect_uri=" + appUrl + "/api/google-signin&state=s1&access_type=offline"));

        // onActivityResult must be called below with the request code recorded for this
        // IntentSender.
        ShadowActivity.IntentSenderRequest request = shadowOf(browser).getLastIntentSenderRequest();
        Intent consent = shadowOf(browser).getNextStartedActivity();
        assertEquals(AuthorizationClient.ACTION_CONSENT, consent.getAction());
        assertEquals(browser.getString(R.string.auth_client_id), consent.getStringExtra(AuthorizationClient.EXTRA_CLIENT_ID));
        assertEquals(List.of("openid", "email", "https://www.googleapis.com/auth/calendar"),
                consent.getStringArrayListExtra(AuthorizationClient.EXTRA_SCOPES));
        assertTrue(consent.getBooleanExtra(AuthorizationClient.EXTRA_OFFLINE, false));

        browser.onActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(home, loaded());
        browser.onActivityResult(request.requestCode, Activity.RESULT_CANCELED,
                new Intent().putExtra(AuthorizationClient.EXTRA_STATUS, 7)); // a network error
        // A cancel with no data, or with an error status, loads nothing.
        assertEquals(home, loaded());

        browser.onActivityResult(request.requestCode, Activity.RESULT_OK,
                new Intent().putExtras(consent).putExtra(AuthorizationClient.EXTRA_SERVER_AUTH_CODE, "c0de"));
        // The consent extras plus the server auth code produce a redirect with code and the
        // original state s1.
        assertEquals(appUrl + "/api/google-signin?code=c0de&state=s1", loaded());

        // The scopes are granted now: a second sign-in gets its code with no consent.
        assertTrue(open("https://accounts.google.com/o/oauth2/v2/auth?scope=openid+email&redirect_uri=" + appUrl + "/api/google-signin&state=s2"));
        assertNull(shadowOf(browser).getNextStartedActivity());
        // The code is not fixed, so only its prefix and state s2 are checked.
        assertTrue(loaded(), loaded().startsWith(appUrl + "/api/google-signin?code=") && loaded().endsWith("&state=s2"));
    }

    @Test
    public void facebookSignInLoadsTheSignInWithItsToken() {
        start();
        String home = loaded();
        // redirect_uri points at /fb, yet the sign-in below loads /api/facebook-signin.
        String dialog = "https://www.facebook.com/v19.0/dialog/oauth?client_id=1&redirect_uri=" + appUrl + "/fb&state=f1";
        assertTrue(open(dialog));
        ShadowActivity.IntentForResult login = shadowOf(browser).getNextStartedActivityForResult();
        // Only public_profile is requested.
        assertEquals(List.of("public_profile"), login.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        shadowOf(browser).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals(home, loaded());

        // The return value goes unchecked here; the first open already asserted it.
        open(dialog);
        login = shadowOf(browser).getNextStartedActivityForResult();
        shadowOf(browser).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "t0k"));
        assertEquals(appUrl + "/api/facebook-signin?access_token=t0k&state=f1", loaded());
    }
}
