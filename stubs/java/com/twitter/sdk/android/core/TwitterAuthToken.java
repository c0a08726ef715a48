// Stand-in for Twitter Kit's TwitterAuthToken (Twitter Kit is not served here): only the members MBC calls.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {

    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
