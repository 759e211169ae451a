/* Stand-in for androidx.credentials (see CredentialManager): the answer to a credential call. */
package androidx.credentials;

public interface CredentialManagerCallback<R, E extends Throwable> {
    void onResult(R result);

    void onError(E e);
}
