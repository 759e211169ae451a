/* Stand-in for Google Play services' Identity API (see AuthorizationClient): what the app asks access to. */
package com.google.android.gms.auth.api.identity;

import com.google.android.gms.common.api.Scope;

import java.util.List;

public final class AuthorizationRequest {
    final String clientId;
    final boolean offlineAccess;
    final List<Scope> scopes;

    private AuthorizationRequest(String clientId, boolean offlineAccess, List<Scope> scopes) {
        this.clientId = clientId;
        this.offlineAccess = offlineAccess;
        this.scopes = scopes;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String clientId;
        private boolean offlineAccess;
        private List<Scope> scopes = List.of();

        public Builder requestOfflineAccess(String serverClientId, boolean forceCodeForRefreshToken) {
            this.clientId = serverClientId;
            this.offlineAccess = forceCodeForRefreshToken;
            return this;
        }

        public Builder setRequestedScopes(List<Scope> scopes) {
            this.scopes = scopes;
            return this;
        }

        public AuthorizationRequest build() {
            return new AuthorizationRequest(clientId, offlineAccess, scopes);
        }
    }
}
