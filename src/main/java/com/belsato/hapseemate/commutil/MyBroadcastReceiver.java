/*
 * On each connectivity change, maps the active network to a code and passes it to
 * IpCamManager.test when a manager instance exists: 0 for Wi-Fi, 1 for Ethernet, 2 for mobile, and
 * 3 for any other type or no available network.
 */
package com.belsato.hapseemate.commutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ixrelor.ipcam.lib.control.IpCamManager;

public class MyBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Broadcasts with any other action are ignored.
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = cm.getActiveNetworkInfo();

			// The initial 0 is always overwritten by the branches below, so no network ends as 3,
			// not 0.
			int state_wifi = 0;

			if (networkInfo != null && networkInfo.isAvailable()) {

				if (networkInfo.getType() == (ConnectivityManager.TYPE_WIFI)) {

					state_wifi = 0;// wifi网络

				} else if (networkInfo.getType() == (ConnectivityManager.TYPE_ETHERNET)) {

					state_wifi = 1;// 有线网络

				} else if (networkInfo.getType() == (ConnectivityManager.TYPE_MOBILE)) {

					state_wifi = 2;// 移动网络

				} else

					state_wifi = 3; // 其他网络，按无网络处理

			} else {

				state_wifi = 3;

			}
			Log.i("tt1","wifi change ="+state_wifi);

			IpCamManager ipCamManager = IpCamManager.getInstance();
			if (ipCamManager != null) {
				ipCamManager.test(state_wifi);
			}
		}
	}
}
