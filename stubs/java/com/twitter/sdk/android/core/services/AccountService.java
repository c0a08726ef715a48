// Stand-in for Twitter Kit's AccountService (the Twitter API is not served here): only the members MBC calls.
// verifyCredentials answers, on the main thread and later, with com.bellevik.stubs.SignInIdentity.twitter while a
// session is active, and fails otherwise.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.bellevik.stubs.SignInIdentity;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.User;

public class AccountService {

    public Call verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return new Call(Boolean.TRUE.equals(includeEmail));
    }

    /** The request, sent by enqueue. */
    public static class Call {

        private final boolean includeEmail;

        Call(boolean includeEmail) {
            this.includeEmail = includeEmail;
        }

        public void enqueue(final Callback<User> callback) {
            final SignInIdentity who = SignInIdentity.twitter;
            final boolean signedIn = TwitterCore.getInstance().getSessionManager().getActiveSession() != null;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!signedIn || who == null) {
                        callback.failure(new TwitterException("401 Unauthorized"));
                        return;
                    }
                    callback.success(new Result<>(new User(includeEmail ? who.email : null,
                            Long.parseLong(who.id), null, null, who.name, who.photoUrl)));
                }
            });
        }
    }
}
