/*
 * Turns Firebase data messages into local notifications. onMessageReceived passes any non-empty
 * data map to showNotification, which reads the device fields, picks the sound by a per-device
 * index from SharedPrefs, and posts a notification that opens RealLive00Activity for that device.
 * Notification payloads are only logged.
 */
package com.belsato.hapseemate.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.RealLive00Activity;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.util.SharedPrefs;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.i("aaaa", "From: " + remoteMessage.getFrom());


		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
            Log.i("aaaa", "Message data payload: " + remoteMessage.getData());
            showNotification(remoteMessage.getData());
		}

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			Log.i("aaaa", "title:" + remoteMessage.getNotification().getTitle() + "\n" + "Message Notification Body: " + remoteMessage.getNotification().getBody());
			Log.i("aaaa", "fcm click_action:" + remoteMessage.getNotification().getClickAction());
		}

	}

	private void showNotification(Map<String, String> data) {
		String did = data.get("did");
		String devName = data.get("devName");
		String sensorName = data.get("sensorName");
		String mesg_type = data.get("mesg_type");
		String dev_type = data.get("devType");
		// The sound value is only logged; the sound that plays comes from the per-device index
		// read below.
		String sound = data.get("sound");
		try {
			// The device and sensor names arrive URL-encoded; for example, Front%20Door or
			// Front+Door decodes to Front Door.
			sensorName = URLDecoder.decode(sensorName, "UTF-8");
			devName = URLDecoder.decode(devName, "UTF-8");
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.i("aaaa", "did="+did+"--devName"+devName+"--message="+sensorName+"--mesg_type="+mesg_type+"--dev_type="+dev_type+"--sound="+sound);

		// The index is stored under the did plus _soundIndex and selects an entry of
		// CommonUtil.soundFiles for the URI built below.
		int soundIndex = SharedPrefs.getInt(this, did+"_soundIndex");

		String str_event = "";
		// mesg_type must be present, since equals is called on it. Values 0 and 4 append their
		// event text, and any other value appends nothing; for example, devName Door, sensorName
		// PIR and mesg_type 7 give the text Door PIR.
		if(mesg_type.equals("0")){
			str_event = getString(R.string.event_0);
		}else if(mesg_type.equals("4")){
			str_event = getString(R.string.event_4);
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(devName + " " +sensorName+ str_event)
				.setAutoCancel(true);

		Intent intent = new Intent(this, RealLive00Activity.class);
		intent.putExtra("did", did);
		intent.putExtra("devName", devName);
		intent.putExtra("pushflag",true);

		// Each notification uses its own id as the request code, so its extras stay its own.
		int notificationId = CommonUtil.nextNotificationId();
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);


		NotificationManager notificationManager =  (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = builder.build();


		notification.sound = Uri.parse("android.resource://" + getPackageName()+"/"+ CommonUtil.soundFiles[soundIndex]);
		Log.i("aaaa","sound path:"+notification.sound.toString());
		notificationManager.notify(notificationId, notification);


	}
}
