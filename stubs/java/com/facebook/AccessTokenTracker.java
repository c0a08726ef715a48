// Stand-in for the Facebook SDK's AccessTokenTracker (Facebook Login is not served here): only the members MBC calls.
// It tracks from its creation; changes reach it on the main thread, later, as with the real one.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {

    private static final List<AccessTokenTracker> TRACKING = new ArrayList<>();

    public AccessTokenTracker() {
        synchronized (TRACKING) {
            TRACKING.add(this);
        }
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
        synchronized (TRACKING) {
            TRACKING.remove(this);
        }
    }

    static void tokenChanged(final AccessToken oldAccessToken, final AccessToken currentAccessToken) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<AccessTokenTracker> trackers;
                synchronized (TRACKING) {
                    trackers = new ArrayList<>(TRACKING);
                }
                for (AccessTokenTracker tracker : trackers) {
                    tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
                }
            }
        });
    }
}
