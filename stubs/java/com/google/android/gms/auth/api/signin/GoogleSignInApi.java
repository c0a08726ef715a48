// Stand-in for Google Sign-In's GoogleSignInApi (Google Sign-In is not served here): only the members MBC calls.
// It keeps the signed-in account for the process; com.bellevik.stubs.GoogleSignInActivity plays the sign-in screen.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.bellevik.stubs.GoogleSignInActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    private volatile GoogleSignInAccount signedIn;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), GoogleSignInActivity.class);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null
                : (GoogleSignInAccount) data.getSerializableExtra(GoogleSignInActivity.EXTRA_ACCOUNT);
        if (account != null) {
            signedIn = account;
        }
        return new GoogleSignInResult(account);
    }

    /** Done at once when someone signed in; otherwise answers "not signed in" through the callback. */
    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        GoogleSignInAccount account = signedIn;
        return new OptionalPendingResult<>(new GoogleSignInResult(account), account != null);
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        signedIn = null;
        return new PendingResult<>(new Status());
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        signedIn = null;
        return new PendingResult<>(new Status());
    }
}
