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
	public void a() {
		//Get updated InstanceID token.
		String refreshedToken = FirebaseInstanceId.a().e();
		Log.d("MyFirebaseIIDService", "Refreshed token received");
		
		sendTokenToServer(refreshedToken);
	}
	
}
