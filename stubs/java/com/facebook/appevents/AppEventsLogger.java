// Stand-in for the Facebook SDK's AppEventsLogger (Facebook is not served here): only the members MBC calls.
// No app events are sent; activating only initialises the stand-in FacebookSdk.
package com.facebook.appevents;

import android.app.Application;

import com.facebook.FacebookSdk;

public class AppEventsLogger {

    public static void activateApp(Application application) {
        FacebookSdk.sdkInitialize(application);
    }
}
