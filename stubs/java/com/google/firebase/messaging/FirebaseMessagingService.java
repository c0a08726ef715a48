// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (Firebase is not served here): only the members
// MBC calls. A push is delivered by handing a RemoteMessage to onMessageReceived, as Firebase would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
