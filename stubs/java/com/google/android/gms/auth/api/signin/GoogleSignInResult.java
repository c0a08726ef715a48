// Stand-in for Google Sign-In's GoogleSignInResult (Google Sign-In is not served here): only the members MBC calls.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {

    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        // Success here means only a non-null account, while the real class takes it from its
        // Status.
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
