// Stand-in for Twitter Kit's TwitterAuthConfig (Twitter Kit is not served here): only the members MBC calls.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    /**
     * Key and secret are dropped here, while the real class keeps them.
     */
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
