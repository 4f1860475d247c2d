/*
 * Saves each refreshed Firebase token under both new_gcm_token and gcm_token, marking os as 1. A
 * null token leaves the stored values unchanged. The gcm_token key is also written by the Baidu
 * push receiver.
 */
package com.belsato.hapseemate.gcm;

import android.util.Log;

import com.belsato.hapseemate.util.SharedPrefs;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {


	@Override
	public void onTokenRefresh() {
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();

		if (refreshedToken != null) {
			SharedPrefs.putString(this, "new_gcm_token", refreshedToken);
			SharedPrefs.putString(this, "gcm_token", refreshedToken);
			SharedPrefs.putString(this, "os", "1");

			Log.i("aaaa", "default token: " + refreshedToken);
		}
	}
}
