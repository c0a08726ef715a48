// Stand-in for Google Play services' ResultCallback (Google Sign-In is not served here): only the members MBC calls.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
