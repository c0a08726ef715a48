// Stand-in for Twitter Kit's Twitter (Twitter Kit is not served here): only the members MBC calls.
package com.twitter.sdk.android.core;

public class Twitter {

    /**
     * Does nothing here, while the real call sets up Twitter Kit.
     */
    public static void initialize(TwitterConfig config) {
    }
}
