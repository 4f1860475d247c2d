/*
 * Tests, under Robolectric, that a push message given to the FireBase service becomes a
 * notification whose tap target depends on the message type, and that the push page forwards to
 * the live view or the main screen. setUp saves one Device with DID and empties OWN's camera list
 * and current camera before each test. deliver calls onMessageReceived and then reads every
 * notification the shadow manager holds. target reads the class from a notification's pending
 * intent. route launches the push page and returns the next started activity's class plus its did
 * extra.
 */
package com.belsato.hapseemate.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.RealLive00Activity;
import com.belsato.hapseemate.ac.MainBaseAC;
import com.belsato.hapseemate.ac.RealAC;
import com.belsato.hapseemate.ac.VideoCallActivity;
import com.belsato.own.app.OWN;
import com.belsato.own.md.db.Device;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Push: FireBase turns a message into a notification for a known camera; the push page routes to live view or main. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The saved camera's id; pushes and routes use "NONE-000000-XXXXX" as the id that was never
     * saved.
     */
    private static final String DID = "PUSH-123456-ABCDE";

    @Before
    public void setUp() {
        Device device = new Device();
        device.setName("Door");
        device.setDevice(DID);
        device.setKey("123");
        device.setType("01");
        device.save();
        OWN.own().getCameras().clear();
        OWN.own().setCamera(null);
    }

    private static List<Notification> deliver(String did, String type) {
        FireBase fcm = Robolectric.buildService(FireBase.class).create().get();
        // The device name arrives percent-encoded, and the text check below expects "Front Door";
        // mesg_type "04" is tested against the motion hint and RealAC, and "14" against
        // VideoCallActivity.
        fcm.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("did", did).addData("dev_name", "Front%20Door")
                .addData("mesg_type", type).build());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow manager returns everything posted so far in the test, so a second deliver in
        // one test also sees the first one's notifications.
        return shadowOf(nm).getAllNotifications();
    }

    private static String target(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void messageMakesNotificationThatOpensTheLiveView() {
        List<Notification> shown = deliver(DID, "04");
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The text starts with the decoded device name and a space and ends with the motion hint
        // string.
        assertTrue(text.startsWith("Front Door "));
        assertTrue(text.endsWith(RuntimeEnvironment.getApplication().getString(R.string.msg_move_hint)));
        assertEquals(RealAC.class.getName(), target(n));
        assertEquals(DID, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("did"));
    }

    @Test
    public void callGoesToVideoCallAndUnknownCameraShowsNothing() {
        assertEquals(VideoCallActivity.class.getName(), target(deliver(DID, "14").get(0)));
        // The call notification posted just above is still held, so the expected count of one is
        // that earlier entry, not one for the unknown camera.
        assertEquals(1, deliver("NONE-000000-XXXXX", "04").size());
    }

    private static String route(String did) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RealLive00Activity.class).putExtra("did", did);
        RealLive00Activity page = Robolectric.buildActivity(RealLive00Activity.class, start).create().get();
        // The push page finishes itself during create after starting the next screen.
        assertTrue(page.isFinishing());
        Intent next = shadowOf(page).getNextStartedActivity();
        return next.getComponent().getClassName() + " " + next.getStringExtra("did");
    }

    @Test
    public void pushPageRoutesKnownCameraToLiveViewElseMain() {
        assertEquals(RealAC.class.getName() + " " + DID, route(DID));
        // An unknown id routes to main with no did extra, so getStringExtra gives null and the
        // concatenation yields " null".
        assertEquals(MainBaseAC.class.getName() + " null", route("NONE-000000-XXXXX"));
    }
}
