/*
 * Hosts a web app inside a WebView and bridges it to native sign-in, billing and intent handling.
 * The activity starts the splash layout, builds an off-screen WebView in initUI and swaps in the
 * browser layout once a page finishes loading. Navigation is intercepted by the inner Callback,
 * which starts Google or Facebook sign-in, purchases, mail, dial and external-view intents. The
 * redirect_uri and state fields captured there are read back when a sign-in result arrives, and
 * the result is turned into a URL that the WebView then loads. A load error against the app host
 * swaps in the no-internet layout, and retry rebuilds the WebView from scratch.
 */
package com.ralvalor;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.exceptions.ClearCredentialException;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

public class Browser extends Activity {
    private static final String TAG = "Browser";
    /**
     * Request code passed to startIntentSenderForResult; onActivityResult uses it to tell the
     * Google authorization result from every other result, which goes to the Facebook callback
     * manager.
     */
    private static final int RC_SIGN_IN = 9001;
    protected WebView webView;
    /**
     * Null means the WebView isn't attached to a layout yet; the delayed swap in onPageFinished
     * attaches it only while this is null, and onReceivedError resets it to null.
     */
    protected FrameLayout webViewPlaceholder;
    /**
     * The redirect_uri, state and access_type fields are filled from the query of an intercepted
     * OAuth URL and stay empty until one is seen; they must be set before googleSignIn,
     * facebookSignIn or a sign-in result uses them.
     */
    private String redirect_uri = "";
    private String state = "";
    private String installId = "";
    private String access_type = "";
    private CallbackManager fbCallbackManager;
    private PurchaseProcessor purchaseProcessor;
    private CredentialManager credentialManager;
    /**
     * Set by onReceivedError and cleared by retry; it stops the delayed layout swap from replacing
     * the no-internet screen.
     */
    private boolean noInternet = false;

    private void googleSignIn(String[] scopes) {
        List<Scope> requestedScopes = new Vector<>();
        // Offline access is requested only when access_type is exactly "offline"; the null check
        // covers an intercepted URL without that parameter.
        boolean offline = access_type != null && access_type.equals("offline");
        for (String scope : scopes) {
            requestedScopes.add(new Scope(scope));
        }
        AuthorizationRequest authorizationRequest = AuthorizationRequest.builder()
                .requestOfflineAccess(getString(R.string.auth_client_id), offline)
                .setRequestedScopes(requestedScopes)
                .build();

        ClearCredentialStateRequest clearCredentialStateRequest = new ClearCredentialStateRequest("androidx.credentials.TYPE_CLEAR_CREDENTIAL_STATE");
        // The clear request isn't awaited: authorize is issued straight after it, and
        // Runnable::run delivers the callback on whichever thread completes the clear.
        credentialManager.clearCredentialStateAsync(
                clearCredentialStateRequest,
                null,
                Runnable::run,
                new CredentialManagerCallback<Void, ClearCredentialException>() {
                    @Override
                    public void onResult(Void o) {
                        Log.e(TAG, "Cleared credentials: ");
                    }

                    @Override
                    public void onError(ClearCredentialException clearException) {
                        Log.e(TAG, "Couldn't clear credentials: " + clearException.getLocalizedMessage());

                    }
                }
        );

        Identity.getAuthorizationClient(this)
                .authorize(authorizationRequest)
                .addOnSuccessListener(authorizationResult -> {
                    // When user consent is needed, the result comes back through onActivityResult
                    // with RC_SIGN_IN; otherwise the code is already present and is loaded at
                    // once. Redirect R, code C and state S give "R?code=C&state=S".
                    if (authorizationResult.hasResolution()) {
                        // Access needs to be granted by the user
                        PendingIntent pendingIntent = authorizationResult.getPendingIntent();
                        try {
                            startIntentSenderForResult(pendingIntent.getIntentSender(), RC_SIGN_IN, null, 0, 0, 0, null);
                        } catch (IntentSender.SendIntentException e) {
                            Log.e(TAG, "Couldn't start Authorization UI: " + e.getLocalizedMessage());
                        }
                    } else {
                        webView.loadUrl(redirect_uri + "?code=" + authorizationResult.getServerAuthCode() + "&state=" + state);
                    }
                })
                .addOnFailureListener(e -> Log.e(TAG, "Failed to authorize", e));
    }

    /**
     * Logging out first clears any current Facebook session, so each call starts a new login; the
     * result reaches the callback registered in initFbManager through onActivityResult.
     */
    private void facebookSignIn() {
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            try {
                // Builds the same redirect URL as the no-consent branch of googleSignIn, using the
                // redirect_uri and state captured before the consent UI was launched.
                AuthorizationResult authorizationResult = Identity.getAuthorizationClient(this).getAuthorizationResultFromIntent(data);
                String authCode = authorizationResult.getServerAuthCode();
                String targetUrl = redirect_uri + "?code=" + authCode + "&state=" + state;
                webView.loadUrl(targetUrl);
            } catch (ApiException e) {
                if (e.getStatusCode() != 16) // cancelled
                    Log.e(TAG, "Failed to authorize", e);
            }
        } else {
            // Non-Google results are forwarded so that the FacebookCallback registered in
            // initFbManager fires.
            fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Preferences must be registered before getOrCreateInstallId reads them, and the install
        // id must exist before initUI puts it in the start URL.
        PrefsStorage.Register(this.getApplicationContext());
        installId = getOrCreateInstallId();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later, back is routed to onBack by this callback, and onBackPressed
            // returns early so back isn't handled twice.
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(1000, this::onBack);
        }

        initFbManager();

        credentialManager = CredentialManager.create(this);

        // The purchase processor is created only when app_version is "2"; otherwise it stays null
        // and intercepted purchase URLs show the billing-unavailable toast.
        if (getString(R.string.app_version).equals("2")) {
            purchaseProcessor = new PurchaseProcessor(this, new PurchaseResultListener() {
                @Override
                public void onSuccess() {
                    webView.loadUrl(getString(R.string.app_url) + "/purchase/in-progress");
                }

                @Override
                public void onError(int responseCode) {
                    // The response code replaces the "{0}" placeholder in the error string; code 7
                    // turns "Error {0}" into "Error 7".
                    String msg = getString(R.string.billing_error).replace("{0}", Integer.toString(responseCode));
                    showToastMessage(msg);
                }

                @Override
                public void onCancel() {

                }
            });
        }

        initUI();
    }

    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        onBack();
    }

    /**
     * Finishes when there is no history or the current path is one of the listed top-level pages;
     * otherwise it goes back one page, including when the URL has no path.
     */
    private void onBack() {
        if (!webView.canGoBack()) {
            finish();
        } else {
            String loadedUrl = webView.getUrl();
            String loadedPath = Uri.parse(loadedUrl).getPath();
            if (loadedPath == null) {
                webView.goBack();
                return;
            }
            switch (loadedPath) {
                case "/":
                case "/synchronization/status":
                case "/share/manage-shared-calendars":
                case "/devices":
                    finish();
                    break;
                default:
                    webView.goBack();
            }
        }
    }

    private void initFbManager() {
        fbCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "SUCCESS");
                String token = loginResult.getAccessToken().getToken();
                // Sends the access token and the captured state to the app's sign-in endpoint by
                // loading it in the WebView, so the page can finish the login.
                webView.loadUrl(getString(R.string.app_url) + "/api/facebook-signin?access_token=" + token + "&state=" + state);
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "CANCEL");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d(TAG, "ERROR");
            }
        });
    }

    public void retry(View view) {
        // Shows the loader, clears the offline flag and replaces the WebView; webViewPlaceholder
        // is already null from onReceivedError, so the next page finish attaches the new view.
        setContentView(R.layout.activity_loader);
        noInternet = false;
        webView.destroy();
        initUI();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView's history and state go into the same bundle and are restored in
        // onRestoreInstanceState; onCreate has already created the WebView through initUI by then.
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    protected void initUI() {
        // Draws edge to edge and then pads the decor view by the system bar insets, consuming them
        // so child views get no further insets.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return WindowInsetsCompat.CONSUMED;
        });


        // The new WebView isn't attached to any layout yet; it loads in the background while the
        // splash or loader layout is shown.
        webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new Callback() {
            @Override
            public void onPageFinished(WebView web, String url) {
                // After each page finish, waits 800 ms and then swaps in the browser layout, but
                // only the first time (placeholder still null) and never over the no-internet
                // screen. Cookies are flushed on every finish to persist the session.
                new Handler().postDelayed(() -> {
                    if (webViewPlaceholder == null && !noInternet) {
                        setContentView(R.layout.activity_browser);
                        webViewPlaceholder = findViewById(R.id.webViewPlaceholder);
                        webViewPlaceholder.addView(webView);
                    }
                }, 800);
                CookieManager.getInstance().flush();
            }
        });

        Intent incomingIntent = getIntent();
        Uri data = incomingIntent.getData();
        // A deep link whose scheme and host match app_url is loaded with source and appVersion
        // added, and the default start URL is skipped.
        if (data != null && isAppUrl(data)) {
            Uri.Builder uriBuilder = data.buildUpon();
            uriBuilder.appendQueryParameter("source", "Android");
            uriBuilder.appendQueryParameter("appVersion", getString(R.string.app_version));
            webView.loadUrl(uriBuilder.toString());
            return;
        }

        StringBuilder url = new StringBuilder(getString(R.string.app_url));
        // The first locale's language code, such as "en", is passed to the web app along with the
        // install id and version.
        String localeLanguage = getResources().getConfiguration().getLocales().get(0).getLanguage();
        url.append("?utm_source=Android&utm_medium=app_store&source=Android&appVersion=" + getString(R.string.app_version) + "&installId=" + installId + "&language=" + localeLanguage);

        String notificationId = incomingIntent.getStringExtra("notificationId");
        if (notificationId != null && !notificationId.isEmpty()) {
            url.append("&notificationId=").append(notificationId);
        }

        if (getString(R.string.app_id).equals("4")) {
            url.append("&sharing=true");
        }

        webView.loadUrl(url.toString());
    }

    /**
     * Compares only scheme and host, ignoring case; port, path and query are ignored, and a URI
     * with no scheme or host never matches.
     */
    private boolean isAppUrl(Uri uri) {
        Uri appUri = Uri.parse(getString(R.string.app_url));
        String scheme = uri.getScheme();
        String host = uri.getHost();
        return scheme != null && host != null
                && scheme.equalsIgnoreCase(appUri.getScheme())
                && host.equalsIgnoreCase(appUri.getHost());
    }

    /**
     * Any status other than SUCCESS returns false, and the error dialog is shown only when the
     * status is user-resolvable and a dialog could be built.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                Dialog dialog = googleAPI.getErrorDialog(this, result, 9000);
                if (dialog != null) {
                    dialog.show();
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Returns null when preferences aren't available. Otherwise the first call generates a random
     * UUID and stores it with apply(), an asynchronous write, and later calls return the stored
     * value.
     */
    private String getOrCreateInstallId() {
        SharedPreferences prefs = PrefsStorage.getPreferences();
        if (prefs == null) {
            return null;
        }

        String installId = prefs.getString("INSTALL_ID", "");
        if (installId.isEmpty()) {
            installId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("INSTALL_ID", installId);
            editor.apply();
        }
        return installId;
    }

    private void showToastMessage(String message) {
        Context context = getApplicationContext();
        int duration = Toast.LENGTH_SHORT;

        Toast toast = Toast.makeText(context, message, duration);
        toast.show();
    }

    /**
     * Returning true from shouldOverrideUrlLoading keeps the WebView from loading the URL itself;
     * false lets it navigate normally.
     */
    private class Callback extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            String url = uri.toString();

            UrlQuerySanitizer urlQuerySanitizer = new UrlQuerySanitizer(url);
            String isExternal = urlQuerySanitizer.getValue("external");

            // Captures the OAuth parameters for later use. The scope value is split on runs of
            // '+', '|' or '_', so "email+profile" becomes ["email", "profile"].
            if (url.startsWith("https://accounts.google.com/o/oauth")) {
                String scopes = urlQuerySanitizer.getValue("scope");
                redirect_uri = urlQuerySanitizer.getValue("redirect_uri");
                state = urlQuerySanitizer.getValue("state");
                access_type = urlQuerySanitizer.getValue("access_type");
                String[] scope_items = scopes.split("[\\+|_|__]+");
                googleSignIn(scope_items);
                return true;
            } else if (url.startsWith("https://www.facebook.com") && url.contains("/dialog/oauth")) {
                redirect_uri = urlQuerySanitizer.getValue("redirect_uri");
                state = urlQuerySanitizer.getValue("state");
                facebookSignIn();
                return true;
            } else if (url.contains("mobile-app/purchase?")) {
                // Checks both that the processor exists, which depends on app_version, and that it
                // reports ready, before passing subscriptionId and productName to it.
                if (purchaseProcessor == null || !purchaseProcessor.isPaymentsProcessorReady()) {
                    showToastMessage(getString(R.string.billing_unavailable));
                    return true;
                }
                String productName = urlQuerySanitizer.getValue("productName");
                String subscriptionId = urlQuerySanitizer.getValue("subscriptionId");
                purchaseProcessor.process(subscriptionId, productName);
                return true;
            } else if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "No app for " + url);
                }
                return true;
            } else if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "No app for " + url);
                }
                return true;
            } else if (url.startsWith("skype:")) {
                SkypeHandler.callSkype(getApplicationContext(), url);
                return true;
            } else if (isExternal != null && isExternal.equals("true")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            } else if (url.startsWith("external:")) {
                // replace removes every occurrence of "external:", not only the prefix, so
                // "external:X" becomes "X" before it is viewed.
                url = url.replace("external:", "");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            String host = request.getUrl().getHost();
            String errMsg = error.getDescription().toString();
            boolean connectionRefused = errMsg.contains("net::ERR_CONNECTION_REFUSED") || errMsg.contains("net::ERR_INTERNET_DISCONNECTED");
            String serverHost = getString(R.string.app_url);
            if (host != null && serverHost.contains(host)) {
                if (!connectionRefused) return;
                webViewPlaceholder = null;
                noInternet = true;
                setContentView(R.layout.activity_no_internet);
            }
        }
    }
}
