/*
 * Robolectric tests feed push messages straight into the push receivers and then read back what
 * the notification manager holds. Baidu intents come from baidu(), and FCM messages are built as
 * RemoteMessage objects. shown() maps each notification's text to the intent it would open, so the
 * tests can check the target activity and the device id extra. The registration test creates
 * CheckBdService, then calls the Baidu and Xiaomi registration entry points. It idles the main
 * looper after each call so the posted callbacks run before SharedPrefs is read for "os" and
 * "gcm_token".
 */
package com.belsato.hapseemate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.belsato.hapseemate.baidu.CheckBdService;
import com.belsato.hapseemate.baidu.PushRecevice;
import com.belsato.hapseemate.gcm.MyFirebaseMessagingService;
import com.belsato.hapseemate.gcm.MyJobService;
import com.belsato.hapseemate.util.SharedPrefs;
import com.firebase.jobdispatcher.JobParameters;
import com.google.firebase.messaging.RemoteMessage;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** The older push receivers: messages as Baidu and FCM deliver them become notifications that open their screens; Baidu and Xiaomi registrations keep the token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OldPushTest {
    /**
     * Application used as the context for every receiver and service call, and as the source of
     * notifications, strings and preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Each shown notification's text -> the intent it opens. */
    private Map<String, Intent> shown() {
        // The map is keyed by notification text, so two notifications with the same text would
        // keep only the later one; each test gives its messages distinct text.
        Map<String, Intent> opens = new HashMap<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // getSavedIntent returns the intent the PendingIntent was built from, so the target
            // component and extras can be checked without firing it; a notification with no
            // EXTRA_TEXT would throw here.
            opens.put(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString(), shadowOf(n.contentIntent).getSavedIntent());
        }
        return opens;
    }

    /**
     * Action plus EXTRA_METHOD "onMessage" is what routes the intent to the receiver's message
     * callback; the JSON is built by plain concatenation, so a quote inside an argument would
     * break it.
     */
    private static Intent baidu(String did, String devType, String text) {
        return new Intent(PushMessageReceiver.ACTION).putExtra(PushMessageReceiver.EXTRA_METHOD, "onMessage").putExtra("message",
                "{\"did\":\"" + did + "\",\"message\":\"" + text + "\",\"mesg_type\":\"4\",\"dev_type\":\"" + devType + "\",\"dev_name\":\"Door\"}");
    }

    @Test
    public void baiduMessagesOpenTheDoorbellOrTheMainScreen() {
        // A new receiver for each message; "C1" messages are expected to open DoorbellActivity and
        // the "A1" one MainActivity.
        new PushRecevice().onReceive(app, baidu("DOOR-1", "C1", "Ring"));
        new PushRecevice().onReceive(app, baidu("DOOR-2", "C1", "Ring 2"));
        new PushRecevice().onReceive(app, baidu("DOOR-1", "A1", "Motion"));
        Map<String, Intent> opens = shown();
        assertEquals(DoorbellActivity.class.getName(), opens.get("Ring").getComponent().getClassName());
        assertEquals("DOOR-1", opens.get("Ring").getStringExtra("_did"));
        // The second doorbell message keeps its own "_did", so the two notifications did not merge
        // into one.
        assertEquals("DOOR-2", opens.get("Ring 2").getStringExtra("_did"));
        assertEquals(MainActivity.class.getName(), opens.get("Motion").getComponent().getClassName());
    }

    @Test
    public void fcmMessageOpensTheLiveViewOfItsCamera() {
        // setupService runs onCreate, so the service has a context before onMessageReceived is
        // called.
        MyFirebaseMessagingService fcm = Robolectric.setupService(MyFirebaseMessagingService.class);
        // devName arrives URL-encoded: the expected text "Front Door Hall" plus the event_4 string
        // shows it is decoded and joined with a space to sensorName, then the text for mesg_type
        // "4" is appended.
        fcm.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("did", "CAM-1").addData("devName", "Front%20Door")
                .addData("sensorName", "Hall").addData("mesg_type", "4").build());
        fcm.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("did", "CAM-2").addData("devName", "Back")
                .addData("sensorName", "Yard").addData("mesg_type", "4").build());
        // The second camera is checked first, showing that its notification did not replace the
        // first one.
        assertEquals("CAM-2", shown().get("Back Yard" + app.getString(R.string.event_4)).getStringExtra("did"));
        Intent opens = shown().get("Front Door Hall" + app.getString(R.string.event_4));
        assertEquals(RealLive00Activity.class.getName(), opens.getComponent().getClassName());
        assertEquals("CAM-1", opens.getStringExtra("did"));
        // onStartJob returning false means the dispatcher has nothing more to wait for.
        assertFalse(Robolectric.setupService(MyJobService.class).onStartJob(new JobParameters())); // no job work is left running
    }

    @Test
    public void baiduAndXiaomiRegistrationsKeepTheToken() {
        // create() runs only onCreate; the service must go to the foreground under id 20112 and
        // start its InnerService at once.
        CheckBdService keeper = Robolectric.buildService(CheckBdService.class).create().get();
        assertEquals(20112, shadowOf(keeper).getLastForegroundNotificationId());
        assertEquals(CheckBdService.InnerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        com.baidu.android.pushservice.PushManager.startWork(app, 0, "key");
        // Registration results are posted to the main looper; without idling, the preferences
        // would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", SharedPrefs.getString(app, "os", null));
        String baiduToken = SharedPrefs.getString(app, "gcm_token", null);
        // The stored Baidu token has the form X@X, with equal parts on both sides of '@'; a token
        // without '@' makes substring throw and fails the test.
        assertEquals(baiduToken.substring(0, baiduToken.indexOf('@')), baiduToken.substring(baiduToken.indexOf('@') + 1));

        MiPushClient.registerPush(app, "id", "key");
        shadowOf(Looper.getMainLooper()).idle();
        // The Xiaomi registration overwrites both values written by Baidu: "os" becomes "4", and
        // the token becomes the regId kept in the "mipush_standin" preferences.
        assertEquals("4", SharedPrefs.getString(app, "os", null));
        assertEquals(app.getSharedPreferences("mipush_standin", Context.MODE_PRIVATE).getString("regId", null),
                SharedPrefs.getString(app, "gcm_token", null));
    }
}
