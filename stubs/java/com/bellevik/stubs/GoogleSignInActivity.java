// Stand-in for Google's sign-in screen (Google Sign-In is not served here): the user at once signs in as
// SignInIdentity.google, or cancels when none is set. Needs a manifest entry.
package com.bellevik.stubs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.UUID;

public class GoogleSignInActivity extends Activity {

    public static final String EXTRA_ACCOUNT = "com.bellevik.stubs.GOOGLE_ACCOUNT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SignInIdentity who = SignInIdentity.google;
        if (who == null) {
            setResult(RESULT_CANCELED);
        } else {
            // The ID token is a random string, not a signed JWT as Google issues.
            GoogleSignInAccount account = new GoogleSignInAccount(
                    who.id, "google-id-token-" + UUID.randomUUID(), who.email, who.name, who.photoUrl);
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, account));
        }
        finish();
    }
}
