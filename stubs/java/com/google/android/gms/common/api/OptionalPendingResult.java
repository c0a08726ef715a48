// Stand-in for Google Play services' OptionalPendingResult (Google Sign-In is not served here): only the members MBC calls.
package com.google.android.gms.common.api;

public class OptionalPendingResult<R> extends PendingResult<R> {

    private final boolean done;

    public OptionalPendingResult(R result, boolean done) {
        super(result);
        this.done = done;
    }

    public boolean isDone() {
        return done;
    }

    /**
     * Returns the result even when not done, while the real get() throws then.
     */
    public R get() {
        return result;
    }
}
