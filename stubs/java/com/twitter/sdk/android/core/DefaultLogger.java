// Stand-in for Twitter Kit's DefaultLogger (Twitter Kit is not served here): only the members MBC calls.
package com.twitter.sdk.android.core;

public class DefaultLogger {

    public DefaultLogger(int logLevel) {
    }
}
