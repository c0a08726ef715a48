// Stand-in for Firebase Instance ID's FirebaseInstanceIdService (Firebase is not served here): only the members MBC
// calls. A token refresh is delivered by calling onTokenRefresh() on the service, as Firebase would.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
