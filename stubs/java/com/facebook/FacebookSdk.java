// Stand-in for the Facebook SDK's FacebookSdk (Facebook is not served here): only the members MBC calls.
// AppEventsLogger.activateApp initialises it, as the app calls that first.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
