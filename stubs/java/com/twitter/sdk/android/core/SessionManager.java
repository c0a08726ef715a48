// Stand-in for Twitter Kit's SessionManager (Twitter Kit is not served here): only the members MBC and the
// stand-in TwitterLoginButton call. The session lives for the process.
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    private volatile T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        activeSession = session;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
