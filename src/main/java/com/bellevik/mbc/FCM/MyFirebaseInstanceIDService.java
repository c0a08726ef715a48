package com.bellevik.mbc.FCM;

import android.preference.PreferenceManager;
import android.util.Log;

import com.bellevik.mbc.Manager;
import com.bellevik.mbc.ObjectModels.User.User;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Handles FCM token refreshing.
 */

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
	
	private void sendTokenToServer(String token) {
		// Nobody signed in (none yet, or signed out: ""): signing in sends the token
		if (PreferenceManager.getDefaultSharedPreferences(this).getString("user_id", "").isEmpty()) return;
		// Reached only with a stored user_id. The current user gets the new token and is
		// registered again.
		User user = Manager.getInstance().getCurrentUser();
		user.setDeviceToken(token);
		Manager.getInstance().registerCustomer(user);
	}
	
	/**
	 * Called when a token is first issued or later rotated.
	 */
	@Override
	public void onTokenRefresh() {
		//Get updated InstanceID token.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		Log.d("MyFirebaseIIDService", "Refreshed token received");
		
		sendTokenToServer(refreshedToken);
	}
	
}
