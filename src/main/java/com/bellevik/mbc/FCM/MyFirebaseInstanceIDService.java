package com.bellevik.mbc.FCM;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Handles FCM token refreshing.
 */

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
	
	private void sendTokenToServer(String token) {
	
	}
	
	@Override
	public void onTokenRefresh() {
		//Get updated InstanceID token.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		Log.d("MyFirebaseIIDService", "Refreshed token received");
		
		sendTokenToServer(refreshedToken);
	}
	
}
