/* Stand-in for Google Play services' Identity API (see AuthorizationClient): a grant, or the consent it needs. */
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

public final class AuthorizationResult {
    private final String serverAuthCode;
    private final PendingIntent pendingIntent;

    AuthorizationResult(String serverAuthCode, PendingIntent pendingIntent) {
        this.serverAuthCode = serverAuthCode;
        this.pendingIntent = pendingIntent;
    }

    public boolean hasResolution() {
        return pendingIntent != null;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
