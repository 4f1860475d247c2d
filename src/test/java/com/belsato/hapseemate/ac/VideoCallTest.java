/*
 * Exercises VideoCallActivity opened with the extras of a call push, against a StandInCamera that
 * records what it receives. The app's device list is seeded with the camera in setUp, and the P2P
 * link and cameras are cleared again in tearDown. The tests cover answering (live frames, answer
 * code, talk audio), hanging up, the missed-call timer, and rejecting from an already connected
 * session. Each outcome is read back from the camera through the first little-endian int of the
 * last command 39233 it received.
 */
package com.belsato.hapseemate.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bean.Base_P2P_Api_Data;
import com.belsato.hapseemate.R;
import com.belsato.own.app.GpApp;
import com.belsato.own.app.OWN;
import com.belsato.own.box.Util;
import com.belsato.own.md.db.Device;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.p2p.pppp_api.PPCS_APIs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.TimerTask;

import camera.standin.StandInCamera;

/** The doorbell call as a call push opens it, against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GpApp.class)
public class VideoCallTest {
    private static final String DID = "CALL-123456-ABCDE";
    private StandInCamera camera;

    @Before
    public void setUp() throws Exception {
        camera = new StandInCamera(0).addDevice(DID, "123456").start();
        System.setProperty(PPCS_APIs.SERVER_PROPERTY, camera.address());
        IpCamManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        // Both the database row and the in-memory list are filled here, so the call screen can
        // find the camera by the pushed DID.
        Device.onSave(new CameraMate(DID, "123456", "Door")); // the device list keeps the account's cameras
        Util.onInitDatas();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        IpCamManager.getInstance().disConnect(DID);
        IpCamManager.getInstance().removeApi(DID);
        OWN.own().getCameras().clear();
        camera.stop();
    }

    /** The call push's extras, as MainAC, SplashAcNew and RealLive00Activity put them. */
    private ActivityController<VideoCallActivity> ring() {
        // "MT" and "pushflag" are passed as a push delivers them; "devName" is what camera_name
        // must show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCallActivity.class)
                .putExtra("did", DID).putExtra("devName", "Door").putExtra("MT", "14").putExtra("pushflag", true);
        return Robolectric.buildActivity(VideoCallActivity.class, intent).setup();
    }

    /** The first int of the last call command (39233) the camera got. */
    private int callCode() {
        byte[] body = camera.device(DID).received.get(39233);
        // -1 means no call command has arrived yet. Otherwise the body's first four bytes are read
        // little-endian, so for example bytes 01 00 00 00 give 1.
        return body == null ? -1 : ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    @Test
    public void answeredCallPlaysAndTalksAndHangingUpEndsIt() throws Exception {
        ActivityController<VideoCallActivity> controller = ring();
        VideoCallActivity ac = controller.get();
        assertEquals("Door", ((TextView) ac.findViewById(R.id.camera_name)).getText().toString());
        assertEquals(View.VISIBLE, ac.findViewById(R.id.wait_video_call_layout).getVisibility());

        ac.findViewById(R.id.call_video_start).performClick();
        assertEquals(View.VISIBLE, ac.findViewById(R.id.video_calling_layout).getVisibility());
        RealACFourTest.await("live frames", () -> camera.device(DID).liveFramesSent > 0);
        // Code 1 is the answer the camera must receive after the start button is pressed.
        RealACFourTest.await("answer", () -> callCode() == 1);
        RealACFourTest.await("talk", () -> camera.device(DID).talkBytes > 0);

        ac.findViewById(R.id.call_end).performClick();
        // Pressing call_end finishes the screen at once; the hang-up code 0 reaches the camera
        // afterwards.
        assertTrue(ac.isFinishing());
        RealACFourTest.await("hang up", () -> callCode() == 0);
        controller.pause().stop().destroy();
    }

    @Test
    public void aRingNobodyAnswersEndsByItselfAfterThirtySeconds() throws Exception {
        ActivityController<VideoCallActivity> controller = ring();
        Field field = VideoCallActivity.class.getDeclaredField("waitCallTimerTask");
        field.setAccessible(true);
        TimerTask missed = (TimerTask) field.get(controller.get());
        // scheduledExecutionTime is in wall-clock ms, so due is the time still left. It must lie
        // in (25000, 30000] ms, which allows for time spent building the activity.
        long due = missed.scheduledExecutionTime() - System.currentTimeMillis();
        assertTrue("due in " + due + " ms", due > 25000 && due <= 30000);
        // the timer runs on the wall clock, which Robolectric does not drive: run its task now instead
        assertTrue(missed.cancel());
        missed.run();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void aRejectedRingTellsTheCameraAndCloses() throws Exception {
        IpCamManager manager = IpCamManager.getInstance();
        // The connection is made before the ring, so the refusal can be sent over a link that
        // already exists.
        manager.initP2PApi(DID, new Base_P2P_Api_Data());
        manager.connect(DID, "123456");
        RealACTest.await("connected", () -> manager.getConnectStatus(DID) == IpCamManager.DEV_CONNECTED);
        ActivityController<VideoCallActivity> controller = ring();
        controller.get().findViewById(R.id.call_video_end).performClick();
        assertTrue(controller.get().isFinishing());
        RealACFourTest.await("refusal", () -> callCode() == 2);
        // A rejected ring never asks for video, so the camera has sent no live frames.
        assertEquals(0, camera.device(DID).liveFramesSent);
        controller.pause().stop().destroy();
    }
}
